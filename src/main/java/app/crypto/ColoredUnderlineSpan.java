/*
 * Span that underlines text in its own color by reflectively calling
 * TextPaint.setUnderlineText(int, float) with a thickness of 4; where that method is missing or
 * the call throws, it falls back to the paint's plain underline.
 */
package app.crypto;

import android.text.TextPaint;
import android.text.style.CharacterStyle;
import android.text.style.UpdateAppearance;

import java.lang.reflect.Method;

public class ColoredUnderlineSpan extends CharacterStyle implements UpdateAppearance {

    private final int color;

    public ColoredUnderlineSpan(int color) {
        this.color = color;
    }

    @Override
    public void updateDrawState(TextPaint textPaint) {
        try {
            Method method = TextPaint.class.getMethod("setUnderlineText", int.class, float.class);
            method.invoke(textPaint, color, 4f);
        } catch (Exception ignore) {
            textPaint.setUnderlineText(true);
        }
    }
}
