/*
 * Checks that a label's markup becomes styled text. Bold, italic, a colour, a named font with a
 * size, a link and an underline must each become a span over exactly the word shown. The test
 * loads the fonts and the page and opens the page on a CcmdActivity. It then fires the label's
 * pre-draw by hand and reads the spans from its TextView. The span helper fails unless exactly one
 * span of the requested type covers exactly the word's range.
 */
package com.quaridor.ccmd.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.graphics.Typeface;
import android.os.Looper;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.text.style.URLSpan;
import android.text.style.UnderlineSpan;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quaridor.ccmd.application.CcmdApplication;
import com.quaridor.ccmd.core.tools.markdown.CcmdTypeSpan;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import app.data.DataStore;
import app.data.JsonData;
import app.data.PageCache2;
import app.ui.TypefaceCache;
import testsupport.AppUnderTest;

// Begins behind the ConfigManager stop (the page through PageCache2.loadPage, the bundled fonts
// through TypefaceCache.loadTypefaces, onCreate's step after the stop); shown by a GOTO and not
// resumed. Marked-up text is set on the label's first pre-draw.
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LinkedTextPageTest {

    @After
    public void tearDown() {
        AppUnderTest.stopPageActivity();
    }

    @Test
    public void markupBecomesStyledText() {
        Application app = RuntimeEnvironment.getApplication();
        DataStore.getInstance().init(app);
        TypefaceCache.loadTypefaces(app);
        PageCache2.getInstance().initialize(app, new CcmdApplication());
        // The markup tokens are dropped from the shown text. (**) wraps bold and (*) italic, (#C
        // Red) sets a colour and (#F name size) a font, [text](url) makes a link, and double
        // underscores underline.
        String markup = "(**)Bold(**) (*)it(*) (#C Red)red(#C) (#F RedHat-Bold 12)font(#F) [site](https://example.test/a) __under__";
        PageCache2.getInstance().loadPage("InfoPage", new JsonData("{\"type\":\"containerVertical\",\"name\":\"InfoPage\",\"loggedOutAllowed\":true,"
                + "\"children\":[{\"type\":\"label\",\"name\":\"InfoText\",\"value\":\"" + markup + "\"}]}"));
        PageCache2.getInstance().pagesReady.countDown();
        CcmdActivity activity = Robolectric.buildActivity(CcmdActivity.class).create().start().get();
        new CcmdActionHandler(null, new JsonData("{\"cmd\":\"GOTO\",\"target\":\"InfoPage\"}"), activity, null).runAction(null);
        shadowOf(Looper.getMainLooper()).idle();

        BaseComponent label = PageCache2.getInstance().getPage("InfoPage", null, activity).searchComponent("InfoText", null);
        // The label's view is a group whose first child is the TextView that receives the text.
        TextView text = (TextView) ((ViewGroup) label.getViewHolder().getView()).getChildAt(0);
        // The pre-draw is dispatched by hand; idling afterwards lets any work it posted finish.
        text.getViewTreeObserver().dispatchOnPreDraw();
        shadowOf(Looper.getMainLooper()).idle();

        Spanned shown = (Spanned) text.getText();
        // Every markup token is gone, and single spaces remain between the words.
        assertEquals("Bold it red font site under", shown.toString());
        assertEquals(Typeface.BOLD, span(shown, "Bold", StyleSpan.class).getStyle());
        assertEquals(Typeface.ITALIC, span(shown, "it", StyleSpan.class).getStyle());
        // Red becomes the opaque colour 0xFFFF0000.
        assertEquals(0xFFFF0000, span(shown, "red", ForegroundColorSpan.class).getForegroundColor());
        // The 12 from (#F RedHat-Bold 12) becomes the absolute size.
        assertEquals(12, span(shown, "font", AbsoluteSizeSpan.class).getSize());
        TextPaint fontPaint = new TextPaint();
        span(shown, "font", CcmdTypeSpan.class).updateDrawState(fontPaint);
        // The font comes from TypefaceCache under the upper-case key, so RedHat-Bold resolves to
        // REDHAT-BOLD.
        assertEquals(TypefaceCache.typefaces.get("REDHAT-BOLD"), fontPaint.getTypeface());
        assertEquals("https://example.test/a", span(shown, "site", URLSpan.class).getURL());
        // The call is the check itself: span asserts that exactly one UnderlineSpan lies on the
        // word.
        span(shown, "under", UnderlineSpan.class);
    }

    // the one span of that type covering exactly the given word
    private static <T> T span(Spanned text, String word, Class<T> type) {
        // indexOf takes the first occurrence, so a checked word must not appear earlier in the
        // text.
        int start = text.toString().indexOf(word);
        T[] spans = text.getSpans(start, start + word.length(), type);
        assertEquals(1, spans.length);
        // Start and end must both match, so a span wider or narrower than the word fails.
        assertEquals(start, text.getSpanStart(spans[0]));
        assertEquals(start + word.length(), text.getSpanEnd(spans[0]));
        return spans[0];
    }
}
