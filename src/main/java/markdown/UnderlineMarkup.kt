package markdown

import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.UnderlineSpan

/**
 * This class is the concrete representation of the Underline markdown rule
 *
 * __text__
 */
internal class UnderlineMarkup : MarkupRule(startText = "__", endText = "__") {

    override fun applySpan(start: Int, builder: SpannableStringBuilder) {
        // Covers the text appended since start. For "__a__" that is just "a".
        builder.setSpan( UnderlineSpan(),
                start, builder.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE )
    }

    /**
     * Returns the instance of this subclass of the markup rule
     */
    override fun newInstance(): MarkupRule {
        return UnderlineMarkup()
    }
}
