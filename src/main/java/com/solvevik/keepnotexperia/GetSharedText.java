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
	 
	String sharedT;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		 Intent  intent = getIntent();
			    String type = intent.getType();
			    
		if (type.equals("text/plain")) {  
	            
				sharedT = intent.getStringExtra(Intent.EXTRA_TEXT);
	            System.out.println("Shared Text: "+ sharedT);
	            	
	            	SharedPreferences shareG = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
	            	if (!shareG.getBoolean("rtt", false)) {
					ClipboardManager clip = 
			                (ClipboardManager) 
			                  getSystemService(Activity.CLIPBOARD_SERVICE); 
					String IdentityKey = "XPERIA"+"666";
					clip.setText(IdentityKey + sharedT);
	            	
	    			/////Floating Shortcut Start/////
					
					 Intent shortcutIntent = new Intent(GetSharedText.this, Floating_KeepNote.class);							
					 startService(shortcutIntent);
	    			/////Floating Shortcut Finish/////
	            	} 
	            	else if (shareG.getBoolean("rtt", false)) {
	            		 String rt = Locale.getDefault().getLanguage();
	            		
	            		RuntimeTranslator RT = new RuntimeTranslator(getApplicationContext(), sharedT, rt);
	            		RT.doTranslateOperation();
	            	}

		    }
		finish();
	}

	 public String getDeviceName() {
		   String manufacturer = Build.MANUFACTURER;
		   String model = Build.MODEL;
		   String android = Build.VERSION.RELEASE;
		   
		   if (model.startsWith(manufacturer)) {
		      return capitalize(model);
		   } else {
		      return manufacturer + " " + "Xperia" + " " + model;
		   }
		}
		 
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
