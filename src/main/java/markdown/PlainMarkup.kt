/*
 * Both markers are empty and applySpan does nothing, so text under this rule keeps the builder's
 * default styling.
 */
package markdown

import android.text.SpannableStringBuilder

/**
 * Text outside any markup: the entry a parse stack starts with. It adds no span.
 */
internal class PlainMarkup : MarkupRule(startText = "", endText = "") {

    override fun applySpan(start: Int, builder: SpannableStringBuilder) {
    }

    override fun newInstance(): MarkupRule {
        return PlainMarkup()
    }
}
