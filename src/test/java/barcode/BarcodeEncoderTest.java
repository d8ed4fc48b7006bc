package barcode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Color;

import com.google.zxing.BarcodeFormat;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Barcode images: a value drawn at the asked size, black modules on the field's back colour. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BarcodeEncoderTest {

    @Test
    public void qrCodeOnBackColour() throws Exception {
        Bitmap bitmap = BarcodeEncoder.encodeColored("12345", BarcodeFormat.QR_CODE, 200, 200, Color.RED);
        assertEquals(200, bitmap.getWidth());
        assertEquals(200, bitmap.getHeight());
        // the quiet zone keeps the corner in the back colour
        assertEquals(Color.RED, bitmap.getPixel(0, 0));
        // the middle row crosses black modules
        boolean black = false;
        for (int x = 0; x < 200; x++) {
            black |= bitmap.getPixel(x, 100) == Color.BLACK;
        }
        assertTrue(black);
    }
}
