/*
 * Holds a context and builds the dialog that stores the password PASSWORDX asks for.
 */
package com.solvevik.keepnotexperia;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.InputType;
import android.widget.EditText;
import android.widget.Toast;

import java.io.FileOutputStream;

/**
 * Password dialogs of the settings.
 */
public class PassDial {

    Context context;

    public PassDial(Context context) {
        this.context = context;
    }

    /**
     * Takes the new password and writes it to the private file ".pass".
     */
    public class SetPassDial extends AlertDialog {

        /**
         * Inner and non-static, so it is made through a PassDial instance, as passDial.new
         * SetPassDial(context).
         */
        public SetPassDial(final Context context) {
            super(context);
            final EditText pass = new EditText(context);
            pass.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            setTitle("Set Password");
            setView(pass);
            setButton(BUTTON_POSITIVE, "Set", new OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    try {
                        // MODE_PRIVATE replaces any earlier content, so a new password overwrites
                        // the old one.
                        FileOutputStream fOut = context.openFileOutput(".pass", Context.MODE_PRIVATE);
                        // Written as UTF-8, the encoding readNote uses when PASSWORDX reads it
                        // back.
                        fOut.write(pass.getText().toString().getBytes("UTF-8"));
                        fOut.close();
                        Toast.makeText(context, "Password Set", Toast.LENGTH_SHORT).show();
                    } catch (Exception e) {
                        // A failed open or write only shows the exception text in a toast.
                        Toast.makeText(context, "ERROR:\n" + e, Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }
    }
}
