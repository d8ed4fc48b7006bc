/*
 * Robolectric tests of ContentStringUtils. They cover "|~ … ~|" expressions read from DataStore,
 * operator precedence, and numeric comparison of stored text. They also check that marker-like
 * text that is not an expression resolves without hanging, which words toBoolean reads as flags,
 * and when splitTokens matches operators in any letter case. Tests that read DataStore initialize
 * the singleton with the Robolectric application before putting data into it.
 */
package app.data;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.quaridor.ccmd.data.tools.ContentStringUtils;
import com.quaridor.ccmd.data.tools.ExpressionParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

/** Page data: "|~ … ~|" expressions in content are resolved against what DataStore holds. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PageDataExpressionTest {

    @Test
    public void expressionReadsTheStoredValue() {
        // DataStore is a singleton, so it must be initialized with the application before put.
        DataStore store = DataStore.getInstance();
        store.init(RuntimeEnvironment.getApplication());
        store.put("Member", new JsonData("{\"profile\":{\"firstName\":\"Ann\"}}"), "session");
        // The dotted path walks into the stored JSON: Member, then profile, then firstName.
        assertEquals("Hello Ann", ContentStringUtils.resolveValue("Hello |~ Member.profile.firstName ~|"));
    }

    @Test
    public void operatorsReduceByPrecedenceAndNumbersCompareAsNumbers() {
        DataStore store = DataStore.getInstance();
        store.init(RuntimeEnvironment.getApplication());
        // count is stored as the text "3", so the arithmetic below depends on the text being read
        // as a number.
        store.put("Cart", new JsonData("{\"count\":\"3\",\"name\":\"Ann\"}"), "session");
        // loaded content runs this (AppDataLoader.applyProjectSettings, AppFormatsTask)
        ExpressionParser.initialize();

        // Multiplication binds first: 3 * 2 + 1 is 7.
        assertEquals("7", ContentStringUtils.resolveValue("|~ Cart.count * 2 + 1 ~|"));
        // Parentheses change the order: (3 + 1) * 2 is 8.
        assertEquals("8", ContentStringUtils.resolveValue("|~ (Cart.count + 1) * 2 ~|"));
        // "3" < "10" as numbers, though not as text
        assertEquals("true", ContentStringUtils.resolveValue("|~ Cart.count < 10 ~|"));
        // && joins a numeric comparison with a quoted-text comparison.
        assertEquals("true", ContentStringUtils.resolveValue("|~ Cart.count == 3 && Cart.name == 'Ann' ~|"));
    }

    @Test
    public void textThatOnlyLooksLikeAnExpressionStaysAsItIs() throws Exception {
        // Resolving runs on a daemon thread with a 20-second limit, so a resolver stuck in a loop
        // fails the test with a timeout instead of hanging the run, and the stuck thread does not
        // keep the JVM alive.
        FutureTask<String> resolving = new FutureTask<>(() -> ContentStringUtils.resolveValue("Save |~| today"));
        Thread thread = new Thread(resolving);
        thread.setDaemon(true);
        thread.start();
        assertEquals("Save |~| today", resolving.get(20, TimeUnit.SECONDS));
    }

    @Test
    public void onlyTheListedWordsAreFlags() {
        // "Yes" matches although its letter case differs from the usual lower-case form.
        assertEquals(true, ContentStringUtils.toBoolean("Yes", false));
        assertEquals(false, ContentStringUtils.toBoolean("off", true));
        // an empty value or a piece of a listed word gives the default
        assertEquals(false, ContentStringUtils.toBoolean("", false));
        assertEquals(true, ContentStringUtils.toBoolean("o", true));
    }

    @Test
    public void operatorsSplitInAnyLetterCaseOnlyWhenAsked() {
        String[] operators = {" substr "};
        // a case-sensitive split keeps " SUBSTR " in the text; a case-insensitive one splits there
        assertEquals(1, ContentStringUtils.splitTokens("a SUBSTR b", null, operators, null, true).size());
        assertEquals(3, ContentStringUtils.splitTokens("a SUBSTR b", null, operators, null, false).size());
    }
}
