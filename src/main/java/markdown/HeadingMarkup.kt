/*
 * A rule that runs from the "# " marker to the next newline. applySpan styles the range from start
 * to the builder's current end, so it must run after the heading text is appended and before
 * anything else is. newInstance returns a new, stateless object on each call.
 */
package markdown

import android.graphics.Typeface
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.RelativeSizeSpan
import android.text.style.StyleSpan

/**
 * This class is the concrete representation of the Heading markdown rule
 *
 * # text (to the end of the line)
 */
internal class HeadingMarkup : MarkupRule(startText = "# ", endText = "\n") {

    override fun applySpan(start: Int, builder: SpannableStringBuilder) {
        // The heading text appended since start is made bold and larger.
        builder.setSpan(StyleSpan(Typeface.BOLD),
                start, builder.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        // Both spans cover the same range. At 1.5f, text set at 16sp shows at 24sp.
        // Exclusive-exclusive bounds keep text inserted later at either edge unstyled.
        builder.setSpan(RelativeSizeSpan(1.5f),
                start, builder.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
    }

    /**
     * Returns the instance of this subclass of the markup rule
     */
    override fun newInstance(): MarkupRule {
        return HeadingMarkup()
    }
}
