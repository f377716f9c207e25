/*
 * Shows a floating drawing pad over other apps while the service runs, using an image named by the
 * clipboard text as the pad's background. Each start inflates the pad, adds it to the window
 * manager at a fixed size and spot, and tries to load the clipboard text as a URI. It then wires
 * the buttons: move drags the window, pens shows or hides the colour row, erase toggles eraser
 * mode or clears on long press, the swatches pick the paint, and save opens a menu. That menu
 * writes the drawing to a JPEG, opens settings or stops the service. The fields carry the current
 * views and toggle states between these callbacks, and onDestroy takes the pad off screen.
 */
package com.solvevik.keepnotexperia;

import android.app.Service;
import android.content.ClipboardManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ProviderInfo;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Environment;
import android.os.IBinder;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

public class Floating_DrawView extends Service {

    private DrawingView drawView;
    private LinearLayout backColor, penColor;
    /**
     * The swatch now shown as pressed; paintClicked compares against it and swaps the pressed
     * image to the new choice.
     */
    private ImageButton currPaint;
    private Button resize, move, save, pens, erase;
    private ImageView img;
    private ImageButton seven, eight, nine, ten, eleven, twelve;

    ViewGroup vG;
    WindowManager windowManager;

    /**
     * Toggle states read by the erase and pens listeners: erasing flips eraser mode on and off,
     * show records whether the colour row is visible.
     */
    private boolean erasing = false;
    boolean show = false, size = true;
    /**
     * Set on each save and used for both the temporary and the final file name, so the rename
     * finds the file just written.
     */
    private String timeStamp;
    String uriText;
    Uri uri;

    /**
     * Application context set in onCreate, which the service lifecycle runs before onStartCommand
     * needs it for the inflater.
     */
    Context context;

    @Override
    public IBinder onBind(Intent intent) {
        // Only started, never bound, so there is no binder to return.
        return null;
    }


    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);

        // Converts the pad size from dp to pixels, 348dp high by 350dp wide; at density 2.0 that
        // gives 696 by 700 pixels, truncated by the int cast.
        int H = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 348, getResources().getDisplayMetrics());
        int W = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 350, getResources().getDisplayMetrics());

        // TYPE_PHONE draws the pad above other apps, and FLAG_NOT_FOCUSABLE keeps key input with
        // the app behind while touches on the pad still reach it.
        final WindowManager.LayoutParams params = new WindowManager.LayoutParams(W, H, WindowManager.LayoutParams.TYPE_PHONE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);

        // Top-left gravity makes x and y plain offsets from the screen's top-left corner, so the
        // pad starts 10 px from the left and 100 px down, and the drag code can move it by adding
        // finger distances.
        params.gravity = Gravity.LEFT | Gravity.TOP;
        params.x = 10;
        params.y = 100;

        LayoutInflater li = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A start while the pad is shown, such as sharing another image, replaces the pad.
        if (vG != null && vG.isShown()) {
            windowManager.removeView(vG);
        }
        // Inflated with no parent because the window manager becomes its parent in addView.
        vG = (ViewGroup) li.inflate(R.layout.draw_view, null, false);

        windowManager.addView(vG, params);

        drawView = (DrawingView) vG.findViewById(R.id.drawingX);
        backColor = (LinearLayout) vG.findViewById(R.id.colorBack);
        penColor = (LinearLayout) vG.findViewById(R.id.colorPen);
        img = (ImageView) vG.findViewById(R.id.imageView);

        // The first child of the colour row is the default paint and is marked pressed, so
        // currPaint is set before any swatch is clicked.
        currPaint = (ImageButton) penColor.getChildAt(0);
        currPaint.setImageDrawable(getResources().getDrawable(R.drawable.paint_pressed));

        resize = (Button) vG.findViewById(R.id.pin);
        resize.setVisibility(View.INVISIBLE);
        save = (Button) vG.findViewById(R.id.save);
        save.setVisibility(View.VISIBLE);
        move = (Button) vG.findViewById(R.id.move);
        move.setVisibility(View.VISIBLE);
        pens = (Button) vG.findViewById(R.id.showPen);
        erase = (Button) vG.findViewById(R.id.erase);

        seven = (ImageButton) vG.findViewById(R.id.seven);
        eight = (ImageButton) vG.findViewById(R.id.eight);
        nine = (ImageButton) vG.findViewById(R.id.nine);
        ten = (ImageButton) vG.findViewById(R.id.ten);
        eleven = (ImageButton) vG.findViewById(R.id.eleven);
        twelve = (ImageButton) vG.findViewById(R.id.twelve);

        ClipboardManager clip = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);

        // Any clipboard text is tried as a URI; GetSharedImage puts a shared image's URI there
        // before starting this service.
        if (clip.hasText()) {
            uriText = clip.getText().toString();

            uri = Uri.parse(uriText);

            System.out.println(uriText);

            Toast.makeText(getApplicationContext(), uriText, Toast.LENGTH_SHORT).show();

            try {

                // Refuses URIs that point into this app's own storage or providers; the thrown
                // SecurityException falls into the empty catch, so the pad simply keeps its layout
                // background.
                if (isAppPrivateUri(uri)) {
                    throw new SecurityException("Uri not readable: " + uri);
                }

                // The content resolver opens both content and file URIs; any failure in opening or
                // decoding is swallowed by the catch below.
                InputStream inputStream = getContentResolver().openInputStream(uri);
                Drawable d = Drawable.createFromStream(inputStream, uri.toString());
                inputStream.close();


                int h = d.getMinimumHeight();
                int w = d.getMinimumWidth();
                // As a view background the image is scaled to the view's bounds and drawn beneath
                // whatever the view paints on top.
                drawView.setBackgroundDrawable(d);

            } catch (Exception e) {
            }

        }

        // A plain click on move does nothing; the touch listener below does the dragging.
        move.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        // dragging the move button drags the whole floating window
        move.setOnTouchListener(new View.OnTouchListener() {

                // Refers to the same params object the window was added with, so changing its x
                // and y and calling updateViewLayout moves the live window.
                private WindowManager.LayoutParams paramsF = params;
                private int initialX;
                private int initialY;
                private float initialTouchX;
                private float initialTouchY;

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    switch (event.getAction()) {

                        case MotionEvent.ACTION_DOWN:
                            System.out.println("Touch ACTION_DOWN");
                            // Raw coordinates are screen-based, so they stay steady while the
                            // window slides under the finger.
                            initialX = paramsF.x;
                            initialY = paramsF.y;
                            initialTouchX = event.getRawX();
                            initialTouchY = event.getRawY();
                            break;

                        case MotionEvent.ACTION_UP:
                            System.out.println("Touch ACTION_UP");
                            break;

                        case MotionEvent.ACTION_MOVE:
                            System.out.println("Touch ACTION_MOVE");
                            // Example: the window is at x 10, the press was at raw x 200 and the
                            // finger is now at 260, so x becomes 10 + 60 = 70.
                            paramsF.x = initialX + (int) (event.getRawX() - initialTouchX);
                            paramsF.y = initialY + (int) (event.getRawY() - initialTouchY);
                            windowManager.updateViewLayout(vG, paramsF);
                            break;
                    }
                    // Returning false lets the button's own touch handling run as well.
                    return false;
                }
            });

        pens.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // First press plays the fade animation on the button and fades the colour row in;
                // the next press rotates the button and slides the row out, and GONE frees its
                // layout space.
                if (!show) {
                    Animation rotate = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fade);
                    pens.startAnimation(rotate);

                    Animation animation = AnimationUtils.loadAnimation(getApplicationContext(), android.R.anim.fade_in);
                    penColor.startAnimation(animation);
                    penColor.setVisibility(View.VISIBLE);
                    show = true;

                } else if (show) {

                    Animation rotate = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.clockwise);
                    Animation animation = AnimationUtils.loadAnimation(getApplicationContext(), android.R.anim.slide_out_right);
                    pens.startAnimation(rotate);
                    penColor.startAnimation(animation);
                    penColor.setVisibility(View.GONE);
                    show = false;
                }

            }
        });

        erase.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Entering eraser mode sets the medium brush size and the selected background;
                // leaving it always resets the brush to the small size and the normal background.
                if (!erasing) {

                    drawView.setErase(true);
                    erasing = true;
                    erase.setBackground(getResources().getDrawable(R.drawable.slayer_card_background_selected));
                    drawView.setBrushSize(getResources().getInteger(R.integer.medium_size));

                } else if (erasing) {

                    drawView.setErase(false);
                    erasing = false;
                    erase.setBackground(getResources().getDrawable(R.drawable.slayer_card_background));
                    drawView.setBrushSize(getResources().getInteger(R.integer.small_size));
                }

            }
        });

        erase.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {

                // Clears the canvas; returning false leaves the long press unconsumed, so on
                // Android the release also counts as a click and toggles eraser mode.
                drawView.startNew();
                return false;
            }
        });


        // All six swatches share paintClicked, which reads the colour from each button's tag.
        seven.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                paintClicked(view);
            }
        });
        eight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                paintClicked(view);
            }
        });
        nine.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                paintClicked(view);
            }
        });
        ten.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                paintClicked(view);
            }
        });
        eleven.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                paintClicked(view);
            }
        });
        twelve.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                paintClicked(view);
            }
        });

        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showMenu(v);
            }
        });

        // If the process is killed, the system does not restart this service until something
        // starts it again.
        return START_NOT_STICKY;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();
        System.out.println("Floating KeepNote");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // stopSelf from the menu leads here, which removes the pad only if it is on screen.
        if (vG.isShown()) {
            windowManager.removeView(vG);
            System.out.println("Channel Reset");
        }
    }

    /**
     * Returns true for URIs inside this app's own storage or providers, and for ones it cannot
     * judge: a file URI with no path, a content URI with no authority, or an IOException while
     * resolving paths. Canonical paths resolve ".." and links, so a path that climbs back into the
     * data directory is caught; the separator check keeps a sibling folder whose name merely
     * begins with the data directory name from matching. Any other scheme returns false.
     */
    private boolean isAppPrivateUri(Uri uri) {
        String scheme = uri.getScheme();
        try {
            if (ContentResolver.SCHEME_FILE.equals(scheme)) {
                String path = uri.getPath();
                if (path == null) {
                    return true;
                }
                String file = new File(path).getCanonicalPath();
                String data = new File(getApplicationInfo().dataDir).getCanonicalPath();
                return file.equals(data) || file.startsWith(data + File.separator);
            }
            if (ContentResolver.SCHEME_CONTENT.equals(scheme)) {
                String authority = uri.getAuthority();
                if (authority == null) {
                    return true;
                }
                // An authority that resolves to no provider gives null and counts as not private.
                ProviderInfo info = getPackageManager().resolveContentProvider(authority, 0);
                return info != null && getPackageName().equals(info.packageName);
            }
        } catch (IOException e) {
            return true;
        }
        return false;
    }

    /**
     * The view's tag must be set, as it is the colour string handed to the canvas; clicking the
     * current swatch again changes nothing.
     */
    public void paintClicked(View view) {

        String tag = view.getTag().toString();

        if (view != currPaint) {
            ImageButton imgView = (ImageButton) view;
            drawView.setColor(tag);
            imgView.setImageDrawable(getResources().getDrawable(R.drawable.paint_pressed));
            currPaint.setImageDrawable(getResources().getDrawable(R.drawable.paint));
            currPaint = imgView;

        }
    }

    /**
     * Item ids 0, 1 and 2 match the cases in the click listener; the listener is attached right
     * after show, before the user can tap an item.
     */
    public void showMenu(View anchor) {

        PopupMenu popup = new PopupMenu(getApplicationContext(), anchor);

        popup.getMenu().add(Menu.NONE, 0, 0, getResources().getString(R.string.save));
        popup.getMenu().add(Menu.NONE, 1, 0, getResources().getString(R.string.action_settings));
        popup.getMenu().add(Menu.NONE, 2, 0, getResources().getString(R.string.close));

        popup.show();

        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {

                                             @Override
                                             public boolean onMenuItemClick(MenuItem item) {

                                                 switch (item.getItemId()) {

                                                     case 0:

                                                         System.out.println("Save hand");

                                                         // Drawings go to a PhotoNotes folder at the root of
                                                         // external storage, created when it does not exist.
                                                         File dir = new File(Environment.getExternalStorageDirectory().getPath() + "/PhotoNotes");
                                                         if (!dir.exists()) {
                                                             dir.mkdirs();
                                                         }

                                                         // The pattern gives names like NOTE_yyyyMMdd_HHmmss,
                                                         // so the name changes only once per second.
                                                         timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());

                                                         try {

                                                             // The drawing cache must be enabled before
                                                             // getDrawingCache yields a bitmap of the view,
                                                             // background and strokes together; the finally block
                                                             // destroys it again.
                                                             drawView.setDrawingCacheEnabled(true);
                                                             File img = null;
                                                             FileOutputStream fout = null;
                                                             try {

                                                                 img = new File(Environment.getExternalStorageDirectory().getPath() + "/PhotoNotes/NOTE_" + timeStamp);
                                                                 fout = new FileOutputStream(img);
                                                                 Bitmap bitmap = drawView.getDrawingCache();
                                                                 // JPEG at quality 100, the highest this format
                                                                 // setting allows.
                                                                 bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fout);
                                                                 fout.close();

                                                             } catch (Exception e) {
                                                                 System.out.println(e);
                                                                 // A failed write leaves no file behind; the outer catch says so.
                                                                 try {
                                                                     fout.close();
                                                                 } catch (Exception closing) {
                                                                 }
                                                                 // Deletes the partly written file and rethrows, so
                                                                 // the outer catch shows the failure toast.
                                                                 img.delete();
                                                                 throw e;
                                                             } finally {
                                                                 // After the write, the file gets its .JPEG
                                                                 // extension, and a media scan broadcast asks the
                                                                 // system to index it so gallery apps can list it.
                                                                 final String path = Environment.getExternalStorageDirectory().getPath() + "/PhotoNotes/NOTE_" + timeStamp + ".JPEG";
                                                                 File fa = new File(path);
                                                                 img.renameTo(fa);
                                                                 Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                                                                 Uri contentUri = Uri.fromFile(fa);
                                                                 mediaScanIntent.setData(contentUri);
                                                                 getApplicationContext().sendBroadcast(mediaScanIntent);
                                                                 drawView.destroyDrawingCache();
                                                             }

                                                         } catch (Exception e) {

                                                             Toast.makeText(getApplicationContext(), "Nothing Saved\nPlease Try Again", Toast.LENGTH_SHORT).show();

                                                         }

                                                         break;

                                                     // NEW_TASK is needed because the activity is started
                                                     // from a service, not from an activity.
                                                     case 1:

                                                         Intent n = new Intent(getApplicationContext(), SettingGUI.class);
                                                         n.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                                         startActivity(n);

                                                         break;

                                                     case 2:

                                                         // Stopping the service triggers onDestroy, which
                                                         // removes the pad.
                                                         stopSelf();

                                                         break;

                                                     default:

                                                         break;

                                                 }

                                                 // Every item, including unknown ids, is reported as
                                                 // handled.
                                                 return true;
                                             }
                                         }

        );
    }
}
