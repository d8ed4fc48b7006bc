/*
 * Connects a date picker dialog with date text shaped by a pattern made of "yyyy", "MM" and "dd"
 * tokens. init derives the separator and sets up the picker. parseValue can preload the fields
 * from existing text, and show passes those fields to the dialog before opening it. onDateSet
 * stores the picked fields, rebuilds the text from the pattern and reports it to the listener.
 * Months are zero-based while held in memory and one-based in text.
 */
package app.action

import android.app.DatePickerDialog
import android.widget.DatePicker
import androidx.fragment.app.FragmentManager
import com.quaridor.ccmd.core.tools.Format
import java.util.Locale

/**
 * Turns the date chosen in a DatePickerFragment into text shaped like format.pattern, and can preload
 * the picker from existing text.
 */
class DateInputFormatter(format : Format, ccmdDateSetListener : OnValueChangedListener) : DatePickerDialog.OnDateSetListener {

    /**
     * Picked field values keyed by pattern token; they are written only in onDateSet.
     */
    private val values: LinkedHashMap<String, Int> = LinkedHashMap()
    private var text: String = ""
    private var pattern = ""
    private val listener: OnValueChangedListener = ccmdDateSetListener
    private var separator = ""
    /**
     * -1 marks a field that was not preloaded, and show skips it; month is held zero-based.
     */
    private var year: Int = -1
    private var month: Int = -1
    private var day: Int = -1
    private lateinit var dialog: DatePickerFragment

    private fun rebuildText() {
        text = pattern

        // Each token in the pattern copy is replaced by its value; day 5 becomes "05", while the
        // year is written unpadded.
        for (item in values) {
            if (item.key == "MM" || item.key == "dd") {
                text = text.replace(item.key, String.format(Locale.ENGLISH, "%02d", item.value))
            } else {
                text = text.replace(item.key, item.value.toString())
            }
        }
    }

    /**
     * Takes the character after the leading token, so "MM/dd" gives "/" and "yyyy-MM" gives "-";
     * short patterns and other openings give no separator.
     */
    private fun extractSeparator(format: String) : String {
        if (format.length <= 2) {
            return ""
        }

        if (format.startsWith("MM") || format.startsWith("dd")) {
            return format[2].toString()
        } else if (format.length > 4 && format.startsWith("yyyy")) {
            return format[4].toString()
        }
        return ""
    }

    fun parseValue(formattedValue: String) {
        if (pattern.isEmpty()) {
            return
        }
        if (formattedValue.isEmpty()) {
            return
        }
        // With no separator, only a single-token pattern sets a field, and the whole text is that
        // field's value.
        if (separator.isEmpty()) {
            when (pattern) {
                "yyyy" -> year = formattedValue.toInt()
                "dd" -> day = formattedValue.toInt()
                "MM" -> month = formattedValue.toInt() - 1
            }
            return
        }

        val patternParts = pattern.split(separator).dropLastWhile { it.isEmpty() }.toTypedArray()
        val valueParts = formattedValue.split(separator).dropLastWhile { it.isEmpty() }.toTypedArray()

        // Value parts are matched to tokens by position; a non-numeric part makes toInt throw.
        for (index in patternParts.indices) {
            when(patternParts[index])
            {
                "yyyy" -> year = valueParts[index].toInt()
                "dd" -> day = valueParts[index].toInt()
                "MM" -> month = valueParts[index].toInt() - 1
            }
        }
    }

    init {
        pattern = format.pattern
        separator = extractSeparator(format.pattern)
        val parts = format.pattern.split(separator.toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
        for (entry in parts) {
            // Only looks the key up; nothing is stored
            values[entry]
        }
        // When any of the three tokens is missing, the pattern is also passed to the picker
        // through setType.
        if (!format.pattern.contains("MM") || !format.pattern.contains("dd") || !format.pattern.contains("yyyy")) {
            dialog = DatePickerFragment()
            dialog.setOnDateSetListener(this)
            dialog.setType(pattern)
        }
        else {
            dialog = DatePickerFragment()
            dialog.setOnDateSetListener(this)
        }
    }

    fun show(fragmentManager: FragmentManager, tag: String) {
        // Opens only if the pattern holds at least one date token.
        if (pattern.contains("yyyy") || pattern.contains("MM") || pattern.contains("dd")) {
            if (year != -1) {
                dialog.setYear(year)
            }
            if (month != -1) {
                dialog.setMonth(month)
            }
            if (day != -1) {
                dialog.setDay(day)
            }
            dialog.show(fragmentManager, tag)
        }
    }

    override fun onDateSet(picker: DatePicker?, year: Int, monthOfYear: Int, dayOfMonth: Int) {
        values["yyyy"] = year
        values["dd"] = dayOfMonth
        // The picker reports months zero-based; adding one gives the month number written into the
        // text.
        values["MM"] = monthOfYear + 1
        rebuildText()
        listener.onValueChanged(text)
    }

    interface OnValueChangedListener {
        fun onValueChanged(value: String)
    }

}
