package com.solvevik.keepnotexperia;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Launcher entry: opens the floating editor and closes without showing anything.
 */
public class DeviceCheckPoint extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        startService(new Intent(getApplicationContext(), Floating_KeepNote.class));
        finish();
    }
}
