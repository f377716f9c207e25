/*
 * Puts the app icon in a 48 dp square window over other apps, adding it in onCreate and removing
 * it in onDestroy. Each tap on it starts the floating editor service.
 */
package com.solvevik.keepnotexperia;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.IBinder;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

/**
 * Floating shortcut: a small app icon above other apps whose tap opens the floating editor. It
 * stays until the service is stopped.
 */
public class Floating_en extends Service {

    WindowManager windowManager;
    ImageView chatHead;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);

        // 48 dp becomes pixels for this screen, e.g. 144 px at density 3.0; the int cast drops any
        // fraction.
        final int size = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 48, getResources().getDisplayMetrics());
        // TYPE_PHONE places the window above other apps, and FLAG_NOT_FOCUSABLE keeps key input
        // going to the app underneath.
        final WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                size,
                size,
                WindowManager.LayoutParams.TYPE_PHONE,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                PixelFormat.TRANSLUCENT);
        // With TOP|LEFT gravity, x and y count from the screen's top-left corner: 10 px right and
        // 100 px down.
        params.gravity = Gravity.TOP | Gravity.LEFT;
        params.x = 10;
        params.y = 100;

        chatHead = new ImageView(this);
        chatHead.setImageResource(R.drawable.ic_launcher);
        windowManager.addView(chatHead, params);
        chatHead.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startService(new Intent(getApplicationContext(), Floating_KeepNote.class));
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes the view that onCreate added; the window manager holds it until then.
        windowManager.removeView(chatHead);
    }
}
