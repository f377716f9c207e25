/*
 * Runs a note editor as a floating overlay window that the service adds over other apps through
 * WindowManager. In key mode, letter buttons, voice recognition or a restored clipboard fill an
 * EditText, and saving hands the text to the Save activity. In hand mode, a DrawingView canvas
 * with background and pen palettes is saved as a JPEG under PhotoNotes. Several hidden TextViews
 * keep the mode state as their text ("key"/"hand", "big"/"small", "show"/"hide",
 * "listen"/"stoplisten"), and handlers branch on those exact strings. Minimizing swaps the editor
 * for a small overlay whose tap puts the note on the clipboard behind a marker string, which the
 * next onStartCommand strips to restore the text.
 */
package com.solvevik.keepnotexperia;

import android.app.Service;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.IBinder;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.speech.RecognitionListener;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;
import android.text.Editable;
import android.text.Html;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class Floating_KeepNote extends Service implements View.OnClickListener {
    /**
     * Set on every drawing save and used for both the temporary file name and the renamed ".JPEG"
     * name, so the two names always match.
     */
    private String timeStamp;

    /**
     * Fetched again in onStartCommand and setupMini; every add, remove and position update of an
     * overlay goes through it.
     */
    private WindowManager windowManager;
    /**
     * Application context set in onCreate; onStartCommand and setupMini take their LayoutInflater
     * from it, so it must be set before either runs.
     */
    Context context;
    /**
     * Root of the full editor overlay. Each onStartCommand replaces it with a fresh inflation, and
     * setupMini removes it from the window before showing a mini overlay.
     */
    ViewGroup vG;

    /**
     * Used as mode flags through their text: tvMod holds "key" or "hand", tvcaps holds "big" or
     * "small". Handlers compare exact strings, so any other text makes those handlers do nothing.
     */
    TextView tvMod, tvcaps;
    /**
     * penHelp holds "show" or "hide" for the pen palette; voiceHelp holds "listen" or "stoplisten"
     * for voice input. onStartCommand sets both to their first state.
     */
    TextView penHelp, voiceHelp;

    /**
     * The 26 letter keys. Insert appends a key's current label, so the caps handler, which
     * rewrites the labels, decides whether a tap types a lower- or upper-case letter.
     */
    private Button keyW;
    private Button keyA;
    private Button keyB;
    private Button keyC;
    private Button keyD;
    private Button keyE;
    private Button keyF;
    private Button keyG;
    private Button keyH;
    private Button keyI;
    private Button keyJ;
    private Button keyK;
    private Button keyL;
    private Button keyM;
    private Button keyN;
    private Button keyO;
    private Button keyP;
    private Button keyQ;
    private Button keyR;
    private Button keyS;
    private Button keyT;
    private Button keyU;
    private Button keyV;
    private Button keyX;
    private Button keyY;
    private Button keyZ;

    private Button move;
    private Button switchMod;
    private Button erase;
    private Button comma;
    private Button dot;
    private Button space;
    private Button caps;
    private Button pens;
    /**
     * Starts speech recognition or an audio recording depending on the "audio" preference; a
     * second tap stops whichever was started.
     */
    private Button voice;
    private Button close;

    /**
     * Holds the EditText's Editable only while the delete handler removes a character.
     */
    private Editable editAble;
    private RelativeLayout all;
    private RelativeLayout keyboard;
    /**
     * Background colour swatches; shown only in hand mode.
     */
    private LinearLayout backColor;
    /**
     * Pen colour swatches; shown and hidden by the pens button, and always hidden when switching
     * back to key mode.
     */
    private LinearLayout penColor;
    private ScrollView scrollView;
    private RelativeLayout editTextRelative;

    /**
     * The pen swatch drawn as selected. It starts as the first child of penColor, and paintClicked
     * moves the pressed drawable from it to the newly tapped swatch.
     */
    private ImageButton currPaint;
    /**
     * Swatches one to six set the canvas background through setBack; seven to twelve set the pen
     * colour through paintClicked. Each reads its colour string from the view tag.
     */
    private ImageButton one_color, two_color, three_color, four_color, five_color, six_color, seven_color, eight_color, nine_color, ten_color, eleven_color, twelve_color;

    /**
     * Created only when the device reports a recognition service; otherwise it stays null and
     * speechRecognition's startListening call throws, which the voice handler catches.
     */
    private SpeechRecognizer sr;
    private EditText type;
    private DrawingView drawView;

    /**
     * Timestamp and full path of the current recording; audio is read again on stop to tell the
     * media scanner about the finished file.
     */
    private String NOW;
    private String audio;
    /**
     * Assigned when a recording starts, released and set to null on a normal stop, and released in
     * onDestroy if it is not null.
     */
    private MediaRecorder audioRecorder;

    /**
     * Recognition request built together with sr; onError reuses it to restart listening after a
     * time-out.
     */
    Intent intentSR;
    /**
     * Re-read on each voice tap, so a change to the "audio" setting takes effect on the next tap.
     */
    private SharedPreferences sharedPref;

    /**
     * Binding is not supported; the service only runs through startService.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Builds and shows the full editor each time the service is started: converts the window size,
     * replaces any shown editor, looks up every view, wires all handlers, prepares speech
     * recognition and restores text from the clipboard.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        windowManager = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);

        // 348 dp tall and 350 dp wide converted to pixels with the screen density; at density 2.0
        // that is 696 by 700 pixels.
        final int H = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 348, getResources().getDisplayMetrics());
        final int W = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 350, getResources().getDisplayMetrics());

        // TYPE_PHONE places the window above other apps. FLAG_NOT_FOCUSABLE keeps it from taking
        // key input focus, so text arrives through the on-screen key buttons, speech results and
        // the clipboard restore rather than a system keyboard.
        final WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                W,
                H,
                WindowManager.LayoutParams.TYPE_PHONE,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                PixelFormat.TRANSLUCENT);

        // With TOP|LEFT gravity, x and y are pixel offsets from the top-left corner; the editor
        // first appears at (10, 100).
        params.gravity = Gravity.TOP | Gravity.LEFT;
        params.x = 10;
        params.y = 100;

        // Depends on context, which onCreate has already set.
        final LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A start while the editor is shown, such as a tap on the floating shortcut, replaces it.
        if (vG != null && vG.isShown()) {
            windowManager.removeView(vG);
        }
        // Inflated without a parent because the window itself is the parent; its size comes from
        // the LayoutParams passed to addView.
        vG = (ViewGroup) inflater.inflate(R.layout.float_main, null, false);

        windowManager.addView(vG, params);
        // Every letter key shares this class's onClick, which finds the tapped key by its view id.
        keyA= (Button) vG.findViewById(R.id.a);
        keyA.setOnClickListener(this);
        keyB= (Button) vG.findViewById(R.id.b);
        keyB.setOnClickListener(this);
        keyC= (Button) vG.findViewById(R.id.c);
        keyC.setOnClickListener(this);
        keyD= (Button) vG.findViewById(R.id.d);
        keyD.setOnClickListener(this);
        keyE= (Button) vG.findViewById(R.id.e);
        keyE.setOnClickListener(this);
        keyF= (Button) vG.findViewById(R.id.f);
        keyF.setOnClickListener(this);
        keyG= (Button) vG.findViewById(R.id.g);
        keyG.setOnClickListener(this);
        keyH= (Button) vG.findViewById(R.id.h);
        keyH.setOnClickListener(this);
        keyI= (Button) vG.findViewById(R.id.i);
        keyI.setOnClickListener(this);
        keyJ= (Button) vG.findViewById(R.id.j);
        keyJ.setOnClickListener(this);
        keyK= (Button) vG.findViewById(R.id.k);
        keyK.setOnClickListener(this);
        keyL= (Button) vG.findViewById(R.id.l);
        keyL.setOnClickListener(this);
        keyM= (Button) vG.findViewById(R.id.m);
        keyM.setOnClickListener(this);
        keyN= (Button) vG.findViewById(R.id.n);
        keyN.setOnClickListener(this);
        keyO= (Button) vG.findViewById(R.id.o);
        keyO.setOnClickListener(this);
        keyP= (Button) vG.findViewById(R.id.p);
        keyP.setOnClickListener(this);
        keyQ= (Button) vG.findViewById(R.id.q);
        keyQ.setOnClickListener(this);
        keyR= (Button) vG.findViewById(R.id.r);
        keyR.setOnClickListener(this);
        keyS= (Button) vG.findViewById(R.id.s);
        keyS.setOnClickListener(this);
        keyT= (Button) vG.findViewById(R.id.t);
        keyT.setOnClickListener(this);
        keyU= (Button) vG.findViewById(R.id.u);
        keyU.setOnClickListener(this);
        keyV= (Button) vG.findViewById(R.id.v);
        keyV.setOnClickListener(this);
        keyW= (Button) vG.findViewById(R.id.w);
        keyW.setOnClickListener(this);
        keyX= (Button) vG.findViewById(R.id.x);
        keyX.setOnClickListener(this);
        keyY= (Button) vG.findViewById(R.id.y);
        keyY.setOnClickListener(this);
        keyZ = (Button) vG.findViewById(R.id.z);
        keyZ.setOnClickListener(this);

        move = (Button) vG.findViewById(R.id.move);
        all = (RelativeLayout) vG.findViewById(R.id.all);
        // save and delete are declared at the end of the class but are looked up here like the
        // other controls.
        save = (Button) vG.findViewById(R.id.save);
        space = (Button) vG.findViewById(R.id.space);
        caps = (Button) vG.findViewById(R.id.caps);
        delete = (Button) vG.findViewById(R.id.del);
        comma = (Button) vG.findViewById(R.id.comma);
        dot = (Button) vG.findViewById(R.id.dot);
        erase = (Button) vG.findViewById(R.id.erase);
        switchMod = (Button) vG.findViewById(R.id.switchMod);
        type = (EditText) vG.findViewById(R.id.editText1);
        tvMod = (TextView) vG.findViewById(R.id.tvMod);
        tvcaps = (TextView) vG.findViewById(R.id.capstv);
        penHelp = (TextView) vG.findViewById(R.id.penHelper);
        voiceHelp = (TextView) vG.findViewById(R.id.voicehelper);
        pens = (Button) vG.findViewById(R.id.showPen);
        close = (Button) vG.findViewById(R.id.close);
        voice = (Button) vG.findViewById(R.id.voice);

        drawView = (DrawingView) vG.findViewById(R.id.drawingX);

        // The brush starts small; the eraser switches it to medium and back.
        drawView.setBrushSize(getResources().getInteger(R.integer.small_size));

        keyboard = (RelativeLayout) vG.findViewById(R.id.keyboardLayout);

        backColor = (LinearLayout) vG.findViewById(R.id.colorBack);
        penColor = (LinearLayout) vG.findViewById(R.id.colorPen);

        scrollView = (ScrollView) vG.findViewById(R.id.scrollView1);
        editTextRelative = (RelativeLayout) vG.findViewById(R.id.editTextRelative);

        // The first child of the pen palette counts as the selected pen at start and is drawn with
        // the pressed image.
        currPaint = (ImageButton) penColor.getChildAt(0);
        currPaint.setImageDrawable(getResources().getDrawable(R.drawable.paint_pressed));

        // Swatches one to six change the canvas background.
        one_color = (ImageButton) vG.findViewById(R.id.one);
        one_color.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setBack(one_color);
            }
        });
        two_color = (ImageButton) vG.findViewById(R.id.two);
        two_color.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setBack(two_color);
            }
        });
        three_color = (ImageButton) vG.findViewById(R.id.three);
        three_color.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setBack(three_color);
            }
        });
        four_color = (ImageButton) vG.findViewById(R.id.four);
        four_color.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setBack(four_color);
            }
        });
        five_color = (ImageButton) vG.findViewById(R.id.five);
        five_color.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setBack(five_color);
            }
        });
        six_color = (ImageButton) vG.findViewById(R.id.six);
        six_color.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setBack(six_color);
            }
        });
        // Swatches seven to twelve change the pen colour.
        seven_color = (ImageButton) vG.findViewById(R.id.seven);
        seven_color.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                paintClicked(seven_color);
            }
        });
        eight_color = (ImageButton) vG.findViewById(R.id.eight);
        eight_color.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                paintClicked(eight_color);
            }
        });
        nine_color = (ImageButton) vG.findViewById(R.id.nine);
        nine_color.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                paintClicked(nine_color);

            }
        });
        ten_color = (ImageButton) vG.findViewById(R.id.ten);
        ten_color.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                paintClicked(ten_color);
            }
        });
        eleven_color = (ImageButton) vG.findViewById(R.id.eleven);
        eleven_color.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                paintClicked(eleven_color);
            }
        });
        twelve_color = (ImageButton) vG.findViewById(R.id.twelve);
        twelve_color.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                paintClicked(twelve_color);
            }
        });



        // Restores a note left by a mini overlay: if the clipboard text contains the marker
        // string, every occurrence of the marker is removed and the rest becomes the editor text.
        // For example, the marker followed by "milk" gives "milk".
        ClipboardManager clip = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        if (clip.hasText()) {
            String text = clip.getText().toString();
            if (text.contains("XPERIA666")) {
                text = text.replace("XPERIA666", "");
                type.setText(text);

            }
        }

        // The click listener on move reaches onClick, where the move id matches no letter id, so a
        // tap appends nothing.
        move.setOnClickListener(this);
        // Drags the editor. On DOWN it records the window position and the raw finger position; on
        // MOVE the new position is the old one plus the finger delta. With the window at (10,100),
        // a finger down at (200,300) moved to (260,280) puts the window at (70,80). paramsF is the
        // same object as params, so the position carries over between drags, and returning false
        // leaves the touch for the button's own click handling.
        move.setOnTouchListener(new View.OnTouchListener() {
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
                        paramsF.x = initialX + (int) (event.getRawX() - initialTouchX);
                        paramsF.y = initialY + (int) (event.getRawY() - initialTouchY);
                        windowManager.updateViewLayout(vG, paramsF);
                        break;
                }
                return false;
            }
        });
        // Switches between typing and drawing. Going to "hand" hides the text area and keyboard
        // and shows the canvas, background palette, eraser and pens button. Going back to "key"
        // also hides the pen palette in case it was left open.
        switchMod.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (tvMod.getText().toString().equals("key")) {
                    tvMod.setText("hand");
                    System.out.println("hand");
                    switchMod.setBackgroundResource(R.drawable.ic_keyboard);
                    scrollView.setVisibility(View.GONE);
                    keyboard.setVisibility(View.GONE);
                    drawView.setVisibility(View.VISIBLE);
                    backColor.setVisibility(View.VISIBLE);
                    erase.setVisibility(View.VISIBLE);
                    pens.setVisibility(View.VISIBLE);

                } else if (tvMod.getText().toString().equals("hand")) {
                    tvMod.setText("key");
                    System.out.println("key");
                    switchMod.setBackgroundResource(R.drawable.ic_pen);

                    pens.setVisibility(View.GONE);
                    erase.setVisibility(View.GONE);
                    drawView.setVisibility(View.GONE);
                    backColor.setVisibility(View.GONE);
                    penColor.setVisibility(View.GONE);

                    scrollView.setVisibility(View.VISIBLE);
                    keyboard.setVisibility(View.VISIBLE);
                }

            }
        });
        // Saves according to the current mode. In key mode the text goes to the Save activity as
        // the "save" extra, and an empty note only shows a toast. In hand mode the canvas is
        // written as a JPEG into PhotoNotes.
        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (tvMod.getText().toString().equals("key")) {
                    System.out.println("Save key");
                    String toSave = type.getText().toString();
                    if (toSave.length() > 0) {
                        Intent save = new Intent(Floating_KeepNote.this, Save.class);
                        // FLAG_ACTIVITY_NEW_TASK is required because the activity is started from
                        // a Service, which has no task of its own.
                        save.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        save.putExtra("save", toSave);
                        startActivity(save);
                    } else {
                        Toast.makeText(getApplicationContext(),
                                "Nothing To Save", Toast.LENGTH_SHORT).show();
                    }
                } else if (tvMod.getText().toString().equals("hand")) {
                    System.out.println("Save hand");
                    File dir = new File(Environment
                            .getExternalStorageDirectory().getPath()
                            + "/PhotoNotes");
                    if (!dir.exists()) {
                        dir.mkdirs();
                    }
                    // The pattern yields 15 characters, eight for the date, an underscore and six
                    // for the time, so two saves in the same second produce the same name.
                    timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss")
                            .format(new Date());
                    final File img;
                    try {
                        // Enabling the drawing cache before getDrawingCache makes the view render
                        // itself into a bitmap; the finally block destroys that cache so the next
                        // save captures the current drawing.
                        drawView.setDrawingCacheEnabled(true);
                        img = new File(Environment.getExternalStorageDirectory()
                                .getPath()
                                + "/PhotoNotes/"
                                + "NOTE_"
                                + timeStamp);
                        FileOutputStream fout = null;
                        try {
                            fout = new FileOutputStream(img);

                            Bitmap bitmap = drawView.getDrawingCache();
                            // Quality 100 is the highest JPEG quality setting.
                            bitmap.compress(Bitmap.CompressFormat.JPEG, 100,
                                    fout);

                            fout.close();
                        } catch (Exception e) {
                            System.out.println(e);
                            // A failed write leaves no file behind; the outer catch says so.
                            try {
                                fout.close();
                            } catch (Exception closing) {
                            }
                            img.delete();
                            throw e;
                        } finally {
                            // Runs both after a successful write and after the rethrow, so the
                            // rename to a ".JPEG" name and the scan broadcast are attempted in
                            // either case.
                            final String path = Environment.getExternalStorageDirectory().getPath()
                                    + "/PhotoNotes/"
                                    + "NOTE_"
                                    + timeStamp
                                    + ".JPEG";
                            File f = new File(path);
                            img.renameTo(f);


                            // The media scanner broadcast makes the new image show up in media and
                            // gallery listings.
                            Intent mediaScanIntent = new Intent(
                                    Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                            Uri contentUri = Uri.fromFile(f);
                            mediaScanIntent.setData(contentUri);
                            getApplicationContext().sendBroadcast(mediaScanIntent);

                            drawView.destroyDrawingCache();
                        }
                    } catch (Exception e) {
                        // Reached when the file cannot be opened, the bitmap cannot be written or
                        // closing fails, after the inner catch has removed the file.
                        Toast.makeText(
                                getApplicationContext(),
                                "Nothing Save"
                                        + "\n"
                                        + "Please Try Again", Toast.LENGTH_SHORT)
                                .show();

                    }
                }
            }

        });
        // A short tap opens the popup menu; a long press opens SettingGUI directly and returns
        // true so no tap follows.
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showMenu(v);
            }
        });
        close.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                Intent s = new Intent(Floating_KeepNote.this, SettingGUI.class);
                s.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(s);

                return true;
            }
        });

        // Toggles the eraser. On: the canvas erases, the button gets the selected background and
        // the brush grows to medium size. Off: the normal background and the small brush return.
        erase.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (!erasing) {
                    drawView.setErase(true);
                    erasing = true;
                    erase.setBackground(getResources().getDrawable(R.drawable.slayer_card_background_selected));
                    drawView.setBrushSize(getResources().getInteger(R.integer.medium_size));
                } else {

                    if (erasing) {

                        drawView.setErase(false);
                        erasing = false;
                        erase.setBackground(getResources().getDrawable(R.drawable.slayer_card_background));
                        drawView.setBrushSize(getResources().getInteger(R.integer.small_size));
                    }
                }

            }
        });
        // Clears the canvas with startNew. Returning false leaves the long press unconsumed, so
        // lifting the finger also delivers the click that toggles the eraser.
        erase.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                drawView.startNew();
                return false;
            }
        });


        // Relabels all 26 keys. When tvcaps reads "big", each key gets its lowercase-named string
        // resource and tvcaps becomes "small"; when it reads "small", the uppercase-named
        // resources are used and tvcaps becomes "big".
        caps.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (tvcaps.getText().toString().equals("big")){
                    keyA.setText(getResources().getString(R.string.a));
                    keyB.setText(getResources().getString(R.string.b));
                    keyC.setText(getResources().getString(R.string.c));
                    keyD.setText(getResources().getString(R.string.d));
                    keyE.setText(getResources().getString(R.string.e));
                    keyF.setText(getResources().getString(R.string.f));
                    keyG.setText(getResources().getString(R.string.g));
                    keyH.setText(getResources().getString(R.string.h));
                    keyI.setText(getResources().getString(R.string.i));
                    keyJ.setText(getResources().getString(R.string.j));
                    keyK.setText(getResources().getString(R.string.k));
                    keyL.setText(getResources().getString(R.string.l));
                    keyM.setText(getResources().getString(R.string.m));
                    keyN.setText(getResources().getString(R.string.n));
                    keyO.setText(getResources().getString(R.string.o));
                    keyP.setText(getResources().getString(R.string.p));
                    keyQ.setText(getResources().getString(R.string.q));
                    keyR.setText(getResources().getString(R.string.r));
                    keyS.setText(getResources().getString(R.string.s));
                    keyT.setText(getResources().getString(R.string.t));
                    keyU.setText(getResources().getString(R.string.u));
                    keyV.setText(getResources().getString(R.string.v));
                    keyW.setText(getResources().getString(R.string.w));
                    keyX.setText(getResources().getString(R.string.x));
                    keyY.setText(getResources().getString(R.string.y));
                    keyZ.setText(getResources().getString(R.string.z));
                    tvcaps.setText("small");
                } else if (tvcaps.getText().toString().equals("small")) {
                    keyA.setText(getResources().getString(R.string.A));
                    keyB.setText(getResources().getString(R.string.B));
                    keyC.setText(getResources().getString(R.string.C));
                    keyD.setText(getResources().getString(R.string.D));
                    keyE.setText(getResources().getString(R.string.E));
                    keyF.setText(getResources().getString(R.string.F));
                    keyG.setText(getResources().getString(R.string.G));
                    keyH.setText(getResources().getString(R.string.H));
                    keyI.setText(getResources().getString(R.string.I));
                    keyJ.setText(getResources().getString(R.string.J));
                    keyK.setText(getResources().getString(R.string.K));
                    keyL.setText(getResources().getString(R.string.L));
                    keyM.setText(getResources().getString(R.string.M));
                    keyN.setText(getResources().getString(R.string.N));
                    keyO.setText(getResources().getString(R.string.O));
                    keyP.setText(getResources().getString(R.string.P));
                    keyQ.setText(getResources().getString(R.string.Q));
                    keyR.setText(getResources().getString(R.string.R));
                    keyS.setText(getResources().getString(R.string.S));
                    keyT.setText(getResources().getString(R.string.T));
                    keyU.setText(getResources().getString(R.string.U));
                    keyV.setText(getResources().getString(R.string.V));
                    keyW.setText(getResources().getString(R.string.W));
                    keyX.setText(getResources().getString(R.string.X));
                    keyY.setText(getResources().getString(R.string.Y));
                    keyZ.setText(getResources().getString(R.string.Z));
                    tvcaps.setText("big");
                }
            }
        });
        // Removes the character before the cursor. With the cursor at 5, delete(4, 5) removes the
        // fifth character. With the cursor at 0, delete(-1, 0) throws, the exception is printed,
        // and the text stays unchanged.
        delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String t = type.getText().toString();
                if (t.length() > 0) {
                    editAble = type.getText();
                    int keyDelete = type.getSelectionStart();
                    try {
                        editAble.delete(keyDelete - 1, keyDelete);

                    } catch (Exception e) {
                        System.out.println(e);
                    }
                }
            }
        });
        // A tap appends a space at the end of the text.
        space.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                type.append(" ");
            }
        });
        // A long press appends a line break and vibrates for 50 ms; returning true keeps the tap
        // from also adding a space.
        space.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                type.append("\n");
                Vibrator vibrator = (Vibrator)getSystemService(VIBRATOR_SERVICE);
                vibrator.vibrate(50);
                return true;
            }
        });
        // Comma and dot come from string resources and are appended at the end, like every other
        // key.
        comma.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                type.append(getResources().getString(R.string.comma));
            }
        });
        dot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                type.append(getResources().getString(R.string.dot));
            }
        });
        // The pen palette starts hidden, so the first pens tap shows it.
        penHelp.setText("show");
        // Vibrates for 75 ms, then either fades the pen palette in and marks it "hide", or slides
        // it out to the right, hides it and marks it "show". The pens button gets its own
        // animation in each direction.
        pens.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Vibrator vibrator = (Vibrator)getSystemService(VIBRATOR_SERVICE);
                vibrator.vibrate(75);
                if (penHelp.getText().toString().equals("show")) {
                    Animation rotate = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fade);
                    pens.startAnimation(rotate);

                    Animation animation = AnimationUtils.loadAnimation(getApplicationContext(), android.R.anim.fade_in);
                    penColor.startAnimation(animation);
                    penColor.setVisibility(View.VISIBLE);
                    penHelp.setText("hide");
                } else if (penHelp.getText().toString().equals("hide")) {
                    Animation rotate = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.clockwise);

                    Animation animation = AnimationUtils.loadAnimation(getApplicationContext(), android.R.anim.slide_out_right);
                    pens.startAnimation(rotate);
                    penColor.startAnimation(animation);

                    penColor.setVisibility(View.GONE);
                    penHelp.setText("show");
                }

            }
        });

        // The request asks for free-form dictation and up to 5 candidate results; onResults uses
        // only the first.
        if (SpeechRecognizer.isRecognitionAvailable(getApplicationContext())) {
            sr = SpeechRecognizer.createSpeechRecognizer(this);
            sr.setRecognitionListener(new listener());
            intentSR = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
            intentSR.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
            intentSR.putExtra(RecognizerIntent.EXTRA_CALLING_PACKAGE, "com.voice.voiceinput");
            intentSR.putExtra(RecognizerIntent.EXTRA_MAX_RESULTS, 5);
            System.out.println("Listening for Voice Command is Available");
        }
        // Voice input starts in the idle "listen" state.
        voiceHelp.setText("listen");
        voice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // When "audio" is off or unset, the tap toggles speech recognition; when it is on,
                // the tap makes sure the KeepNoteXperia folder exists and toggles audio recording.
                // The toast appears whenever the call returns normally, including the stop tap.
                sharedPref = PreferenceManager.getDefaultSharedPreferences(Floating_KeepNote.this);
                if (!sharedPref.getBoolean("audio", false)) {
                    try {
                        speechRecognition();
                        Toast.makeText(getApplicationContext(), "Recognizing...",
                                Toast.LENGTH_LONG).show();
                    } catch (Exception e) {
                        System.out.println(e);

                    }
                } else if (sharedPref.getBoolean("audio", false) == true) {
                    File f = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/KeepNoteXperia/");
                    if (!f.exists()) {
                        f.mkdirs();
                    }
                    try {
                        audioRecording();
                        Toast.makeText(getApplicationContext(), "Recording...",
                                Toast.LENGTH_LONG).show();
                    } catch (Exception e) {
                        System.out.println(e);

                    }
                }
            }
        });
        // A second restore from the clipboard; replaceAll treats the marker as a regular
        // expression, and because it contains only letters and digits the result matches the
        // earlier replace.
        if (clip.hasText()) {
            String t = clip.getText().toString();
            System.out.println("Shared Text MainSmall: " + clip.getText().toString());
            if (t.contains("XPERIA666")) {
                try {
                    String s = clip.getText().toString().replaceAll("XPERIA666", "");
                    System.out.println("Shared Text MainSmall: " + clip.getText().toString());
                    type.setText(s);

                } catch (Exception e) {
                    System.out.println(e);
                }
            }
        }
        // START_NOT_STICKY means that if the system kills the process, the service is not
        // recreated until something starts it again.
        return Service.START_NOT_STICKY;
    }

    /**
     * Runs once before the first onStartCommand and sets context, which the inflation there needs.
     * It also starts BindService, which onDestroy stops again.
     */
    @Override
    public void onCreate() {
        super.onCreate();

        context = getApplicationContext();
        System.out.println("Floating KeepNote");

        startService(new Intent(getApplicationContext(), BindService.class));
        }

 /**
  * Removes the editor window if it is shown, destroys the recognizer, releases any recorder still
  * held and stops BindService.
  */
 @Override
    public void onDestroy() {
        super.onDestroy();

        if (vG.isShown()){
            windowManager.removeView(vG);
            System.out.println("Channel Reset");
        }

        if (sr != null) {
            try {
                sr.destroy();
            } catch (Exception e) {
                System.out.println(e);
            }
        }
        if (audioRecorder != null) {
            try {
                audioRecorder.release();
                audioRecorder = null;

            } catch (Exception e) {
                Toast.makeText(getApplicationContext(), e + "",
                        Toast.LENGTH_SHORT).show();
                System.out.println(e);

            }
        }
     stopService(new Intent(getApplicationContext(), BindService.class));
    }

 /**
  * Dispatches a tap to the letter keys. Each Insert call compares the tapped id with one key id,
  * so at most one letter is appended; other views that share this listener, such as move and the
  * mini content text, match none.
  */
 @Override
    public void onClick(View view) {
  int id = view.getId();
  Insert(keyA, id, R.id.a);
  Insert(keyB, id, R.id.b);
  Insert(keyC, id, R.id.c);
  Insert(keyD, id, R.id.d);
  Insert(keyE, id, R.id.e);
  Insert(keyF, id, R.id.f);
  Insert(keyG, id, R.id.g);
  Insert(keyH, id, R.id.h);
  Insert(keyI, id, R.id.i);
  Insert(keyJ, id, R.id.j);
  Insert(keyK, id, R.id.k);
  Insert(keyL, id, R.id.l);
  Insert(keyM, id, R.id.m);
  Insert(keyN, id, R.id.n);
  Insert(keyO, id, R.id.o);
  Insert(keyP, id, R.id.p);
  Insert(keyQ, id, R.id.q);
  Insert(keyR, id, R.id.r);
  Insert(keyS, id, R.id.s);
  Insert(keyT, id, R.id.t);
  Insert(keyU, id, R.id.u);
  Insert(keyV, id, R.id.v);
  Insert(keyW, id, R.id.w);
  Insert(keyX, id, R.id.x);
  Insert(keyY, id, R.id.y);
  Insert(keyZ, id, R.id.z);
    }

    /**
     * Appends the key's current label wrapped in a dark grey font tag; Html.fromHtml turns it into
     * styled text, so typed letters show in that colour. Each appended letter also gives a 30 ms
     * vibration.
     */
    private void Insert(Button button, int clickedId, int keyId) {
  if (clickedId == keyId){
      Vibrator vibrator = (Vibrator)getSystemService(VIBRATOR_SERVICE);
      vibrator.vibrate(30);
      type.append(Html.fromHtml("<font color='#222222'>"+button.getText().toString()+"</font>"));
  }
    }

    /**
     * The tag must be a colour string that Color.parseColor accepts, such as "#FFFFFF" for opaque
     * white; an unparsable tag throws IllegalArgumentException.
     */
    public void setBack(View v) {
  String tag = v.getTag().toString();
  int color = Color.parseColor(tag);
  drawView.setBackgroundColor(color);
    }

    /**
     * A tap on the already selected swatch does nothing. Otherwise the tag string goes to
     * drawView.setColor, the tapped swatch gets the pressed image, the old one gets the plain
     * image, and currPaint moves to the new swatch.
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
     * Builds the menu with item ids 0 (show note), 1 (settings), 3 (minimize) and 2 (close). All
     * share order 0, so they appear in the order they are added; the click listener switches on
     * the ids, not on positions.
     */
    public void showMenu(View anchor) {
  PopupMenu popup = new PopupMenu(this, anchor);
        popup.getMenu().add(
                        0,
                        0,
                        0,
                        getResources().getString(R.string.show_note));
  popup.getMenu().add(
                        0,
                        1,
                        0,
                        getResources().getString(R.string.action_settings));
        popup.getMenu()
    .add(
            0,
            3,
            0,
            getResources().getString(R.string.minimize));
        popup.getMenu().add(
                        0,
                        2,
                        0,
                        getResources().getString(R.string.close));

        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
    switch (menuItem.getItemId()) {
    // Opens PASSWORDX and stops this service, whose onDestroy then removes the editor window.
    case 0: {
  Intent p = new Intent(Floating_KeepNote.this, PASSWORDX.class);
        p.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(p);
        stopSelf();
        return false;
    }
    case 1: {
            Intent n = new Intent(Floating_KeepNote.this, SettingGUI.class);
        n.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(n);
        return false;
    }
    // Stopping the service by its own class has the same effect as stopSelf.
    case 2: {
            stopService(new Intent(getApplicationContext(),
            Floating_KeepNote.class));
        return false;
    }
    // Replaces the editor with the mini overlay chosen in settings.
    case 3:
            setupMini();
        return false;

    default:

            break;
    }
    // Only ids the switch does not handle reach this line; the handled items return false.
    return true;
            }
        });
        popup.show();
    }

    //Mini Mode Content
    public void setupMini() {

      // Replaces the editor with a small overlay chosen by the "MOD" preference, "1" by default.
      // "1" shows a 120 by 80 dp card with the current editor text, "2" shows the clipboard text
      // with the marker removed, and "3" shows a 48 dp launcher icon. A value other than these
      // three adds nothing and leaves the editor in place.
      windowManager = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);

  SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
  if (prefs.getString("MOD","1").equals("1")) {
      String contentPre = getResources().getString(R.string.app_name);

      // type is set once onStartCommand has run; the app name is only the fallback text.
      if (type != null) {
          contentPre = type.getText().toString();
      }

      if (vG.isShown()) {
          windowManager.removeView(vG);
      }
      final int H = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 80, getApplicationContext().getResources().getDisplayMetrics());
      final int W = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 120, getApplicationContext().getResources().getDisplayMetrics());

      final WindowManager.LayoutParams params = new WindowManager.LayoutParams(
              W,
              H,
              WindowManager.LayoutParams.TYPE_PHONE,
              WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
              PixelFormat.TRANSLUCENT);

      params.gravity = Gravity.TOP | Gravity.LEFT;
      params.x = 10;
      params.y = 100;

      final LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
      // This local vG shadows the field, so the listeners below work on the mini card while the
      // field still refers to the editor root.
      final ViewGroup vG = (ViewGroup) inflater.inflate(R.layout.mini_content, null, false);
      windowManager.addView(vG, params);

      final TextView content = (TextView) vG.findViewById(R.id.content);
      final ImageView logo = (ImageView) vG.findViewById(R.id.logo);
      content.setText(contentPre);
      logo.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View view) {
              ClipboardManager clip = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
              // The marker prefix lets the next onStartCommand recognize the clipboard text as a
              // note and restore it.
              clip.setText("XPERIA666" + content.getText().toString());
              
              // The isShown check makes a second tap after the card has been removed do nothing.
              if (vG.isShown()) {
                  windowManager.removeView(vG);
                  
                  Intent r = new Intent(Floating_KeepNote.this, DeviceCheckPoint.class);
                  r.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                  startActivity(r);
              }

          }
      });
      // Taps reach onClick, where the content id matches no letter key; the touch listener drags
      // the card the same way the move button drags the editor.
      content.setOnClickListener(this);
      content.setOnTouchListener(new View.OnTouchListener() {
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
                      paramsF.x = initialX + (int) (event.getRawX() - initialTouchX);
                      paramsF.y = initialY + (int) (event.getRawY() - initialTouchY);
                      windowManager.updateViewLayout(vG, paramsF);
                      break;
              }
              return false;
          }
      });

  } else if (prefs.getString("MOD","1").equals("2")) {
    String contentPre = getResources().getString(R.string.app_name);

    ClipboardManager clip = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
    if (clip.hasText()) {
        // In this mode any clipboard text is shown, with every marker occurrence removed; without
        // clipboard text the app name is shown.
        contentPre = clip.getText().toString().replaceAll("XPERIA666", "");
    }
    if (vG.isShown()) {
        windowManager.removeView(vG);
    }
    final int H = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 80, getApplicationContext().getResources().getDisplayMetrics());
    final int W = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 120, getApplicationContext().getResources().getDisplayMetrics());

    final WindowManager.LayoutParams params = new WindowManager.LayoutParams(
            W,
            H,
            WindowManager.LayoutParams.TYPE_PHONE,
            WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
            PixelFormat.TRANSLUCENT);

    params.gravity = Gravity.TOP | Gravity.LEFT;
    params.x = 10;
    params.y = 100;

    final LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    final ViewGroup vG = (ViewGroup) inflater.inflate(R.layout.mini_content, null, false);
    windowManager.addView(vG, params);

    final TextView content = (TextView) vG.findViewById(R.id.content);
    final ImageView logo = (ImageView) vG.findViewById(R.id.logo);
    content.setText(contentPre);
    logo.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            ClipboardManager clip = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
            clip.setText("XPERIA666" + content.getText().toString());
            
            if (vG.isShown()) {
                windowManager.removeView(vG);
                Intent r = new Intent(Floating_KeepNote.this, DeviceCheckPoint.class);
                r.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(r);
            }

        }
    });
    content.setOnClickListener(this);
    content.setOnTouchListener(new View.OnTouchListener() {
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
                    paramsF.x = initialX
                            + (int) (event.getRawX() - initialTouchX);
                    paramsF.y = initialY
                            + (int) (event.getRawY() - initialTouchY);
                    windowManager.updateViewLayout(vG, paramsF);
                    break;
            }
            return false;
        }
    });

  } else if (prefs.getString("MOD","1").equals("3")) {

    // 48 dp square, about the size of a launcher icon; at density 3.0 that is 144 by 144 pixels.
    final int H = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 48, getApplicationContext().getResources().getDisplayMetrics());
    final int W = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 48, getApplicationContext().getResources().getDisplayMetrics());

    final WindowManager.LayoutParams params = new WindowManager.LayoutParams(
            W,
            H,
            WindowManager.LayoutParams.TYPE_PHONE,
            WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
            PixelFormat.TRANSLUCENT);

    params.gravity = Gravity.TOP | Gravity.LEFT;
    params.x = 10;
    params.y = 100;

    if (vG.isShown()) {
        windowManager.removeView(vG);
    }
    // Built in code rather than inflated and has no drag listener, so it stays at (10, 100). A tap
    // removes it and starts DeviceCheckPoint without touching the clipboard.
    final ImageView chatHead = new ImageView(this);
    chatHead.setImageResource(R.drawable.ic_launcher);
    windowManager.addView(chatHead, params);
    chatHead.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (chatHead.isShown()) {
                windowManager.removeView(chatHead);
                System.out.println("Channel Reset");
                Intent r = new Intent(Floating_KeepNote.this, DeviceCheckPoint.class);
                r.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(r);
            }
        }
    });
  }
    }

 //Audio recording

    public void audioRecording() throws Exception {
  // Starts a recording when voiceHelp reads "listen" and stops it when it reads "stoplisten". The
  // MediaRecorder calls follow the order the class requires: source, output format, encoder,
  // channels, output file, then prepare and start; calling them out of order throws
  // IllegalStateException.
  if (voiceHelp.getText().toString().equals("listen")) {
      // The file name holds the date and time, for example audioRecording_ followed by
      // yyyyMMdd-HH:mm:ss and ".3gp", inside the folder that the voice handler creates.
      DateFormat timeNOW = new SimpleDateFormat("yyyyMMdd-HH:mm:ss");
      Calendar cal = Calendar.getInstance();
      this.NOW = timeNOW.format(cal.getTime());
      this.audio = Environment.getExternalStorageDirectory().getAbsolutePath() + "/KeepNoteXperia/audioRecording_" + this.NOW + ".3gp";
      this.audioRecorder = new MediaRecorder();
      this.audioRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
      this.audioRecorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
      this.audioRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
      this.audioRecorder.setAudioChannels(2);
      this.audioRecorder.setOutputFile(this.audio);
      try {
                this.audioRecorder.prepare();
                this.audioRecorder.start();
                this.voice.setBackgroundResource(R.drawable.ic_voice_press);
                this.voiceHelp.setText("stoplisten");
                System.out.println("Recording: Start");
      } catch (IllegalStateException e) {
      System.out.println(e);
                e.printStackTrace();
                // The recorder is released and the failure handed to the caller, which then
                // shows no "Recording..." toast.
                this.audioRecorder.release();
                throw e;
      } catch (IOException e2) {
      System.out.println(e2);
                e2.printStackTrace();
                this.audioRecorder.release();
                throw e2;
      }
  } else if (this.voiceHelp.getText().toString().equals("stoplisten")) {
      // Stop, reset and release free the microphone; if stop throws, only release runs.
      try {
                this.audioRecorder.stop();
                this.audioRecorder.reset();
                this.audioRecorder.release();
                this.audioRecorder = null;
                System.out.println("Recording: Stop");
      } catch (Exception e3) {
                System.out.println(e3);
                this.audioRecorder.release();
      } finally {
                // Runs whether or not the stop succeeded, so the button and the "listen" state
                // always return to idle, and the media scanner is told about the recording path.
                this.voice.setBackgroundResource(R.drawable.ic_voice);
                this.voiceHelp.setText("listen");
                Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                mediaScanIntent.setData(Uri.fromFile(new File(this.audio)));
                getApplicationContext().sendBroadcast(mediaScanIntent);
            }
        }
    }
    public void speechRecognition() throws Exception {
  // Starts listening when voiceHelp reads "listen"; when it reads "stoplisten", stopListening asks
  // the recognizer to finish and deliver results to onResults, which also resets the state.
  if (this.voiceHelp.getText().toString().equals("listen")) {
      try {
                this.voice.setBackgroundResource(R.drawable.ic_voice_press);
                // When the recognizer was never created, this call throws before voiceHelp
                // changes, so the state stays "listen".
                this.sr.startListening(this.intentSR);
                this.voiceHelp.setText("stoplisten");
      } catch (Exception e) {
                System.out.println(e);
                // Without a recognizer the icon is reset and the caller shows no "Recognizing..." toast.
                this.voice.setBackgroundResource(R.drawable.ic_voice);
                throw e;
      }
  } else if (this.voiceHelp.getText().toString().equals("stoplisten")) {
      try {
                this.voice.setBackgroundResource(R.drawable.ic_voice);
                this.sr.stopListening();
                this.voiceHelp.setText("listen");
      } catch (Exception e2) {
                System.out.println(e2);
      }
  }
    }

    //Listener

    private class listener implements RecognitionListener {
        /**
         * Recognizer callbacks: only onError and onResults change the editor state; the others
         * only log or are empty.
         */
        public void onReadyForSpeech(Bundle params) {
            System.out.println("Ready");
        }

        public void onBeginningOfSpeech() {
            System.out.println("Begin");
        }

        /**
         * Left empty, so no input level is shown.
         */
        public void onRmsChanged(float rmsdB) {

        }

        public void onBufferReceived(byte[] buffer) {
            System.out.println("onBufferReceived: " + buffer);
        }

        public void onEndOfSpeech() {
            System.out.println("End");
        }

        public void onError(int error) {
            System.out.println(error);
            // These two error codes are treated as time-outs: listening restarts and the icon
            // stays pressed. Any other error resets the icon and the listening state.
            if (error == SpeechRecognizer.ERROR_SPEECH_TIMEOUT || error == SpeechRecognizer.ERROR_NETWORK_TIMEOUT) {
                System.out.println("time-out");
                sr.startListening(intentSR);
                voice.setBackgroundResource(R.drawable.ic_voice_press);
            } else {
                voice.setBackgroundResource(R.drawable.ic_voice);
                voiceHelp.setText("listen");
            }
        }

        /**
         * Appends the first of up to five candidates with a leading space, then returns the button
         * and voiceHelp to idle; when the first candidate is null, a toast is shown instead.
         */
        public void onResults(Bundle results) {
            ArrayList data = results.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION);

            if (data.get(0) != null) {
            System.out.println("Recognize Text Contains: " + data.get(0).toString());
                try {
                    type.append(" " + data.get(0).toString());
                } catch (Exception e) {
                    System.out.println(e);
                } finally {
                    voice.setBackgroundResource(R.drawable.ic_voice);
                    voiceHelp.setText("listen");
                }
            } else {
                Toast.makeText(getApplicationContext(), "Nothing Recognized",
                        Toast.LENGTH_SHORT).show();
                voice.setBackgroundResource(R.drawable.ic_voice);
                voiceHelp.setText("listen");
            }
        }

        /**
         * Partial results are ignored; text is added only from the final result.
         */
        public void onPartialResults(Bundle partialResults) {

        }

        public void onEvent(int eventType, Bundle params) {

        }
    }
    private Button save;
    private Button delete;
    /**
     * False means the canvas draws, true means it erases. It belongs to the service rather than to
     * a view, so it keeps its value when onStartCommand inflates a new editor.
     */
    private boolean erasing = false;
}
