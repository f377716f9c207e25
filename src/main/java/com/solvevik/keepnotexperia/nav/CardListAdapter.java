/*
 * Supplies the rows of a list view, each a card with an item's icon, title, optional counter and a
 * description line. The description shows a fixed placeholder string, or, when the card is
 * expanded, the text of the app-private file named after the item's title. getView binds a row
 * from navDrawerItems and the per-position flags in mExpanded. It then installs click listeners on
 * the row and on the description that flip the flag and switch the card between a 73dp height and
 * wrap-content. READ loads a file's text for expanded cards and returns null after showing a toast
 * when loading fails.
 */
package com.solvevik.keepnotexperia.nav;

import android.animation.LayoutTransition;
import android.content.Context;
import android.util.SparseBooleanArray;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.solvevik.keepnotexperia.R;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;

public class CardListAdapter extends BaseAdapter{

    /**
     * One flag per card, keyed by its position. A card's click handlers read and flip only its own.
     */
    private SparseBooleanArray mExpanded = new SparseBooleanArray();
    /**
     * Used to inflate rows, convert dp to pixels, locate note files and show toasts.
     */
    private Context context;
    /**
     * Kept as given; positions passed in by the list view index straight into it.
     */
    private ArrayList<NavDrawerItem> navDrawerItems;

    public CardListAdapter(Context context, ArrayList<NavDrawerItem> navDrawerItems){
        this.context = context;
        this.navDrawerItems = navDrawerItems;
    }

    @Override
    public int getCount() {
        return navDrawerItems.size();
    }

    @Override
    public Object getItem(int position) {
        return navDrawerItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, and mExpanded is keyed the same way, so after items are
        // inserted or removed an expanded flag stays with the position rather than with the item.
        return position;
    }
    /**
     * Shared by every row and reloaded on each getView call; the click listeners read the
     * animation field at click time, so they use the instance from the latest bind.
     */
    Animation animation, out, eachAnim;
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Recycled rows are bound again below: the card's height and description follow its own
        // flag, and the listeners are set again so they capture the current position.
        if (convertView == null) {

            LayoutInflater mInflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            // Inflated with no parent, so layout attributes on the XML root are not applied; the
            // card's own height is set in code below.
            convertView = mInflater.inflate(R.layout.fav_card_list, null);
        }
        final RelativeLayout relative = (RelativeLayout) convertView.findViewById(R.id.favcarI);
        ImageView imgIcon = (ImageView) convertView.findViewById(R.id.icon);
        final TextView txtTitle = (TextView) convertView.findViewById(R.id.title);
        TextView txtCount = (TextView) convertView.findViewById(R.id.counter);
        final TextView txtDesc = (TextView) convertView.findViewById(R.id.desc);

        imgIcon.setImageResource(navDrawerItems.get(position).getIcon());
        txtTitle.setText(navDrawerItems.get(position).getTitle());
        boolean open = mExpanded.get(position);
        // The collapsed height is 73dp converted to pixels for this screen, e.g. 146 px at density
        // 2.0, while expanded cards wrap their content.
        relative.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, open
                ? RelativeLayout.LayoutParams.WRAP_CONTENT
                : (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 73, context.getResources().getDisplayMetrics())));
        txtDesc.setGravity(open ? Gravity.CENTER_VERTICAL : Gravity.CENTER_HORIZONTAL);
        // For an expanded card the note file is read again on every bind, on the calling thread.
        if (open) txtDesc.setText(READ(context.getFileStreamPath(navDrawerItems.get(position).getTitle()).toString(), context));
        else txtDesc.setText(R.string.desc);
        eachAnim = AnimationUtils.loadAnimation(context, R.anim.anm);

        animation = AnimationUtils.loadAnimation(context, R.anim.fade);
        out = AnimationUtils.loadAnimation(context, R.anim.fade_out);


        // The row and its description carry the same toggle because a clickable child takes the
        // touch for itself, so taps on the description would never reach this listener.
        convertView.setOnClickListener(new View.OnClickListener(){

            // Toggles the card between its compact height and the full saved note text
            public void onClick(View v){
                final int H = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 73, context.getResources().getDisplayMetrics());
                final int W = RelativeLayout.LayoutParams.MATCH_PARENT;

                final RelativeLayout.LayoutParams mCompressedParams = new RelativeLayout.LayoutParams(W, H);
                final RelativeLayout.LayoutParams mExpandedParams = new RelativeLayout.LayoutParams(W, RelativeLayout.LayoutParams.WRAP_CONTENT);

                // Expanding: the CHANGING transition type is enabled before the new params are set
                // so the height change animates; relative must already have a LayoutTransition, or
                // getLayoutTransition returns null and the call fails.
                if (!mExpanded.get(position)){

                    LayoutTransition transition = relative.getLayoutTransition();
                    transition.enableTransitionType(LayoutTransition.CHANGING);
                    relative.setLayoutParams(mExpandedParams);
                    relative.requestLayout();
                    File file = context.getFileStreamPath(navDrawerItems.get(position).getTitle());
                    String path = file.toString();
                    CharSequence text = READ(path, context);
                    txtDesc.startAnimation(animation);
                    txtDesc.setGravity(Gravity.CENTER_VERTICAL);
                    txtDesc.setText(text);

                    // getView reads this flag when the row is rebound or recycled, so it has to
                    // match what the card now shows.
                    mExpanded.put(position, true);

                } else if(mExpanded.get(position) == true){
                    txtDesc.startAnimation(animation);
                    txtDesc.setGravity(Gravity.CENTER_HORIZONTAL);
                    txtDesc.setText(R.string.desc);
                    LayoutTransition transition = relative.getLayoutTransition();
                    transition.enableTransitionType(LayoutTransition.CHANGING);
                    relative.setLayoutParams(mCompressedParams);
                    relative.requestLayout();

                    mExpanded.put(position, false);

                }
            }
        });

        // Same logic as the row listener above; a change to one has to be made in the other too.
        txtDesc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final int H = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 73, context.getResources().getDisplayMetrics());
                final int W = RelativeLayout.LayoutParams.MATCH_PARENT;

                final RelativeLayout.LayoutParams mCompressedParams = new RelativeLayout.LayoutParams(W, H);
                final RelativeLayout.LayoutParams mExpandedParams = new RelativeLayout.LayoutParams(W, RelativeLayout.LayoutParams.WRAP_CONTENT);

                if (!mExpanded.get(position)){

                    LayoutTransition transition = relative.getLayoutTransition();
                    transition.enableTransitionType(LayoutTransition.CHANGING);
                    relative.setLayoutParams(mExpandedParams);
                    relative.requestLayout();
                    File file = context.getFileStreamPath(navDrawerItems.get(position).getTitle());
                    String path = file.toString();
                    CharSequence text = READ(path, context);
                    txtDesc.startAnimation(animation);
                    txtDesc.setGravity(Gravity.CENTER_VERTICAL);
                    txtDesc.setText(text);

                    mExpanded.put(position, true);

                } else if(mExpanded.get(position) == true){
                    txtDesc.startAnimation(animation);
                    txtDesc.setGravity(Gravity.CENTER_HORIZONTAL);
                    txtDesc.setText(R.string.desc);
                    LayoutTransition transition = relative.getLayoutTransition();
                    transition.enableTransitionType(LayoutTransition.CHANGING);
                    relative.setLayoutParams(mCompressedParams);
                    relative.requestLayout();

                    mExpanded.put(position, false);

                }
            }
        });

        // displaying count
        // check whether it set visible or not
        if(navDrawerItems.get(position).getCounterVisibility()){
            txtCount.setText(navDrawerItems.get(position).getCount());
            txtCount.setVisibility(View.VISIBLE);
        }else{
            // hide the counter view
            txtCount.setVisibility(View.GONE);
        }

        // setAnimation only schedules the animation for the next draw of the row; it is set again
        // on every bind, recycled rows included.
        convertView.setAnimation(eachAnim);

        return convertView;
    }

    /**
     * Reads the whole file as UTF-8, one char at a time, and returns the text. An empty file gives
     * an empty string. Any exception, such as a missing file, shows a toast and returns null.
     */
    public String READ(String path, Context context) {
        File file = new File(path);

        BufferedReader br = null;
        int ch;
        String content = null;
        String temp="";
        try {
            FileInputStream fin = new FileInputStream(file);
            br = new BufferedReader(new InputStreamReader(fin, "UTF-8"), 1024);
            System.out.println(br);
            while ((ch = br.read()) != -1)
                temp = temp + Character.toString((char) ch);
            content = temp;
        }
        catch (Exception e) {
            System.out.println(e);
            Toast.makeText(context, "ERROR OCCURRED DURING LOADING SAVED DATA!", Toast.LENGTH_SHORT).show();
        }
        finally {
            // br stays null when opening the file failed, so the check skips closing a reader that
            // was never made.
            try {
                if (br != null) {
                    br.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }


        return content;
    }
}
