/*
 * Turns a "- " line into a bulleted paragraph by spanning a default BulletSpan from start to the
 * builder's current end. newInstance hands back a fresh rule each time.
 */
package markdown

import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.BulletSpan

/**
 * This class is the concrete representation of the List item markdown rule
 *
 * - text (to the end of the line)
 */
internal class ListMarkup : MarkupRule(startText = "- ", endText = "\n") {

    override fun applySpan(start: Int, builder: SpannableStringBuilder) {
        // Covers the item text appended since start and draws a bullet before it.
        builder.setSpan(BulletSpan(),
                start, builder.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
    }

    /**
     * Returns the instance of this subclass of the markup rule
     */
    override fun newInstance(): MarkupRule {
        // No state is carried, so a new rule is always equivalent to the old one.
        return ListMarkup()
    }
}
