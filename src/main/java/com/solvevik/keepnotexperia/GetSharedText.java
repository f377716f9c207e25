/*
 * Receives text shared from another app and, depending on the "rtt" preference, either puts it on
 * the clipboard behind a fixed prefix and starts the Floating_KeepNote service, or hands it to
 * RuntimeTranslator with the device language. The activity shows no screen and finishes inside
 * onCreate. getDeviceName and capitalize are standalone helpers that onCreate does not call.
 */
package com.solvevik.keepnotexperia;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;

import java.util.Locale;

public class GetSharedText extends Activity {
	 
	String sharedText;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		 Intent  intent = getIntent();
			    String type = intent.getType();
			    
		// Only a MIME type of exactly "text/plain" is handled; any other type goes straight to
		// finish().
		if (type.equals("text/plain")) {  
	            
				sharedText = intent.getStringExtra(Intent.EXTRA_TEXT);
	            System.out.println("Shared Text: "+ sharedText);
	            	
	            	SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
	            	// With "rtt" never set, the default false applies, so the clipboard path is
	            	// the default.
	            	if (!sharedPref.getBoolean("rtt", false)) {
					ClipboardManager clip = 
			                (ClipboardManager) 
			                  getSystemService(Activity.CLIPBOARD_SERVICE); 
					String IdentityKey = "XPERIA"+"666";
					// The prefix is joined with no separator, so shared "hello" ends up on the
					// clipboard as the prefix followed directly by "hello".
					clip.setText(IdentityKey + sharedText);
	            	
	    			/////Floating Shortcut Start/////
					
					 Intent shortcutIntent = new Intent(GetSharedText.this, Floating_KeepNote.class);							
					 startService(shortcutIntent);
	    			/////Floating Shortcut Finish/////
	            	} 
	            	else if (sharedPref.getBoolean("rtt", false)) {
	            		 // Only the language code is passed, for example "en" for an English
	            		 // locale, without the country.
	            		 String language = Locale.getDefault().getLanguage();
	            		
	            		RuntimeTranslator translator = new RuntimeTranslator(getApplicationContext(), sharedText, language);
	            		translator.doTranslateOperation();
	            	}

		    }
		finish();
	}

	 public String getDeviceName() {
		   String manufacturer = Build.MANUFACTURER;
		   String model = Build.MODEL;
		   
		   // The check is case-sensitive: manufacturer "acme" with model "acme x1" gives "Acme
		   // x1", while model "X1" gives "acme Xperia X1".
		   if (model.startsWith(manufacturer)) {
		      return capitalize(model);
		   } else {
		      return manufacturer + " " + "Xperia" + " " + model;
		   }
		}
		 
		private String capitalize(String s) {
		   // Null or empty input returns "" instead of throwing; otherwise only the first
		   // character changes, so "abc" becomes "Abc".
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
