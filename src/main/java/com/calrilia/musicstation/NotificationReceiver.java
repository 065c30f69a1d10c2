package com.calrilia.musicstation;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Handles the previous action from the notification, which arrives with the "msg1" extra.
 */
public class NotificationReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String s = intent.getStringExtra("msg1");
        if (s.equalsIgnoreCase("msg1")) {
            Main2Activity.play(onlineMusic.playNo - 1);
        }
    }
}
