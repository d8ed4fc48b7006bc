/*
 * Parses a font tag whose attributes, up to two space-separated tokens before the first ')', give
 * a font name and a size. It then wraps the following text in a typeface span and an absolute size
 * span. parse fills fontName, size and contentLength, which markupLength and applySpan read, so
 * parse has to come first. A failure while building either span is printed and that span is
 * skipped.
 */
package markdown

import android.graphics.Typeface
import android.text.Spanned
import android.text.SpannableStringBuilder
import android.text.TextUtils
import android.text.style.AbsoluteSizeSpan

import com.quaridor.ccmd.core.tools.Size
import com.quaridor.ccmd.core.tools.markdown.CcmdTypeSpan

import app.ui.TypefaceCache

import java.util.Locale

class FontTag : MarkupRule("(#F ", "(#F)") {
    private var fontName : String? = null
    private var size : Size? = null
    /**
     * A token counts as a size when it contains any digit, e.g. "12"; otherwise it is taken as a
     * font name.
     */
    private val digitPattern = Regex("(.)*(\\d)(.)*")

    private var contentLength = 0

    override fun newInstance() = FontTag()
    override fun markupLength(): Int {
        // + 1 for the parenthesis closing the font attributes
        return startMarker.length + content.length + endMarker.length + contentLength + 1
    }

    private fun applyFont(start: Int, value: SpannableStringBuilder) {
        try {
            // Falls back to the OPENSANS-REGULAR entry when the upper-cased font name has no
            // cached typeface.
            var typeface = TypefaceCache.typefaces["OPENSANS-REGULAR"]
            if (TypefaceCache.typefaces[fontName!!.uppercase(Locale.getDefault())] != null) {
                typeface = TypefaceCache.typefaces[fontName!!.uppercase(Locale.getDefault())]
            }
            // If neither lookup finds a typeface, the cast throws and the catch leaves the text
            // without a font span.
            value.setSpan(CcmdTypeSpan(typeface as Typeface), start, value.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
    }

    private fun applySize(start: Int, value: SpannableStringBuilder) {
        try {
            // if the host widget has a width set, it is used as the parent size
            var parentSize = 100
            if ((host != null && !TextUtils.isEmpty(host!!.getParameter("width")))) {
                // A width that is not an integer throws NumberFormatException, so no size span is
                // set.
                parentSize = (host!!.getParameter("width")).toInt()
            }
            val fontSize = size!!.resolve(parentSize)
            value.setSpan(AbsoluteSizeSpan(fontSize), start, value.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
    }

    override fun applySpan(start: Int, value: SpannableStringBuilder) {
        if (!TextUtils.isEmpty(fontName)) {
            applyFont(start, value)
        }
        if (size != null) {
            applySize(start, value)
        }
    }

    override fun parse(input: String): String {
        var input = input
        val start = input.indexOf(startMarker, 0, true)
        val closeParentheses = input.indexOf(")", 0, true)
        val end = input.lastIndexOf(endMarker, input.length, true)
        when (end) {
            -1 -> content = ""
            else -> content = input.substring(closeParentheses + 1, end)
        }
        val p = findRange(content)
        if (p.first == p.second && p.first > 0) {
            // there are nested tags
            val nestedStart = content.indexOf(startMarker, 0, true)
            val nestedEnd = content.indexOf(endMarker, 0, true)
            if (nestedStart > nestedEnd) {
                // As in the color tag, an end marker before any nested start marker means the
                // outer tag closed early.
                val end = input.indexOf(endMarker, 0, true)
                when (end) {
                    -1 -> content = ""
                    else -> content = input.substring(closeParentheses+1, end)
                }
            }
        }
        val fontAttributes = input.substring(start + startMarker.length, closeParentheses)
        if (!TextUtils.isEmpty(fontAttributes)) {
            contentLength = fontAttributes.length
        }
        val array = fontAttributes.trim().split(Regex("\\s")).dropLastWhile { it.isEmpty() }.toTypedArray()

        var tempFontSize = ""
        // Only the first two tokens are read: the one with a digit becomes the size and the other
        // the name, and the second token wins a tie. For example, "(#F 12 Arial)" gives size "12"
        // and name Arial.
        if (array.isNotEmpty()) {
            var fontSizeValue = array.first().trim()
            if (digitPattern.containsMatchIn(fontSizeValue))
                tempFontSize = fontSizeValue
            else
                fontName = fontSizeValue
            if (array.size > 1) {
                fontSizeValue = array[1].trim()
                if (digitPattern.containsMatchIn(fontSizeValue))
                    tempFontSize = fontSizeValue
                else
                    fontName = fontSizeValue
            }
        }
        // Without a digit token, size stays as it was, null on a fresh instance, and applySpan
        // then skips the size span.
        if (tempFontSize.isNotEmpty()) {
            size = Size(tempFontSize)
        }
        return content
    }

}
