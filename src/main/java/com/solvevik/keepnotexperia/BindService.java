package com.solvevik.keepnotexperia;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Runs beside the floating overlays, which start it in onCreate and stop it in onDestroy.
 */
public class BindService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
