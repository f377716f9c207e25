/*
 * Receives a shared image, puts its stream URI on the clipboard as text and starts the floating
 * drawing pad, which reads the clipboard to load the image; the activity finishes at once without
 * showing any screen.
 */
package com.solvevik.keepnotexperia;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.widget.Toast;

public class GetSharedImage extends Activity {

    Intent intent;
    Uri uri;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        intent = getIntent();

        uri = intent.getParcelableExtra(Intent.EXTRA_STREAM);
        System.out.println("Uri: " + uri);
        Toast.makeText(getApplicationContext(), "Uri: " + uri, Toast.LENGTH_SHORT).show();

        ClipboardManager clip = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
        // With no stream extra, uri is null and the concatenation puts the text "null" on the
        // clipboard.
        clip.setText(uri + "");

        // The clipboard is set first so the pad finds the URI when it starts.
        startService(new Intent(getApplicationContext(), Floating_DrawView.class));

        finish();

    }

    /**
     * A model that already begins with the manufacturer name is returned with its first letter
     * capitalized; otherwise the name joins manufacturer, "Xperia" and model with spaces.
     */
    public String getDeviceName() {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        if (model.startsWith(manufacturer)) {
            return capitalize(model);
        } else {
            return manufacturer + " Xperia " + model;
        }
    }

    /**
     * Null or empty gives an empty string; only the first character is uppercased and the rest is
     * kept as is.
     */
    private String capitalize(String s) {
        if (s == null || s.length() == 0) {
            return "";
        }
        char first = s.charAt(0);
        if (Character.isUpperCase(first)) {
            return s;
        } else {
            return Character.toUpperCase(first) + s.substring(1);
        }
    }

}
