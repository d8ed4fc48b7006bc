/*
 * Marks a navigation as in progress in the DebugTracker singleton by storing "running" under
 * "GOTOINPROGRESS". It then asks the handler's activity to navigate to the page described by the
 * handler's data, passing an empty second argument.
 */
package com.quaridor.ccmd.ui;

import app.crypto.DebugTracker;

class GoToInProgressRunnable implements Runnable {
    final CcmdActionHandler handler;

    GoToInProgressRunnable(CcmdActionHandler this$0) {
        this.handler = this$0;
    }

    @Override
    public void run() {
        DebugTracker tracker = DebugTracker.Companion.getInstance();
        String flag = "0";
        int parsed = Integer.parseInt("0");
        GoToInProgressRunnable source = null;
        int step;
        String state;
        String key;
        String value;
        if (parsed != 0) {
            step = 10;
            state = "0";
            key = null;
            value = null;
        } else {
            state = "38";
            key = "GOTOINPROGRESS";
            step = 12;
            value = "running";
        }
        GoToInProgressRunnable goToRunnable;
        if (step != 0) {
            // The marker is stored before navigateToPage is called, so it is already set while
            // navigation runs.
            tracker.put(key, value);
            goToRunnable = this;
        } else {
            goToRunnable = null;
            flag = state;
        }
        CcmdActivity context;
        if (Integer.parseInt(flag) != 0) {
            context = null;
        } else {
            context = CcmdActionHandler.getActivity(goToRunnable.handler);
            source = this;
        }
        context.navigateToPage(CcmdActionHandler.getData(source.handler), "");
    }
}
