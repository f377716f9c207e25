/*
 * Drives the Floating_DrawView overlay under Robolectric with native graphics, so strokes render
 * real pixels. The first case draws a pen stroke and erases part of it. It then saves through the
 * popup menu, reads the JPEG back to check colours, and checks the settings and close items. The
 * other cases check that a second start keeps one overlay and that a blocked save folder gives a
 * toast.
 */
package com.solvevik.keepnotexperia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.PopupMenu;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The drawing pad overlay: pens, eraser and its menu.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DrawPadTest {

    private View root;

    /**
     * Clicking the save button opens the popup; the listener is then called for the item with this
     * id, as a user tap would.
     */
    private void menu(int item) {
        root.findViewById(R.id.save).performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(item));
    }

    @Test
    public void padDrawsWithPensAndEraserAndSavesAJpeg() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ServiceController<Floating_DrawView> pad = Robolectric.buildService(Floating_DrawView.class).create().startCommand(0, 1);
        root = Overlays.latest();
        shadowOf(Looper.getMainLooper()).idle();
        root.findViewById(R.id.showPen).performClick();
        assertEquals(View.VISIBLE, root.findViewById(R.id.colorPen).getVisibility());
        // After this pick the stroke must come out blue, as the pixel check at (200, 100) expects.
        root.findViewById(R.id.nine).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        View drawing = root.findViewById(R.id.drawingX);
        // The pen stroke runs from x 20 to 300 at y 100. The erase stroke over x 20 to 100 then
        // clears its left part, so x=40 shows the light background while x=200 keeps the pen
        // colour.
        EditorTest.stroke(drawing, 20, 300, 100);
        root.findViewById(R.id.erase).performClick();
        EditorTest.stroke(drawing, 20, 100, 100);
        // The second click turns erase off again.
        root.findViewById(R.id.erase).performClick();
        root.findViewById(R.id.showPen).performClick();
        assertEquals(View.GONE, root.findViewById(R.id.colorPen).getVisibility());
        shadowOf(Looper.getMainLooper()).idle();

        menu(0);
        // Exactly one file means item 0 wrote one image into PhotoNotes on external storage.
        File[] saved = new File(Environment.getExternalStorageDirectory(), "PhotoNotes").listFiles();
        assertEquals(1, saved.length);
        Bitmap image = EditorTest.decode(saved[0]);
        int stroke = image.getPixel(200, 100);
        assertTrue(Color.blue(stroke) > 150 && Color.red(stroke) < 90);
        int erased = image.getPixel(40, 100);
        assertTrue(Color.red(erased) > 200 && Color.green(erased) > 200 && Color.blue(erased) > 200);

        menu(1);
        assertEquals(SettingGUI.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        menu(2);
        // Item 2 makes the service stop itself; destroy must then take the view off the screen.
        assertTrue(shadowOf(pad.get()).isStoppedBySelf());
        pad.destroy();
        assertFalse(root.isShown());
    }

    @Test
    public void aSecondStartReplacesThePad() {
        ServiceController<Floating_DrawView> pad = Robolectric.buildService(Floating_DrawView.class).create().startCommand(0, 1);
        pad.startCommand(0, 2);
        assertEquals(1, Overlays.all().size());
        pad.destroy();
        assertTrue(Overlays.all().isEmpty());
    }

    @Test
    public void aSaveThatCannotWriteSaysSo() throws Exception {
        // A plain file named PhotoNotes takes the folder's place, so writing the image fails.
        new FileOutputStream(new File(Environment.getExternalStorageDirectory(), "PhotoNotes")).close();
        Robolectric.buildService(Floating_DrawView.class).create().startCommand(0, 1);
        root = Overlays.latest();
        menu(0);
        assertEquals("Nothing Saved\nPlease Try Again", ShadowToast.getTextOfLatestToast());
    }
}
