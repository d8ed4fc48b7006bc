/*
 * Shows a date-selection dialog and reports the chosen year, 0-based month and day through a
 * DatePickerDialog.OnDateSetListener. Callers set the listener, the starting date and a type
 * string on the fragment before it is shown, because onCreateDialog reads those fields when it
 * builds the dialog. When the type is "default", the platform DatePickerDialog is used. Any other
 * type builds a custom dialog of three NumberPickers, and the type decides which of them are
 * visible.
 */
package app.action

import android.app.AlertDialog
import android.app.DatePickerDialog
import android.app.Dialog
import android.content.DialogInterface
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.ContextThemeWrapper
import android.view.View
import android.view.Window
import android.widget.NumberPicker
import androidx.fragment.app.DialogFragment
import com.quaridor.frn.android.R
import java.util.Calendar
import java.util.GregorianCalendar

class DatePickerFragment : DialogFragment() {

    private var listener: DatePickerDialog.OnDateSetListener? = null
    private var year = -1
    private var month = -1
    private var dayOfMonth = -1
    private var type: String = "default"
    private var maxYear: Int = 2099
    private var minYear: Int = 0

    /**
     * Defaults the date to today and allows years from 150 before to 150 after the current year,
     * which replaces the field initializers above.
     */
    init {
        val c = Calendar.getInstance()
        year = c.get(Calendar.YEAR)
        month = c.get(Calendar.MONTH)
        dayOfMonth = c.get(Calendar.DAY_OF_MONTH)
        maxYear = year + 150
        minYear = year - 150
    }

    fun setOnDateSetListener(listener: DatePickerDialog.OnDateSetListener) {
        this.listener = listener
    }

    fun setYear(year: Int) {
        this.year = year
    }

    fun setMonth(month: Int) {
        this.month = month
    }

    fun setDay(day: Int) {
        this.dayOfMonth = day
    }

    fun setType(type: String) {
        this.type = type
    }

    /**
     * Sets the day to 1 before asking for the maximum, so that a current day like the 31st cannot
     * roll the requested month forward. For example, year 2024 with month 1 (February) gives 29.
     */
    private fun daysInMonth(year: Int, month: Int): Int {
        val cal = GregorianCalendar()
        cal.set(Calendar.YEAR, year)
        cal.set(Calendar.MONTH, month)
        cal.set(Calendar.DATE, 1)
        return cal.getActualMaximum(Calendar.DAY_OF_MONTH)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // Only the exact string "default" selects the platform dialog, and month here follows
        // Calendar's 0-based numbering.
        if (type == "default") {
            var dpDialog =
                DatePickerDialog(activity!!, android.R.style.Theme_Holo_Light_Dialog_MinWidth, listener, year, month, dayOfMonth)

            val window: Window = dpDialog.window!!
            window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

            return dpDialog
        } else {
            // Custom picker: "MM", "dd" and "yyyy" in the type decide which pickers are shown
            val contextThemeWrapper =
                ContextThemeWrapper(activity, R.style.AlertDialogCustom)

            val builder = AlertDialog.Builder(contextThemeWrapper)
            val inflater = activity!!.layoutInflater
            val viewDate = inflater.inflate(R.layout.date_picker_dialog, null)

            val monthPicker = viewDate.findViewById<View>(R.id.picker_month) as NumberPicker
            val dayPicker = viewDate.findViewById<View>(R.id.picker_day) as NumberPicker
            val yearPicker = viewDate.findViewById<View>(R.id.picker_year) as NumberPicker


            // The months array needs at least 12 entries, because NumberPicker rejects
            // displayedValues shorter than its range of 0 to 11.
            val monthAr = activity?.resources?.getStringArray(R.array.months)

            monthPicker.minValue = 0
            monthPicker.maxValue = 11
            monthPicker.displayedValues = monthAr
            monthPicker.value = month

            // Blocking descendant focus stops keyboard editing, so the value changes only by
            // scrolling.
            monthPicker.descendantFocusability = NumberPicker.FOCUS_BLOCK_DESCENDANTS

            // The day range follows the chosen month but always uses the fragment's year field,
            // not the year picker's value.
            monthPicker.setOnValueChangedListener { picker, oldVal, newVal ->
                dayPicker.maxValue = daysInMonth(year, newVal)
            }

            dayPicker.minValue = 1
            dayPicker.maxValue = daysInMonth(year, month)
            dayPicker.value = dayOfMonth

            dayPicker.descendantFocusability = NumberPicker.FOCUS_BLOCK_DESCENDANTS

            yearPicker.minValue = minYear
            yearPicker.maxValue = maxYear
            yearPicker.value = year

            yearPicker.descendantFocusability = NumberPicker.FOCUS_BLOCK_DESCENDANTS

            // These are substring checks, so a type such as "MM/yyyy" hides only the day picker. A
            // hidden picker still supplies its value when OK is pressed.
            if (type.contains("MM") === false)
                monthPicker.visibility = View.GONE
            if (type.contains("dd") === false)
                dayPicker.visibility = View.GONE
            if (type.contains("yyyy") === false)
                yearPicker.visibility = View.GONE

            // Passes null as the view because the custom dialog has no DatePicker. The month it
            // reports is 0-based, as in the default dialog.
            val listener = DialogInterface.OnClickListener { dialog, which ->
                if (this.listener != null) {
                    this.listener?.onDateSet(
                        null,
                        yearPicker.value,
                        monthPicker.value,
                        dayPicker.value
                    )
                }
            }

            builder.setView(viewDate)

            builder.setPositiveButton(R.string.ok, listener)
            // Cancel closes the dialog without calling the date listener.
            builder.setNegativeButton(
                R.string.cancel
            ) { _, _ ->
                this@DatePickerFragment.dialog?.cancel()
            }
            return builder.create()
        }
    }
}
