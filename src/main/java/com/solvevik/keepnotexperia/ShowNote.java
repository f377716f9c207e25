/*
 * Shows the titles from ".keepnote" as a list and opens a four-action dialog for the tapped one.
 * Edit and Delete get the title, Share gets the note's text, and Day Dream stores the title in
 * "DayDreamFile". The static readTitles and readNote read the index and note files for the whole
 * app, PASSWORDX and the widget's ListProvider included.
 */
package com.solvevik.keepnotexperia;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

/**
 * Lists the saved notes; a chosen note can be edited, shared, deleted or set as the daydream.
 */
public class ShowNote extends ListActivity {

    /**
     * The same list the adapter shows, so a row's position is its index here.
     */
    ArrayList<String> titles;

    /**
     * The list is read again on every return, so a note that Delete has just dropped is gone.
     */
    @Override
    protected void onResume() {
        super.onResume();
        titles = readTitles(this);
        setListAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, titles));
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        final String title = titles.get(position);
        new AlertDialog.Builder(this)
                .setTitle(title)
                .setItems(new String[]{"Edit", "Share", "Delete", "Day Dream"}, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case 0:
                                startActivity(new Intent(ShowNote.this, Edit.class).putExtra("edit", title));
                                break;
                            case 1:
                                // readNote gives null for an unreadable file, and the extra then
                                // carries null.
                                startActivity(new Intent(ShowNote.this, Share.class).putExtra("shareText", readNote(ShowNote.this, title)));
                                break;
                            case 2:
                                startActivity(new Intent(ShowNote.this, Delete.class).putExtra("Delete", title));
                                break;
                            case 3:
                                try {
                                    // MODE_PRIVATE replaces the file, so only the last chosen
                                    // title is kept.
                                    FileOutputStream fOut = openFileOutput("DayDreamFile", Context.MODE_PRIVATE);
                                    fOut.write(title.getBytes("UTF-8"));
                                    fOut.close();
                                    Toast.makeText(getApplicationContext(), "Day Dream: " + title, Toast.LENGTH_SHORT).show();
                                } catch (Exception e) {
                                    Toast.makeText(getApplicationContext(), "ERROR:\n" + e, Toast.LENGTH_SHORT).show();
                                }
                                break;
                        }
                    }
                })
                .show();
    }

    /**
     * Returns the lines of ".keepnote", the notes' titles; none when it can't be read.
     */
    public static ArrayList<String> readTitles(Context context) {
        ArrayList<String> titles = new ArrayList<String>();
        try {
            // A missing index throws here and the list comes back empty; lines read before a later
            // failure stay in it.
            BufferedReader reader = new BufferedReader(new InputStreamReader(context.openFileInput(".keepnote"), "UTF-8"));
            String line;
            while ((line = reader.readLine()) != null) {
                // Nothing is filtered: blank lines become empty titles and repeated lines are
                // listed again.
                titles.add(line);
            }
            reader.close();
        } catch (Exception e) {
            System.out.println(e);
        }
        return titles;
    }

    /**
     * Returns the whole text of the private file, or null when it can't be read.
     */
    public static String readNote(Context context, String name) {
        try {
            FileInputStream fin = context.openFileInput(name);
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            int c;
            // Bytes are collected first and decoded once at the end, so a multibyte UTF-8
            // character is never split.
            while ((c = fin.read()) != -1) {
                bytes.write(c);
            }
            fin.close();
            return bytes.toString("UTF-8");
        } catch (Exception e) {
            System.out.println(e);
            return null;
        }
    }
}
