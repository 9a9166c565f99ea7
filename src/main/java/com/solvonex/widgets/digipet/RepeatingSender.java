/*
 * Fires the widget update intent and reposts itself every 500 ms, and the finally block keeps the
 * loop running even after cancellation.
 */
package com.solvonex.widgets.digipet;

import android.app.PendingIntent;

final class RepeatingSender implements Runnable {
    @Override
    public void run() {
        try {
            PetWidgetApp.updatePendingIntent.send();
        } catch (PendingIntent.CanceledException e) {
            e.printStackTrace();
        } finally {
            PetWidgetApp.handler.postDelayed(this, 500L);
        }
    }
}
