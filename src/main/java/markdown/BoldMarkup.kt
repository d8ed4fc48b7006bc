package markdown

import android.graphics.Typeface
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.StyleSpan

/**
 * This class is the concrete representation of the Bold markdown rule
 *
 * **text**
 */
internal open class BoldMarkup : MarkupRule(startText = "**", endText = "**") {

    override fun applySpan(start: Int, builder: SpannableStringBuilder) {
        // The span covers everything appended since start. The exclusive flags keep it from
        // growing over text inserted at its edges later.
        builder.setSpan(StyleSpan(Typeface.BOLD),
                start, builder.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
    }

    /**
     * Returns the instance of this subclass of the markup rule
     */
    override fun newInstance(): MarkupRule {
        return BoldMarkup()
    }
}
