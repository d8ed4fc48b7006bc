/*
 * Two Robolectric tests show a DatePickerFragment in a bare FragmentActivity, idle the main looper
 * until its AlertDialog exists, then read the dialog's NumberPickers.
 */
package app.action;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.NumberPicker;

import androidx.fragment.app.FragmentActivity;

import com.quaridor.frn.android.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Date inputs: a custom type shows only the pickers its pattern names, and OK reports all three values. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DatePickerFragmentTest {

    @Test
    public void monthYearTypeHidesTheDayAndReportsThePickedDate() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        DatePickerFragment picker = new DatePickerFragment();
        // The pattern's letters pick the pickers: MM and yyyy show month and year, and the missing
        // dd hides the day.
        picker.setType("MM/yyyy");
        picker.setYear(2024);
        // Months count from 0 here, so 1 is February, in line with the test below, where 3 is
        // April.
        picker.setMonth(1);
        picker.setDay(10);
        // An array, because the lambda cannot assign local variables.
        int[] picked = new int[3];
        picker.setOnDateSetListener((view, year, month, day) -> {
            picked[0] = year;
            picked[1] = month;
            picked[2] = day;
        });

        picker.show(activity.getSupportFragmentManager(), "date");
        // show only commits the fragment; idling runs that commit, so getDialog then returns the
        // dialog.
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = (AlertDialog) picker.getDialog();

        // All three pickers exist in the layout; the type only toggles their visibility.
        assertEquals(View.VISIBLE, ((NumberPicker) dialog.findViewById(R.id.picker_month)).getVisibility());
        assertEquals(View.GONE, ((NumberPicker) dialog.findViewById(R.id.picker_day)).getVisibility());
        assertEquals(View.VISIBLE, ((NumberPicker) dialog.findViewById(R.id.picker_year)).getVisibility());
        // the month picker is labelled from the months array, January first
        assertEquals("Jan", ((NumberPicker) dialog.findViewById(R.id.picker_month)).getDisplayedValues()[0]);

        // The second idle lets the click's callback reach the listener before the assertion.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // the hidden day picker still reports its preset value
        assertArrayEquals(new int[] {2024, 1, 10}, picked);
    }

    @Test
    public void presetThirtyDayMonthOffersNoThirtyFirst() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        DatePickerFragment picker = new DatePickerFragment();
        picker.setType("dd/MM");
        picker.setYear(2024);
        // Zero-based 3 is April, which has 30 days, so the day range ends at 30 whatever the year.
        picker.setMonth(3);
        picker.setDay(10);

        picker.show(activity.getSupportFragmentManager(), "date");
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = (AlertDialog) picker.getDialog();
        // April is left as preset, so the day picker stops at 30
        assertEquals(30, ((NumberPicker) dialog.findViewById(R.id.picker_day)).getMaxValue());
    }
}
