/*
 * Tests the settings screen. Each test uses a freshly set up SettingGUI whose options menu is
 * inflated into a RoboMenu, so select can fire an item by id without a real menu. The tests cover
 * the list summaries, the stored defaults, the password switch and dialog, and the home shortcut
 * broadcast. They also cover the floating shortcut toggle, the camera-to-drawing-pad chain and the
 * about dialog. Native graphics mode is used so the camera test can really compress and decode a
 * JPEG.
 */
package com.solvevik.keepnotexperia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.ClipboardManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.preference.ListPreference;
import android.preference.PreferenceManager;
import android.preference.SwitchPreference;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The settings screen, its menu and what they start.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SettingsTest {

    private Application app;
    private ActivityController<SettingGUI> controller;
    private SettingGUI settings;
    private RoboMenu menu;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // setup() runs the activity through create, start and resume. Stored preference defaults
        // and the password switch state are therefore in place before any test reads them.
        controller = Robolectric.buildActivity(SettingGUI.class).setup();
        settings = controller.get();
        menu = new RoboMenu(settings);
        // The menu must be filled here. select looks items up by id, and findItem would return
        // null on an empty RoboMenu.
        settings.onCreateOptionsMenu(menu);
    }

    private void select(int item) {
        settings.onOptionsItemSelected(menu.findItem(item));
    }

    @Test
    public void choicesShowTheirSummaries() {
        ListPreference color = (ListPreference) settings.findPreference("color");
        // Setting a value must update the summary at once. Values "2" and "4" name a colour, and
        // "1" and "2" of MOD name what is shown.
        color.setValue("2");
        assertEquals("BLUE Selected for DayDream Text", color.getSummary());
        color.setValue("4");
        assertEquals("WHITE Selected for DayDream Text", color.getSummary());
        ListPreference mod = (ListPreference) settings.findPreference("MOD");
        mod.setValue("1");
        assertEquals("Preview of Text", mod.getSummary());
        mod.setValue("2");
        assertEquals("Clipboard Content", mod.getSummary());
    }

    @Test
    public void openingSettingsStoresTheDefaultsItShows() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
        // Just opening the screen must write the defaults it shows into the default shared
        // preferences: "3" for MOD and "1" for color.
        assertEquals("3", prefs.getString("MOD", null));
        assertEquals("1", prefs.getString("color", null));
    }

    @Test
    public void passwordSwitchSetsThePassword() {
        SwitchPreference pass = (SwitchPreference) settings.findPreference("pass");
        assertFalse(pass.isChecked());
        // Row 2 of the preference list is the password switch. Clicking it must open a
        // PassDial.SetPassDial, whose answer is written to ".pass".
        shadowOf(settings.getListView()).performItemClick(2);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog instanceof PassDial.SetPassDial);
        ((EditText) shadowOf(dialog).getView()).setText("secret");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("secret", Notes.read(".pass"));
        // The switch is only seen as checked after a pause and resume, when the screen rereads
        // whether a password is stored.
        controller.pause().resume();
        assertTrue(pass.isChecked());
    }

    @Test
    public void homeScreenShortcutTargetsShortcutHandler() {
        select(R.id.shortc);
        // The shortcut is requested by the launcher's install broadcast, the first broadcast sent.
        // Its EXTRA_SHORTCUT_INTENT must point at ShortcutHandler.
        Intent install = shadowOf(app).getBroadcastIntents().get(0);
        assertEquals("com.android.launcher.action.INSTALL_SHORTCUT", install.getAction());
        Intent target = install.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
        assertEquals(ShortcutHandler.class.getName(), target.getComponent().getClassName());
    }

    @Test
    public void floatingShortcutStartsAndStops() {
        // The same menu item toggles the floating shortcut. The first select starts Floating_en
        // and retitles the item to "Stop", and the second stops it and retitles it to "Start".
        select(R.id.floatshortcut);
        Intent start = shadowOf(app).getNextStartedService();
        assertEquals(Floating_en.class.getName(), start.getComponent().getClassName());
        assertEquals("Floating Shortcut EN: Stop", menu.findItem(R.id.floatshortcut).getTitle().toString());
        // The service is built from the very intent that the settings screen started. A click on
        // its overlay icon then starts Floating_KeepNote.
        ServiceController<Floating_en> shortcut = Robolectric.buildService(Floating_en.class, start).create().startCommand(0, 1);
        View icon = Overlays.latest();
        assertTrue(icon.isShown());
        icon.performClick();
        assertEquals(Floating_KeepNote.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());

        select(R.id.floatshortcut);
        assertEquals(Floating_en.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        assertEquals("Floating Shortcut EN: Start", menu.findItem(R.id.floatshortcut).getTitle().toString());
        // Stopping is only a request, so the service is destroyed by hand to check that its icon
        // window is removed.
        shortcut.destroy();
        assertFalse(icon.isShown());
    }

    /**
     * The device's media store, as far as a camera request from an app of target 22 reaches it:
     * the file to be written is scanned and keeps its file URI.
     */
    public static class MediaStoreProvider extends ContentProvider {
        @Override
        public Bundle call(String method, String path, Bundle extras) {
            Bundle out = new Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(path)));
            return out;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            return null;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }

    @Test
    public void cameraPhotoOpensTheDrawingPadOnIt() throws Exception {
        // The provider must be registered under the media store authority before the camera item
        // is chosen, because that choice is when the output location is asked for.
        Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
        select(R.id.camera);
        Intent capture = shadowOf(settings).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        Uri output = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // A 40 by 30 blue JPEG is written to the requested output path, as a camera would. Its
        // width of 40 is what the drawing pad's background must report later.
        Bitmap photo = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.BLUE);
        FileOutputStream out = new FileOutputStream(new File(output.getPath()));
        photo.compress(Bitmap.CompressFormat.JPEG, 100, out);
        out.close();

        // The capture result comes back with RESULT_OK and no data. The screen must copy the
        // output URI to the clipboard and start Floating_DrawView.
        shadowOf(settings).receiveResult(capture, android.app.Activity.RESULT_OK, null);
        ClipboardManager clip = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(output.toString(), clip.getText().toString());
        Intent pad = shadowOf(app).getNextStartedService();
        assertEquals(Floating_DrawView.class.getName(), pad.getComponent().getClassName());
        // The drawing pad is started from the intent the settings screen sent. Its drawingX view
        // must then use the decoded photo as its background.
        Robolectric.buildService(Floating_DrawView.class, pad).create().startCommand(0, 1);
        BitmapDrawable background = (BitmapDrawable) Overlays.latest().findViewById(R.id.drawingX).getBackground();
        assertEquals(40, background.getBitmap().getWidth());
    }

    @Test
    public void aboutShowsTheDialog() {
        select(R.id.about);
        // The about item opens an alert dialog whose title is checked verbatim.
        assertEquals("Sample Studio", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
    }
}
