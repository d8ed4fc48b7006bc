/*
 * Holds a list of trip-statistics items and decides readiness against a one-shot timeout: until
 * the timeout expires isReady returns true without consulting the subclass, afterwards it returns
 * evaluate's verdict. The first checkTimeout call starts a java.util.Timer for getTimeoutMillis,
 * 60 seconds unless overridden, whose task sets timeoutExpired. Subclasses supply evaluate and
 * start, and send items to the sink through dispatchItem.
 */
package com.selrator.coreengine.obfuscated;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public abstract class TimeoutGate {
    private final List<TripStatisticsDetail> items = new ArrayList<TripStatisticsDetail>();
    private Timer timer;
    private boolean timeoutExpired = false;
    private GpsSensorData state;

    protected final String name;
    protected final KernelCallbacks sink;

    public TimeoutGate(KernelCallbacks sink, String name) {
        this.name = name;
        this.sink = sink;
    }

    public boolean isActive() { return true; }

    public void setState(GpsSensorData state) {
        this.state = state;
    }

    public void addItem(TripStatisticsDetail item) { items.add(item); }

    public void clearItems() { items.clear(); }

    public List<TripStatisticsDetail> getItems() { return items; }

    public boolean isReady(GpsSensorData state) {
        // Example: with the default timeout, calls in the first 60 seconds return true and skip
        // evaluate; later calls return whatever evaluate says.
        return !checkTimeout(state) || evaluate(state);
    }

    protected abstract boolean evaluate(GpsSensorData state);

    protected void dispatchItem(TripStatisticsDetail item) { sink.logEvent(item); }

    public long getTimeoutMillis() { return 60 * 1000L; }

    public abstract void start();

    protected boolean checkTimeout(GpsSensorData state) {
        if (!timeoutExpired) {
            if (timer == null) {
                long timeoutMillis = getTimeoutMillis();
                // A zero timeout marks the gate expired at once without creating a timer, so
                // isReady defers to evaluate from the first call.
                if (timeoutMillis == 0)
                    timeoutExpired = true;
                else {
                    timer = new Timer();
                    timer.schedule(new TimerTask(){
                        @Override
                        public void run() { timeoutExpired = true; }
                    }, timeoutMillis);
                }
            }
        }
        return timeoutExpired;
    }
}
