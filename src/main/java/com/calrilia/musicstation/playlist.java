/*
 * Stores and reads one username string in a private SharedPreferences file named "playlist".
 */
package com.calrilia.musicstation;

import android.content.Context;
import android.content.SharedPreferences;

public class playlist {

static  private  String playListname = "musicStation";
    SharedPreferences sharedPreferences;
    /**
     * Leaves sharedPreferences null, so saveData and loadData need an instance built with a
     * Context.
     */
    public playlist(){}

    playlist(Context context){
        sharedPreferences = context.getSharedPreferences("playlist",Context.MODE_PRIVATE);
    }

    public void saveData(String uname){
        sharedPreferences.edit().putString("Username",uname).apply();
    }

    public String loadData(){
        String username = sharedPreferences.getString("Username","no username");
        // Returns "username:no username" when nothing has been saved yet.
        return "username:"+username;
    }
}
