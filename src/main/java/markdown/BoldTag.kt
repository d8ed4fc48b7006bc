/*
 * Makes text between (**) markers bold, with one span from the given start to the builder's
 * current end; the class is open to subclassing.
 */
package markdown

import android.graphics.Typeface
import android.text.Spanned
import android.text.SpannableStringBuilder
import android.text.style.StyleSpan

open class BoldTag : MarkupRule("(**)", "(**)") {
    override fun newInstance() = BoldTag()
    override fun applySpan(start: Int, value: SpannableStringBuilder) {
        value.setSpan(StyleSpan(Typeface.BOLD), start, value.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
    }
}
