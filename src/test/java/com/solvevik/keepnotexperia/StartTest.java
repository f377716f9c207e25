/*
 * Starts the app the way the launcher and a home-screen shortcut do, and checks that each one
 * starts Floating_KeepNote. The first test also runs that service and walks its overlay depth
 * first with describe, printing the visible text and comparing it with the expected button and key
 * labels in order.
 */
package com.solvevik.keepnotexperia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The start as the launcher does it. Run alone, it prints what the editor's overlay shows.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void launcherOpensTheEditorOverlay() {
        Application app = RuntimeEnvironment.getApplication();
        // create() runs only onCreate. The service start it makes is recorded, not run.
        Robolectric.buildActivity(DeviceCheckPoint.class).create();

        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(Floating_KeepNote.class.getName(), started.getComponent().getClassName());
        Robolectric.buildService(Floating_KeepNote.class, started).create().startCommand(0, 1);

        View overlay = Overlays.latest();
        assertNotNull(overlay.findViewById(R.id.editText1));
        StringBuilder shown = new StringBuilder();
        describe(overlay, shown);
        System.out.println("The editor overlay shows:\n" + shown);
        // The editor's text is written as "[editor] " plus its text plus a newline. For an empty
        // editor, "[editor] \nMove" collapses to "[editor] Move" and then to "Move". So this only
        // passes when the editor starts empty and the labels appear in this order.
        assertEquals("Move Mode Voice Save Menu q w e r t y u i o p a s d f g h j k l Caps z x c v b n m Del , Space .",
                shown.toString().trim().replaceAll("\\s+", " ").replace("[editor] ", ""));
    }

    @Test
    public void homeScreenShortcutOpensTheEditor() {
        Application app = RuntimeEnvironment.getApplication();
        // The shortcut activity must be finishing right after onCreate, having started the editor
        // service.
        assertTrue(Robolectric.buildActivity(ShortcutHandler.class).create().get().isFinishing());
        assertEquals(Floating_KeepNote.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }

    private static void describe(View view, StringBuilder shown) {
        // A view that is not VISIBLE is skipped together with all of its children.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            // Buttons extend TextView, so their labels are collected here too, separated by
            // spaces. The editor gets a marker and its own line.
            shown.append(view.getId() == R.id.editText1 ? "[editor] " + text + "\n" : text + " ");
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                describe(((ViewGroup) view).getChildAt(i), shown);
            }
        }
    }
}
