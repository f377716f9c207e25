/*
 * Forwards a note to other apps: it reads a "shareText" or "shareImage" string extra from its
 * intent, builds an ACTION_SEND intent, opens a chooser titled "Keep Note To..." and finishes
 * without showing a screen of its own.
 */
package com.solvevik.keepnotexperia;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

public class Share extends Activity {
	
	Intent shareIntent;
	
	String toShareText;
	String toShareImage;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	     Intent 	intent = getIntent();
		 toShareText = intent.getStringExtra("shareText");
         toShareImage = intent.getStringExtra("shareImage");
		
		    /////Send To Intent Start/////
		    
		    shareIntent = new Intent();
		    shareIntent.setAction(Intent.ACTION_SEND);
		    // Text takes priority: the image extra is used only when "shareText" is null, even if
		    // both are present.
		    if (toShareText != null) {
		    	System.out.println(toShareText);
		    	shareIntent.putExtra(Intent.EXTRA_TEXT, toShareText);
			    shareIntent.setType("text/*");
			    
			}else {
				System.out.println(toShareImage);
				 // The empty-string concatenation turns a null extra into the literal "null", so
				 // Uri.parse never receives null.
				 Uri uri = Uri.parse(""+ toShareImage);
				 shareIntent.putExtra(Intent.EXTRA_STREAM,uri);
			     shareIntent.setType("image/*");
			 
			}
		    
		    // The flag is set on the wrapped send intent, not on the chooser that startActivity
		    // launches.
		    shareIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		    startActivity(Intent.createChooser(shareIntent, "Keep Note To..."));
		    /////Send To Intent Finish/////
	    
	    finish();
	}
}
