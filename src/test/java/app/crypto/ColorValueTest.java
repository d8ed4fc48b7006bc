/*
 * One test builds ColorValue objects from a value and a fallback colour name, then checks either
 * the text form or the int value.
 */
package app.crypto;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Page colours: content gives "#AARRGGBB" or a colour name, with a default for anything else. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ColorValueTest {

    @Test
    public void hexNamesAndFallback() {
        // A valid hex comes back unchanged as text.
        assertEquals("#80FF0000", new ColorValue("#80FF0000", "BLACK").toString());
        // 0xC0808080 is a negative int in Java; the cast makes both sides int before they are
        // compared.
        assertEquals(0xC0808080, (int) new ColorValue("grayGlass", "BLACK").getValue());
        // a malformed hex and an unknown name both fall back to the default name
        assertEquals(0xFF0000FF, (int) new ColorValue("#XYZ", "BLUE").getValue());
        assertEquals(0xFF0000FF, (int) new ColorValue("NOTSET", "BLUE").getValue());
    }
}
