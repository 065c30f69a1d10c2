/*
 * Streams audio for the app through one shared static ExoPlayer and keeps a foreground media
 * notification up to date. A caller stores a Context with contextHandle before the service is
 * created, then sets a stream with setPath, which raises isPlaying. MyThread checks that flag once
 * a second, prepares the player from paths, starts playback, posts a notification and lowers the
 * flag. The notification's play/pause action restarts this service with the "msg2" extra, and
 * onStartCommand uses it to toggle playback and redraw the icon. onDestroy interrupts the thread
 * and releases the player.
 */
package com.calrilia.musicstation;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;
import android.widget.TextView;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.audio.AudioAttributes;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.util.Util;

import java.util.ArrayList;


public class onlineMusic extends Service {


    static String paths;
    /**
     * Channel list read by the notification code; the channel names at index 0 and index 3 choose
     * between the media and radio notification layouts.
     */
    static ArrayList<uploads> data2;
    static MyThread myThread;
    static int playNo;
    /**
     * Static so other classes and the polling thread reach the same player; it is created in
     * onCreate and released in onDestroy.
     */
    static SimpleExoPlayer player;
    private final IBinder iBinder = new MyBinder();
    static String title;

    ComponentListener componentListener;
    TextView tw;
    AudioAttributes audioAttributes;
    DefaultDataSourceFactory defaultDataSourceFactory;


    // for notification
    NotificationManagerCompat notificationManagerCompat;
    Notification notification;

    @SuppressLint("StaticFieldLeak")
    static Context context;

    static final String channelId = "500";

    static boolean binding;
    /**
     * Work flag for MyThread: while it is true, the next tick rebuilds the media source from paths
     * and starts playback.
     */
    static boolean isPlaying;
    /**
     * Records which way the next "msg2" toggle goes: false means the next press restarts the
     * stream, true means it flips playWhenReady.
     */
    static boolean isIsPlaying;


    @Nullable
    @Override
    public IBinder onBind(Intent intent) {

        return iBinder;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        String s = intent.getStringExtra("msg2");
        if (s.equalsIgnoreCase("msg2")) {
            if (!isIsPlaying) {
                isPlaying = true;
                isIsPlaying = true;

                // this perform when a page is load and music is playing and that time if user touch pause button
                if (!data2.get(0).channelName.equalsIgnoreCase("FM 106")) {
                    notificationme(context, R.drawable.pauseq1, Main2Activity.bitmapImage);
                } else {
                    notificationmeRadio(context, R.drawable.pauseq1, Main2Activity.bitmapImage, "Pause");
                }
            } else {

                player.setPlayWhenReady(!player.getPlayWhenReady());
                isIsPlaying = false;
                // this perform when music is pause and that time if user touch play button
                if (!data2.get(0).channelName.equalsIgnoreCase("FM 106")) {
                    notificationme(context, R.drawable.playq1, Main2Activity.bitmapImage);
                } else {
                    notificationmeRadio(context, R.drawable.playq1, Main2Activity.bitmapImage, "Play");
                }
            }
        }
        return START_REDELIVER_INTENT;
    }

    @Override
    public void onCreate() {
        player = ExoPlayerFactory.newSimpleInstance(context, new DefaultTrackSelector());

        defaultDataSourceFactory = new DefaultDataSourceFactory(context, Util.getUserAgent(getApplicationContext(), "onlineRadio"));
        audioAttributes = new AudioAttributes.Builder().setUsage(C.USAGE_MEDIA).setContentType(C.CONTENT_TYPE_MOVIE).build();
        myThread = new MyThread();
        myThread.start();

        data2 = new ArrayList<>();
        componentListener = new ComponentListener();
        try {
            player.addListener(componentListener);
        } catch (Exception e) {

        }
        super.onCreate();
    }

    // creating or updating notification


    public void notificationme(Context context, int icon1, Bitmap bitmap) {
        Intent intent = new Intent(this, Main2Activity.class);

        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        PendingIntent pm = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        // notification control button
        Intent b1 = new Intent(context, NotificationReceiver.class);
        Intent b3 = new Intent(context, NotificationNextReceiver.class);
        // this intent will start service including startcommand method
        Intent b2 = new Intent(context, onlineMusic.class);
        b1.putExtra("msg1", "msg1");
        b3.putExtra("msg3", "msg3");
        b2.putExtra("msg2", "msg2");

        // All three use request code 0 but target different components, so they remain separate
        // PendingIntents; FLAG_UPDATE_CURRENT refreshes their extras each time.
        PendingIntent po1 = PendingIntent.getBroadcast(context, 0, b1, PendingIntent.FLAG_UPDATE_CURRENT);
        PendingIntent po3 = PendingIntent.getBroadcast(context, 0, b3, PendingIntent.FLAG_UPDATE_CURRENT);
        PendingIntent po2 = PendingIntent.getService(context, 0, b2, PendingIntent.FLAG_UPDATE_CURRENT);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            Notification.Builder d = new Notification.Builder(context, "XRadio")
                    .setSmallIcon(R.mipmap.radio)
                    .setContentTitle(title)
                    .setContentIntent(pm)
                    .setLargeIcon(bitmap)
                    .addAction(R.drawable.ic_skip_previous_yello_24dp, "start", po1).
                            addAction(icon1, "stop", po2).addAction(R.drawable.ic_skip_next_yello_24dp, "play", po3)
                    .setStyle(new Notification.MediaStyle().setShowActionsInCompactView(0, 1, 2))
                    .setAutoCancel(false);


            notification = d.build();
            // Foreground id 1 and notify id 1 match, so each call replaces the same notification
            // instead of adding a new one.
            this.startForeground(1, notification);
            notificationManagerCompat = NotificationManagerCompat.from(context);
            notificationManagerCompat.notify(1, notification);
        } else {

            NotificationCompat.Builder d = new NotificationCompat.Builder(context)
                    .setContentTitle(title)
                    .setContentIntent(pm)
                    .setSmallIcon(R.mipmap.radio)
                    .setLargeIcon(bitmap)
                    .addAction(R.drawable.ic_skip_previous_yello_24dp, "Previous", po1)
                    .addAction(icon1, "stop", po2).addAction(R.drawable.ic_skip_next_yello_24dp, "play", po3)
                    .setStyle(new android.support.v4.media.app.NotificationCompat.MediaStyle().setShowActionsInCompactView(0, 1, 2));

            this.startForeground(1, d.getNotification());
            NotificationManagerCompat.from(context).notify(1, d.build());


        }

    }


    /**
     * Radio layout with only the play/pause action; s becomes its label, and there are no previous
     * or next actions.
     */
    public void notificationmeRadio(Context context, int icon1, Bitmap bitmap, String s) {
        Intent intent = new Intent(this, Main2Activity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        PendingIntent pm = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        // notification control button
        Intent b1 = new Intent(context, NotificationReceiver.class);
        Intent b3 = new Intent(context, NotificationNextReceiver.class);

        // this intent will start onlineMusic service  method
        Intent b2 = new Intent(context, onlineMusic.class);
        b1.putExtra("msg1", "msg1");
        b3.putExtra("msg3", "msg3");
        b2.putExtra("msg2", "msg2");

        PendingIntent po1 = PendingIntent.getBroadcast(context, 0, b1, PendingIntent.FLAG_UPDATE_CURRENT);
        PendingIntent po3 = PendingIntent.getBroadcast(context, 0, b3, PendingIntent.FLAG_UPDATE_CURRENT);
        PendingIntent po2 = PendingIntent.getService(context, 0, b2, PendingIntent.FLAG_UPDATE_CURRENT);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            Notification.Builder d = new Notification.Builder(context, "XRadio")
                    .setSmallIcon(R.mipmap.radio)
                    .setContentTitle(title) // / this text should be dynamic as per the channel programme
                    .setContentIntent(pm)
                    .setLargeIcon(bitmap)
                    .addAction(icon1, s, po2)
                    .setStyle(new Notification.BigTextStyle())
                    .setAutoCancel(false);

            notification = d.build();
            this.startForeground(1, notification);
            notificationManagerCompat = NotificationManagerCompat.from(context);
            notificationManagerCompat.notify(1, notification);
        } else {

            NotificationCompat.Builder d = new NotificationCompat.Builder(context)
                    .setSmallIcon(R.mipmap.radio)
                    .setContentTitle(title)
                    .setContentIntent(pm)
                    .setLargeIcon(bitmap)
                    .addAction(icon1, s, po2)
                    .setStyle(new NotificationCompat.BigTextStyle());

            this.startForeground(1, d.getNotification());
            NotificationManagerCompat.from(context).notify(1, d.build());


        }

    }


    // this thread plays music in the background,
    // polling every second for a newly set path until onDestroy interrupts it
    class MyThread extends Thread {
        @Override
        public void run() {
            super.run();
            while (true) {
                if (isPlaying) {
                    try {
                        ExtractorMediaSource mediaSource = new ExtractorMediaSource.Factory(defaultDataSourceFactory).createMediaSource(Uri.parse(paths));
                        player.prepare(mediaSource);
                        player.setPlayWhenReady(true);
                        if (!data2.get(3).channelName.equalsIgnoreCase("tune fm")) {
                            notificationme(context, R.drawable.pauseq1, Main2Activity.bitmapImage);

                        } else {
                            notificationmeRadio(context, R.drawable.pauseq1, Main2Activity.bitmapImage, "pause");

                        }
                        isPlaying = false;


                    } catch (Exception e) {
                    }
                }
                try {
                    sleep(1000);
                } catch (InterruptedException e) {
                    // onDestroy's interrupt ends the loop here. If the interrupt arrives outside
                    // sleep, the next sleep throws straight away because the interrupt status is
                    // still set.
                    return;
                }
            }
        }


    }

    /**
     * The path is stored before the flag is raised; MyThread reads paths on its next tick.
     */
    public static void setPath(String path) {
        // Writing paths before raising the flag means the thread never sees the flag with an old
        // path.
        paths = path;
        // make isPlaying true for change playing from radioplayer activity
        isPlaying = true;


    }

    static void contextHandle(Context cont) {
        context = cont;
    }


    // the player's listener, registered in onCreate
    class ComponentListener implements Player.EventListener {
    }

    // returns this bound onlineMusic instance

    class MyBinder extends Binder {

        /**
         * Lets a bound client call this instance directly, for example to rebuild the
         * notification.
         */
        onlineMusic getService() {
            return onlineMusic.this;
        }
    }

    // stop service

    @Override
    public void onDestroy() {
        super.onDestroy();
        myThread.interrupt();
        player.release();
        context = null;
    }


}
