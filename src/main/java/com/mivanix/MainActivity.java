/*
 * The React activity hosting the "mivanix" component. It keeps a static reference to itself and
 * broadcasts the app's pause and resume to the native views.
 */
package com.mivanix;

import android.content.Intent;
import android.os.Bundle;

import com.facebook.react.ReactActivity;

public class MainActivity extends ReactActivity {

    /**
     * Static and never cleared, so it holds the last created instance even after that activity is
     * gone.
     */
    private static MainActivity mainActivity;

    /**
     * The running activity. LiveView asks it for the display rotation and sets its orientation.
     */
    public static MainActivity getMainActivity() {
        return mainActivity;
    }

    /**
     * Returns the name of the main component registered from JavaScript.
     */
    @Override
    protected String getMainComponentName() {
        return "mivanix";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Assigned before super.onCreate, so the reference is already set while React starts up.
        mainActivity = this;
        super.onCreate(savedInstanceState);
    }

    // PlayerView and LiveView pause and resume on these broadcasts.
    @Override
    protected void onPause() {
        super.onPause();
        // The broadcast is sent after super.onPause, once the activity has already paused.
        sendBroadcast(new Intent("APPLICATION_PAUSE"));
    }

    @Override
    protected void onResume() {
        super.onResume();
        sendBroadcast(new Intent("APPLICATION_RESUME"));
    }
}
