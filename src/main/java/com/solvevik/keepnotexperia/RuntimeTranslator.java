package com.solvevik.keepnotexperia;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Translates shared text through the translation web service at R.string.translator_url: the
 * text is POSTed as UTF-8 with the target language in the query parameter "lang", and the answer
 * is the translated text. The result goes to the floating editor as GetSharedText hands on text.
 */
public class RuntimeTranslator {

    Context context;
    String text;
    String language;

    public RuntimeTranslator(Context context, String text, String language) {
        this.context = context;
        this.text = text;
        this.language = language;
    }

    /**
     * The request runs off the main thread; the result is handed on back on it.
     */
    public void doTranslateOperation() {
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                final String translated = translate();
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        handOn(translated);
                    }
                });
            }
        }).start();
    }

    /**
     * Returns null when the service can't be reached or refuses the request.
     */
    String translate() {
        try {
            URL url = new URL(context.getString(R.string.translator_url) + "?lang=" + URLEncoder.encode(language, "UTF-8"));
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "text/plain; charset=UTF-8");
            OutputStream out = connection.getOutputStream();
            out.write(text.getBytes("UTF-8"));
            out.close();

            InputStream in = connection.getInputStream();
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int n;
            while ((n = in.read(buffer)) != -1) {
                bytes.write(buffer, 0, n);
            }
            in.close();
            connection.disconnect();
            return bytes.toString("UTF-8");
        } catch (Exception e) {
            System.out.println("Translation: " + e);
            return null;
        }
    }

    void handOn(String translated) {
        if (translated == null) {
            Toast.makeText(context, "Translation Failed", Toast.LENGTH_SHORT).show();
            return;
        }
        ClipboardManager clip = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        clip.setText("XPERIA666" + translated);
        context.startService(new Intent(context, Floating_KeepNote.class));
    }
}
