// Stands in for the visit SDK's NotificationTester, written from the debug screen's call: a test
// visit at a location the tester enters is written to the SDK's debug log (as a "stop" trigger, or
// an "exit" for a departure) and handed to the app's NotificationHandler, as a detected visit is.
package com.ixtaren.movement;

import android.content.Context;

public final class NotificationTester {

    private NotificationTester() {
    }

    public static void sendTestVisitArrivalAtLocation(Context context, double lat, double lng, boolean departure) {
        MovementSdk sdk = MovementSdk.get();
        sdk.log(LogLevel.INFO, departure ? "Test departure" : "Test arrival", departure ? "exit" : "stop", lat + "," + lng);
        NotificationHandler handler = sdk.notificationHandler();
        if (handler != null) {
            handler.handleVisit(context, new VisitNotification());
        }
    }
}
