/*
 * Shows a title dialog for the text passed in the extra "save". Confirming writes that text to a
 * private file named by the title and appends the title to the ".keepnote" index that ShowNote and
 * the widget read. It then tells widgets to refresh. Cancelling, or finishing a save, closes the
 * activity.
 */
package com.solvevik.keepnotexperia;

import android.app.Activity;
import android.app.AlertDialog;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.Toast;

import com.solvevik.keepnotexperia.widget.WidgetHandler;

import java.io.FileOutputStream;
import java.io.OutputStreamWriter;

/**
 * Asks for a title and saves the text of the extra "save" as the private file of that name,
 * with the title appended as a line to ".keepnote".
 */
public class Save extends Activity {

    String toSave;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without the extra this is null, and getBytes in saveNote then throws, which the catch
        // shows as an error toast.
        toSave = getIntent().getStringExtra("save");

        final EditText title = new EditText(this);
        title.setHint("Title");
        new AlertDialog.Builder(this)
                .setTitle(R.string.save)
                .setView(title)
                .setPositiveButton(R.string.save, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        saveNote(title.getText().toString());
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        finish();
                    }
                })
                .show();
    }

    public void saveNote(String title) {
        try {
            // A note with the same title is overwritten, while the index still gains another line,
            // so that title is listed twice.
            FileOutputStream fOut = openFileOutput(title, Context.MODE_PRIVATE);
            fOut.write(toSave.getBytes());
            fOut.close();

            // MODE_APPEND adds to the index instead of replacing it.
            OutputStreamWriter index = new OutputStreamWriter(openFileOutput(".keepnote", Context.MODE_APPEND));
            index.write(title + "\n");
            index.close();

            AppWidgetManager mgr = AppWidgetManager.getInstance(this);
            ComponentName cn = new ComponentName(this, WidgetHandler.class);
            // Marks the widget list as changed so its ListProvider reads titles and notes again.
            mgr.notifyAppWidgetViewDataChanged(mgr.getAppWidgetIds(cn), R.id.listViewWidget);

            Toast.makeText(getApplicationContext(), "Saved", Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            Toast.makeText(getApplicationContext(), "ERROR:\n" + e, Toast.LENGTH_SHORT).show();
        }
        // Runs after success and failure alike, so the activity never stays open after the dialog.
        finish();
    }
}
