/*
 * Robolectric tests that drive the note screens and services from start to end and check what they
 * leave in the app's private files, toasts, started intents and overlay windows. Most tests first
 * seed notes with Notes.add, which writes each text file and appends its title to ".keepnote". The
 * activity or service is built only after that, because the screens read those files when they are
 * created. The helpers nextActivity, answer and choose pop queued intents, fill and confirm the
 * latest dialog, and open the manage dialog for one row. Tests that tap overlay cards idle the
 * main looper first so the list has laid out its children.
 */
package com.solvevik.keepnotexperia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.service.dreams.DreamService;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.io.FileOutputStream;
import java.lang.reflect.Field;

/**
 * Saving, the password gate, the notes overlay, managing, editing, deleting, sharing and the
 * daydream, chained as the app chains them.
 */
@RunWith(RobolectricTestRunner.class)
public class NotesTest {

    /**
     * The Robolectric application, set before each test. All intents, services and files in these
     * tests go through it.
     */
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
    }

    /**
     * Each call removes one intent from the application's queue of started activities. An empty
     * queue gives null rather than a class name.
     */
    private String nextActivity() {
        Intent next = shadowOf(app).getNextStartedActivity();
        return next == null ? null : next.getComponent().getClassName();
    }

    /**
     * Assumes the latest alert dialog's custom view is an EditText. The looper is idled after the
     * click so that work posted by the button handler, such as toasts, file writes and the next
     * start, is done before the caller asserts.
     */
    private static void answer(String typed) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(dialog).getView()).setText(typed);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void saveWritesTheNoteAndItsIndexLine() throws Exception {
        // "first" is seeded so the index check shows that Save appends its title rather than
        // replacing the file. The expected index is "first\nshopping\n".
        Notes.add("first", "one");
        // The note text arrives in the "save" extra. The title is whatever is typed into the
        // dialog.
        Activity save = Robolectric.buildActivity(Save.class, new Intent(app, Save.class).putExtra("save", "buy milk")).setup().get();
        answer("shopping");
        assertEquals("buy milk", Notes.read("shopping"));
        assertEquals("first\nshopping\n", Notes.read(".keepnote"));
        assertEquals("Saved", ShadowToast.getTextOfLatestToast());
        assertTrue(save.isFinishing());
    }

    @Test
    public void passwordGateOpensTheNotesOnlyWithThePassword() throws Exception {
        // With no ".pass" file the gate starts the notes overlay service at once, without asking.
        Robolectric.buildActivity(PASSWORDX.class).setup();
        assertEquals(Floating_ShowNotes.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());

        // Mode 0 is MODE_PRIVATE. A stored password makes the next gate ask before starting
        // anything.
        FileOutputStream pass = app.openFileOutput(".pass", 0);
        pass.write("secret".getBytes("UTF-8"));
        pass.close();
        Activity wrong = Robolectric.buildActivity(PASSWORDX.class).setup().get();
        // Nothing starts until the dialog is answered. A wrong answer gives a toast, starts no
        // service and finishes the activity.
        assertNull(shadowOf(app).getNextStartedService());
        answer("guess");
        assertEquals("Wrong Password", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(app).getNextStartedService());
        assertTrue(wrong.isFinishing());

        // A third gate, given the right password, starts the overlay service.
        Robolectric.buildActivity(PASSWORDX.class).setup();
        answer("secret");
        assertEquals(Floating_ShowNotes.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void notesOverlayShowsACardPerNoteAndExpandsIt() throws Exception {
        Notes.add("first", "one");
        Notes.add("second", "two");
        // startCommand passes flags 0 and start id 1. The overlay window is added during this
        // call.
        ServiceController<Floating_ShowNotes> notes = Robolectric.buildService(Floating_ShowNotes.class).create().startCommand(0, 1);
        View overlay = Overlays.latest();
        // The window exists before idling, but its ListView has no child rows until the looper
        // runs layout. Without idling, getChildAt would return null.
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = overlay.findViewById(R.id.listFav);
        assertEquals(2, list.getAdapter().getCount());
        // Cards follow the order of the index lines, so row 1 is "second".
        View card = list.getChildAt(1);
        assertEquals("second", ((TextView) card.findViewById(R.id.title)).getText().toString());
        // The first tap swaps the placeholder description for the note text. A second tap puts the
        // R.string.desc placeholder back.
        card.performClick();
        assertEquals("two", ((TextView) card.findViewById(R.id.desc)).getText().toString());
        card.performClick();
        assertEquals(app.getString(R.string.desc), ((TextView) card.findViewById(R.id.desc)).getText().toString());

        // Menu item id 0 of the overlay's popup opens ShowNote and makes the service stop itself.
        // Destroying it then removes the overlay window.
        overlay.findViewById(R.id.popmenu).performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(0));
        assertEquals(ShowNote.class.getName(), nextActivity());
        assertTrue(shadowOf(notes.get()).isStoppedBySelf());
        notes.destroy();
        assertFalse(overlay.isShown());
    }

    /** Opens the notes overlay and returns its list of cards. */
    private ListView notesOverlayList() {
        // Starts the overlay with start id 1 and idles, so the returned list already has its child
        // rows.
        Robolectric.buildService(Floating_ShowNotes.class).create().startCommand(0, 1);
        shadowOf(Looper.getMainLooper()).idle();
        return Overlays.latest().findViewById(R.id.listFav);
    }

    @Test
    public void eachCardOpensOnItsOwnFirstTap() throws Exception {
        // Card 0 is tapped before card 1, so if expansion were one shared toggle, the second tap
        // would collapse instead of expand. Both cards must show their own text.
        Notes.add("first", "one");
        Notes.add("second", "two");
        ListView list = notesOverlayList();
        list.getChildAt(0).performClick();
        list.getChildAt(1).performClick();
        assertEquals("two", ((TextView) list.getChildAt(1).findViewById(R.id.desc)).getText().toString());
        assertEquals("one", ((TextView) list.getChildAt(0).findViewById(R.id.desc)).getText().toString());
    }

    @Test
    public void aRecycledCardShowsTheStateOfItsNewPosition() throws Exception {
        Notes.add("first", "one");
        Notes.add("second", "two");
        ListView list = notesOverlayList();
        // Row 0 is expanded, then handed back to the adapter as the convertView for position 1,
        // which was never expanded.
        View row = list.getChildAt(0);
        row.performClick();
        TextView desc = row.findViewById(R.id.desc);
        // Reusing the row for position 1 must reset its description to the placeholder and its
        // favcarI height to 73dp in pixels. At density 1.0 that is 73, and at 2.0 it is 146,
        // truncated by the int cast.
        list.getAdapter().getView(1, row, list);
        assertEquals(app.getString(R.string.desc), desc.getText().toString());
        assertEquals((int) (73 * app.getResources().getDisplayMetrics().density), row.findViewById(R.id.favcarI).getLayoutParams().height);
        // Binding the same row back to position 0 restores the expanded text "one". So the
        // expanded state belongs to the position, not the view, and the next tap collapses it.
        list.getAdapter().getView(0, row, list);
        assertEquals("one", desc.getText().toString());
        row.performClick();
        assertEquals(app.getString(R.string.desc), desc.getText().toString());
    }

    @Test
    public void notesOverlayStartedAgainShowsOneWindowWithTheNewNote() throws Exception {
        Notes.add("first", "one");
        ServiceController<Floating_ShowNotes> notes = Robolectric.buildService(Floating_ShowNotes.class).create().startCommand(0, 1);
        // A note is added between two start commands on the same service. Start id 2 must reuse
        // the one window, reread the index so it has 2 cards, and leave the service running.
        Notes.add("second", "two");
        notes.startCommand(0, 2);
        assertEquals(1, Overlays.all().size());
        assertEquals(2, ((ListView) Overlays.latest().findViewById(R.id.listFav)).getAdapter().getCount());
        assertFalse(shadowOf(notes.get()).isStoppedBySelf());
    }

    @Test
    public void notesOverlayWithoutNotesSaysSo() {
        // No notes are seeded, so there is no ".keepnote". The service toasts and stops itself
        // instead of showing an empty overlay.
        ServiceController<Floating_ShowNotes> notes = Robolectric.buildService(Floating_ShowNotes.class).create().startCommand(0, 1);
        assertEquals("No Saved Note", ShadowToast.getTextOfLatestToast());
        assertTrue(shadowOf(notes.get()).isStoppedBySelf());
    }

    /**
     * Clicks the manage list row at the given position and returns the options dialog it opens.
     * The tests use option 0 for edit, 1 for share, 2 for delete and 3 for daydream.
     */
    private AlertDialog choose(ShowNote manage, int position) {
        shadowOf(manage.getListView()).performItemClick(position);
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void manageOffersEditShareDeleteAndDayDream() throws Exception {
        Notes.add("first", "one");
        Notes.add("second", "two");
        ActivityController<ShowNote> controller = Robolectric.buildActivity(ShowNote.class).setup();
        ShowNote manage = controller.get();
        assertEquals(2, manage.getListAdapter().getCount());

        shadowOf(choose(manage, 1)).clickOnItem(0);
        Intent edit = shadowOf(app).getNextStartedActivity();
        assertEquals(Edit.class.getName(), edit.getComponent().getClassName());
        // Edit receives the title in its "edit" extra, and Share receives the note's text in
        // "shareText".
        assertEquals("second", edit.getStringExtra("edit"));

        shadowOf(choose(manage, 1)).clickOnItem(1);
        Intent share = shadowOf(app).getNextStartedActivity();
        assertEquals(Share.class.getName(), share.getComponent().getClassName());
        assertEquals("two", share.getStringExtra("shareText"));

        shadowOf(choose(manage, 1)).clickOnItem(3);
        // The daydream option stores only the chosen title in the private file "DayDreamFile".
        assertEquals("second", Notes.read("DayDreamFile"));

        shadowOf(choose(manage, 0)).clickOnItem(2);
        Intent delete = shadowOf(app).getNextStartedActivity();
        // Delete receives the title in its "Delete" extra.
        assertEquals("first", delete.getStringExtra("Delete"));
        // The manage screen is paused, Delete runs, then the screen is resumed, as when Delete
        // comes and goes on top of it. The list count must drop to 1 with "second" left, so the
        // list has to reflect the deletion by the time it resumes.
        controller.pause();
        Robolectric.buildActivity(Delete.class, delete).create();
        controller.resume();
        assertEquals(1, manage.getListAdapter().getCount());
        assertEquals("second", manage.getListAdapter().getItem(0));
    }

    @Test
    public void deleteDropsOnlyThatNoteAndItsLine() throws Exception {
        Notes.add("first", "one");
        Notes.add("second", "two");
        // Delete does its work in onCreate. It removes the note file and its index line, leaves
        // the other note untouched, and finishes.
        Activity delete = Robolectric.buildActivity(Delete.class, new Intent().putExtra("Delete", "first")).create().get();
        assertEquals("second\n", Notes.read(".keepnote"));
        assertFalse(app.getFileStreamPath("first").exists());
        assertEquals("two", Notes.read("second"));
        assertTrue(delete.isFinishing());
    }

    @Test
    public void deleteDropsTheLineOfATitleThatEndsInASpace() throws Exception {
        Notes.add("groceries ", "milk");
        Notes.add("todo", "call");
        Robolectric.buildActivity(Delete.class, new Intent().putExtra("Delete", "groceries ")).create();
        assertEquals("todo\n", Notes.read(".keepnote"));
    }

    @Test
    public void accentedTitleAndTextReadBackWhole() throws Exception {
        // The accented note is saved through Save's dialog, not Notes.add, so Save's own write
        // path is what the overlay, Delete and the daydream must read back whole.
        Robolectric.buildActivity(Save.class, new Intent(app, Save.class).putExtra("save", "café crème")).setup();
        answer("café");
        Notes.add("other", "x");
        View card = notesOverlayList().getChildAt(0);
        assertEquals("café", ((TextView) card.findViewById(R.id.title)).getText().toString());
        card.performClick();
        assertEquals("café crème", ((TextView) card.findViewById(R.id.desc)).getText().toString());

        // Deleting "other" must rewrite the index without damaging the accented line left in it.
        Robolectric.buildActivity(Delete.class, new Intent().putExtra("Delete", "other")).create();
        assertEquals("café\n", Notes.read(".keepnote"));

        // The daydream is pointed at the accented title by writing it as UTF-8 into
        // "DayDreamFile".
        FileOutputStream chosen = app.openFileOutput("DayDreamFile", 0);
        chosen.write("café".getBytes("UTF-8"));
        chosen.close();
        assertEquals("café crème", dream().tv.getText().toString());
    }

    @Test
    public void editUnlocksTheNoteAndSavesIt() throws Exception {
        Notes.add("first", "one");
        // Edit loads the note named by "edit" into a field that is not focusable, so it starts
        // read-only.
        Edit edit = Robolectric.buildActivity(Edit.class, new Intent().putExtra("edit", "first")).setup().get();
        EditText text = edit.findViewById(R.id.editFav);
        assertEquals("one", text.getText().toString());
        assertFalse(text.isFocusable());

        // A RoboMenu lets the test inflate Edit's options menu and feed its items straight to
        // onOptionsItemSelected. Save stays hidden until Edit is chosen, which also makes the text
        // focusable.
        RoboMenu menu = new RoboMenu(edit);
        edit.onCreateOptionsMenu(menu);
        assertFalse(menu.findItem(R.id.save).isVisible());
        edit.onOptionsItemSelected(menu.findItem(R.id.edit));
        assertTrue(text.isFocusable());
        assertTrue(menu.findItem(R.id.save).isVisible());
        text.setText("one and more");
        edit.onOptionsItemSelected(menu.findItem(R.id.save));
        assertEquals("one and more", Notes.read("first"));
        assertTrue(edit.isFinishing());

        // A second Edit shows that pressing back also writes the changed text to the note file.
        Edit back = Robolectric.buildActivity(Edit.class, new Intent().putExtra("edit", "first")).setup().get();
        ((EditText) back.findViewById(R.id.editFav)).setText("changed");
        back.onBackPressed();
        assertEquals("changed", Notes.read("first"));
    }

    @Test
    public void editOfAMissingNoteSaysItCouldNotLoad() {
        // "gone" has no file behind it, so loading fails and Edit reports it with a toast.
        Robolectric.buildActivity(Edit.class, new Intent().putExtra("edit", "gone")).setup();
        assertEquals("ERROR OCCURRED DURING LOADING SAVED DATA!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void shareOffersTextOrImageToOtherApps() {
        Robolectric.buildActivity(Share.class, new Intent().putExtra("shareText", "one")).create();
        Intent chooser = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent text = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("one", text.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals("text/*", text.getType());

        Robolectric.buildActivity(Share.class, new Intent().putExtra("shareImage", "file:///sdcard/PhotoNotes/NOTE.JPEG")).create();
        Intent image = shadowOf(app).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Uri.parse("file:///sdcard/PhotoNotes/NOTE.JPEG"), image.getParcelableExtra(Intent.EXTRA_STREAM));
        assertEquals("image/*", image.getType());
    }

    @Test
    public void dayDreamShowsTheChosenNoteInTheChosenColour() throws Exception {
        Notes.add("first", "one");
        FileOutputStream chosen = app.openFileOutput("DayDreamFile", 0);
        chosen.write("first".getBytes("UTF-8"));
        chosen.close();
        // The "color" preference holds string values. The test expects "3" to colour the daydream
        // text with R.color.red.
        android.preference.PreferenceManager.getDefaultSharedPreferences(app).edit().putString("color", "3").commit();

        DayDreamNote dream = dream();
        assertEquals("one", dream.tv.getText().toString());
        assertEquals(app.getResources().getColor(R.color.red), dream.tv.getCurrentTextColor());
    }

    /** DayDreamNote attached as the system attaches a dream, with an activity's window. */
    private static DayDreamNote dream() throws Exception {
        // DreamService keeps its window in the private field mWindow, which the system fills when
        // it attaches a dream. The field is set by reflection to a real activity's window before
        // onAttachedToWindow, so the dream has a window to put its views in.
        DayDreamNote dream = Robolectric.buildService(DayDreamNote.class).create().get();
        Field window = DreamService.class.getDeclaredField("mWindow");
        window.setAccessible(true);
        window.set(dream, Robolectric.buildActivity(Activity.class).setup().get().getWindow());
        dream.onAttachedToWindow();
        return dream;
    }
}
