package com.calrilia.musicstation;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Handles the next action from the notification, which arrives with the "msg3" extra.
 */
public class NotificationNextReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String s = intent.getStringExtra("msg3");
        if (s.equalsIgnoreCase("msg3")) {
            Main2Activity.play(onlineMusic.playNo + 1);
        }
    }
}
