/*
 * Lets the user view and change one note file, named by the "edit" extra, in a single EditText.
 * onCreate loads the file's text. The Edit menu item makes the field editable and reloads the
 * file. Save writes the field back, locks it, refreshes the home-screen widget list and closes the
 * screen. Back also writes the text before closing, while Up starts the Floating_KeepNote service
 * and navigates to it without saving.
 */
package com.solvevik.keepnotexperia;

import android.app.ActionBar;
import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.NavUtils;
import android.text.Html;
import android.view.Menu;
import android.view.MenuItem;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import com.solvevik.keepnotexperia.widget.WidgetHandler;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;

public class Edit extends Activity {
    String fileName;
    EditText et;
    /**
     * Set in onCreateOptionsMenu; onOptionsItemSelected toggles their visibility, so it depends on
     * the menu having been created first.
     */
    MenuItem save, edit;
    String textContent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.edit);
        et = (EditText) findViewById(R.id.editFav);
        ActionBar actionBar = getActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle(Html.fromHtml("<font color='" + getResources().getColor(R.color.black) + "'>" + getResources().getString(R.string.edit) + "</font>"));

        int API = Build.VERSION.SDK_INT;
        System.out.println("API: " + API);
        // API > 20 means 21 or later, where setStatusBarColor and setNavigationBarColor exist;
        // older versions keep the default bars and action bar background.
        if (API > 20) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(getResources().getColor(R.color.black));
            getWindow().setNavigationBarColor(getResources().getColor(R.color.black));

            actionBar.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        }
        fileName = getIntent().getStringExtra("edit");

        System.out.println(fileName);
        ReadToEdit(fileName);

    }

    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    public void onPause() {
        super.onPause();
        // Finishing on every pause closes the editor whenever it leaves the foreground; nothing is
        // written here, so unsaved text in the field is lost.
        finish();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        getMenuInflater().inflate(R.menu.menuedit, menu);
        save = menu.findItem(R.id.save);
        edit = menu.findItem(R.id.edit);
        return true;

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.save) {
            final InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            // HIDE_IMPLICIT_ONLY hides the keyboard only if the user did not open it explicitly.
            imm.hideSoftInputFromWindow(et.getWindowToken(),
                    InputMethodManager.HIDE_IMPLICIT_ONLY);
            save.setVisible(false);
            edit.setVisible(true);
            et.setFocusable(false);
            et.setFocusableInTouchMode(false);
            try {
                // MODE_PRIVATE replaces the file's contents; getBytes() uses the platform default
                // charset, which on Android is UTF-8, matching the UTF-8 reader in ReadToEdit.
                FileOutputStream fOut = openFileOutput(fileName, Context.MODE_PRIVATE);
                fOut.write(et.getText().toString().getBytes());
                fOut.close();

            } catch (Exception e) {
                System.out.println(e);
                Toast.makeText(getApplicationContext(), "ERROR:\n" + e, Toast.LENGTH_SHORT).show();
            } finally {
                // This is in finally, so the widget list refreshes and the screen closes even if
                // the write fails; the failure has been shown above.
                final AppWidgetManager mgr = AppWidgetManager.getInstance(this);
                final ComponentName cn = new ComponentName(this, WidgetHandler.class);
                mgr.notifyAppWidgetViewDataChanged(mgr.getAppWidgetIds(cn), R.id.listViewWidget);

                // The Handler binds to the main thread's looper, so the five extra notifications
                // run 50 ms after this callback returns, after finish() has been called.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mgr.notifyAppWidgetViewDataChanged(mgr.getAppWidgetIds(cn), R.id.listViewWidget);
                        mgr.notifyAppWidgetViewDataChanged(mgr.getAppWidgetIds(cn), R.id.listViewWidget);
                        mgr.notifyAppWidgetViewDataChanged(mgr.getAppWidgetIds(cn), R.id.listViewWidget);
                        mgr.notifyAppWidgetViewDataChanged(mgr.getAppWidgetIds(cn), R.id.listViewWidget);
                        mgr.notifyAppWidgetViewDataChanged(mgr.getAppWidgetIds(cn), R.id.listViewWidget);
                    }
                }, 50);

                finish();
            }

        } else if (id == R.id.edit) {

            save.setVisible(true);
            edit.setVisible(false);
            et.setFocusable(true);
            et.setFocusableInTouchMode(true);
            // Reloading discards any unsaved text in the field and shows the file as last saved.
            ReadToEdit(fileName);
        } else {
            switch (item.getItemId()) {
                case android.R.id.home:
                    startService(new Intent(getApplicationContext(),
                            Floating_KeepNote.class));
                    NavUtils.navigateUpTo(this, new Intent(
                            getApplicationContext(), Floating_KeepNote.class));
                    break;
                default:
                    return super.onOptionsItemSelected(item);
            }
        }
        return true;
    }

    @Override
    public void onBackPressed() {
        // The default back handling finishes the activity first, but the write below still runs,
        // so Back saves the field even if Save was never pressed; errors are shown as a toast and
        // finish() runs regardless.
        super.onBackPressed();
        try {
            FileOutputStream fOut = openFileOutput(fileName, Context.MODE_PRIVATE);
            fOut.write(et.getText().toString().getBytes());
            fOut.close();

        } catch (Exception e) {
            System.out.println(e);
            Toast.makeText(getApplicationContext(), "ERROR:\n" + e, Toast.LENGTH_SHORT).show();
        } finally {

            finish();
        }

    }

    /**
     * Reads the whole note file from the app's private files directory, one char at a time through
     * a UTF-8 reader with a 1024-char buffer, and puts it into the EditText; a missing or
     * unreadable file leaves the field unchanged and shows a toast.
     */
    public void ReadToEdit(String name) {
        BufferedReader br;

        try {
            FileInputStream fin = new FileInputStream(getApplicationContext().getFileStreamPath(name));
            br = new BufferedReader(new InputStreamReader(fin, "UTF-8"), 1024);
            System.out.println(br);
            int c;
            String temp = "";
            while ((c = br.read()) != -1) {
                temp = temp + Character.toString((char) c);
            }
            br.close();
            textContent = temp;
            et.setText(textContent);

        } catch (Exception e) {
            System.out.println(e);
            Toast.makeText(getApplicationContext(),
                    "ERROR OCCURRED DURING LOADING SAVED DATA!",
                    Toast.LENGTH_SHORT).show();
        }

    }
}
