/*
 * Decides on launch whether the notes overlay may open. With no ".pass" file it starts
 * Floating_ShowNotes at once. Otherwise a password dialog compares the typed text with the file's
 * content. Every path ends by finishing the activity, so nothing of it stays on screen.
 */
package com.solvevik.keepnotexperia;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.widget.EditText;
import android.widget.Toast;

/**
 * Password gate before the notes overlay: asks for the password only while ".pass" exists.
 */
public class PASSWORDX extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // getFileStreamPath points into the app's private files directory, where PassDial writes
        // ".pass".
        if (!getFileStreamPath(".pass").exists()) {
            showNotes();
            return;
        }

        final EditText pass = new EditText(this);
        pass.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        new AlertDialog.Builder(this)
                .setTitle("Password")
                .setView(pass)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // An unreadable ".pass" gives null, which no typed text equals.
                        if (pass.getText().toString().equals(ShowNote.readNote(PASSWORDX.this, ".pass"))) {
                            showNotes();
                        } else {
                            Toast.makeText(getApplicationContext(), "Wrong Password", Toast.LENGTH_SHORT).show();
                            finish();
                        }
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        // Back or a tap outside cancels the dialog; without finish the empty
                        // activity would stay open.
                        finish();
                    }
                })
                .show();
    }

    void showNotes() {
        startService(new Intent(getApplicationContext(), Floating_ShowNotes.class));
        finish();
    }
}
