/*
 * Stand-in for ExoPlayerFactory of the older ExoPlayer API, which ExoPlayer 2.14.2 no longer has.
 * It hands on to SimpleExoPlayer.Builder of 2.14.2.
 */
package com.google.android.exoplayer2;

import android.content.Context;

import com.google.android.exoplayer2.trackselection.TrackSelector;

public final class ExoPlayerFactory {

    private ExoPlayerFactory() {}

    public static SimpleExoPlayer newSimpleInstance(Context context, TrackSelector trackSelector) {
        SimpleExoPlayer player = new SimpleExoPlayer.Builder(context).setTrackSelector(trackSelector).build();
        // The older API let callers use the player from any thread, as onlineMusic.MyThread does.
        player.setThrowsWhenUsingWrongThread(false);
        return player;
    }
}
