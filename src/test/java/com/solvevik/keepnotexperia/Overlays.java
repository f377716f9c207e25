/*
 * Returns the views that have been added through the application's window manager, as recorded by
 * Robolectric's shadow. latest is the last one added and throws when no view has been added.
 */
package com.solvevik.keepnotexperia;

import android.content.Context;
import android.view.View;
import android.view.WindowManager;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.List;

/**
 * The overlay windows that the app's services have added.
 */
final class Overlays {

    static List<View> all() {
        WindowManager windowManager = (WindowManager) RuntimeEnvironment.getApplication().getSystemService(Context.WINDOW_SERVICE);
        return ((ShadowWindowManagerImpl) Shadow.extract(windowManager)).getViews();
    }

    static View latest() {
        List<View> views = all();
        return views.get(views.size() - 1);
    }
}
