/*
 * Shows one page component, picked by the "target" key of JSON action data passed in the fragment
 * arguments, and ties that page to the fragment lifecycle. onCreate parses the arguments and notes
 * whether a transition effect is declared. onCreateView times the load with a performance trace,
 * fetches the page from the page cache and wraps its view in a full-size layout; if no page is
 * found, the fragment removes itself and asks the activity to load content. Location work starts
 * right away when there is no effect, or at the end of the transition animation when there is.
 * onResume runs a runtime check, reports the action as successful, resumes data broadcasts and
 * stops the trace, while onPause and onStop pause broadcasts and clear the registry and caches.
 */
package com.quaridor.ccmd.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import com.google.firebase.perf.metrics.Trace;
import com.melvero.common.event.EventManager;

import java.lang.reflect.Method;

public class ComponentFragment extends Fragment {
    /**
     * Parsed in onCreate from the "goToActionData" argument; onCreateView uses it to fetch the
     * page and onResume reports its status.
     */
    private app.data.JsonData actionParams;
    /**
     * Set in onAttach and cleared in onDetach, so null here means the fragment is not attached to
     * its activity.
     */
    private FragmentHost host;
    private BaseComponent pageComponent;
    private Trace loadTrace;
    /**
     * Value of the "target" key, or empty when it is absent; it names the page, the current page
     * of the activity and the trace.
     */
    private String target = "";
    /**
     * True only from onCreate until the first onCreateView finishes, so later recreations of the
     * view pass isFirstTimePageLoad as false.
     */
    private Boolean firstLoad = Boolean.FALSE;
    /**
     * True when either effect key is present; enter and exit animations are then loaded and
     * location handling waits for their end.
     */
    private Boolean hasEffect = Boolean.FALSE;
    /**
     * Keeps updateLocation to a single run per fragment instance.
     */
    private Boolean locationUpdated = Boolean.FALSE;
    /**
     * Set in onPause and never cleared, so every resume after the first pause requests the
     * location again.
     */
    private boolean paused = false;

    public interface FragmentHost {
    }

    /**
     * Requests the current location, but only when a page exists, needs location and the fragment
     * is attached; onResume calls it only after a pause.
     */
    private void stopLocationUpdates() {
        BaseComponent baseComponent = this.pageComponent;
        if (baseComponent == null || !baseComponent.locationRequired || this.host == null) {
            return;
        }
        app.location2.CoreLocationManager.requestCurrentLocation();
    }

    /**
     * Throws a RuntimeException when the context does not implement FragmentHost, so host is
     * always set after a normal attach.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof FragmentHost) {
            this.host = (FragmentHost) context;
            return;
        }
        throw new RuntimeException(context.toString() + " must implement " + FragmentHost.class.getSimpleName());
    }

    /**
     * Relies on the arguments set by newInstance; the effect flag and target are fixed here for
     * the life of the fragment.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ComponentFragment componentFragment = null;
        if (Integer.parseInt("0") == 0) {
            componentFragment = this;
            componentFragment.firstLoad = Boolean.TRUE;
        }
        app.data.JsonData jsonData = new app.data.JsonData(getArguments().getString("goToActionData"));
        if (Integer.parseInt("0") == 0) {
            componentFragment.actionParams = jsonData;
        }
        if (this.actionParams.hasKey("targetEffect") || this.actionParams.hasKey("sourceEffect")) {
            this.hasEffect = Boolean.TRUE;
        }
        this.target = this.actionParams.getStringOrEmpty("target");
    }

    /**
     * Returns null, so the default transition is used, when no effect is declared or when loading
     * fails, for example when nextAnim is 0 and no animation resource exists.
     */
    @Override
    public Animation onCreateAnimation(int transit, boolean enter, int nextAnim) {
        if (!this.hasEffect.booleanValue()) {
            return null;
        }
        try {
            Animation newAnimation = AnimationUtils.loadAnimation(getActivity(), nextAnim);
            if (Integer.parseInt("0") == 0) {
                // The listener runs updateLocation at the end of every transition animation, enter
                // or exit; the locationUpdated flag limits it to one run.
                newAnimation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationEnd(Animation animation) {
                        ComponentFragment.this.updateLocation();
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }

                    @Override
                    public void onAnimationStart(Animation animation) {
                    }
                });
            }
            return newAnimation;
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ComponentFragment componentFragment;
        FragmentTransaction transaction;
        app.data.PageCache2 pageCache;
        String pageTarget;
        app.data.JsonData pageParams;
        ComponentFragment fragment;
        app.data.JsonData params;
        // The trace name is the prefix plus the target, so the target "home" gives
        // "PageFragment_trace : home"; onResume stops this trace.
        perf.PerfTraceFactory traceFactory = perf.PerfTraceFactory.getInstance();
        StringBuilder sb = new StringBuilder();
        sb.append(Integer.parseInt("0") != 0 ? null : "PageFragment_trace : ");
        sb.append(this.target);
        this.loadTrace = traceFactory.newTrace(sb.toString());
        this.loadTrace.start();
        // The cast assumes the host activity is a CcmdActivity and throws ClassCastException
        // otherwise.
        CcmdActivity ccmdActivity = (CcmdActivity) getActivity();
        ccmdActivity.setCurrentPage(this.target);
        BaseComponent.resetInstanceIds(this.target);
        if (Integer.parseInt("0") == 0) {
            pageCache = app.data.PageCache2.getInstance();
            pageTarget = this.target;
            pageParams = this.actionParams;
            fragment = this;
        } else {
            pageCache = null;
            pageTarget = null;
            pageParams = null;
            fragment = null;
        }
        // getPage may return null; the else branch below handles a missing page.
        fragment.pageComponent = pageCache.getPage(pageTarget, pageParams, ccmdActivity);
        PercentLinearLayout percentLinearLayout = new PercentLinearLayout(getActivity(), null);
        if (Integer.parseInt("0") == 0) {
            // -1 by -1 is MATCH_PARENT for both width and height.
            percentLinearLayout.setLayoutParams(new PercentLinearLayout.PercentLayoutParams(-1, -1));
        }
        percentLinearLayout.setOrientation(1);
        if (this.pageComponent != null) {
            // The same parameters, holding isFirstTimePageLoad and, when given, withPreviousState,
            // go first to resetWith and then to createView.
            app.data.JsonData loadParams = new app.data.JsonData();
            if (Integer.parseInt("0") == 0) {
                loadParams.putBoolean("isFirstTimePageLoad", this.firstLoad.booleanValue());
                params = loadParams;
            } else {
                params = null;
            }
            if (getArguments().containsKey("withPreviousState")) {
                params.putString("withPreviousState", getArguments().getString("withPreviousState"));
            }
            BaseComponent baseComponent = this.pageComponent;
            if (Integer.parseInt("0") == 0) {
                baseComponent.resetWith(params);
                percentLinearLayout.addView(this.pageComponent.createView(ccmdActivity, params));
            }
            // With an effect, this step is skipped and updateLocation runs at animation end
            // instead. Permission is asked for if location was not yet requested; otherwise the
            // "UpdateLocation" event fires.
            if (!this.hasEffect.booleanValue() && this.pageComponent.locationRequired) {
                if (!app.location2.CoreLocationManager.isLocationRequested(ccmdActivity)) {
                    app.location2.CoreLocationManager.requestLocationPermission(this, ccmdActivity.getSettingsOffMessage());
                } else {
                    EventManager.executeEvent("UpdateLocation");
                }
            }
        } else {
            // No page for this target: the fragment removes itself and the activity loads content;
            // the empty layout is still returned.
            FragmentActivity activity = getActivity();
            if (Integer.parseInt("0") != 0) {
                componentFragment = null;
                transaction = null;
            } else {
                transaction = activity.getSupportFragmentManager().beginTransaction();
                componentFragment = this;
            }
            transaction.remove(componentFragment).commit();
            ((CcmdActivity) getActivity()).loadContent();
        }
        if (Integer.parseInt("0") == 0) {
            this.firstLoad = Boolean.FALSE;
        }
        // Runs after every view creation, whether or not a page was found.
        app.data.DataStore.getInstance().removeAllKeys();
        return percentLinearLayout;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        // Disposes of the page before the view hierarchy goes away; the page object stays for a
        // later onCreateView.
        BaseComponent baseComponent = this.pageComponent;
        if (baseComponent != null) {
            baseComponent.dispose();
        }
        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        // Unbinds the page view and drops the host, so the location methods skip work that needs
        // an attached fragment.
        super.onDetach();
        BaseComponent baseComponent = this.pageComponent;
        if (baseComponent != null) {
            baseComponent.unbindView();
        }
        this.host = null;
    }

    @Override
    public void onPause() {
        // Cancels the activity timer and pauses DataStore broadcasts until onResume resumes them.
        super.onPause();
        if (Integer.parseInt("0") == 0) {
            ((CcmdActivity) getActivity()).getTimer().cancel();
        }
        app.data.DataStore.getInstance().pauseBroadcast();
        this.paused = true;
    }

    @Override
    public void onResume() {
        boolean blocked;
        // Looks up a class and a static no-argument method by names decoded at runtime and reads
        // its Boolean result as the block flag. Failure to resolve or invoke it, or a null result,
        // which throws on unboxing, sets the flag too.
        try {
            int key = codec.StringDecoder.key();
            Class<?> checkClass = Class.forName(codec.StringDecoder.decode(key * 4 % key == 0 ? "gil{ebh#a|>Uwqar"
                    : codec.StringDecoder.decode("dddlllldd", 117), 6));
            int key2 = codec.StringDecoder.key();
            Method checkMethod = checkClass.getMethod(codec.StringDecoder.decode(key2 * 2 % key2 == 0 ? "%>\n*2$541'\u0015867?8(8:"
                    : codec.StringDecoder.decode("?8\"? ':'&!6(,,", 46), -20));
            blocked = (Boolean) (Integer.parseInt("0") != 0 ? null : checkMethod.invoke(null));
        } catch (Exception e) {
            // A check that cannot run counts as failed
            blocked = true;
        }
        // When blocked, an exception with an empty stack trace is thrown before super.onResume, so
        // none of the resume steps below run.
        if (blocked) {
            StringIndexOutOfBoundsException error = new StringIndexOutOfBoundsException();
            error.setStackTrace(new StackTraceElement[0]);
            throw error;
        }
        super.onResume();
        // Records success for the pending navigation and the action, resumes broadcasts and stops
        // the load trace begun in onCreateView.
        app.crypto.DebugTracker eventLogger = Integer.parseInt("0") != 0 ? null : app.crypto.DebugTracker.Companion.getInstance();
        eventLogger.put((Integer.parseInt("0") != 0 ? null : "GOTOINPROGRESS"), (Integer.parseInt("0") != 0 ? null : "success"));
        app.action.ActionDispatcher.updateActionStatus(this.actionParams, "success");
        app.data.DataStore.getInstance().resumeBroadcast();
        this.loadTrace.stop();
        if (this.paused) {
            stopLocationUpdates();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Marks the saved state as loaded at least once.
        outState.putBoolean("AlreadyLoaded", true);
    }

    @Override
    public void onStart() {
        super.onStart();
        if (Integer.parseInt("0") == 0) {
            // Registers the page for messages while started; onStop resets the registry.
            app.data.MessageRegistry.getInstance().addListener(this.pageComponent);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (Integer.parseInt("0") == 0) {
            // Resets the message registry, drops cached screens of type "page" and resets the page
            // view, undoing the work of onStart.
            app.data.MessageRegistry.getInstance().reset();
        }
        app.data.ScreenCache screenCache = Integer.parseInt("0") != 0 ? null : app.data.ScreenCache.Companion.getInstance();
        screenCache.clearByType((Integer.parseInt("0") != 0 ? null : "page"));
        BaseComponent baseComponent = this.pageComponent;
        if (baseComponent != null) {
            baseComponent.resetView();
        }
    }

    /**
     * Runs once per instance; the flag is set even when the page needs no location. When the host
     * is null the event fires without a permission check, and the short-circuit keeps
     * requireContext from being called on a detached fragment.
     */
    private void updateLocation() {
        if (this.locationUpdated.booleanValue()) {
            return;
        }
        BaseComponent baseComponent = this.pageComponent;
        if (baseComponent != null && baseComponent.locationRequired) {
            if (this.host == null || app.location2.CoreLocationManager.isLocationRequested(requireContext())) {
                EventManager.executeEvent("UpdateLocation");
            } else {
                app.location2.CoreLocationManager.requestLocationPermission(this, ((CcmdActivity) getActivity()).getSettingsOffMessage());
            }
        }
        this.locationUpdated = Boolean.TRUE;
    }

    /**
     * Stores the action JSON under the "goToActionData" key that onCreate reads back.
     */
    public static ComponentFragment newInstance(String actionData) {
        ComponentFragment componentFragment = new ComponentFragment();
        Bundle bundle = null;
        if (Integer.parseInt("0") == 0) {
            bundle = new Bundle();
            bundle.putString("goToActionData", actionData);
        }
        componentFragment.setArguments(bundle);
        return componentFragment;
    }
}
