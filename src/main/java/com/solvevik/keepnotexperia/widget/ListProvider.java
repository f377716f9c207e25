package com.solvevik.keepnotexperia.widget;

import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import com.solvevik.keepnotexperia.R;
import com.solvevik.keepnotexperia.ShowNote;

import java.util.ArrayList;

/**
 * Fills the widget's list: one row a line of ".keepnote", with the note's title and text. Each
 * row's fill-in intent names the note for WidgetHandler's Edit template.
 */
public class ListProvider implements RemoteViewsService.RemoteViewsFactory {

    private ArrayList<ListItem> listItemList = new ArrayList<ListItem>();
    private Context context;

    public ListProvider(Context context, Intent intent) {
        this.context = context;
    }

    /**
     * The list is read in onDataSetChanged, which the host calls once connected and again
     * whenever Edit or Save notify it.
     */
    @Override
    public void onCreate() {
    }

    @Override
    public void onDataSetChanged() {
        listItemList.clear();
        for (String title : ShowNote.readTitles(context)) {
            ListItem listItem = new ListItem();
            listItem.Title = title;
            listItem.Content = ShowNote.readNote(context, title);
            listItemList.add(listItem);
        }
    }

    @Override
    public int getCount() {
        return listItemList.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public RemoteViews getViewAt(int position) {
        ListItem listItem = listItemList.get(position);
        RemoteViews remoteView = new RemoteViews(context.getPackageName(), R.layout.widget_row);
        remoteView.setTextViewText(R.id.title, listItem.Title);
        remoteView.setTextViewText(R.id.content, listItem.Content);

        Intent fillInIntent = new Intent();
        fillInIntent.putExtra("edit", listItem.Title);
        remoteView.setOnClickFillInIntent(R.id.widgetRow, fillInIntent);
        return remoteView;
    }

    @Override
    public RemoteViews getLoadingView() {
        return null;
    }

    @Override
    public int getViewTypeCount() {
        return 1;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public void onDestroy() {
    }
}
