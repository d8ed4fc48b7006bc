/*
 * Tests DatePickerField on a profile page with two date inputs. One is formatted "dd/MM/yyyy" with
 * a regex and an error message; the other is "dd.MM.yyyy" with only a pattern. setUp loads the
 * formats, caches the page, releases the pagesReady latch, starts a CcmdActivity, navigates there
 * with a GOTO and then looks up the BirthDate field. The tests open the picker by clicking the
 * field, set a date on its dialog, confirm it, and then read back the field text or the reopened
 * picker.
 */
package com.quaridor.ccmd.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.DatePicker;
import android.widget.EditText;

import com.quaridor.ccmd.application.CcmdApplication;
import com.quaridor.ccmd.core.tools.Format;

import org.junit.Before;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import app.action.DatePickerFragment;
import app.data.DataStore;
import app.data.JsonData;
import app.data.PageCache2;
import testsupport.AppUnderTest;

// Begins behind the ConfigManager stop (pages through PageCache2.loadPage, formats as the settings
// data hands them to Format.loadFormats); the page is shown by a GOTO and not resumed.
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DatePickerFieldTest {

    private CcmdActivity activity;
    private DatePickerField field;

    @Before
    public void setUp() {
        Application app = RuntimeEnvironment.getApplication();
        DataStore.getInstance().init(app);
        // Each named format has a family and a pattern. BirthDate adds a day/month/year regex and
        // the message returned when that regex does not match.
        Format.loadFormats(new JsonData("{\"BirthDate\":{\"family\":\"Date\",\"pattern\":\"dd/MM/yyyy\","
                + "\"regex\":\"(0[1-9]|[12][0-9]|3[01])/(0[1-9]|1[0-2])/[0-9]{4}\",\"errorMessage\":\"Enter a real date.\"},"
                + "\"TravelDate\":{\"family\":\"Date\",\"pattern\":\"dd.MM.yyyy\"}}"));
        // A new CcmdApplication object is passed to the cache alongside the test application.
        PageCache2.getInstance().initialize(app, new CcmdApplication());
        PageCache2.getInstance().loadPage("ProfilePage", new JsonData("{\"type\":\"containerVertical\",\"name\":\"ProfilePage\",\"loggedOutAllowed\":true,"
                + "\"children\":[{\"type\":\"datePicker\",\"name\":\"BirthDateInput\",\"format\":\"BirthDate\"},"
                + "{\"type\":\"datePicker\",\"name\":\"TravelDateInput\",\"format\":\"TravelDate\"}]}"));
        // The latch is released by hand once the page is loaded, before any activity asks for a
        // page.
        PageCache2.getInstance().pagesReady.countDown();
        activity = Robolectric.buildActivity(CcmdActivity.class).create().start().get();
        // After the GOTO, idling the main looper lets the posted navigation finish before the
        // field is looked up.
        new CcmdActionHandler(null, new JsonData("{\"cmd\":\"GOTO\",\"target\":\"ProfilePage\"}"), activity, null).runAction(null);
        shadowOf(Looper.getMainLooper()).idle();
        // The field is looked up through the cache with the activity, after navigation.
        field = (DatePickerField) PageCache2.getInstance().getPage("ProfilePage", null, activity).searchComponent("BirthDateInput", null);
    }

    @After
    public void tearDown() {
        AppUnderTest.stopPageActivity();
    }

    @Test
    public void tappedFieldShowsThePickerAndTakesTheFormattedDate() {
        field.getViewHolder().getView().performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The click adds the picker fragment under the tag "DatePicker"; its dialog is the
        // platform DatePickerDialog.
        DatePickerFragment picker = (DatePickerFragment) activity.getSupportFragmentManager().findFragmentByTag("DatePicker");
        DatePickerDialog dialog = (DatePickerDialog) picker.getDialog();

        // DatePickerDialog months count from zero, so month 2 is March, and the field should read
        // 05/03/2024 in the BirthDate pattern.
        dialog.updateDate(2024, 2, 5);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("05/03/2024", field.getTextValue());
    }

    @Test
    public void anImpossibleTypedDateIsRefused() {
        ((EditText) field.getViewHolder().getView()).setText("45/13/2024");
        // Day 45 and month 13 both fall outside the regex ranges, so validateText returns the
        // format's errorMessage.
        assertEquals("Enter a real date.", field.validateText());
        ((EditText) field.getViewHolder().getView()).setText("29/02/2024");
        // This date matches the regex, and an empty string means there is no error.
        assertEquals("", field.validateText());
    }

    @Test
    public void aDottedDateReopensThePickerOnThatDate() {
        // The TravelDate field uses the dotted pattern, which has no regex.
        DatePickerField travel = (DatePickerField) PageCache2.getInstance().getPage("ProfilePage", null, activity).searchComponent("TravelDateInput", null);
        travel.getViewHolder().getView().performClick();
        shadowOf(Looper.getMainLooper()).idle();
        DatePickerFragment picker = (DatePickerFragment) activity.getSupportFragmentManager().findFragmentByTag("DatePicker");
        ((DatePickerDialog) picker.getDialog()).updateDate(2024, 2, 5);
        ((DatePickerDialog) picker.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // The earlier picker reference is read again below, so the reopened dialog must be the one
        // that fragment holds.
        travel.getViewHolder().getView().performClick();
        shadowOf(Looper.getMainLooper()).idle();
        DatePicker shown = ((DatePickerDialog) picker.getDialog()).getDatePicker();
        // the stored "05.03.2024" ("dd.MM.yyyy") is read back, so the picker opens on 5 March 2024
        assertEquals(2024, shown.getYear());
        // Month 2 is March again, because months count from zero.
        assertEquals(2, shown.getMonth());
        assertEquals(5, shown.getDayOfMonth());
    }
}
