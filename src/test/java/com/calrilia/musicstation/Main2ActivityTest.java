/*
 * Drives Main2Activity and the onlineMusic service together under Robolectric, with audio and
 * album art fetched from a local HttpServer that records each requested path in asked. start
 * builds a list of uploads pointing at that server, creates the activity and the service, and
 * polls with await until the notification shows entry 1. Each test then works the notification's
 * actions: toggle calls onStartCommand with an action's saved intent, while previous and next send
 * the action's PendingIntent. The tests check the player, the notification's titles and icons, and
 * which paths were fetched. stop relies on start having set controller.
 */
package com.calrilia.musicstation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.google.android.exoplayer2.Player;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

/** Starts Main2Activity on a list served from this machine, as the host starts the app. */
@RunWith(RobolectricTestRunner.class)
public class Main2ActivityTest {

    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Synchronized because the server's handler thread adds paths while the test thread reads
     * them.
     */
    private final List<String> asked = Collections.synchronizedList(new ArrayList<String>());
    private HttpServer server;
    private ServiceController<onlineMusic> controller;
    private onlineMusic service;

    @Before
    public void serve() throws Exception {
        // Read relative to the working directory, so the tests must run from the module root.
        final byte[] art = Files.readAllBytes(Paths.get("src/main/res/mipmap/radio.png"));
        // one second of silence, 8 kHz mono 16-bit PCM
        final ByteBuffer wav = ByteBuffer.allocate(44 + 16000).order(ByteOrder.LITTLE_ENDIAN);
        // A 44-byte WAV header: the RIFF size 36 + 16000 is the file length minus 8; the fmt chunk
        // gives PCM (1), one channel, 8000 Hz, a byte rate of 16000 (8000 × 1 channel × 2 bytes),
        // a block align of 2 and 16 bits; it is followed by 16000 data bytes. allocate leaves
        // those bytes zero, which gives the silence.
        wav.put("RIFF".getBytes()).putInt(36 + 16000).put("WAVEfmt ".getBytes()).putInt(16)
                .putShort((short) 1).putShort((short) 1).putInt(8000).putInt(16000)
                .putShort((short) 2).putShort((short) 16).put("data".getBytes()).putInt(16000);
        // Port 0 lets the system pick a free port; url reads it back from getAddress.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            asked.add(path);
            // Every path not ending in ".png" gets the same WAV, so /0.wav to /3.wav differ only
            // in the path recorded in asked.
            byte[] body = path.endsWith(".png") ? art : wav.array();
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
    }

    @After
    public void stop() {
        controller.destroy();
        server.stop(0);
    }

    private String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    private Notification notification() {
        // Looks up the notification posted with id 1; title treats a null result as no
        // notification yet.
        return shadowOf(context.getSystemService(NotificationManager.class)).getNotification(1);
    }

    private String title() {
        Notification n = notification();
        return n == null ? null : String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TITLE));
    }

    /** Runs the main looper on the fake clock, giving MyThread real time to poll, until done; fails if never. */
    private void await(BooleanSupplier done) throws InterruptedException {
        // At most 150 rounds, each advancing the main looper's fake clock by 100 ms and sleeping
        // 50 ms in real time, which is about 15 s fake and 7.5 s real.
        for (int i = 0; i < 150 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(50);
        }
        // The condition is checked once more, so a timeout fails here and not silently.
        assertTrue(done.getAsBoolean());
    }

    /** Starts the app on entry 1 of a list with these names, and waits for its notification. */
    private Notification start(String... names) throws InterruptedException {
        ArrayList<uploads> list = new ArrayList<>();
        for (int i = 0; i < names.length; i++) {
            // Entry i plays /i.wav, so asked shows which index was played; every entry shares one
            // art URL.
            list.add(new uploads(names[i], url("/" + i + ".wav"), url("/art.png")));
        }
        // Position 1 means start always plays names[1], which the tests' waits depend on.
        Intent intent = new Intent(context, Main2Activity.class).putExtra("data", list).putExtra("position", 1);
        Robolectric.buildActivity(Main2Activity.class, intent).create();
        // This is the service instance whose onStartCommand, onBind and destroy the tests call.
        controller = Robolectric.buildService(onlineMusic.class).create();
        service = controller.get();
        await(() -> names[1].equals(title()) && !onlineMusic.isPlaying);
        return notification();
    }

    /** Taps the notification's play/pause action, which starts the service with "msg2". */
    private Notification toggle(int action) throws InterruptedException {
        // Passes the intent saved in the action's PendingIntent straight to onStartCommand, with
        // start id 1.
        service.onStartCommand(shadowOf(notification().actions[action].actionIntent).getSavedIntent(), 0, 1);
        await(() -> !onlineMusic.isPlaying);
        return notification();
    }

    @Test
    public void playsTheEntryAndShowsItsNotification() throws Exception {
        Notification n = start("a", "b", "c", "d");
        // The WAV lasts one second, so playback reaching STATE_ENDED shows the stream was fetched
        // and decoded.
        await(() -> onlineMusic.player.getPlaybackState() == Player.STATE_ENDED);
        assertTrue(asked.contains("/1.wav"));
        assertTrue(onlineMusic.player.getPlayWhenReady());
        assertNull(onlineMusic.player.getPlayerError());
        assertEquals("b", title());
        assertNotNull(n.getLargeIcon());
        assertEquals(3, n.actions.length);
        // a bound client's service shows the notification
        ((onlineMusic.MyBinder) service.onBind(null)).getService().notificationme(context, R.drawable.pauseq1, null);
        // tapping the notification's body opens Main2Activity, which leaves the list as it plays
        Robolectric.buildActivity(Main2Activity.class, shadowOf(n.contentIntent).getSavedIntent()).create();
        // After the reopened activity runs, data2 must still hold 4 entries: with no "data" extra,
        // onCreate returns before it appends the list again.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(4, onlineMusic.data2.size());
        // destroying the service ends its thread and releases its player
        controller.destroy();
        // Waits up to 2 s for the service's thread to end after destroy.
        onlineMusic.myThread.join(2000);
        assertFalse(onlineMusic.myThread.isAlive());
        assertEquals(Player.STATE_IDLE, onlineMusic.player.getPlaybackState());
    }

    @Test
    public void radioListHasTheSingleToggle() throws Exception {
        Notification n = start("a", "b", "c", "tune fm");
        // With "tune fm" among the names, the test expects a single play/pause action instead of
        // three.
        assertEquals(1, n.actions.length);
        assertNotNull(n.contentIntent);
        assertEquals(R.drawable.pauseq1, n.actions[0].getIcon().getResId());
    }

    @Test
    public void toggleRestartsTheStreamThenPauses() throws Exception {
        start("a", "b", "c", "d");
        // Action 1 is the middle toggle; the first tap is expected to fetch /1.wav a second time
        // and keep playing, and the second tap to pause and swap in the play icon.
        Notification n = toggle(1);
        await(() -> Collections.frequency(asked, "/1.wav") == 2);
        assertTrue(onlineMusic.player.getPlayWhenReady());
        assertEquals(R.drawable.pauseq1, n.actions[1].getIcon().getResId());
        n = toggle(1);
        assertFalse(onlineMusic.player.getPlayWhenReady());
        assertEquals(R.drawable.playq1, n.actions[1].getIcon().getResId());
    }

    @Test
    public void toggleOnRadioKeepsTheRadioLayout() throws Exception {
        start("FM 106", "b", "c", "tune fm");
        // In the single-action layout the toggle is action 0; after two taps it must be paused,
        // titled "Play" and still alone.
        toggle(0);
        Notification n = toggle(0);
        assertFalse(onlineMusic.player.getPlayWhenReady());
        assertEquals(1, n.actions.length);
        assertEquals("Play", String.valueOf(n.actions[0].title));
        assertEquals(R.drawable.playq1, n.actions[0].getIcon().getResId());
    }

    @Test
    public void previousAndNextWrapAroundTheList() throws Exception {
        start("a", "b", "c", "d");
        // Action 2 is next and action 0 is previous. Starting from 1, three nexts give 2, 3 and
        // then 0 by wrapping. Previous from 0 gives (-1 % 4 + 4) % 4 = 3 in Main2Activity.play.
        notification().actions[2].actionIntent.send();
        await(() -> "c".equals(title()) && asked.contains("/2.wav"));
        notification().actions[2].actionIntent.send();
        await(() -> "d".equals(title()) && asked.contains("/3.wav"));
        notification().actions[2].actionIntent.send();
        await(() -> "a".equals(title()) && asked.contains("/0.wav"));
        notification().actions[0].actionIntent.send();
        await(() -> "d".equals(title()));
        assertEquals(3, onlineMusic.playNo);
    }
}
