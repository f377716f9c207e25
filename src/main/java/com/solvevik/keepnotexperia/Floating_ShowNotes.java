/*
 * Shows the saved notes as a floating list over other apps. Each start replaces any overlay still
 * shown and reads the private file .keepnote, one note per line, into an array trimmed to the line
 * count. It wraps each line in a NavDrawerItem with the first icon of nav_drawer_icons and gives
 * them to a CardListAdapter with a layout animation. A missing or unreadable file stops the
 * service. onCreate starts BindService and onDestroy stops it, and a popup menu opens the note
 * manager or settings, or closes the list.
 */
package com.solvevik.keepnotexperia;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.PixelFormat;
import android.os.IBinder;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.widget.Button;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.Toast;

import com.solvevik.keepnotexperia.nav.CardListAdapter;
import com.solvevik.keepnotexperia.nav.NavDrawerItem;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.InputStreamReader;
import java.util.ArrayList;

public class Floating_ShowNotes extends Service {

    Context context;

    ViewGroup vG;

    WindowManager windowManager;
    // Titles

    String[] data = new String[1000];
    /**
     * Raw read buffer and the trimmed copies of it; after a successful read all three names point
     * to arrays holding exactly the file's lines.
     */
    String[] FavDrawer;
    String[] dataNew;

    // Icons

    ArrayList<NavDrawerItem> navDrawerItems;
    TypedArray navMenuIcons;
    CardListAdapter adapter;

    ListView listView;

    Button menu;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);

        // The same 350 by 348 dp window size and starting spot as the drawing pad.
        int H = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 348, getResources().getDisplayMetrics());
        int W = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 350, getResources().getDisplayMetrics());

        final WindowManager.LayoutParams params = new WindowManager.LayoutParams(W, H, WindowManager.LayoutParams.TYPE_PHONE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);

        params.gravity = Gravity.LEFT | Gravity.TOP;
        params.x = 10;
        params.y = 100;

        LayoutInflater li = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A start while the overlay is shown replaces it, so only one notes window stays on screen.
        if (vG != null && vG.isShown()) {
            windowManager.removeView(vG);
        }
        vG = (ViewGroup) li.inflate(R.layout.favlist, null, false);

        windowManager.addView(vG, params);

        menu = (Button) vG.findViewById(R.id.popmenu);
        menu.setVisibility(View.VISIBLE);
        listView = (ListView) vG.findViewById(R.id.listFav);

        ArrayList<String> tabListview = new ArrayList<>();

        // Resolves to the file in the app's private files directory, the same one openFileInput
        // reads below.
        final File f = getApplicationContext().getFileStreamPath(".keepnote");
        if (!f.exists()) {

            Toast.makeText(getApplicationContext(), "No Saved Note", Toast.LENGTH_SHORT).show();
            // stopSelf does not end this call; the read below then fails on the missing file,
            // lands in the catch and stops the service again.
            stopSelf();

        }

        menu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                showMenu(view);
            }
        });

        try {
            FileInputStream fin = openFileInput(".keepnote");

            BufferedReader reader = new BufferedReader(new InputStreamReader(fin, "UTF-8"));

            String line;
            int i = 0;
            // Each start reads into a fresh buffer; the one trimmed by an earlier start is too short.
            data = new String[1000];

            // The buffer holds 1000 lines; a longer file throws an index error out of this loop
            // into the catch, which stops the service.
            while ((line = reader.readLine()) != null) {

                data[i] = line;
                System.out.println(data[i]);
                i++;

            }
            reader.close();

            // Example: a three-line file leaves i at 3, so dataNew and then FavDrawer hold exactly
            // those three notes.
            dataNew = new String[i];
            System.arraycopy(data, 0, dataNew, 0, i);
            data = dataNew;

            FavDrawer = new String[i];
            System.arraycopy(data, 0, FavDrawer, 0, i);
            data = FavDrawer;

            // The loop below uses this second read of the file as its bound, so it matches
            // FavDrawer's length only while the file is unchanged between the two reads.
            int count = countLine();
            System.out.println("onCreate: " + count);

            navMenuIcons = getResources().obtainTypedArray(R.array.nav_drawer_icons);
            navDrawerItems = new ArrayList<NavDrawerItem>();

            for (int navItem = 0; navItem < count; navItem++) {

                // Every item gets the icon at index 0, and the adapter is rebuilt over the same
                // growing list on each pass, so the last one built covers all items.
                navDrawerItems.add(new NavDrawerItem(FavDrawer[navItem], navMenuIcons.getResourceId(0, 0)));
                adapter = new CardListAdapter(getApplicationContext(), navDrawerItems);

            }

            Animation animation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.anm);
            // A delay of 0.3 starts each row's animation 30 percent of the animation's length
            // after the row before it.
            LayoutAnimationController controller = new LayoutAnimationController(animation, 0.3f);
            listView.setVerticalFadingEdgeEnabled(true);
            listView.setAdapter(adapter);
            listView.setLayoutAnimation(controller);
            listView.startAnimation(animation);

        } catch (Exception e) {

            System.out.println("Error: No Favorite\n" + e);
            stopSelf();

        }

        return START_NOT_STICKY;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();
        System.out.println("Floating KeepNote");
        // BindService is started here and stopped in onDestroy, so it runs for this service's
        // lifetime.
        startService(new Intent(getApplicationContext(), BindService.class));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (vG.isShown()) {
            windowManager.removeView(vG);
            System.out.println("Channel Reset");
        }

        stopService(new Intent(getApplicationContext(), BindService.class));
    }

    public void showMenu(View anchor) {

        PopupMenu popup = new PopupMenu(getApplicationContext(), anchor);

        popup.getMenu().add(Menu.NONE, 0, 0, getResources().getString(R.string.manage));
        popup.getMenu().add(Menu.NONE, 1, 0, getResources().getString(R.string.action_settings));
        popup.getMenu().add(Menu.NONE, 2, 0, getResources().getString(R.string.close));

        popup.show();

        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {

                                             @Override
                                             public boolean onMenuItemClick(MenuItem item) {

                                                 switch (item.getItemId()) {

                                                     case 0:

                                                         // Opens the note manager in a new task and closes
                                                         // the floating list.
                                                         Intent m = new Intent(getApplicationContext(), ShowNote.class);
                                                         m.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                                         startActivity(m);
                                                         stopSelf();

                                                         break;

                                                     case 1:

                                                         Intent n = new Intent(getApplicationContext(), SettingGUI.class);
                                                         n.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                                         startActivity(n);

                                                         break;

                                                     case 2:

                                                         stopSelf();

                                                         break;

                                                     default:

                                                         break;

                                                 }

                                                 return true;


                                             }
                                         }

        );
    }

    /**
     * Counts lines by reading the file to its end; if it cannot be read, the error is printed and
     * the count so far, 0 when opening fails, is returned.
     */
    public int countLine() {

        int nLines = 0;

        try {

            BufferedReader reader = new BufferedReader(new FileReader(getApplicationContext().getFileStreamPath(".keepnote")));

            while (reader.readLine() != null) {

                nLines++;

            }

            System.out.println("Count of Line: " + nLines);

            reader.close();

        } catch (Exception e) {

            System.out.println("ERROR Line Counting\n" + e);

        }

        return nLines;
    }
}
