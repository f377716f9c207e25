/*
 * Robolectric tests that hand ACTION_SEND intents to GetSharedText and GetSharedImage, then run
 * the service each one starts and inspect the overlay it builds. Shared text should land in
 * Floating_KeepNote's editText1, going through the translator HTTP server first when the "rtt"
 * preference is true. A shared image should become the background of Floating_DrawView's drawingX
 * view. Robolectric only records service starts, so each test pulls the recorded intent and drives
 * the service itself.
 */
package com.solvevik.keepnotexperia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Locale;

import translator.TranslatorStub;

/**
 * Text and images that other apps share, delivered as Android delivers them.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ShareTargetsTest {

    /**
     * Reassigned before every test, so no test sees an Application left over from another.
     */
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // The translated test expects a "[de]" prefix, which matches this German default locale.
        Locale.setDefault(Locale.GERMAN);
    }

    /**
     * Builds the intent a sharing app sends for plain text, with the text carried in EXTRA_TEXT.
     */
    private static Intent sendText(String text) {
        return new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, text);
    }

    /**
     * Opens the editor that was started, as Android would, and returns what it holds.
     */
    private String editorText() {
        // Takes the next start that Robolectric recorded. If nothing was started this is null, and
        // the next line fails.
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(Floating_KeepNote.class.getName(), started.getComponent().getClassName());
        // The flags are 0 and the startId is 1. This runs onStartCommand with the captured intent
        // so the service builds its overlay.
        Robolectric.buildService(Floating_KeepNote.class, started).create().startCommand(0, 1);
        return ((TextView) Overlays.latest().findViewById(R.id.editText1)).getText().toString();
    }

    /**
     * Lets the translator's request finish and its answer reach the main thread.
     */
    private static void awaitTranslation(Application app) throws InterruptedException {
        // Polls at most 200 times, 25 ms apart, which is about 5 seconds. It stops early once a
        // service start (the success path) or a toast (the failure path) appears. Idling the main
        // looper after each sleep runs whatever the background request posted back.
        for (int i = 0; i < 200 && shadowOf(app).peekNextStartedService() == null && ShadowToast.getLatestToast() == null; i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void sharedTextOpensTheEditorWithIt() {
        Robolectric.buildActivity(GetSharedText.class, sendText("buy milk")).create();
        assertEquals("buy milk", editorText());
    }

    @Test
    public void sharedTextIsTranslatedFirstWhenAsked() throws Exception {
        // commit() writes synchronously, so the activity created next already reads "rtt" as true.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("rtt", true).commit();
        // The port comes from the translator_url resource, so the server listens where the app
        // sends its request.
        HttpServer service = TranslatorStub.start(Uri.parse(app.getString(R.string.translator_url)).getPort());
        try {
            Robolectric.buildActivity(GetSharedText.class, sendText("buy milk")).create();
            awaitTranslation(app);
        } finally {
            // Stopped in finally, so the port is released even if waiting throws.
            service.stop(0);
        }
        assertEquals("[de] buy milk", editorText());
    }

    @Test
    public void failedTranslationSaysSo() throws Exception {
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("rtt", true).commit();
        // No server is started here, so the request to translator_url gets no answer.
        Robolectric.buildActivity(GetSharedText.class, sendText("buy milk")).create();
        awaitTranslation(app);
        assertEquals("Translation Failed", ShadowToast.getTextOfLatestToast());
        // On failure only the toast appears, and no editor service is started.
        assertNull(shadowOf(app).getNextStartedService());
    }

    /**
     * Shares the intent, checks that Floating_DrawView was started, runs it, and returns the
     * drawingX background for the caller to check its type.
     */
    private Object padBackground(Intent share) {
        Robolectric.buildActivity(GetSharedImage.class, share).create();
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(Floating_DrawView.class.getName(), started.getComponent().getClassName());
        Robolectric.buildService(Floating_DrawView.class, started).create().startCommand(0, 1);
        return Overlays.latest().findViewById(R.id.drawingX).getBackground();
    }

    /**
     * Writes a solid green 60x20 JPEG at quality 100 and returns a file Uri to it. The width of 60
     * is what the image test checks.
     */
    private static Uri jpeg(File file) throws Exception {
        Bitmap image = Bitmap.createBitmap(60, 20, Bitmap.Config.ARGB_8888);
        image.eraseColor(Color.GREEN);
        FileOutputStream out = new FileOutputStream(file);
        image.compress(Bitmap.CompressFormat.JPEG, 100, out);
        out.close();
        return Uri.fromFile(file);
    }

    @Test
    public void sharedImageBecomesThePadsBackground() throws Exception {
        Uri image = jpeg(new File(Environment.getExternalStorageDirectory(), "shared.jpg"));
        Object background = padBackground(new Intent(Intent.ACTION_SEND).setType("image/jpeg").putExtra(Intent.EXTRA_STREAM, image));
        // A width of 60 matches the written file, so the background was decoded from the shared
        // image.
        assertEquals(60, ((BitmapDrawable) background).getBitmap().getWidth());
    }

    @Test
    public void padKeepsItsBackgroundWithoutAReadableImage() throws Exception {
        // With no EXTRA_STREAM at all, the pad keeps its ColorDrawable background.
        assertTrue(padBackground(new Intent(Intent.ACTION_SEND).setType("image/jpeg")) instanceof ColorDrawable);

        // getFileStreamPath points into the app's own files directory. A Uri there also leaves the
        // ColorDrawable in place.
        Uri own = jpeg(app.getFileStreamPath("own.jpg"));
        assertTrue(padBackground(new Intent(Intent.ACTION_SEND).setType("image/jpeg").putExtra(Intent.EXTRA_STREAM, own)) instanceof ColorDrawable);
    }
}
