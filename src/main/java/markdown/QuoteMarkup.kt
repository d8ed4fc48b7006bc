/*
 * Marks a "> " line by spanning a default QuoteSpan from start to the builder's current end. The
 * exclusive-exclusive bounds keep text appended afterwards out of the quote.
 */
package markdown

import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.QuoteSpan

/**
 * This class is the concrete representation of the Quote markdown rule
 *
 * > text (to the end of the line)
 */
internal class QuoteMarkup : MarkupRule(startText = "> ", endText = "\n") {

    override fun applySpan(start: Int, builder: SpannableStringBuilder) {
        // Covers the quoted text appended since start and draws the quote stripe beside it.
        builder.setSpan(QuoteSpan(),
                start, builder.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
    }

    /**
     * Returns the instance of this subclass of the markup rule
     */
    override fun newInstance(): MarkupRule {
        // Carries no state, so every call gives an equivalent fresh rule.
        return QuoteMarkup()
    }
}
