/*
 * Settings screen built from R.xml.settings that keeps preference summaries, icons and the "pass"
 * switch in step with stored values, and offers menu actions for a launcher shortcut, a floating
 * service and a camera capture. onResume registers the activity as a preference change listener
 * and onPause removes it, so onSharedPreferenceChanged refreshes the summaries only while the
 * screen is in front. The "pass" switch mirrors whether a ".pass" file exists in app storage, not
 * the stored boolean. A photo taken from the menu is written to a fixed file, and onActivityResult
 * copies that file's URI to the clipboard before starting Floating_DrawView.
 */
package com.solvevik.keepnotexperia;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.Preference.OnPreferenceClickListener;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.preference.SwitchPreference;
import android.provider.MediaStore;
import android.support.v4.app.NavUtils;
import android.text.Html;
import android.view.Menu;
import android.view.MenuItem;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.solvevik.keepnotexperia.PassDial.SetPassDial;

import java.io.File;

public class SettingGUI extends PreferenceActivity implements SharedPreferences.OnSharedPreferenceChangeListener {

    ActionBar actionBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        addPreferencesFromResource(R.xml.settings);
        actionBar = this.getActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);

        // getColor returns a packed int, which is inserted into the font color attribute as a
        // decimal number, not as a "#hex" string.
        actionBar.setTitle(Html.fromHtml("<font color='" + getResources().getColor(R.color.green) + "'>" + getResources().getString(R.string.action_settings) + "</font>"));
        actionBar.setSubtitle(Html.fromHtml("<font color='" + getResources().getColor(R.color.black) + "'>" + getResources().getString(R.string.app_name) + "</font>"));

        /////Black status and navigation bars with a white action bar
        int API = android.os.Build.VERSION.SDK_INT;
        System.out.println("API: " + API);
        // Runs only on API 21 and later, where setStatusBarColor and setNavigationBarColor exist;
        // the translucent-status flag is cleared so the solid color shows.
        if (API > 20) {

            Window window = this.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

            window.setStatusBarColor(getResources().getColor(R.color.black));
            getWindow().setNavigationBarColor(getResources().getColor(R.color.black));
            actionBar.setBackgroundDrawable(new ColorDrawable(Color.WHITE));

        }


        final CheckBoxPreference audioPref = (CheckBoxPreference) findPreference("audio");
        final ListPreference colorPref = (ListPreference) findPreference("color");
        final SwitchPreference passPref = (SwitchPreference) findPreference("pass");
        final Preference rate = findPreference("rate");
        final Preference floatShortcutPref = findPreference("floatshort");


        ////Device Name
        String deviceName = getDeviceName();
        System.out.println(deviceName);

        // Both store links open through ACTION_VIEW and return true so the click counts as
        // handled.
        rate.setOnPreferenceClickListener(new OnPreferenceClickListener() {

            @Override
            public boolean onPreferenceClick(Preference preference) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.solvevik.keepnotexperia"));
                startActivity(intent);

                return true;
            }
        });

        floatShortcutPref.setOnPreferenceClickListener(new OnPreferenceClickListener() {

            @Override
            public boolean onPreferenceClick(Preference preference) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=net.solvevik.floatshort.PRO"));
                startActivity(intent);

                return true;
            }
        });

    }

    /**
     * Tracks whether this activity instance started Floating_en; it begins false for every new
     * instance.
     */
    boolean floatShortcutOn;
    boolean floatShortcutFlag = false;

    @Override
    public void onResume() {
        super.onResume();
        // Set up a listener whenever a key changes
        getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);

        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        SwitchPreference passPref = (SwitchPreference) findPreference("pass");
        // getFileStreamPath resolves ".pass" inside the app's private files directory; whether
        // that file exists decides the switch state, whatever value was stored.
        File passFile = getApplicationContext().getFileStreamPath(".pass");

        if (passFile.exists()) {
            passPref.setChecked(true);
        } else {
            passPref.setChecked(false);
        }


        ///MOD
        final ListPreference listModP = (ListPreference) findPreference("MOD");
        // With no stored value the default "3" shows the app-icon summary; values other than "1"
        // to "3" leave the summary as it was.
        final String mod = sharedPref.getString("MOD", "3");

        if (mod.equals("1")) {
            listModP.setSummary("Preview of Text");
        }
        if (mod.equals("2")) {
            listModP.setSummary("Clipboard Content");
        }
        if (mod.equals("3")) {
            listModP.setSummary("Default: App Icon");
        }

        ///SET ColorPref
        //Summary of COLORS
        final ListPreference colorPref = (ListPreference) findPreference("color");
        // A missing value defaults to "1", which is green with the standard launcher icon.
        final String colorK = sharedPref.getString("color", "1");

        if (colorK.equals("1")) {
            colorPref.setSummary("GREEN Selected for DayDream Text");
            colorPref.setIcon(R.drawable.ic_launcher);
        }
        if (colorK.equals("2")) {
            colorPref.setSummary("BLUE Selected for DayDream Text");
            colorPref.setIcon(R.drawable.ic_launcher_blue);
        }
        if (colorK.equals("3")) {
            colorPref.setSummary("RED Selected for DayDream Text");
            colorPref.setIcon(R.drawable.ic_launcher_red);
        }
        if (colorK.equals("4")) {
            colorPref.setSummary("WHITE Selected for DayDream Text");
            colorPref.setIcon(R.drawable.ic_launcher_white);
        }
        ///SET ColorPref
    }

    @Override
    public void onPause() {
        // Unregistering before setChecked keeps the value that setChecked persists from calling
        // back into onSharedPreferenceChanged.
        getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);

        // The switch is synced from the file again, so it matches the file's presence when the
        // screen is left.
        SwitchPreference passPref = (SwitchPreference) findPreference("pass");
        File passFile = getApplicationContext().getFileStreamPath(".pass");

        if (passFile.exists()) {
            passPref.setChecked(true);
        } else {
            passPref.setChecked(false);
        }
        super.onPause();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);

        // Kept so the floatshortcut case can retitle the item; that case relies on the menu having
        // been created first.
        floatShortcutItem = menu.findItem(R.id.floatshortcut);

        return true;
    }

    MenuItem floatShortcutItem;

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {

            case R.id.about:
                displayAboutDialog();
                return true;

            case R.id.shortc:
                Intent shortcutTarget = new Intent(getApplicationContext(), ShortcutHandler.class);
                shortcutTarget.setAction("android.intent.category.DEFAULT");

                Intent installShortcut = new Intent();
                installShortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutTarget);
                installShortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME, "Keep Note [Shortcut]");
                installShortcut.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, Intent.ShortcutIconResource.fromContext(getApplicationContext(), R.drawable.ic_launcher));
                // Uses the launcher's install-shortcut broadcast; launchers that listen for this
                // action add the icon, and break falls through to the final super call.
                installShortcut.setAction("com.android.launcher.action.INSTALL_SHORTCUT");
                getApplicationContext().sendBroadcast(installShortcut);
                break;


            case R.id.floatshortcut:
                // Flips between starting and stopping Floating_en and updates the item title to
                // name the next action; the else branch always runs when the first check fails.
                if (!floatShortcutOn) {
                    startService(new Intent(SettingGUI.this, Floating_en.class));
                    floatShortcutItem.setTitle("Floating Shortcut EN: Stop");
                    floatShortcutOn = true;
                } else if (floatShortcutOn) {
                    stopService(new Intent(SettingGUI.this, Floating_en.class));
                    floatShortcutItem.setTitle("Floating Shortcut EN: Start");
                    floatShortcutOn = false;
                }
                break;


            // Every capture writes to the same PhotoNote.JPEG in the PhotoNote folder of external
            // storage, replacing the previous photo.
            case R.id.camera:
                //create parameters for Intent with filename
                File mediaStorageDir = new File(
                        Environment
                                .getExternalStorageDirectory(),
                        "PhotoNote");
                if (!mediaStorageDir.exists()) {
                    mediaStorageDir.mkdirs();
                }

                File mediaFile = new File(mediaStorageDir, "PhotoNote.JPEG");
                Uri uriSavedImage = Uri.fromFile(mediaFile);

                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

                //set the name of image file
                intent.putExtra(MediaStore.EXTRA_OUTPUT, uriSavedImage);

                // The result comes back to onActivityResult under REQUEST_IMAGE_CAPTURE (1).
                startActivityForResult(intent, REQUEST_IMAGE_CAPTURE);

                break;

            // The Up button starts Floating_KeepNote and then navigates up with an intent that
            // names that same service class.
            case android.R.id.home:
                startService(new Intent(getApplicationContext(), Floating_KeepNote.class));
                NavUtils.navigateUpTo(this, new Intent(getApplicationContext(), Floating_KeepNote.class));
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
        // Cases that break instead of returning reach this line and return the superclass result.
        return super.onOptionsItemSelected(item);
    }

    static final int REQUEST_IMAGE_CAPTURE = 1;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a successful result for this capture request is handled; a cancelled or failed
        // capture does nothing.
        if (requestCode == REQUEST_IMAGE_CAPTURE && resultCode == RESULT_OK) {
            String filePath = Uri.fromFile(new File(new File(Environment.getExternalStorageDirectory(), "PhotoNote"), "PhotoNote.JPEG")).toString();

            ClipboardManager clip =
                    (ClipboardManager)
                            getSystemService(Activity.CLIPBOARD_SERVICE);

            clip.setText(filePath);

            startService(new Intent(getApplicationContext(), Floating_DrawView.class));
        }
    }


    @Override
    public void onSharedPreferenceChanged(
            SharedPreferences sharedPreferences, String key) {

        final SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // The pass click listener is attached only after a preference has changed, so until then a
        // click on the switch gets its default handling.
        final SwitchPreference passPref = (SwitchPreference) findPreference("pass");

        ////SET PassDial if pass=on!
        passPref.setOnPreferenceClickListener(new OnPreferenceClickListener() {

            @Override
            public boolean onPreferenceClick(Preference preference) {
                // The switch has already toggled and saved its value when this listener runs, so
                // true means the user just turned it on; the set-password dialog opens, and the
                // switch is unchecked again right away.
                if (sharedPref.getBoolean("pass", false)) {
                    PassDial passDial = new PassDial(SettingGUI.this);
                    SetPassDial setPassDial = passDial.new SetPassDial(
                            SettingGUI.this);
                    setPassDial.show();
                    // The switch then shows as on only when onResume or onPause finds the ".pass"
                    // file.
                    passPref.setChecked(false);
                } else if (!sharedPref.getBoolean("pass", false)) {
                }
                return true;
            }
        });


        ///MOD
        final ListPreference listModP = (ListPreference) findPreference("MOD");
        // Here the default is "NULL", which matches no case, so a missing key leaves the summary
        // as it was, unlike onResume, which falls back to "3".
        final String mod = sharedPref.getString("MOD", "NULL");
        if (mod.equals("1")) {
            listModP.setSummary("Preview of Text");
        }
        if (mod.equals("2")) {
            listModP.setSummary("Clipboard Content");
        }
        if (mod.equals("3")) {
            listModP.setSummary("Default: App Icon");
        }

        ///SET ColorPref
        final ListPreference colorPref = (ListPreference) findPreference("color");
        // "NULL" likewise leaves the color summary and icon unchanged when the key is missing.
        final String colorK = sharedPref.getString("color", "NULL");

        if (colorK.equals("1")) {
            colorPref.setSummary("GREEN Selected for DayDream Text");
            colorPref.setIcon(R.drawable.ic_launcher);
        }
        if (colorK.equals("2")) {
            colorPref.setSummary("BLUE Selected for DayDream Text");
            colorPref.setIcon(R.drawable.ic_launcher_blue);
        }
        if (colorK.equals("3")) {
            colorPref.setSummary("RED Selected for DayDream Text");
            colorPref.setIcon(R.drawable.ic_launcher_red);
        }
        if (colorK.equals("4")) {
            colorPref.setSummary("WHITE Selected for DayDream Text");
            colorPref.setIcon(R.drawable.ic_launcher_white);
        }

    }


    /**
     * Reports whether a package with the given name is installed: getPackageInfo throws
     * NameNotFoundException when it is not, and that exception becomes false.
     */
    private boolean appInstalledOrNot(String uri) {
        PackageManager packageManager = getPackageManager();

        try {
            packageManager.getPackageInfo(uri, PackageManager.GET_ACTIVITIES);
            return true;
        } catch (NameNotFoundException e) {
            return false;
        }
    }

    /**
     * The positive button opens a developer listing through ACTION_VIEW and shows a toast; both
     * buttons then cancel the dialog.
     */
    private void displayAboutDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setTitle("Sample Studio");
        builder.setMessage("Keep Note is Part of Sample Suite");
        builder.setIcon(R.drawable.ic_launcher_small);

        builder.setPositiveButton("More App", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/developer?id=Sample+Studio"));
                startActivity(intent);
                Toast.makeText(getApplicationContext(), "Thanks", Toast.LENGTH_SHORT).show();
                dialog.cancel();
            }
        });
        builder.setNegativeButton("Later", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });

        builder.show();

    }

    @SuppressWarnings("static-access")
    public String getDeviceName() {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;

        if (model.startsWith(manufacturer)) {
            return capitalize(model);
        } else {
            return manufacturer + " " + "Xperia" + " " + model;
        }
    }

    /**
     * Null or empty returns ""; otherwise only a lowercase first letter is raised.
     */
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
