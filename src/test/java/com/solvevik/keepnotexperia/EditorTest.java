/*
 * Drives the Floating_KeepNote overlay as a started service under Robolectric, reading its views
 * through the latest overlay root. The cases cover the on-screen keyboard and handing typed text
 * to Save. They also cover handwriting saved as a JPEG and checked pixel by pixel, voice input
 * through a registered recognizer or through recording, the popup menu, and minimizing. The
 * helpers stroke, decode, isRed and isDark are static so DrawPadTest reuses them. The preferences
 * "audio" and "MOD" are written before startEditor because the editor acts on them from that
 * start.
 */
package com.solvevik.keepnotexperia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.speech.RecognitionService;
import android.speech.SpeechRecognizer;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.PopupMenu;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowSpeechRecognizer;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

/**
 * The floating editor, as the launcher starts it: keyboard, saving, handwriting, voice and menu.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EditorTest {

    private Application app;
    /**
     * Kept so a case can send more start commands to, stop or destroy the same service.
     */
    private ServiceController<Floating_KeepNote> editor;
    private View root;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
    }

    /**
     * Start id 1 is the first start; idling the main looper runs work the editor posted before any
     * view is clicked.
     */
    private void startEditor() {
        editor = Robolectric.buildService(Floating_KeepNote.class).create().startCommand(0, 1);
        root = Overlays.latest();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String text() {
        return ((TextView) root.findViewById(R.id.editText1)).getText().toString();
    }

    private void click(int id) {
        root.findViewById(id).performClick();
    }

    /**
     * The close button opens the editor's popup. Items 0 to 3 are show notes, settings, close and
     * minimize, as the cases below use them.
     */
    private void menu(int item) {
        click(R.id.close);
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(item));
    }

    @Test
    public void keysTypeLettersCapsDeleteSpaceNewLineCommaDot() {
        startEditor();
        // Trace: h types "h"; caps turns the key labels upper case, so i types "I"; caps again
        // lowers them; x then del leaves "hI"; comma, space, a long press on space for a new line,
        // and dot then give "hI, \n.".
        click(R.id.h);
        click(R.id.caps);
        assertEquals("A", ((Button) root.findViewById(R.id.a)).getText().toString());
        click(R.id.i);
        click(R.id.caps);
        assertEquals("a", ((Button) root.findViewById(R.id.a)).getText().toString());
        click(R.id.x);
        click(R.id.del);
        click(R.id.comma);
        click(R.id.space);
        root.findViewById(R.id.space).performLongClick();
        click(R.id.dot);
        assertEquals("hI, \n.", text());
    }

    @Test
    public void deleteAtTheStartLeavesTheText() {
        startEditor();
        click(R.id.o);
        click(R.id.k);
        ((android.widget.EditText) root.findViewById(R.id.editText1)).setSelection(0);
        click(R.id.del);
        assertEquals("ok", text());
    }

    @Test
    public void saveHandsTheTypedTextToSave() {
        startEditor();
        click(R.id.save);
        // An empty editor starts nothing and only shows a toast.
        assertEquals("Nothing To Save", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(app).getNextStartedActivity());

        click(R.id.n);
        click(R.id.o);
        click(R.id.save);
        Intent save = shadowOf(app).getNextStartedActivity();
        assertEquals(Save.class.getName(), save.getComponent().getClassName());
        // The typed text travels as the "save" extra that Save reads.
        assertEquals("no", save.getStringExtra("save"));
    }

    @Test
    public void handwritingIsSavedAsJpegWithTheStroke() throws Exception {
        startEditor();
        // switchMod swaps the keyboard for the drawing pad, and a second click swaps back.
        click(R.id.switchMod);
        assertEquals(View.VISIBLE, root.findViewById(R.id.drawingX).getVisibility());
        assertEquals(View.GONE, root.findViewById(R.id.keyboardLayout).getVisibility());
        click(R.id.six);
        click(R.id.showPen);
        assertEquals(View.VISIBLE, root.findViewById(R.id.colorPen).getVisibility());
        // After six, showPen and eight, the stroke must come out red on a dark background, as the
        // pixel checks below expect.
        click(R.id.eight);
        shadowOf(Looper.getMainLooper()).idle();

        DrawingView pad = root.findViewById(R.id.drawingX);
        // A pen stroke runs from x 20 to 300 at y 100, then an erase stroke covers x 20 to 100. So
        // x=200 stays red, while x=40 goes back to the dark background like the untouched point
        // (200, 200).
        stroke(pad, 20, 300, 100);
        click(R.id.erase);
        stroke(pad, 20, 100, 100);
        click(R.id.erase);
        click(R.id.save);

        File[] saved = new File(Environment.getExternalStorageDirectory(), "PhotoNotes").listFiles();
        assertEquals(1, saved.length);
        // Names are NOTE_, eight digits, an underscore, six digits and .JPEG.
        assertTrue(saved[0].getName().matches("NOTE_\\d{8}_\\d{6}\\.JPEG"));
        Bitmap image = decode(saved[0]);
        // The image has the pad's size, so pixel coordinates match touch coordinates.
        assertEquals(pad.getWidth(), image.getWidth());
        assertTrue(isRed(image.getPixel(200, 100)));
        assertTrue(isDark(image.getPixel(40, 100)));
        assertTrue(isDark(image.getPixel(200, 200)));

        // A long press on erase clears the whole drawing, so the next save has no red at (200,
        // 100).
        root.findViewById(R.id.erase).performLongClick();
        click(R.id.save);
        File[] again = new File(Environment.getExternalStorageDirectory(), "PhotoNotes").listFiles();
        Bitmap cleared = decode(again[again.length - 1]);
        assertTrue(isDark(cleared.getPixel(200, 100)));

        click(R.id.switchMod);
        assertEquals(View.GONE, root.findViewById(R.id.drawingX).getVisibility());
        assertEquals(View.VISIBLE, root.findViewById(R.id.keyboardLayout).getVisibility());
    }

    /**
     * Sends a down, a move every 10 px from fromX up to toX, and an up at toX; 20 to 300 gives 29
     * moves at 20, 30, ..., 300.
     */
    static void stroke(View pad, float fromX, float toX, float y) {
        long now = SystemClock.uptimeMillis();
        pad.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, fromX, y, 0));
        for (float x = fromX; x <= toX; x += 10) {
            pad.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, x, y, 0));
        }
        pad.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, toX, y, 0));
    }

    static Bitmap decode(File jpeg) throws java.io.IOException {
        java.io.FileInputStream in = new java.io.FileInputStream(jpeg);
        Bitmap bitmap = BitmapFactory.decodeStream(in);
        in.close();
        return bitmap;
    }

    /**
     * The thresholds are loose to allow for JPEG compression shifting colours slightly.
     */
    static boolean isRed(int pixel) {
        return Color.red(pixel) > 150 && Color.green(pixel) < 90 && Color.blue(pixel) < 90;
    }

    static boolean isDark(int pixel) {
        return Color.red(pixel) < 60 && Color.green(pixel) < 60 && Color.blue(pixel) < 60;
    }

    private void startEditorWithARecognizer() {
        ComponentName recognizer = new ComponentName("speech.service", "speech.service.Recognizer");
        // A service with the RecognitionService intent filter lets the package manager report a
        // speech recognizer to the editor.
        shadowOf(app.getPackageManager()).addServiceIfNotPresent(recognizer);
        shadowOf(app.getPackageManager()).addIntentFilterForService(recognizer, new IntentFilter(RecognitionService.SERVICE_INTERFACE));
        startEditor();
    }

    @Test
    public void voiceAppendsTheTopRecognitionResult() {
        startEditorWithARecognizer();
        click(R.id.n);
        // The label "stoplisten" marks that listening is on.
        click(R.id.voice);
        assertEquals("stoplisten", ((TextView) root.findViewById(R.id.voicehelper)).getText().toString());

        Bundle results = new Bundle();
        // Two candidates are given; only the first, "buy milk", is appended after a space, giving
        // "n buy milk".
        results.putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, new ArrayList<String>(java.util.Arrays.asList("buy milk", "by milk")));
        ShadowSpeechRecognizer speech = shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer());
        speech.triggerOnResults(results);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("n buy milk", text());
    }

    @Test
    public void voiceListensAgainAfterAResultOrAnError() {
        startEditorWithARecognizer();
        TextView state = root.findViewById(R.id.voicehelper);
        click(R.id.voice);
        Bundle results = new Bundle();
        results.putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, new ArrayList<String>(java.util.Arrays.asList("one")));
        shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer()).triggerOnResults(results);
        shadowOf(Looper.getMainLooper()).idle();
        // After a result the label is back to "listen"; the same must hold after ERROR_NETWORK
        // below.
        assertEquals("listen", state.getText().toString());

        click(R.id.voice);
        assertEquals("stoplisten", state.getText().toString());
        shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer()).triggerOnError(SpeechRecognizer.ERROR_NETWORK);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("listen", state.getText().toString());
    }

    @Test
    public void voiceRecordsAudioToAFileWhenAudioIsOn() {
        // With "audio" on, the voice button records to a file, toasting "Recording...", and a
        // second click stops it.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("audio", true).commit();
        startEditor();
        click(R.id.voice);
        TextView state = root.findViewById(R.id.voicehelper);
        assertEquals("stoplisten", state.getText().toString());
        assertEquals("Recording...", ShadowToast.getTextOfLatestToast());
        click(R.id.voice);
        assertEquals("listen", state.getText().toString());

        // The media scan broadcast carries the recording's path, whose parent must be the
        // directory KeepNoteXperia on external storage.
        Intent scan = shadowOf(app).getBroadcastIntents().get(0);
        assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.getAction());
        File recording = new File(scan.getData().getPath());
        assertEquals(new File(Environment.getExternalStorageDirectory(), "KeepNoteXperia"), recording.getParentFile());
        assertTrue(recording.getParentFile().isDirectory());
        // The name is audioRecording_, eight digits, a dash, three colon-separated pairs of digits
        // and .3gp.
        assertTrue(recording.getName().matches("audioRecording_\\d{8}-\\d\\d:\\d\\d:\\d\\d\\.3gp"));
    }

    /** A microphone that cannot be prepared, as when the output cannot be opened. */
    @Implements(MediaRecorder.class)
    public static class UnpreparedRecorder extends ShadowMediaRecorder {
        /**
         * Throwing from prepare makes the recorder fail before any recording starts.
         */
        @Implementation
        protected void prepare() {
            throw new IllegalStateException("cannot prepare");
        }
    }

    @Test
    @Config(shadows = UnpreparedRecorder.class)
    public void aRecordingThatCannotStartIsNotShownAsRecording() {
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("audio", true).commit();
        startEditor();
        click(R.id.voice);
        // A failed prepare must leave no "Recording..." toast and the label at "listen".
        assertNull(ShadowToast.getTextOfLatestToast());
        assertEquals("listen", ((TextView) root.findViewById(R.id.voicehelper)).getText().toString());
    }

    @Test
    public void aHandwritingSaveThatCannotWriteSaysSo() throws Exception {
        // A plain file named PhotoNotes takes the folder's place, so the handwriting save fails
        // with the toast below.
        new FileOutputStream(new File(Environment.getExternalStorageDirectory(), "PhotoNotes")).close();
        startEditor();
        click(R.id.switchMod);
        click(R.id.save);
        assertEquals("Nothing Save\nPlease Try Again", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void menuShowNoteOpensThePasswordGateAndClosesTheEditor() {
        startEditor();
        menu(0);
        assertEquals(PASSWORDX.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        // Item 0 starts PASSWORDX and makes the editor stop itself, so notes open only through the
        // password gate.
        assertTrue(shadowOf(editor.get()).isStoppedBySelf());
        menu(1);
        assertEquals(SettingGUI.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void minimizeShowsTheTypedTextAndTheLogoBringsItBack() {
        // MOD "1" makes minimize show the typed text.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("MOD", "1").commit();
        startEditor();
        click(R.id.h);
        click(R.id.i);
        menu(3);
        View mini = Overlays.latest();
        // Minimize hides the editor's overlay and adds a small one showing "hi".
        assertFalse(root.isShown());
        assertEquals("hi", ((TextView) mini.findViewById(R.id.content)).getText().toString());

        // Tapping the logo removes the small overlay and starts DeviceCheckPoint.
        mini.findViewById(R.id.logo).performClick();
        assertFalse(mini.isShown());
        Intent back = shadowOf(app).getNextStartedActivity();
        assertEquals(DeviceCheckPoint.class.getName(), back.getComponent().getClassName());
        Robolectric.buildActivity(DeviceCheckPoint.class, back).create();
        // Robolectric records startService without running it, so the case delivers start 2
        // itself; the same service instance must then still show "hi".
        editor.startCommand(0, 2);
        root = Overlays.latest();
        assertEquals("hi", text());
    }

    @Test
    public void minimizeShowsTheClipboardOrTheIcon() {
        ClipboardManager clip = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        // MOD "2" shows the clipboard text; MOD "3" below shows only an icon view, whose tap
        // starts DeviceCheckPoint.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("MOD", "2").commit();
        startEditor();
        clip.setText("copied text");
        menu(3);
        assertEquals("copied text", ((TextView) Overlays.latest().findViewById(R.id.content)).getText().toString());

        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("MOD", "3").commit();
        editor.startCommand(0, 2);
        menu(3);
        View icon = Overlays.latest();
        assertTrue(icon instanceof android.widget.ImageView);
        icon.performClick();
        assertFalse(icon.isShown());
        assertEquals(DeviceCheckPoint.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aSecondStartReplacesTheEditor() {
        startEditor();
        editor.startCommand(0, 2);
        // The restart leaves one overlay, not two.
        assertEquals(1, Overlays.all().size());
    }

    @Test
    public void menuCloseRemovesTheOverlay() {
        startEditor();
        menu(2);
        // Item 2 stops the editor service. Destroying it then removes the overlay and stops
        // BindService, which runs beside the overlays.
        assertEquals(Floating_KeepNote.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        editor.destroy();
        assertFalse(root.isShown());
        assertEquals(BindService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
    }
}
