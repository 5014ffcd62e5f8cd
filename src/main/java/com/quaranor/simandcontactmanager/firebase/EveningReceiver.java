package com.quaranor.simandcontactmanager.firebase;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Fired by HomeActivity's 18:00 daily alarm; posts a reminder that opens the app.
 */
public class EveningReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        MorningReceiver.post(context, 2, "Good evening! Back up your contacts today.");
    }
}
