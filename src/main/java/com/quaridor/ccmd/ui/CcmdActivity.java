/*
 * Hosts a content-driven page UI: on creation it either sends the user back to the splash screen
 * or loads project content (cached, or fetched from the content repository), applies its settings
 * and navigates to a default or deep-linked page. Pages are ComponentFragment replacements in the
 * page root, tracked by a name stack that handleBack walks. Custom and session popups are
 * fragments layered in separate containers whose visibility the activity switches. Form input of
 * the current page is saved to the data store on pause and restored on resume. Broadcast receivers
 * registered in onStart and removed in onStop react to API responses, data changes and finished
 * content fetches, while module callbacks, permission results and scanner results are routed back
 * through the activity.
 */
package com.quaridor.ccmd.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.percentlayout.widget.PercentFrameLayout;

import app.broadcast.BroadcastHelper;
import app.crypto.AppLog;
import app.crypto.ColorValue;
import app.data.ApiResponse;
import app.data.ConfigManager;
import app.data.DataStore;
import app.data.JsonData;
import app.data.MessageRegistry;
import app.data.PageCache;
import app.data.PageCache2;
import app.data.ScreenCache;
import app.databinding.CcmdBinding;
import app.fragments.CustomPopupFragment;
import app.fragments.FingerprintDialogFragment;
import app.fragments.SystemPopupDialogFragment;
import app.action.ActionDispatcher;
import app.action.ViewUtils2;
import app.launch.LaunchGate;
import app.links.LinkResolver;
import app.member.AnalyticsTracker;
import app.member.BiometricLoginHelper;
import app.member.DeepLinkHandler;
import app.member.MemberService;
import app.tracking.TrackingPermission;
import app.ui.AnimationHelper;
import app.ui.BaseActivity;
import app.rewards.RewardsManager;
import app.update.RemoteConfigSync;
import bridge.ModuleLoader;
import network.InvalidTokenHandler;

import com.quaridor.ccmd.application.CcmdApplication;
import com.quaridor.ccmd.controller.AnalyticsManager;
import com.quaridor.ccmd.core.tools.barcode.BarcodeCaptureActivity;
import com.quaridor.ccmd.data.content.ContentRepoServiceKotlin;
import com.quaridor.ccmd.data.tools.AppDataLoader;
import com.quaridor.ccmd.data.tools.ContentStringUtils;
import com.quaridor.frn.android.R;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.vision.barcode.Barcode;
import com.melvero.common.event.EventManager;
import com.melvero.common.module.IPermissionModule;

import io.card.payment.CardIOActivity;
import io.card.payment.CreditCard;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;
import java.util.Stack;
import java.util.Timer;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The static instance field is assigned at the start of every onCreate, before the splash check,
 * so it always points at the most recently created activity, even one that immediately finishes.
 */
public class CcmdActivity extends BaseActivity implements ComponentFragment.FragmentHost
{

	private static final String TAG = "CcmdActivity";

	/**
	 * Replaced unconditionally by applyRemoteSettings with the settings value
	 * loggedOutDefaultPage; launchTarget, loadContent, logout and navigateToPage read it to pick
	 * the page for a user who is not configured.
	 */
	public String defaultLoggedOutPage = "Login";
	public static CcmdActivity instance;

	/**
	 * Stays null when onCreate redirects to the splash screen, which is why showLoading,
	 * hideLoading and the popup methods check it before touching views.
	 */
	public CcmdBinding binding;

	/**
	 * Filled in onCreate from the ccmdDeepLinkUri extra, or null when there is none; loadStartPage
	 * passes it on, and contentFetchedReceiver treats a non-empty value as a reason to reload the
	 * start page.
	 */
	public Uri deepLinkUri;

	/**
	 * The ComponentFragment most recently committed by navigateToPage; handleBack removes it
	 * before rebuilding the previous page, and currentFragmentManager may return its child
	 * manager.
	 */
	private ComponentFragment pageFragment;
	private CustomPopupFragment customPopup;
	private CustomPopupFragment sessionPopup;


	/**
	 * Set through setCurrentPage; handleBack compares it with the previous stack entry and both
	 * scanner results look their target page up by it.
	 */
	private String currentPage = "";
	/**
	 * Name of the page shown in the custom popup, cleared whenever popups are dismissed; a barcode
	 * result prefers this page while the popup container is visible.
	 */
	private String targetPageName = "";

	private String popupTargetPage = "";



	/**
	 * The initial values of these three fields are the keys applyRemoteSettings looks up in the
	 * settings data; the resolved texts are then passed to every page under the same key names.
	 */
	private String locationsGrantedMessage = "locationsAccessAlreadyGrantedMessage";
	private String locationsDisabledMessage = "locationsAccessDisabledMessage";
	private String settingsOffMessage = "locationSettingsTurnedOffMessage";
	/**
	 * Incremented before each request, so the first code issued is 1001 and every request gets a
	 * fresh code.
	 */
	private int permissionRequestCode = 1000;

	/**
	 * Maps a request code to a three-element list of the permission name, the requesting component
	 * and the action data, in that order; emptied in onStop.
	 */
	private HashMap pendingPermissionRequests = new HashMap();

	/**
	 * Holds page names in navigation order; navigateToPage pushes and handleBack pops them.
	 */
	private Stack backStack = new Stack();
	/**
	 * The page component last shown by navigateToPage; onPause collects its form fields and
	 * onResume writes them back, and both do nothing while it is null.
	 */
	private BaseComponent currentPageView = null;


	private boolean popupShowing = false;

	/**
	 * Both handlers are created lazily on the main looper by their getters, so work posted to
	 * either always runs on the UI thread.
	 */
	private Handler mainHandler;
	private Handler handler;
	private Timer timer;



	/**
	 * Walks the component tree depth-first and writes each input's value into formFields under the
	 * component name, returning the same object it was given; a null component returns it
	 * unchanged. For example, a page holding a TextEntryField named Email and a SwitchWidget named
	 * Remember yields {"Email": its text, "Remember": true or false}.
	 */
	private JsonData collectFormData(final BaseComponent component, JsonData formFields)
	{

		if (component == null) return formFields;

		// Any page-like component is cast to ChildContainerView, so a page-like type that is not
		// one would throw here.
		if (component.isPageLike())
		{
			List<BaseComponent> children = ((ChildContainerView) component).getChildList();
			for (BaseComponent child : children)
			{
				collectFormData(child, formFields);
			}
		}

		else
		{
			if (component instanceof TextEntryField)
			{
				TextEntryField textEntryField = (TextEntryField) component;
				String fieldValue = textEntryField.getTextValue();
				// With a format set, the formatted text is stored in place of the raw text.
				if (textEntryField.format != null)
				{
					fieldValue = textEntryField.format.format(textEntryField.getTextValue());
				}
				formFields.putString(component.getName(), fieldValue);
				// Each collected input is destroyed right after its value is read, so this walk
				// also tears the fields down.
				component.onDestroy();
			}
			else if (component instanceof DatePickerField)
			{
				// A DatePickerField is read through the TextEntryField type and its text is stored
				// without any format applied.
				TextEntryField textEntryField = (DatePickerField) component;
				formFields.putString(component.getName(), textEntryField.getTextValue());
				component.onDestroy();

			}
			else if (component instanceof ImageField)
			{
				// Image and switch fields contribute their selected flag as a boolean; component
				// types not listed here are skipped.
				formFields.putBoolean(component.getName(), ((ImageField) component).selected);
				component.onDestroy();
			}
			else if (component instanceof SwitchWidget)
			{
				formFields.putBoolean(component.getName(), ((SwitchWidget) component).selected);
				component.onDestroy();
			}
		}

		return formFields; // Return the collected form fields

	}

	/**
	 * Builds the launch intent for this activity; a null launchData yields a plain intent with no
	 * extras.
	 */
	public static Intent createIntent(Context context, JsonData launchData) {

		Intent launchIntent = new Intent(context, CcmdActivity.class);

		if (launchData != null) {

			String deepLinkStr = launchData.getStringOrEmpty("launchDeepLinkUri");
			if (!TextUtils.isEmpty(deepLinkStr)) {
				// A deep link is passed as a parsed Uri, and NEW_TASK plus CLEAR_TASK start the
				// activity in a fresh task with any earlier activities removed.
				Uri deepLinkUri = Uri.parse(deepLinkStr);
				launchIntent.putExtra("ccmdDeepLinkUri", deepLinkUri);
				launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				launchIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
			}

			JsonData syncActionData = launchData.getData("notificationSyncAction");
			if (syncActionData != null) {
				// The sync action is carried as a JSON string and parsed back by
				// getNotificationSyncData.
				launchIntent.putExtra("notificationSyncAction", syncActionData.toString());
			}
		}

		return launchIntent;
	}

	private CcmdActivity getActivity2() {
		return this;
	}

	/**
	 * These static helpers give code outside the class, such as ClosePopupRunnable, access to
	 * private state without exposing the fields.
	 */
	static void prepareClosePopup(CcmdActivity activity) {
		activity.hideKeyboard();
		activity.popupShowing = false;
	}

	static String getPendingPage(CcmdActivity activity) {
		return activity.targetPageName;
	}

	static void setPendingPage(CcmdActivity activity, String page) {
		activity.targetPageName = page;
	}

	static CcmdActivity getActivity(CcmdActivity activity) {
		return activity.getActivity2();
	}

	private void hideKeyboard() {
		InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
		//Hide the keyboard
		if (getCurrentFocus() != null) {
			imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	/**
	 * Builds the settings data, stores it persistently as SettingsData, and copies the values the
	 * activity needs into its fields; settings missing from the project are parsed from the page
	 * data expression instead, and a null result becomes an empty JsonData so later lookups never
	 * see null.
	 */
	private void applyRemoteSettings(JsonData projectData)
	{
		JsonData settingsData = null;
		if (projectData.hasKey("settings"))
		{
			settingsData = projectData.getData("settings");
		}
		else
		{
			settingsData = ViewUtils2.parsePageData("|~ StaticContent.AppSettings.Container.SettingsContainer ~|");
		}


		if (settingsData == null)
		{
			settingsData = new JsonData();
		}

		// versionInfo is added before storing, so the persisted SettingsData always carries the
		// app info.
		settingsData.putData("versionInfo", ContentStringUtils.buildAppInfo(this));
		DataStore.getInstance().put("SettingsData", settingsData, "persist");
		AppDataLoader.helper.applyProjectSettings(projectData);



		// apply application level error handling


		JsonData actionData = new JsonData("{\"cmd\":\"LoadAppApiErrorSuppression\"}");
		// Dispatches the application-level error suppression command as an action node before any
		// page is shown.
		ActionDispatcher.dispatchNode(actionData);

		if (settingsData.hasKey("loadingIndicatorSpinnerColor"))
		{
			// The spinner tint is applied only when the settings name a colour; the colour is
			// drawn with DST_ATOP over the loading view background.
			ColorValue colorValue = settingsData.getColor("loadingIndicatorSpinnerColor", "#80666666");

			binding.loadingView.getBackground().setColorFilter(colorValue.getValue(), PorterDuff.Mode.DST_ATOP);

		}

		defaultLoggedOutPage = settingsData.getStringOrEmpty("loggedOutDefaultPage");
		defaultLoggedInPage = settingsData.getStringOrEmpty("loggedInDefaultPage");


		locationsGrantedMessage = settingsData.getStringOrDefault(locationsGrantedMessage, "You have already granted location access");
		locationsDisabledMessage = settingsData.getStringOrDefault(locationsDisabledMessage, "Please allow location access");
		settingsOffMessage = settingsData.getStringOrDefault(settingsOffMessage, "Please turn on your locations");


		// The configuration value takes precedence, and the settings value is used only when it is
		// empty; the result is persisted as RetailerData in the form {"retailerId": value}.
		retailerKey = ConfigManager.getConfigValue("retailerId");
		if (TextUtils.isEmpty(retailerKey))
		{
			retailerKey = settingsData.getStringOrEmpty("retailerId");
		}
		JsonData retailerData = new JsonData("{}");
		retailerData.putString("retailerId", retailerKey);
		DataStore.getInstance().put("RetailerData", retailerData, "persist");


	}



	/**
	 * Navigates without requesting the previous page state.
	 */
	private void navigateWithData(JsonData jsonData)
	{
		navigateToPage(jsonData, "");
	}


	/**
	 * Offers a permission result to one module and marks it handled when the module claims the
	 * request code; the flag is an AtomicBoolean so it can be set from inside the forEach lambda,
	 * and every module is still asked even after one has claimed the code.
	 */
	private void dispatchPermissionResult(
			int requestCode,
			String[] permissions,
			int[] grantResults,
			AtomicBoolean handled,
			IPermissionModule module)
	{
		if (module.isThisPermissionResult(requestCode))
		{
			module.onThisPermissionResult(this, requestCode, permissions, grantResults);
			handled.set(true);
		}
	}

	private void notifyModuleResume(IPermissionModule module)
	{
		module.onCcmdActivityResume(getActivity2());
	}

	private void notifyModuleStart(IPermissionModule module)
	{
		module.onCcmdActivityStart(getActivity2());
	}

	/**
	 * The default page is the logged-in one when ViewUtils2.isConfigured() is true, otherwise the
	 * logged-out one. A force-update alert wins over any deep link: with isForceUpdateAlert true
	 * and a link present, the GOTO target is ForceUpdate. Otherwise a non-empty link goes to
	 * DeepLinkHandler along with the default page and the notification sync data. The AppLaunch
	 * trace is stopped on both paths.
	 */
	private void launchTarget(boolean isForceUpdateAlert, Uri deepLinkUri)
	{
		String targetPage = ViewUtils2.isConfigured() ? defaultLoggedInPage : defaultLoggedOutPage;

		if (isForceUpdateAlert || deepLinkUri==null || TextUtils.isEmpty(deepLinkUri.toString()))
		{
			// no deep link
			JsonData actionData = new JsonData("{}");
			actionData.putString("cmd", "GOTO");
			actionData.putString("target", isForceUpdateAlert ? "ForceUpdate" : targetPage);

			navigateToPage(actionData, "");
		}
		else
		{
			// Navigate to deep link. Including LoggedIn/LoggedOut cases
			DeepLinkHandler.getInstance().handleDeepLink(getActivity2(), targetPage, deepLinkUri, getNotificationSyncData());
		}

		((CcmdApplication) CcmdActivity.this.getApplication()).stopTrace("AppLaunch");

	}

	private void onDeepLinkTaskComplete(Uri deepLink, Task<?> taskResult)
	{
		// An alert is raised only when a ForceUpdate page exists and the remote config demands the
		// update; a configured user additionally needs LaunchGate's approval to launch, while an
		// unconfigured user always launches.
		boolean isForceUpdateAlert =  (PageCache2.getInstance().hasPage("ForceUpdate") && RemoteConfigSync.needForceUpdate());
		boolean canLaunch = true;
		if (ViewUtils2.isConfigured())
		{
			canLaunch = LaunchGate.shouldLaunch(deepLink, isForceUpdateAlert);
		}
		if (canLaunch)
		{
			// Launching is posted to the main-looper handler, so it runs as a separate message
			// after this completion listener returns.
			getHandler().post(() -> launchTarget(isForceUpdateAlert, deepLink));
		}

	}

	/**
	 * Expects getProjectData(null) to be non-null because isEmpty is called on it directly. Empty
	 * project data leaves the user on an error popup built from an empty ApiResponse instead of a
	 * page.
	 */
	private void loadStartPage()
	{
		JsonData projectData = DataStore.getInstance().getProjectData(null);

		if (!projectData.isEmpty())
		{
			applySettingsData(projectData);
			hideLoading();


			processDeepLink(deepLinkUri);
		}
		else
		{
			hideLoading(); // just to remove loading screen
			showErrorPopup(new ApiResponse("{}"), false);
		}
	}

	private void applySettingsData(JsonData projectData)
	{
		applyRemoteSettings(projectData);
	}

	/**
	 * Process a deep link data.
	 *
	 * @param deepLink deep link data.
	 */
	private void processDeepLink(final Uri deepLink)
	{
		// store deep link to LaunchGate
		LaunchGate.storeDeepLink(deepLink);

		// The link is stored with LaunchGate first; the launch decision then waits for the remote
		// config init task, and the complete listener fires whether that task succeeds or fails.
		RemoteConfigSync.getInitTask().addOnCompleteListener(task -> onDeepLinkTaskComplete(deepLink, task));
	}

	/**
	 * Mirror of collectFormData: each input found in the tree receives {"value": saved value}
	 * through onBindParameters. Null or empty saved data, or a null component, returns at once.
	 * Text and date fields get an empty string for a missing key, while image and switch fields
	 * get whatever getBoolean yields.
	 */
	private void fillPageFields(BaseComponent component, JsonData formFields) {

		if (formFields == null || formFields.isEmpty())
		{
			return;
		}

		if (component == null ) return;

		if (component.isPageLike())
		{
			List<BaseComponent> children = ((ChildContainerView) component).getChildList();
			for (BaseComponent child : children)
			{
				fillPageFields(child, formFields);
			}
		}
		else
		{
			if (component instanceof TextEntryField)
			{
				JsonData jsonData = new JsonData();
				jsonData.putString("value", formFields.getStringOrEmpty(component.getName()));
				component.onBindParameters(jsonData);

			}
			else if (component instanceof DatePickerField)
			{
				JsonData jsonData = new JsonData();
				jsonData.putString("value", formFields.getStringOrEmpty(component.getName()));
				component.onBindParameters(jsonData);
			}
			else if (component instanceof ImageField)
			{
				JsonData jsonData = new JsonData();
				jsonData.putBoolean("value", formFields.getBoolean(component.getName()));
				component.onBindParameters(jsonData);
			}
			else if (component instanceof SwitchWidget)
			{
				JsonData jsonData = new JsonData();
				jsonData.putBoolean("value", formFields.getBoolean(component.getName()));
				component.onBindParameters(jsonData);

			}
		}
	}

	/**
	 * Writes the scanned card number and expiry into the StrippedFormData entry so onResume's
	 * restore can fill the matching fields; the entry must already exist, since putString is
	 * called on it without a null check.
	 */
	private void fillCardFields(CreditCard card)
	{
		JsonData formFields = DataStore.getInstance().getData("StrippedFormData");
		formFields.putString("CardNumberInput", card.cardNumber);

		formFields = DataStore.getInstance().getData("StrippedFormData");
		formFields.putInt("ExpirationMonthInput", card.expiryMonth);

		formFields = DataStore.getInstance().getData("StrippedFormData");
		formFields.putInt("ExpirationYearInput", card.expiryYear);
	}


	/**
	 * Visibility rule for pages and popups: loggedOutRequired pages show only to unconfigured
	 * users, loggedOutAllowed pages show to everyone, and all others show only to configured
	 * users. For example, a page with loggedOutRequired set returns false once the user is
	 * configured.
	 */
	public boolean canShowPopup(BaseComponent page, boolean suppressable) {
		boolean isConfigured = ViewUtils2.isConfigured();

		// Determine if the component requires a logged-out state
		if (page.loggedOutRequired) {
			return !isConfigured;  // Can show only if not configured (logged out)
		}

		// Determine if the component allows showing when logged out
		if (page.loggedOutAllowed) {
			return true;  // Always allow showing if logged-out allowed
		}

		// Otherwise, show based on whether the app is configured (logged in)
		return isConfigured;
	}

	/**
	 * Climbs from the tapped view through its parents and stores the first non-empty
	 * selected_cursor_tag found; TextUtils.isEmpty treats a missing tag as empty, so untagged
	 * views are skipped. Reaching a view with no parent, or a page or popup root, stops the climb,
	 * and a root's own tag is never read because the check follows the move to the parent. For
	 * example, a tapped TextView inside a layout tagged "cursorA" stores "cursorA".
	 */
	public void handleFieldTap(BaseComponent fragment, View parentView) {
		while (true) {
			// The tag is cast to String, so a non-String value under this key would throw.
			Object tag = parentView.getTag(R.id.selected_cursor_tag);


			if (!TextUtils.isEmpty((String)tag)) {
				MessageRegistry.getInstance().storeSelection((String)tag);
				break;
			} else if (parentView.getParent() == null) {
				break;
			} else {
				parentView = (View)parentView.getParent();
				if (parentView.getId() == R.id.ccmd_page_root || parentView.getId() == R.id.ccmd_custom_popup_root || parentView.getId() == R.id.ccmd_session_popup_root) {
					break;
				}
			}
		}

	}

	/**
	 * Nothing is shown when suppressed is true. A response is turned into a message with the
	 * stored AppApiErrorSuppressionData, and a null response gets a generic title and message; a
	 * JSONException can only come from building that generic JSON, and it is logged.
	 */
	public void showErrorPopup(ApiResponse apiResponse, boolean suppressed) {
		// Show error message unless suppressed
		if (!suppressed) {
			try {
				if (apiResponse != null) {
					// Get error message from API response and show dialog
					JsonData errorMessage = apiResponse.getErrorMessage(
							DataStore.getInstance().getData("AppApiErrorSuppressionData")
					);
					showSystemPopup(errorMessage);
				} else {
					// Handle null API response with a generic error message
					JSONObject errorJson = new JSONObject();
					errorJson.put("title", "Error");
					errorJson.put("message", "system Error");

					JsonData jsonData = new JsonData(errorJson);
					showSystemPopup(jsonData);
				}
			} catch (JSONException jsonException) {
				// Log the exception if JSON processing fails
				AppLog.error(TAG, "JSONException - showErrorSystemPopup : " + jsonException.getMessage());
			}
		}
	}

	public void showLoading()
	{
		if (this.binding != null)
		{
			// The indicator is posted with a 250 ms delay, so a load that calls hideLoading within
			// that time removes the task before it ever shows.
			getHandler().postDelayed(this.loadingIndicatorTask , 250L);
		}

	}

	public void showRequiredFieldError()
	{
		JSONObject alert = new JSONObject();
		try {
			alert.put("title", "Error");
			alert.put("message", "Required Field Missing.");
			JsonData jsonData = new JsonData(alert);
			showSystemPopup(jsonData);

		} catch (JSONException e) {

		}

	}



	/**
	 * Asks only when the biometric status is loginInfoNotPersisted. Yes starts fingerprint auth in
	 * acquireMode, which in that same status opens the acquire dialog. No clears the temporary
	 * login form data kept in the secure scope.
	 */
	public void showFingerprintPrompt() {

		if (AppInfo.getInstance().getBiometricAuthenticationStatus().equals("loginInfoNotPersisted")) {

			AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity2());

			alertDialogBuilder.setTitle("Fingerprint Login");

			alertDialogBuilder.setMessage("Do you want to Login using fingerprint going forward?");

			alertDialogBuilder.setPositiveButton("Yes",new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface arg0, int arg1) {
					startFingerprintAuth(null, "acquireMode");

				}
			});




			alertDialogBuilder.setNegativeButton("No",new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					DataStore.getInstance().put("Internal_Login_FormData_TEMP",null, "secure");
				}
			});

			AlertDialog alertDialog = alertDialogBuilder.create();

			alertDialog.show();

		}


	}

	public boolean clearBackStack() {

		backStack.clear();
		// Always returns true so it can be used directly as an action result.
		return true;
	}

	/**
	 * Forgets both popup target names, removes any custom and session popup fragments, and hides
	 * the popup container on the UI thread so this may be called from any thread.
	 */
	public void dismissPopups() {

		targetPageName = "";

		if (customPopup != null) {
			getSupportFragmentManager().beginTransaction()
					.remove(customPopup)
					.commit();

			customPopup = null;
		}

		popupTargetPage = "";
		if (sessionPopup != null) {
			getSupportFragmentManager().beginTransaction()
					.remove(sessionPopup)
					.commit();

			sessionPopup = null;
		}

		runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				binding.pageContainer.setVisibility(View.GONE);
			}
		});

	}

	protected View findViewByTag(String tag)

	{
		View view;

		// Searches the popup container while it is on screen, otherwise the page area; when
		// nothing matches it searches the popup container anyway, and it returns null when the tag
		// is found nowhere.
		if (binding.pageContainer.isShown()) {
			view = binding.pageContainer.findViewWithTag(tag);
		} else {
			view = binding.fallbackContainer.findViewWithTag(tag);
		}

		if (view == null) {
			view = binding.pageContainer.findViewWithTag(tag);
		}

		return view;
	}

	/**
	 * The custom popup removed itself because its page could not be built: the activity forgets it
	 * and hides the popup container again.
	 */
	public void onCustomPopupClosed() {
		// Clearing the reference also makes dismissPopups and handleBack treat the popup as gone.
		customPopup = null;
		popupShowing = false;
		targetPageName = "";
		if (binding != null) {
			binding.pageContainer.setVisibility(View.GONE);
		}
	}

	/**
	 * Picks the fragment manager for the visible layer: the custom popup's child manager when its
	 * container is visible and the popup is showing, else the page fragment's child manager when
	 * the popup container is hidden and the page area is visible, else the activity's own manager.
	 */
	public FragmentManager currentFragmentManager() {

		FragmentManager fragmentManager = getSupportFragmentManager();

		if (binding.pageContainer.getVisibility() == View.VISIBLE &&
				customPopup != null && customPopup.isVisible())
		{
			fragmentManager = customPopup.getChildFragmentManager();
		}
		else
		{
			if ((binding.pageContainer.getVisibility() == View.GONE ||
					binding.pageContainer.getVisibility() == View.INVISIBLE)
					&& binding.fallbackContainer.getVisibility() == View.VISIBLE) {

				if (pageFragment != null && pageFragment.isVisible())
				{
					fragmentManager = pageFragment.getChildFragmentManager();
				}
			}
		}

		return fragmentManager;

	}

	public String getCurrentPageName()
	{
		String page = DataStore.getInstance().getSessionValue("currentPage");
		return page;

	}

	public String getSettingsOffMessage() {
		return settingsOffMessage;
	}

	/**
	 * The default value is the key name itself and stays in place until applyRemoteSettings runs.
	 */
	private String retailerKey = "retailerId"; //default key
	private String defaultLoggedInPage = "HomeRewards";


	/**
	 * Get loaded notification sync data.
	 *
	 * @return sync data.
	 */
	public JsonData getNotificationSyncData()
	{
		// Reads the latest intent, since onNewIntent replaces it; returns null when the extra is
		// missing or empty, otherwise parses the string stored by createIntent.
		if (getIntent().hasExtra("notificationSyncAction")) {

			String syncActionStr = getIntent().getStringExtra("notificationSyncAction");
			if (!TextUtils.isEmpty(syncActionStr)) {
				return new JsonData(syncActionStr);
			}
		}

		return null;
	}

	public Handler getMainHandler() {
		if (mainHandler == null) {
			mainHandler = new Handler(Looper.getMainLooper());
		}
		return mainHandler;
	}

	/**
	 * One Timer is created on first use and reused for the life of the activity.
	 */
	public Timer getTimer() {

		if (timer == null) {
			timer = new Timer();
		}

		return timer;
	}

	public Handler getHandler() {
		if (handler == null) {
			handler = new Handler(Looper.getMainLooper());
		}

		return handler;

	}


	/**
	 * Handles back in a fixed order. A tagged WebView with history goes back within itself.
	 * Otherwise open popups are dismissed; otherwise the page stack is unwound. BackEvent is fired
	 * on every path, and true is always returned, even after finish.
	 */
	public boolean handleBack(JsonData data) {

		if (data != null && data.hasKey("target")) {

			// in case back button is inside a WebView
			View target = findViewByTag(data.getStringOrEmpty("target"));

			if (target != null && WebView.class.isInstance(target)) {
				WebView webView = (WebView) target;
				if (webView.canGoBack()) {
					webView.goBack();
					return true;
				}
			}
		}

		if ((customPopup != null && binding.pageContainer.getVisibility() == View.VISIBLE)
				|| sessionPopup != null) {

			dismissPopups();

		} else {
			// The current page's cached prefix is cleared before the user leaves it.
			BaseComponent.clearCachedPrefix(currentPage);
			if (backStack.size() <= 1) {

				finish();

			}

			else {
				// The current page is popped, and the previous one is popped too because
				// navigateToPage pushes it again. For example, with [Home, Offers, Detail] the
				// first pop drops Detail, the second yields Offers, and navigating pushes Offers
				// back, leaving [Home, Offers]; a stack of one entry finishes the activity
				// instead.
				backStack.pop();
				if (backStack.size() > 0) {
					String previousPage = backStack.pop().toString();
					if (!previousPage.equalsIgnoreCase(currentPage)) {
						if (pageFragment != null) {
							// commitAllowingStateLoss lets the removal go through even after the
							// activity's state has been saved, instead of throwing.
							getSupportFragmentManager().beginTransaction()
									.remove(pageFragment)
									.commitAllowingStateLoss();
						}
						JsonData actionData = new JsonData("{\"cmd\":\"Goto\"}");
						actionData.putString("target", previousPage);

						// The withPreviousState marker is copied by navigateToPage into the new
						// fragment's arguments.
						navigateToPage(actionData, "withPreviousState");
					}


				} else {
					finish();
				}

			}
		}

		EventManager.executeEvent("BackEvent");

		return true;

	}


	public boolean openPageOnUi(final JsonData jsonData)
	{
		// Runs the close-and-open work on the UI thread and reports success before it has actually
		// run.
		runOnUiThread(new ClosePopupRunnable(this, jsonData));
		return true;
	}

	/**
	 * Clears popups, modules, transient data and rewards, fires LogoutEvent and ends any active
	 * LaunchGate session before navigating. The target comes from the data's target key when
	 * present, else the logged-out default; for example {"target":"Welcome"} ends on Welcome. The
	 * back stack is emptied so back from that page finishes the activity, and navigation is posted
	 * to the UI thread with an empty cmd.
	 */
	public boolean logout(JsonData jsonData)
	{

		dismissPopups();

		// notify app controllers & modules about logout event
		ModuleLoader.Companion.clearModules();
		DataStore.getInstance().clearTransientData();
		RewardsManager.Companion.clearRewards();
		EventManager.executeEvent("LogoutEvent");

		String targetPage = defaultLoggedOutPage;

		if (LaunchGate.isSessionActive()) {
			LaunchGate.clearSession(this);
		}

		if (jsonData != null && !jsonData.isEmpty() && jsonData.hasKey("target")) {
			targetPage = jsonData.getStringOrEmpty("target");
		}


		clearBackStack();

		InvalidTokenHandler.clearInvalidTokenEvent();

		JsonData actionData = new JsonData("{}");
		actionData.putString("target", targetPage);
		actionData.putString("cmd","");
		runOnUiThread(() -> navigateWithData(actionData));

		return true;

	}

	public void loadContent()
	{

		JsonData projectData = DataStore.getInstance().getProjectData(null);

		// With cached project data the start page loads at once; otherwise the spinner is shown
		// and a remote repository load is requested, tagged with the page to launch.
		if (projectData != null && !DataStore.getInstance().getProjectData(null).isEmpty())
		{
			loadStartPage();
		}

		else
		{
			showLoading();
			String pageToDisplay = ViewUtils2.isConfigured() ? defaultLoggedInPage : defaultLoggedOutPage;

			JsonData launchData = new JsonData("{}");
			launchData.putString("launchPageName", pageToDisplay);


			// not found in local
			ContentRepoServiceKotlin.Companion.load(CcmdActivity.this,
					"RepoTypeRemote", "", launchData);

		}

	}

	/**
	 * Returns false when the page cannot be built, has already been shown as one-time content,
	 * fails canShowPopup, or when the binding is null. A one-time page is recorded under its
	 * target name with the app's version name and persisted before the visibility check, so a
	 * later call for the same target returns false. The popup fragment replaces anything in the
	 * custom popup root and is tagged with the target page name.
	 */
	public boolean showCustomPopup(JsonData jsonData)
	{

		AnalyticsTracker.Companion.getInstance().start();
		String targetPage = jsonData.getStringOrEmpty("target");

		// Targets starting with "|~" are resolved through ContentStringUtils before the page is
		// looked up.
		if (targetPage.startsWith("|~"))
		{
			targetPage = ContentStringUtils.resolveValue(targetPage);
		}
		BaseComponent customPopupFragment = PageCache2.getInstance().getPage(targetPage, jsonData, this);
		if (customPopupFragment != null) {

			AnalyticsManager.getInstance().logEvent(customPopupFragment.analyticsTag, AnalyticsManager.EventType.CUSTOM_POPUP_VIEW,
					jsonData.getStringOrEmpty("target"), CcmdActivity.this);

			if (customPopupFragment.oneTimeContent)
			{
				JsonData onetimeData = DataStore.getInstance().getData("OneTimeContentData");
				if (onetimeData == null)
				{
					onetimeData = new JsonData();

				}

				if (onetimeData.hasKey(targetPage))
				{
					return false;
				}
				onetimeData.putString(targetPage, getResources().getString(R.string.version_name_string)); // mark as viewed
				DataStore.getInstance().put("OneTimeContentData", onetimeData, "persist"); //store to persistant
			}
			if(canShowPopup(customPopupFragment, true)) {

				if (binding != null )
				{
					binding.fallbackContainer.setVisibility(View.VISIBLE);
					binding.pageContainer.setVisibility(View.VISIBLE);
					targetPageName = targetPage;

					BaseComponent popupPage = PageCache2.getInstance().getPage(targetPage, jsonData, this);

					// The container wraps its content and takes its gravity from the page's
					// vertical and horizontal alignment, so placement comes from the page
					// definition.
					FrameLayout.LayoutParams layoutParams = new PercentFrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

					layoutParams.gravity = popupPage.verticalAlignment | popupPage.horizontalAlignment;

					binding.pageContainer.setLayoutParams(layoutParams);

					customPopup = CustomPopupFragment.newInstance(jsonData.toString());

					FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();

					// The target effect is used for both enter and pop-enter, and the source
					// effect for both exit and pop-exit.
					int targetEnter = AnimationHelper.getAnimationResId(jsonData.getStringOrEmpty("targetEffect"));
					int sourceExit = AnimationHelper.getAnimationResId(jsonData.getStringOrEmpty("sourceEffect"));
					int targetPop = AnimationHelper.getAnimationResId(jsonData.getStringOrEmpty("targetEffect"));
					int sourcePop = AnimationHelper.getAnimationResId(jsonData.getStringOrEmpty("sourceEffect"));

					transaction.setCustomAnimations(targetEnter, sourceExit, targetPop, sourcePop);
					transaction.replace(R.id.ccmd_custom_popup_root, customPopup, targetPage);
					transaction.commit();


					popupShowing = true;

					return true;
				}


			}

		}
		return false;
	}

	/**
	 * Works like showCustomPopup with three differences: it has no analytics and no one-time
	 * check, it uses an enter animation only, and it leaves popupShowing unchanged. The page is
	 * placed in the session container and tagged with its name; false means the page was missing,
	 * hidden by the login rules, or the binding was null.
	 */
	public boolean showSessionPopup(JsonData data) {

		String targetPage = data.getStringOrEmpty("target");

		if (targetPage.startsWith("|~")) {

			targetPage = ContentStringUtils.resolveValue(targetPage);

		}

		BaseComponent baseComponent = PageCache2.getInstance().getPage(targetPage, data, this);
		if ((baseComponent != null)&& canShowPopup(baseComponent, false)) {


			if (binding != null) {
				binding.fallbackContainer.setVisibility(View.VISIBLE);
				binding.pageContainer.setVisibility(View.VISIBLE);
				binding.sessionContainer.setVisibility(View.VISIBLE);

				popupTargetPage = targetPage;

				BaseComponent page = PageCache2.getInstance().getPage(targetPage, data, this);

				FrameLayout.LayoutParams layoutParams = new PercentFrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
				layoutParams.gravity = page.verticalAlignment | page.horizontalAlignment;
				binding.sessionContainer.setLayoutParams(layoutParams);

				sessionPopup = CustomPopupFragment.newInstance(data.toString());

				FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();

				String targetEffect = data.getStringOrEmpty("targetEffect");

				int targetEnter = AnimationHelper.getAnimationResId(targetEffect);

				int sourceExit = 0;

				transaction.setCustomAnimations(targetEnter, sourceExit);
				transaction.replace(R.id.ccmd_session_popup_root, sessionPopup, targetPage);
				transaction.commit();
				return true;

			}

		}
		return false;
	}

	public boolean showSystemPopup(JsonData jsonData)
	{

		// A null payload shows nothing but still reports true.
		if (jsonData == null) return true;

		SystemPopupDialogFragment df = SystemPopupDialogFragment.newInstance(jsonData.toString());
		df.show(getSupportFragmentManager(), "SHOWSYSTEMPOPUP");

		return true;

	}

	public void hideLoading()
	{

		if (this.binding != null) {
			// The pending delayed task is removed first so the indicator cannot appear after being
			// hidden; the view changes then run on the UI thread.
			getHandler().removeCallbacks(this.loadingIndicatorTask);
			runOnUiThread(new Runnable()
			{
				@Override
				public void run()
				{
					binding.loadingView.setVisibility(View.INVISIBLE);
					binding.progressRing.clearAnimation();
					binding.progressBar.clearAnimation();

				}
			});

		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Code 2001 comes from startCardScan and is handled whatever the result code, as long as a
		// scan result extra is present. The card data goes into StrippedFormData and the
		// CardNumberInput field of the current page. The expiry texts are set only when the expiry
		// is valid and both tagged views exist.
		if (requestCode == 2001)
		{
			if (data != null && data.hasExtra(CardIOActivity.EXTRA_SCAN_RESULT))
			{
				CreditCard scanResult = (CreditCard) data.getParcelableExtra(CardIOActivity.EXTRA_SCAN_RESULT);

				BaseComponent page = PageCache2.getInstance().getPage(currentPage, null, this);
				if (page != null)
				{

					BaseComponent cardFragment = page.searchComponent("CardNumberInput", null);

					if (scanResult != null && cardFragment instanceof TextEntryField)
					{
						fillCardFields(scanResult);
						((TextEntryField) cardFragment).setTextValue(scanResult.cardNumber);
						TextView monthText = (TextView) findViewByTag("ExpirationMonthInput");
						TextView yearText = (TextView) findViewByTag("ExpirationYearInput");


						if (scanResult.isExpiryValid() && monthText != null && yearText != null)
						{
							monthText.setText(String.valueOf(scanResult.expiryMonth));
							yearText.setText(String.valueOf(scanResult.expiryYear));


						}

					}

				}

				else
				{
					StringBuilder stringBuilder = new StringBuilder();

					stringBuilder.append("Page ");


					stringBuilder.append(currentPage)

							.append(" not found.");


					String errorMessage = stringBuilder.toString();
					AppLog.error(TAG, errorMessage);


				}

			}
		} else if (requestCode == 2002 && resultCode == CommonStatusCodes.SUCCESS)
		{
			if (data != null)
			{

				Barcode barcode =data.getParcelableExtra("Barcode");

				BaseComponent page = PageCache2.getInstance().getPage(currentPage, null, this);


				// While the custom popup is visible and names a page, the barcode goes to that
				// popup page instead of the current page.
				if (!TextUtils.isEmpty(targetPageName) && binding.pageContainer.getVisibility() == View.VISIBLE)
				{
					page = PageCache2.getInstance().getPage(targetPageName, null, this);
				}

				if (page != null)
				{
					BaseComponent cardFragment = page.searchComponent("CardNumberInput", null);

					if (barcode != null && cardFragment instanceof TextEntryField)
					{

						((TextEntryField) cardFragment).setTextValue(barcode.displayValue);
						AppLog.debug(TAG, "Barcode read");


					}

				}

				else {
					// no page ?

					StringBuilder stringBuilder = new StringBuilder();

					stringBuilder.append("Page ");


					stringBuilder.append(currentPage)

							.append(" not found.");


					String errorMessage = stringBuilder.toString();
					AppLog.error(TAG, errorMessage);

				}


			} else {
				AppLog.error(TAG, "No barcode captured, intent data is null");
			}
		}

	}

	@Override
	public void onBackPressed()
	{
		// Passes null, so the WebView history check is skipped for the hardware back button.
		handleBack(null);
	}

	/**
	 * Acts on three biometric statuses. When the feature is turned off, verifyMode disables
	 * biometric login if SystemData marks it enabled. With allInfoAvailable, only verifyMode shows
	 * the dialog; with loginInfoNotPersisted, only acquireMode does. Any other status and mode
	 * pair does nothing.
	 */
	public void startFingerprintAuth(JsonData data, String mode) {

		if (AppInfo.getInstance().getBiometricAuthenticationStatus().equals("biometricAuthenticationFeatureTurnedOff"))
		{
			if (mode.equals("verifyMode") && DataStore.getInstance().getData("SystemData").getBoolean("biometricAuthenticationEnabled"))
			{
				BiometricLoginHelper.disableBiometricLogin();
			}

		}
		else if (AppInfo.getInstance().getBiometricAuthenticationStatus().equals("allInfoAvailable"))
		{
			if (mode.equals("verifyMode"))
			{
				FingerprintDialogFragment df = FingerprintDialogFragment.newInstance(data, mode);
				df.show(getSupportFragmentManager(), "showFingerprintPopupForVerify");
			}

		}
		else if (AppInfo.getInstance().getBiometricAuthenticationStatus().equals("loginInfoNotPersisted"))
		{
			if (mode.equals("acquireMode"))
			{
				FingerprintDialogFragment df = FingerprintDialogFragment.newInstance(data, mode);
				df.show(getSupportFragmentManager(), "showFingerprintPopupForAcquire");
			}

		}


	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{

		super.onCreate(savedInstanceState);
		instance = this;

		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(CcmdActivity.this);

		// onPause stores an empty value here, so any later creation that finds something other
		// than SplashActivity is sent back to the splash screen and this activity finishes.
		String startFrom = prefs.getString("CcmdActivityStartFrom", "SplashActivity");

		if (!startFrom.equals("SplashActivity"))
		{
			Intent intent = new Intent(this, SplashActivity.class);
			startActivity(intent);
			finish();
		} else
		{
			// FLAG_SECURE keeps the window content out of screenshots and non-secure displays.
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);

			LayoutInflater inflater = getLayoutInflater();

			binding = CcmdBinding.inflate(inflater);

			setContentView(binding.getRoot());

			// Both popup containers start hidden; only the popup methods make them visible.
			binding.pageContainer.setVisibility(View.GONE);
			binding.sessionContainer.setVisibility(View.GONE);

			if (getIntent().hasExtra("launchFrom"))
			{
				String launchFrom = getIntent().getStringExtra("launchFrom");
				// For push-notification launches the intent data is resolved through LinkResolver
				// and stored as ccmdDeepLinkUri, so the shared extra check below picks it up.
				if (launchFrom.equalsIgnoreCase("PushNotification"))
				{


					// deep link from Push Notification
					Uri pushData = getIntent().getData();


					if (pushData != null && !TextUtils.isEmpty(pushData.toString()))
					{
						Uri uri = LinkResolver.Companion.resolve(pushData, this);
						getIntent().putExtra("ccmdDeepLinkUri", uri);

					}
				}

			}

			if (getIntent().hasExtra("ccmdDeepLinkUri")) {
				deepLinkUri = getIntent().getParcelableExtra("ccmdDeepLinkUri");
			} else {
				//clear stored
				deepLinkUri = null;
				// Without a deep link any stored DeepLinkData is cleared.
				DataStore.getInstance().put("DeepLinkData", null, "no");
			}


			// check if a debug flag is set

			if (getIntent().hasExtra("debugJsonSourceURL"))
			{
				// The debug source is chosen by value: LOCAL loads the local repository,
				// CONTENT_REPO the default remote one, and any other non-empty value is used as a
				// remote source URL. An empty value behaves like a normal launch.
				String jsonSourceURL = getIntent().getStringExtra("debugJsonSourceURL");

				if (!TextUtils.isEmpty(jsonSourceURL)) {

					if ("LOCAL".equalsIgnoreCase(jsonSourceURL)) {

						showLoading();
						ContentRepoServiceKotlin.Companion.load(CcmdActivity.this, "RepoTypeLocal", "", new JsonData("{}"));

					} else if ("CONTENT_REPO".equalsIgnoreCase(jsonSourceURL)) {

						showLoading();
						ContentRepoServiceKotlin.Companion.load(CcmdActivity.this, "RepoTypeRemote", "", new JsonData("{}"));

					} else {
						showLoading();
						ContentRepoServiceKotlin.Companion.load(CcmdActivity.this, "RepoTypeRemote", jsonSourceURL, new JsonData("{}"));

					}
				}

				else
				{

					if (DataStore.getInstance().getProjectData(null) != null && !DataStore.getInstance().getProjectData(null).isEmpty())
					{
						loadStartPage();
					}
					else
					{
						showLoading();
						ContentRepoServiceKotlin.Companion.load(CcmdActivity.this, "RepoTypeRemote", "", new JsonData("{}"));

					}
				}
			}
			else
			{
				JsonData contentRepoData= DataStore.getInstance().getData("ContentRepoData");

				// The normal launch uses cached content only when ContentRepoData exists and
				// project data is non-empty; otherwise it shows the spinner and fetches from the
				// remote repository, and contentFetchedReceiver later loads the start page.
				if (contentRepoData != null && !DataStore.getInstance().getProjectData(null).isEmpty())
				{
					loadStartPage();
				}

				else
				{
					showLoading();
					ContentRepoServiceKotlin.Companion.load(CcmdActivity.this, "RepoTypeRemote", "", new JsonData("{}"));


				}
			}

			// AppInfo and MemberService are set up only on the non-redirect branch.
			AppInfo.getInstance().setActivity(this);
			MemberService.getInstance().initialize(this);

			AppLog.verbose("PageFragment", "CcmdActivity onCreate");

		}

	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		// Clears the page cache and the session-scoped screen cache so a new activity builds pages
		// afresh.
		PageCache.Companion.getInstance().clear();
		ScreenCache.Companion.getInstance().clearByType("session");

		AppLog.verbose("PageFragment", "CcmdActivity onDestroy");
	}

	@Override
	public void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Replacing the intent makes getNotificationSyncData see the new extras; deepLinkUri is
		// not updated here.
		setIntent(intent);
	}

	@Override
	protected void onPause()
	{
		super.onPause();

		BaseComponent page = currentPageView;


		// store user input values to avoid to lose
		JsonData strippedFormData = collectFormData(page, new JsonData());
		// The current page's field values are saved in the secure scope for onResume to restore.
		DataStore.getInstance().put("StrippedFormData", strippedFormData, "secure");


			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(CcmdActivity.this);
			SharedPreferences.Editor editor = prefs.edit();
			editor.putString("CcmdActivityStartFrom", "");
			// commit writes synchronously, so the reset start marker is on disk before the
			// activity can be killed in the background.
			editor.commit();



		AppLog.verbose("PageFragment", "CcmdActivity onPause");

	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);

		AtomicBoolean isHandled = new AtomicBoolean(false);

		// Modules get the first chance at every result; the activity's own pending request is used
		// only when no module claimed the code.
		ModuleLoader.Companion.getModules().forEach((module) -> {
			dispatchPermissionResult(requestCode, permissions, grantResults, isHandled, module);
		});

		if (!isHandled.get() && pendingPermissionRequests.containsKey(requestCode)) {
			// The list built by requestPermissionForPage is read back by position: permission
			// name, component, action data.
			String permissionRequested = ((ArrayList<String>) pendingPermissionRequests.get(requestCode)).get(0);
			BaseComponent component = ((ArrayList<BaseComponent>) pendingPermissionRequests.get(requestCode)).get(1);
			JsonData actionData = ((ArrayList<JsonData>) pendingPermissionRequests.get(requestCode)).get(2);


			if (actionData != null && !TextUtils.isEmpty(permissionRequested)) {

				// The stored action runs only when the first result is for the requested
				// permission and was granted, with the component's JSON as input when a component
				// exists; a denial does nothing.
				if (grantResults.length > 0 && permissions[0].equals(permissionRequested)) {

					if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {

						if (component != null) {
							new CcmdActionHandler(component, actionData, this, null).runAction(component.toJsonObject());
						}

						else {
							new CcmdActionHandler(null, actionData, this, null).runAction(null);
						}

					}
				}
			}
		}

	}


	@Override
	protected void onResume()
	{
		super.onResume();


		JsonData strippedFormData = DataStore.getInstance().getData("StrippedFormData");
		// Restores values saved in onPause into the current page.
		fillPageFields(currentPageView, strippedFormData); // restore data to pages

		LinkResolver.Companion.attach(this);

		TrackingPermission.refresh(getApplicationContext());


		// Every loaded module is told about the resume after the link resolver and tracking
		// permission are refreshed.
		ModuleLoader.Companion.getModules().forEach(module -> notifyModuleResume(module));

		DataStore.getInstance().refreshSession();
		AppLog.verbose("PageFragment", "CcmdActivity onResume");

	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);


	}

	@Override
	public void onStart()
	{
		super.onStart();

		ModuleLoader.Companion.getModules().forEach(module -> notifyModuleStart(module));

		// All three receivers are registered here and unregistered in onStop, so broadcasts are
		// handled only while the activity is started.
		BroadcastHelper
				.getInstance(this)
				.register(
						this.apiResponseReceiver,
						new IntentFilter(
								"com.quaridor.ccmd.data.action.DATA_LOAD_FINISHED"
						)
				);

		BroadcastHelper
				.getInstance(this)
				.register(
						dataChangedReceiver,
						new IntentFilter(
								"com.quaridor.ccmd.data.action.DATA_CHANGED"
						)
				);
		BroadcastHelper
				.getInstance(this)
				.register(
						contentFetchedReceiver,
						new IntentFilter(
								"com.quaridor.ccmd.data.action.FETCH_CONTENT_FINISHED"
						)
				);


		AppLog.verbose("PageFragment", "CcmdActivity onStart");

	}

	@Override
	public void onStop()
	{
		super.onStop();

		// Pending permission requests are dropped, so a result arriving after a stop finds no
		// stored action.
		pendingPermissionRequests.clear();
		BroadcastHelper.getInstance(this).unregister(apiResponseReceiver);
		BroadcastHelper.getInstance(this).unregister(contentFetchedReceiver);


		BroadcastHelper.getInstance(this).unregister(dataChangedReceiver);


		JsonData sessionData = DataStore.getInstance().getData("Internal_SessionData");

		if (sessionData != null && !sessionData.isEmpty()) {
			// Removing the location-prompt marker lets the prompt show again in a later session;
			// putKeepingScope leaves the entry's storage scope as it was.
			sessionData.remove("isLocationPromptShown");

			DataStore.getInstance().putKeepingScope("Internal_SessionData", sessionData);

		}


		AppLog.verbose("PageFragment", "CcmdActivity onStop");
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);

		// Regaining focus refreshes the session and fires WindowsFocusEvent, for example after a
		// system dialog closes.
		if (hasFocus) {

			DataStore.getInstance().refreshSession();
			EventManager.executeEvent("WindowsFocusEvent");

		}
	}

	/**
	 * Reads the response and action data from string extras; if either is missing, a generic error
	 * popup is shown unless suppressError is set. A success, or any response with suppressError
	 * set, marks the action success. A failure marks it failed and shows the error. Any other
	 * response marks it failed and only logs. For example, a failed response with suppressError
	 * true is still reported as success.
	 */
	private BroadcastReceiver apiResponseReceiver = new BroadcastReceiver()
	{
		@Override
		public void onReceive(Context context, Intent intent) {
			ApiResponse response = null;

			if (!TextUtils.isEmpty(intent.getStringExtra("responseData"))) {
				response = new ApiResponse(intent.getStringExtra("responseData"));
			}

			JsonData actionData = null;
			if (!TextUtils.isEmpty(intent.getStringExtra("actionData"))) {
				actionData = new JsonData(intent.getStringExtra("actionData"));
			}

			boolean suppressError = intent.getBooleanExtra("suppressError", false);

			if (response != null && actionData != null) {
				//check if response success ,then proceed . else show error  popup

				AppLog.verbose("PageFragment", "actionData = " + actionData.toString());


				AppLog.verbose("PageFragment", "responseData = " + response.toString());


				if (response.isSuccess() || suppressError) {
					ActionDispatcher.updateActionStatus(actionData, "success");
				} else if (response.isFailure() && !suppressError) {
					ActionDispatcher.updateActionStatus(actionData, "failed");
					showErrorPopup(response, suppressError);

				} else {
					ActionDispatcher.updateActionStatus(actionData, "failed");
					AppLog.error(TAG, "Api Response Data is null : " + actionData.toString());


				}
			}

			else
			{
				showErrorPopup(null, suppressError);
			}

		}
	};

	private BroadcastReceiver dataChangedReceiver = new BroadcastReceiver()
	{
		@Override
		public void onReceive(Context context, final Intent intent)
		{
			// The container name is read and listeners are notified on the UI thread, since the
			// broadcast may be delivered elsewhere.
			runOnUiThread(new Runnable()
			{
				@Override
				public void run()
				{
					String dataContainer = intent.getStringExtra("dataContainer");
					AppLog.verbose("PageFragment", "dataChangedReceiver = " + dataContainer);

					MessageRegistry.getInstance().notifyIndexListeners(dataContainer);

				}
			});

		}
	};

	private BroadcastReceiver contentFetchedReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent)
		{
			boolean projectDataChanged = intent.getBooleanExtra("projectDataChanged", false);
			JsonData launchData = new JsonData("{}");

			if (intent.hasExtra("com.quaridor.ccmd.data.extra.LAUNCH_DATA")) {
				launchData = new JsonData(intent.getStringExtra("com.quaridor.ccmd.data.extra.LAUNCH_DATA"));
			}
			// Reloads the start page when the project data changed, when a deep link is pending,
			// or when the launch data names a page. For example, an unchanged project with no link
			// but launch data {"launchPageName":"Login"} still reloads.
			if (projectDataChanged ||  ((deepLinkUri!=null && !TextUtils.isEmpty(deepLinkUri.toString()))  || !TextUtils.isEmpty(launchData.getStringOrEmpty("launchPageName")))) {
				loadStartPage(); // content repo has been updated , reload start page
			}


		}
	};

	/**
	 * Resolves the target, lets a configured user's deferred deep link take over, waits for page
	 * building, then shows the page if canShowPopup allows. An empty name, a missing page or a
	 * page hidden by the login rules changes nothing.
	 */
	void navigateToPage(JsonData jsonData, String useExistingPage)
	{

		AnalyticsTracker analyticsTracker = AnalyticsTracker.Companion.getInstance();
		analyticsTracker.start();

		String pageName = jsonData.getStringOrEmpty("target");

		if (pageName.startsWith("|~"))
		{
			pageName = ContentStringUtils.resolveValue(pageName);
		}

		final String sourceEffect = jsonData.getStringOrEmpty("sourceEffect");
		final String targetEffect = jsonData.getStringOrEmpty("targetEffect");

		if (ViewUtils2.isConfigured())
		{
			if (DataStore.getInstance().getData("Internal_DeferredDeepLinkData") != null)
			{
				// Inside this branch the user is configured, so nextPage is always the logged-in
				// default.
				String nextPage = ViewUtils2.isConfigured() ? defaultLoggedInPage : defaultLoggedOutPage;

				DeepLinkHandler.getInstance().handleDeferredDeepLink(this, nextPage, sourceEffect, targetEffect);
				return;
			}
		}

		// Blocks the calling thread until the page cache's latch reaches zero; an interrupt is
		// only logged and rendering continues.
		CountDownLatch latch = PageCache2.getInstance().pagesReady;
		if (Objects.requireNonNull(latch).getCount() > 0) {
			AppLog.debug(TAG, "wait to build pages");
			try {
				latch.await();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			AppLog.debug(TAG, "pages built, continue to render " + pageName);
		}

		if (!TextUtils.isEmpty(pageName))
		{

			// This local variable shadows the pageFragment field: the field receives the new
			// ComponentFragment, while the cached component goes to currentPageView.
			BaseComponent pageFragment = PageCache2.getInstance().getPage(pageName, jsonData, this);

			if (pageFragment != null)
			{

				AnalyticsManager.getInstance().logEvent(pageFragment.analyticsTag, AnalyticsManager.EventType.SCREEN_VIEW,
						pageName, this);
				if(canShowPopup(pageFragment, false)) {


					binding.fallbackContainer.setVisibility(View.VISIBLE);
					// Showing a page hides the popup container, but popup fragments stay attached
					// until dismissPopups removes them.
					binding.pageContainer.setVisibility(View.GONE);

					hideKeyboard();
					this.pageFragment = ComponentFragment.newInstance(jsonData.toString());

					if (useExistingPage.equalsIgnoreCase("withPreviousState")) {
						this.pageFragment.getArguments().putString("withPreviousState", "true");
					}

					this.pageFragment.getArguments().putString("locationsAccessAlreadyGrantedMessage", this.locationsGrantedMessage);
					this.pageFragment.getArguments().putString("locationsAccessDisabledMessage", this.locationsDisabledMessage);
					this.pageFragment.getArguments().putString("locationSettingsTurnedOffMessage", this.settingsOffMessage);

					if (!isFinishing()) {
						FragmentManager fm = getSupportFragmentManager();
						FragmentTransaction transaction = fm.beginTransaction();

						int targetEnter = AnimationHelper.getAnimationResId(targetEffect);
						int sourceExit = AnimationHelper.getAnimationResId(sourceEffect);
						// Pop animations are zero because the transaction is never added to the
						// fragment back stack; back navigation goes through handleBack and
						// backStack.
						int targetPop = 0;
						int sourcePop = 0;

						transaction.setCustomAnimations(targetEnter, sourceExit, targetPop, sourcePop);
						transaction.replace(R.id.ccmd_page_root, this.pageFragment);

						// The name is pushed only when the transaction is committed, so the stack
						// tracks pages actually shown.
						this.backStack.push(pageName);

						transaction.commit();

						popupShowing = false;
						currentPageView = pageFragment;
					}

				}

			}
		}
	}

	/**
	 * Records the permission, page and data under a new request code even when the permission is
	 * already granted. It returns false after asking the system, and onRequestPermissionsResult
	 * then runs the action if the user grants it. It returns true when the permission is already
	 * held, and the caller proceeds itself; the first call uses code 1001.
	 */
	public boolean requestPermissionForPage(String permissionRequested, BaseComponent page, JsonData data) {

		permissionRequestCode += 1;


		// A raw list holding a String, a BaseComponent and a JsonData, read back by index with
		// casts.
		ArrayList pendingApprovalPermission = new ArrayList<BaseComponent>();
		pendingApprovalPermission.add(permissionRequested);
		pendingApprovalPermission.add(page);
		pendingApprovalPermission.add(data);

		pendingPermissionRequests.put(permissionRequestCode, pendingApprovalPermission);
		if (ContextCompat.checkSelfPermission(this, permissionRequested) != PackageManager.PERMISSION_GRANTED) {
			// Permission is not granted
			ActivityCompat.requestPermissions(this,
					new String[]{permissionRequested},
					permissionRequestCode);

			return false;
		}


		return true;

	}

	public void startBarcodeScan() {
		Intent barcodeIntent = new Intent(this, BarcodeCaptureActivity.class);
		// Code 2002 is matched by the barcode branch of onActivityResult.
		startActivityForResult(barcodeIntent, 2002);
	}

	/**
	 * Starts the card scanner with expiry scanning on but not required, no CVV, postal code or
	 * cardholder name, manual entry suppressed and a red guide; code 2001 is matched in
	 * onActivityResult.
	 */
	public void startCardScan()
	{

		Intent scanIntent = new Intent(CcmdActivity.this, CardIOActivity.class);

		scanIntent.putExtra(CardIOActivity.EXTRA_SCAN_EXPIRY, true);

		scanIntent.putExtra(CardIOActivity.EXTRA_REQUIRE_EXPIRY, false); // do not require expiry
		scanIntent.putExtra(CardIOActivity.EXTRA_REQUIRE_CVV, false); // do not require CVV
		scanIntent.putExtra(CardIOActivity.EXTRA_REQUIRE_POSTAL_CODE, false);
		scanIntent.putExtra(CardIOActivity.EXTRA_RESTRICT_POSTAL_CODE_TO_NUMERIC_ONLY, false);
		scanIntent.putExtra(CardIOActivity.EXTRA_REQUIRE_CARDHOLDER_NAME, false);

		scanIntent.putExtra(CardIOActivity.EXTRA_SUPPRESS_MANUAL_ENTRY, true);

		scanIntent.putExtra(CardIOActivity.EXTRA_USE_CARDIO_LOGO, true); // Use card.io logo
		scanIntent.putExtra(CardIOActivity.EXTRA_GUIDE_COLOR, Color.RED);
		startActivityForResult(scanIntent, 2001);

	}

	/**
	 * Updates the field and writes {"currentPage": {"value": page}} into Internal_SessionData with
	 * scope "no", creating the session data when it is missing or empty.
	 */
	public void setCurrentPage(String page) {
		currentPage = page;
		JsonData sessionData = DataStore.getInstance().getData("Internal_SessionData");
		if (sessionData == null || sessionData.isEmpty()) {
			sessionData = new JsonData();

		}
		//Update App State
		JsonData currentPageData = new JsonData();
		currentPageData.putString("value", currentPage);
		sessionData.putData("currentPage", currentPageData);
		DataStore.getInstance().put("Internal_SessionData", sessionData, "no");




	}




	/**
	 * One instance per activity, so showLoading posts and hideLoading removes the same Runnable.
	 */
	private final Runnable loadingIndicatorTask = new CcmdActivity.ProgressAnimationRunnable(this);
	private static final class ProgressAnimationRunnable implements Runnable {

		/**
		 * The weak reference keeps a delayed post from holding a destroyed activity; if the
		 * activity is gone, run does nothing.
		 */
		private WeakReference<CcmdActivity> activityRef;

		private ProgressAnimationRunnable(CcmdActivity activity)
		{
			activityRef = new WeakReference(activity);
		}

		@Override
		public void run()
		{
			CcmdActivity activity = this.activityRef.get();


			if (activity != null)
			{
				// The binding is used without a check because showLoading posts this task only
				// when it is set.
				activity.binding.loadingView.setVisibility(View.VISIBLE);

				Animation progressRingAnimation = AnimationUtils.loadAnimation(activity, R.drawable.anim_cw_spin_360);

				// Both spins repeat forever at a steady rate, the ring once per 1000 ms and the
				// bar once per 667 ms, until hideLoading clears them.
				progressRingAnimation.setDuration((long) 1000);
				progressRingAnimation.setInterpolator(new LinearInterpolator());
				progressRingAnimation.setRepeatCount(Animation.INFINITE);

				activity.binding.progressRing.startAnimation(progressRingAnimation);

				Animation progressBarAnimation = AnimationUtils.loadAnimation(activity, R.drawable.anim_ccw_spin_360);

				progressBarAnimation.setDuration((long) 667);
				progressBarAnimation.setInterpolator(new LinearInterpolator());
				progressBarAnimation.setRepeatCount(Animation.INFINITE);

				activity.binding.progressBar.startAnimation(progressBarAnimation);


				return;
			}

			return;
		}
	}

}
