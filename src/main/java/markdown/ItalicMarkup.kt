package markdown

import android.graphics.Typeface
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.StyleSpan

/**
 * This class is the concrete representation of the Italic markdown rule
 *
 * *text*
 */
internal class ItalicMarkup : MarkupRule(startText = "*", endText = "*") {

    override fun applySpan(start: Int, builder: SpannableStringBuilder) {
        // Opening and closing use the same "*", so parse's counts always match. The first closing
        // "*" is used whenever the content still holds one.
        builder.setSpan( StyleSpan(Typeface.ITALIC),
                start, builder.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE )
    }

    /**
     * Returns the instance of this subclass of the markup rule
     */
    override fun newInstance(): MarkupRule {
        return ItalicMarkup()
    }
}
