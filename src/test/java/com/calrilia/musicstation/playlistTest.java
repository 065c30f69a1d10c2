/*
 * Checks that a fresh playlist loads "username:no username" while nothing is saved, and
 * "username:ana" after saveData("ana") from another instance on the same application context.
 */
package com.calrilia.musicstation;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class playlistTest {

    @Test
    public void savedNameIsLoadedAgain() {
        Context context = RuntimeEnvironment.getApplication();
        assertEquals("username:no username", new playlist(context).loadData());
        new playlist(context).saveData("ana");
        assertEquals("username:ana", new playlist(context).loadData());
    }
}
