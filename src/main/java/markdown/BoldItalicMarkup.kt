package markdown

import android.graphics.Typeface
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.StyleSpan

/**
 * This class is the concrete representation of the BoldItalic markdown rule
 *
 * ***text***
 */
internal class BoldItalicMarkup : MarkupRule(startText = "***", endText = "***") {

    override fun applySpan(start: Int, builder: SpannableStringBuilder) {
        // Bold and italic are set as two separate spans over the same range, from start to the
        // current end of the builder.
        builder.setSpan( StyleSpan(Typeface.BOLD),
                start, builder.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE )
        builder.setSpan( StyleSpan(Typeface.ITALIC),
                start, builder.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE )
    }

    /**
     * Returns the instance of this subclass of the markup rule
     */
    override fun newInstance(): MarkupRule {
        return BoldItalicMarkup()
    }
}
