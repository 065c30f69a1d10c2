/*
 * Serializable record of a channel name, stream URL and optional album art; @Keep stops code
 * shrinking from removing or renaming it.
 */
package com.calrilia.musicstation;

import android.support.annotation.Keep;

import java.io.Serializable;

@Keep
class uploads implements Serializable {
    public String channelName;
    public String url;
    public String albumArt;
    uploads(){}
    /**
     * albumArt stays null with this constructor.
     */
    uploads(String channelName, String url){
        this.channelName = channelName;
        this.url = url;

    }

    uploads(String channelName, String url,String albumArt){
        this.channelName = channelName;
        this.url = url;
        this.albumArt = albumArt;
    }
}
