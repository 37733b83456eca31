/*
 * Stand-in for the YouTube Android Player API's base activity (YouTubeAndroidPlayerApi.jar, not
 * served by any registry). The app's players are plain activities on top of it.
 */
package com.google.android.youtube.player;

import android.app.Activity;

public class YouTubeBaseActivity extends Activity {
}
