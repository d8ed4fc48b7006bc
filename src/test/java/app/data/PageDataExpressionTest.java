package app.data;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.quaridor.ccmd.data.tools.ContentStringUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Page data: "|~ … ~|" expressions in content are resolved against what DataStore holds. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PageDataExpressionTest {

    @Test
    public void expressionReadsTheStoredValue() {
        DataStore store = DataStore.getInstance();
        store.init(RuntimeEnvironment.getApplication());
        store.put("Member", new JsonData("{\"profile\":{\"firstName\":\"Ann\"}}"), "session");
        assertEquals("Hello Ann", ContentStringUtils.resolveValue("Hello |~ Member.profile.firstName ~|"));
    }
}
