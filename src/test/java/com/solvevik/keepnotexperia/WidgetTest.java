/*
 * Hosts the home-screen widget with Robolectric's AppWidgetManager shadow. It builds rows through
 * WidgetService's factory and sends a tapped row's fill-in through the list's PendingIntent
 * template to check that Edit opens. Other tests check that every hosted widget gets its list set
 * up, and that deleting a note notifies the widget service through a reflective proxy.
 */
package com.solvevik.keepnotexperia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;
import android.widget.TextView;

import com.android.internal.appwidget.IAppWidgetService;
import com.solvevik.keepnotexperia.widget.WidgetHandler;
import com.solvevik.keepnotexperia.widget.WidgetService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The home-screen widget as a launcher hosts it: WidgetHandler builds it, WidgetService's factory
 * fills its rows, and a tapped row completes the Edit template.
 */
@RunWith(RobolectricTestRunner.class)
public class WidgetTest {

    @Test
    public void widgetListsTheNotesAndARowOpensEdit() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppWidgetManager manager = AppWidgetManager.getInstance(app);
        // createWidget instantiates WidgetHandler and runs its update for the new id, inflating
        // widget_layout.
        int id = shadowOf(manager).createWidget(WidgetHandler.class, R.layout.widget_layout);
        View widget = shadowOf(manager).getViewFor(id);
        ListView list = widget.findViewById(R.id.listViewWidget);
        assertEquals(R.id.empty_view, list.getEmptyView().getId());

        // The factory is obtained directly, with the widget id extra a host would pass when
        // binding.
        RemoteViewsService.RemoteViewsFactory rows = Robolectric.buildService(WidgetService.class).create().get()
                .onGetViewFactory(new Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id));
        rows.onCreate();
        assertEquals(0, rows.getCount());

        Notes.add("first", "one");
        Notes.add("second", "two");
        // The factory only picks up the added notes after onDataSetChanged. Before it, the count
        // stays at the earlier 0.
        rows.onDataSetChanged();
        assertEquals(2, rows.getCount());
        // Index 1 holds the second note added, so the rows follow the order the notes were added.
        RemoteViews second = rows.getViewAt(1);
        // With this flag, apply treats the row as a list item and stores its click fill-in as the
        // fillInIntent tag read below.
        second.addFlags(RemoteViews.FLAG_WIDGET_IS_COLLECTION_CHILD);
        View row = second.apply(app, list);
        assertEquals("second", ((TextView) row.findViewById(R.id.title)).getText().toString());
        assertEquals("two", ((TextView) row.findViewById(R.id.content)).getText().toString());

        // What the list's template listener does with a tapped row.
        RemoteViews.RemoteResponse tapped = (RemoteViews.RemoteResponse) row.getTag(com.android.internal.R.id.fillInIntent);
        ((PendingIntent) list.getTag()).send(app, 0, tapped.getLaunchOptions(row).first);
        // The template merged with the row's fill-in starts Edit, and its "edit" extra names the
        // tapped note.
        Intent edit = shadowOf(app).getNextStartedActivity();
        assertEquals(Edit.class.getName(), edit.getComponent().getClassName());
        assertEquals("second", edit.getStringExtra("edit"));
    }

    @Test
    public void hostUpdateBuildsEveryWidget() {
        AppWidgetManager manager = AppWidgetManager.getInstance(RuntimeEnvironment.getApplication());
        // Two widgets in one update. Each must get its own empty view and its PendingIntent
        // template.
        int[] ids = shadowOf(manager).createWidgets(WidgetHandler.class, R.layout.widget_layout, 2);
        for (int id : ids) {
            ListView list = shadowOf(manager).getViewFor(id).findViewById(R.id.listViewWidget);
            assertEquals(R.id.empty_view, list.getEmptyView().getId());
            assertTrue(list.getTag() instanceof PendingIntent);
        }
    }

    @Test
    public void deleteTellsTheWidgetItsDataChanged() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppWidgetManager manager = AppWidgetManager.getInstance(app);
        int id = shadowOf(manager).createWidget(WidgetHandler.class, R.layout.widget_layout);
        // The widget service as the system holds it, recording what the app tells it.
        List<String> told = new ArrayList<>();
        // Replaces the manager's private service field by reflection, so calls that would reach
        // the system go to the lambda instead.
        Field service = AppWidgetManager.class.getDeclaredField("mService");
        service.setAccessible(true);
        service.set(manager, Proxy.newProxyInstance(IAppWidgetService.class.getClassLoader(), new Class<?>[] {IAppWidgetService.class},
                (proxy, method, args) -> {
                    // Records the method name, the widget ids in args[1] and args[2], which the
                    // assertion below treats as the view id.
                    told.add(method.getName() + Arrays.toString((int[]) args[1]) + args[2]);
                    // Returning null fits the void notify call expected here.
                    return null;
                }));
        Notes.add("first", "one");
        // The "Delete" extra names the note to remove, which was added just above.
        Robolectric.buildActivity(Delete.class, new Intent().putExtra("Delete", "first")).create();
        // Exactly one call is expected: a data-changed notice for this widget's listViewWidget.
        assertEquals(Arrays.asList("notifyAppWidgetViewDataChanged[" + id + "]" + R.id.listViewWidget), told);
    }
}
