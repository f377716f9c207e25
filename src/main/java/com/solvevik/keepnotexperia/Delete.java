/*
 * Removes a note. The title passed in the "Delete" extra is dropped from the index file .keepnote,
 * the note file of the same name is deleted, and the home-screen widget list is told to reload.
 * The activity shows no screen of its own and finishes right after.
 */
package com.solvevik.keepnotexperia;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.os.Bundle;
import android.widget.Toast;

import com.solvevik.keepnotexperia.widget.WidgetHandler;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;

public class Delete extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		String title = getIntent().getStringExtra("Delete");
		removeLineFile(title, title);
		finish();
	}

	public void removeLineFile(String lineToRemove, String fileToDelete) {
		try {
			// The index is rewritten through .keepnote.tmp; the original is deleted only after the
			// copy is fully written and closed, so an exception while copying leaves .keepnote as
			// it was.
			FileInputStream fin = openFileInput(".keepnote");
			BufferedReader reader = new BufferedReader(new InputStreamReader(fin, "UTF-8"));
			OutputStreamWriter fOut = new OutputStreamWriter(
					openFileOutput(".keepnote.tmp", Context.MODE_PRIVATE));

			String tmp;
			while ((tmp = reader.readLine()) != null) {

				// Both the line and the title are compared after trimming, so padded entries still match.
				if (!tmp.trim().equals(lineToRemove.trim())) {

					// Every matching line is skipped, so duplicate titles all go; each kept line
					// is written with "\n", so a last line without a newline gains one.
					fOut.write(tmp);
					fOut.write("\n");
					System.out.println(tmp);
				}
			}
			fOut.close();
			reader.close();
			fin.close();
			File tmpFile = getApplicationContext().getFileStreamPath(
					".keepnote.tmp");
			File index = getApplicationContext().getFileStreamPath(".keepnote");
			if (tmpFile.isFile()) {
				System.out.println("File");
			}
			deleteFile(".keepnote");
			tmpFile.renameTo(index);
			deleteFile(fileToDelete);
			AppWidgetManager mgr = AppWidgetManager.getInstance(this);
			mgr.notifyAppWidgetViewDataChanged(mgr.getAppWidgetIds(new ComponentName(this, WidgetHandler.class)), R.id.listViewWidget);
			Toast.makeText(getApplicationContext(), "Deleted Successfully",
					Toast.LENGTH_SHORT).show();

			return;

		} catch (Exception e) {
			Toast.makeText(getApplicationContext(), "ERROR:\n" + e,
					Toast.LENGTH_SHORT).show();
		}

	}

}
