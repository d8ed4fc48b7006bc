/*
 * Handles text wrapped in (***) markers by laying a bold and an italic StyleSpan over the same
 * range, from the given start to the builder's current end.
 */
package markdown

import android.graphics.Typeface
import android.text.Spanned
import android.text.SpannableStringBuilder
import android.text.style.StyleSpan

class BoldItalicTag : MarkupRule("(***)", "(***)") {
    override fun newInstance() = BoldItalicTag()
    override fun applySpan(start: Int, value: SpannableStringBuilder) {
        value.setSpan(StyleSpan(Typeface.BOLD), start, value.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        value.setSpan(StyleSpan(Typeface.ITALIC), start, value.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
    }
}
