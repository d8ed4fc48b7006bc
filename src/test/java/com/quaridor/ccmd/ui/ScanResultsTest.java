/*
 * Checks how CcmdActivity takes the results of a barcode scan, a card scan and a runtime
 * permission request and writes them back into the page. setUp loads CardPage, with a single
 * CardNumberInput field, and an empty OtherPage, then shows CardPage. Each test starts the work on
 * the activity, reads the launched intent or permission request from its shadow, and hands back a
 * result the way the system would. cardNumberField reads the field from PageCache2's cached
 * CardPage, so it sees what the result handler wrote there. The controller is kept so a test can
 * pause the activity as a covering scan screen would.
 */
package com.quaridor.ccmd.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;

import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.vision.barcode.Barcode;
import com.quaridor.ccmd.application.CcmdApplication;
import com.quaridor.ccmd.core.tools.barcode.BarcodeCaptureActivity;
import com.quaridor.ccmd.core.tools.barcode.BarcodeTracker;

import org.junit.Before;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import app.data.DataStore;
import app.data.JsonData;
import app.data.PageCache2;
import io.card.payment.CardIOActivity;
import io.card.payment.CreditCard;
import testsupport.AppUnderTest;

// CcmdApplication.onCreate stops in ConfigManager.init, and PageCache2's own build of the project
// pages goes through ConfigManager.loadConfigFromJson (same stop): the pages go in through
// PageCache2.loadPage and pagesReady is released as rebuildPages would. A GOTO shows the page;
// the activity is started but not resumed (a page's resume stops in ComponentFragment.onResume).
// No page command in the tree calls startBarcodeScan, startCardScan or requestPermissionForPage,
// so these tests start at those CcmdActivity command targets; results come back as the system
// delivers them (receiveResult, onRequestPermissionsResult).
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ScanResultsTest {

    /**
     * Kept beside the activity so scannedCardFillsNumberAndExpiry can pause it.
     */
    private ActivityController<CcmdActivity> controller;
    private CcmdActivity activity;

    @Before
    public void setUp() {
        Application app = RuntimeEnvironment.getApplication();
        DataStore.getInstance().init(app);
        PageCache2.getInstance().initialize(app, new CcmdApplication());
        PageCache2.getInstance().loadPage("CardPage", new JsonData("{\"type\":\"containerVertical\",\"name\":\"CardPage\",\"loggedOutAllowed\":true,"
                + "\"children\":[{\"type\":\"inputText\",\"name\":\"CardNumberInput\"}]}"));
        PageCache2.getInstance().loadPage("OtherPage", new JsonData("{\"type\":\"containerVertical\",\"name\":\"OtherPage\",\"loggedOutAllowed\":true,\"children\":[]}"));
        PageCache2.getInstance().pagesReady.countDown();
        controller = Robolectric.buildActivity(CcmdActivity.class).create().start();
        activity = controller.get();
        // Every test begins on CardPage, whose field the results fill.
        run("{\"cmd\":\"GOTO\",\"target\":\"CardPage\"}");
    }

    private void run(String action) {
        new CcmdActionHandler(null, new JsonData(action), activity, null).runAction(null);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Reads the same cached CardPage that the result handlers write into.
     */
    private String cardNumberField() {
        return ((TextEntryField) PageCache2.getInstance().getPage("CardPage", null, activity)
                .searchComponent("CardNumberInput", null)).getTextValue();
    }

    @After
    public void tearDown() {
        AppUnderTest.stopPageActivity();
    }

    @Test
    public void scannedBarcodeComesBackIntoThePageField() {
        activity.startBarcodeScan();
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(BarcodeCaptureActivity.class.getName(), started.intent.getComponent().getClassName());
        // receiveResult below finds this request code from the started intent, so the result
        // reaches the activity tagged 2002.
        assertEquals(2002, started.requestCode);

        // the scan screen asks for the camera; the detector's processor hands each new barcode to the tracker
        BarcodeCaptureActivity capture = Robolectric.buildActivity(BarcodeCaptureActivity.class, started.intent).create().get();
        // The camera is requested as soon as the scan screen is created.
        assertEquals(Manifest.permission.CAMERA, shadowOf(capture).getLastRequestedPermission().requestedPermissions[0]);
        Barcode barcode = new Barcode();
        barcode.displayValue = "4000123412341234";
        // The tracker for a new barcode sets the scan screen's result at once, with
        // CommonStatusCodes.SUCCESS.
        new BarcodeTracker(capture).create(barcode).onNewItem(1, barcode);
        assertEquals(CommonStatusCodes.SUCCESS, shadowOf(capture).getResultCode());

        // Returns the scan screen's own result code and intent to the activity through the intent
        // it started with.
        shadowOf(activity).receiveResult(started.intent, shadowOf(capture).getResultCode(), shadowOf(capture).getResultIntent());
        assertEquals("4000123412341234", cardNumberField());
    }

    @Test
    public void refusedCameraClosesTheScanScreenWithoutABarcode() {
        activity.startBarcodeScan();
        BarcodeCaptureActivity capture = Robolectric.buildActivity(BarcodeCaptureActivity.class,
                shadowOf(activity).getNextStartedActivityForResult().intent).create().get();
        // Denial brings up an explanation dialog instead of a result.
        capture.onRequestPermissionsResult(2, new String[] {Manifest.permission.CAMERA}, new int[] {PackageManager.PERMISSION_DENIED});
        AlertDialog explain = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals("Please grant Camera permission from App Settings to use scan feature.",
                shadowOf(explain).getMessage().toString());
        // Its positive button finishes the scan screen with no result intent set.
        explain.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(true, capture.isFinishing());
        assertNull(shadowOf(capture).getResultIntent());
    }

    @Test
    public void scannedCardFillsNumberAndExpiry() {
        activity.startCardScan();
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(CardIOActivity.class.getName(), started.intent.getComponent().getClassName());
        assertEquals(2001, started.requestCode);
        // Paused before the result arrives, as it would be under the card scanner.
        controller.pause(); // the scan screen covers the page: the page's form is kept

        // A card with number, expiry month 7 and year 2031.
        Intent result = new Intent().putExtra(CardIOActivity.EXTRA_SCAN_RESULT, new CreditCard("4111111111111111", 7, 2031, null, null, null));
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, result);
        assertEquals("4111111111111111", cardNumberField());
        // month and year go to the page's kept form, which CcmdActivity.onResume puts back into the fields
        JsonData form = DataStore.getInstance().getData("StrippedFormData");
        // getIntOrDefault returns 0 when a key is absent, so 0 would mean the month was never
        // written to the kept form.
        assertEquals(7, form.getIntOrDefault("ExpirationMonthInput", 0));
        assertEquals(2031, form.getIntOrDefault("ExpirationYearInput", 0));
    }

    @Test
    public void pageActionRunsAgainOncePermissionIsGranted() {
        JsonData gotoOther = new JsonData("{\"cmd\":\"GOTO\",\"target\":\"OtherPage\"}");
        BaseComponent page = PageCache2.getInstance().getPage("CardPage", null, activity);
        // false because the camera permission has not been granted yet. The activity requests it
        // and keeps gotoOther for later.
        assertEquals(false, activity.requestPermissionForPage(Manifest.permission.CAMERA, page, gotoOther));
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();

        // Answers with the request's own code and permissions. The grant reruns the kept GOTO,
        // which shows OtherPage.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[] {PackageManager.PERMISSION_GRANTED});
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("OtherPage", activity.getCurrentPageName());
    }
}
