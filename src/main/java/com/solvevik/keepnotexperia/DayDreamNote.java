/*
 * Shows a saved note as full-screen, interactive screensaver text. When the window attaches, the
 * service reads the file DayDreamFile to get the name of a note file. It then reads that note file
 * and puts its text into a centered, size-30 TextView. If either read fails, the fixed placeholder
 * text stays. The text colour comes from the shared preference "color" and is applied after the
 * text is set.
 */
package com.solvevik.keepnotexperia;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.service.dreams.DreamService;
import android.view.Gravity;
import android.widget.TextView;

import java.io.File;
import java.io.InputStreamReader;

public class DayDreamNote extends DreamService {
	TextView tv;
	SharedPreferences sharedPref;
	/**
	 * Placeholder shown when DayDreamFile is absent or the note cannot be read; a successful read
	 * replaces it.
	 */
	String text = "Nothing Set for Day Dream Note...!";

	@Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();
		System.out.println("DayDreamRegistered");

		this.setInteractive(true);
		this.setFullscreen(true);
		tv = new TextView(this);
		setContentView(tv);
		File file = getApplicationContext().getFileStreamPath("DayDreamFile");
		// Both branches style the view the same way; only this branch tries to load the note
		// first.
		if (file.exists()) {
			try {
				// Two reads happen here: dayDreamFileName() returns the contents of DayDreamFile,
				// and that string is opened as the note file, so DayDreamFile holds a name, not
				// the note itself.
				InputStreamReader fin = new InputStreamReader(openFileInput(dayDreamFileName()), "UTF-8");
				String temp = "";
				int c;
				while ((c = fin.read()) != -1) {
					temp = temp + Character.toString((char) c);
				}
				fin.close();

				text = temp;
				System.out.println("READ");
			} catch (Exception e) {
				System.out.println(e);
			}

			tv.setText(text);
			System.out.println(text);
			tv.setTextSize(30);
			tv.setGravity(Gravity.CENTER);
			sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
			String colorName = sharedPref.getString("color", "NULL");
			// Preference values "1" to "4" pick green, blue, red or white; the default "NULL" or
			// any other value leaves the TextView's default colour.
			if (colorName.equals("1")) {
				System.out.println("Green");
				tv.setTextColor(getResources().getColor(R.color.green));
			} else if (colorName.equals("2")) {
				System.out.println("Blue");
				tv.setTextColor(getResources().getColor(R.color.blue));
			} else if (colorName.equals("3")) {
				System.out.println("Red");
				tv.setTextColor(getResources().getColor(R.color.red));
			} else if (colorName.equals("4")) {
				System.out.println("White");
				tv.setTextColor(getResources().getColor(R.color.white));
			}
		} else {
			tv.setText(text);
			System.out.println(text);
			tv.setTextSize(30);
			tv.setGravity(Gravity.CENTER);
			sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
			String colorName = sharedPref.getString("color", "NULL");
			if (colorName.equals("1")) {
				System.out.println("Green");
				tv.setTextColor(getResources().getColor(R.color.green));
			} else if (colorName.equals("2")) {
				System.out.println("Blue");
				tv.setTextColor(getResources().getColor(R.color.blue));
			} else if (colorName.equals("3")) {
				System.out.println("Red");
				tv.setTextColor(getResources().getColor(R.color.red));
			} else if (colorName.equals("4")) {
				System.out.println("White");
				tv.setTextColor(getResources().getColor(R.color.white));
			}
		}

	}

	/**
	 * Returns the whole contents of DayDreamFile, read one char at a time through a UTF-8 reader,
	 * or "NAME" when the file is missing or the read throws.
	 */
	public String dayDreamFileName() {
		String Name = "NAME";
		File file = getApplicationContext().getFileStreamPath("DayDreamFile");
		if (file.exists()) {
			try {
				InputStreamReader fin = new InputStreamReader(openFileInput("DayDreamFile"), "UTF-8");
				String temp = "";
				int c;
				while ((c = fin.read()) != -1) {
					temp = temp + Character.toString((char) c);
				}
				fin.close();

				Name = temp;
				System.out.println("READ");
				return Name;
			} catch (Exception e) {
				System.out.println(e);
			}

		}
		return Name;
	}

}
