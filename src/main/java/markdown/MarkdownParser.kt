package markdown

import android.text.SpannableString
import android.text.SpannableStringBuilder
import app.crypto.ColorValue
import app.data.ScreenCache
import com.quaridor.ccmd.ui.BaseComponent

/**
 * This class is responsible for parsing supplied markdown and transforming the markdown in to a SpannableString
 *
 */
abstract class MarkdownParser {
    companion object {
        val markups = ArrayList<MarkupRule>()
        /**
         * Set by each toSpannable call and handed to every FontTag found during that parse.
         */
        private var host: BaseComponent? = null

        /**
         * Order matters because findMarkup takes the first rule whose start marker prefixes the
         * text. "***" must come before "**" and "*", or bold-italic would be read as bold or
         * italic.
         */
        init {
            markups.add(BoldItalicMarkup())
            markups.add(BoldItalicTag())
            markups.add(BoldMarkup())
            markups.add(BoldTag())
            markups.add(ItalicMarkup())
            markups.add(ItalicTag())
            markups.add(UnderlineMarkup())
            markups.add(ListMarkup())
            markups.add(QuoteMarkup())
            markups.add(HeadingMarkup())
            markups.add(LinkMarkup())
            markups.add(ColorTag())
            markups.add(FontTag())
        }

        // ---------------------------------------------------------------------------------------------
        // * Helpers
        // ---------------------------------------------------------------------------------------------

        /**
         * Apply all the span styles to the builder string
         *
         * @param stack array
         * @param substring to append to string
         * @param builder string to append to
         * @param substringType "nested" applies the spans without appending the substring
         */
        private fun appendAndApply(stack: ArrayList<MarkupRule>,
                                   substring: String,
                                   builder: SpannableStringBuilder,
                                   substringType: String) {
            // Combine tags from the stack
            val start = builder.length
            // start is taken before appending, so the spans cover only this substring. With
            // "nested" nothing is appended here; the recursive parseInto that follows appends the
            // text and applies the same stack to each piece.
            if (substringType != "nested") builder.append(substring)
            stack.forEach { markup ->
                markup.applySpan(start, builder)
            }
        }

        /**
         * Locates the markup rule from our rules that matches the substring
         *
         * @param substring string to search for appropriate markup rule
         * @return instance of a rule else null
         */
        private fun findMarkup(substring: String): MarkupRule? {
            markups.forEach { markup ->
                if (markup.startsWithMarker(substring))
                    // Returns a new instance for each match, because rules keep per-match state
                    // such as content and linkUrl.
                    return markup.newInstance()
            }
            return null
        }

        /**
         * Checks to see if the supplied string has markup tags
         *
         * @param input string
         * @return true if contains markdown, false otherwise
         */
        fun containsMarkup(input: String): Boolean {
            markups.forEach { markup ->
                if (markup.isWrapped(input)) {
                    return true
                }
            }
            return false
        }
        // ---------------------------------------------------------------------------------------------

        // ---------------------------------------------------------------------------------------------
        // * Public API, first function to call
        // ---------------------------------------------------------------------------------------------

        /**
         * Parse supplied input params into Android's version of a AttributedString
         *
         * @param input to overlay markup tags originating from parsing Markdown like string
         * @param component BaseComponent
         * @return SpannableString output
         */
        fun toSpannable(input: String, component: BaseComponent?): SpannableString {
            // Check cache for the string first
            val cached = ScreenCache.getInstance().getCached("session", input)
            // The cache key is the input alone, under "session", so a hit is returned whatever
            // component is passed.
            if (cached != null) {
                return cached as SpannableString
            }

            // Text without markup is returned as is and is not cached.
            if (!containsMarkup(input)) {
                return SpannableString(input)
            }
            val builder = SpannableStringBuilder()
            host = component
            val currentStack = ArrayList<MarkupRule>()
            // The stack never starts empty. parseInto leaves this entry out of nested stacks once
            // a real rule is pushed.
            currentStack.add(PlainMarkup())
            parseInto(input, builder, currentStack)
            val spannable = SpannableString(builder)
            ScreenCache.getInstance().put("session", input, spannable)
            return spannable
        }
        // ---------------------------------------------------------------------------------------------

        // ---------------------------------------------------------------------------------------------
        // * Private API
        // ---------------------------------------------------------------------------------------------

        /**
         * Takes supplied input and breaks contained markup into chunk and applies the correct span style to supplied builder
         *
         * @param input with markup tags do apply to a chunk of text
         * @param builder to hold our result
         * @param currentStack is the stack of markups applied so far
         * @param color is the font color passed on to links, taken from ColorTags
         */
        private fun parseInto(input: String,
                      builder: SpannableStringBuilder,
                      currentStack: ArrayList<MarkupRule>,
                      color: ColorValue = ColorValue(0)) {
            // Base case of the recursion: the whole input gets the spans of the current stack.
            if (!containsMarkup(input)) {
                appendAndApply(currentStack, input, builder, "")
                return
            }

            val inputLength = input.length
            var lastIndex = 0
            var i = 0
            while (i < inputLength) {
                // Get the substring at the current index
                val currentSlice = input.substring(i)

                // Check if it starts with any of the start strings of the markup rules
                val currentMarkup = findMarkup(currentSlice)
                if (currentMarkup == null) {
                    // Not markup! Check if the rest contains any markup
                    if (!containsMarkup(currentSlice)) {
                        // Just plain text
                        appendAndApply(currentStack, currentSlice, builder, "")
                        break
                    }
                    // Not a markup, but string may have markup later in the string
                    i++
                    continue
                }
                // Fresh instances have no host, so FontTag gets the one from toSpannable.
                if (currentMarkup is FontTag) {
                    currentMarkup.host = host
                }
                // fontColor is lateinit and read by applySpan, so links must get it here. A value
                // of 0, the default, means no color tag encloses the link.
                if (currentMarkup is LinkMarkup) {
                    currentMarkup.fontColor = color
                }

                val evalContent = currentMarkup.parse(currentSlice)
                // Empty content means no closing marker was found. The else branch then emits the
                // text up to and including the start marker as plain text.
                if (evalContent.isNotEmpty()) {
                    // Got our content, now do something with it ( Append leftover content right before it first )
                    if (lastIndex < i) {
                        appendAndApply(currentStack, input.substring(lastIndex, i), builder, "")
                    }

                    // This is a copy, so the outer stack used for the tail below stays unchanged.
                    val newStack = ArrayList<MarkupRule>()

                    // If currentStack is only the PlainMarkup, start with clean slate
                    if (currentStack.size != 1 || currentStack[0] !is PlainMarkup) {
                        newStack.addAll(currentStack)
                    }

                    // Add on the current markup to the new stack
                    newStack.add(currentMarkup)
                    if (containsMarkup(evalContent)) {
                        appendAndApply(newStack, evalContent, builder, "nested")

                        // Process the nested markup
                        if (currentMarkup is ColorTag) {
                            // Links nested inside a color tag take that tag's color.
                            parseInto(evalContent, builder, newStack, currentMarkup.fontColor)
                        } else {
                            parseInto(evalContent, builder, newStack, color)
                        }
                    } else {
                        // Not nested, just add the stack
                        appendAndApply(newStack, evalContent, builder, "")
                    }

                    // Skips the whole markup, for example 5 characters for "**a**". The tail is
                    // parsed with the outer stack, so in "**a** b" only "a" is bold. Each call
                    // handles one markup and hands the rest off, hence the break.
                    i += currentMarkup.markupLength()
                    if (i < inputLength) {
                        parseInto(input.substring(i), builder, currentStack, color)
                    }
                    break
                } else {
                    // Chunk contains markup elements but not inside opening/closing tags
                    appendAndApply(currentStack, input.substring(lastIndex, i + currentMarkup.startMarker.length), builder, "")
                    lastIndex = i + currentMarkup.startMarker.length
                }
                // Together with i++, this moves i past the start marker, level with lastIndex.
                i += currentMarkup.startMarker.length - 1
                i++
            }
        }
        // ---------------------------------------------------------------------------------------------
    }
}
