package com.calrilia.musicstation;

import android.app.Activity;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;

/**
 * The start: plays entry "position" of the list in the "data" extra through the onlineMusic service.
 */
public class Main2Activity extends Activity {

    // album art of the playing entry, shown by the notifications
    static Bitmap bitmapImage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final ArrayList<uploads> data = (ArrayList<uploads>) getIntent().getSerializableExtra("data");
        final int position = getIntent().getIntExtra("position", 0);
        // opened from the notification's body, while the service plays its list
        if (data == null) {
            return;
        }

        // the service builds its player and notifications with this context
        onlineMusic.contextHandle(getApplicationContext());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            getSystemService(NotificationManager.class).createNotificationChannel(
                    new NotificationChannel("XRadio", "XRadio", NotificationManager.IMPORTANCE_LOW));
        }

        // bound, not started: onStartCommand is only for the notification's play/pause action
        bindService(new Intent(this, onlineMusic.class), new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                onlineMusic.binding = true;
                onlineMusic.data2.addAll(data);
                play(position);
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
            }
        }, BIND_AUTO_CREATE);
    }

    /**
     * Plays entry n of onlineMusic.data2, wrapping around the list: its album art is read off the
     * main thread before the path is set.
     */
    static void play(int n) {
        int size = onlineMusic.data2.size();
        onlineMusic.playNo = (n % size + size) % size;
        final uploads entry = onlineMusic.data2.get(onlineMusic.playNo);
        onlineMusic.title = entry.channelName;
        new Thread() {
            @Override
            public void run() {
                Bitmap bitmap = null;
                if (entry.albumArt != null) {
                    try (InputStream in = new URL(entry.albumArt).openStream()) {
                        bitmap = BitmapFactory.decodeStream(in);
                    } catch (Exception e) {
                    }
                }
                bitmapImage = bitmap;
                onlineMusic.setPath(entry.url);
            }
        }.start();
    }
}
