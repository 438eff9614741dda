/*
 * Exercises saving, loading and deleting named profiles through the main screen's menu and the
 * profile list, and checks the stored rows directly in the database. save drives the name dialog.
 * openList and load stand in for the activity framework: the main screen pauses while the list is
 * up, the list is built from the request intent, and its result is passed back before the main
 * screen resumes. Besides saved names, the list holds rows named "Default settings" and "Last
 * settings".
 */
package com.belnonor.android.powerestimator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowLooper.shadowMainLooper;

import android.app.Activity;
import android.app.Dialog;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class ProfilesTest extends AppDriver {

    private Dialog save(String name) {
        shadowOf(activity).clickMenuItem(R.id.action_save);
        Dialog dialog = ShadowDialog.getLatestDialog();
        type(dialog, name);
        ok(dialog);
        return dialog;
    }

    /**
     * Gives the count of rows with that name, then the stored frequency in hertz, so one row at 1
     * GHz reads "1 x 1.0E9".
     */
    private String frequencyStored(String name) {
        SQLiteDatabase db = new MyDatabaseOpenHelper(activity).getReadableDatabase();
        Cursor rows = db.query("profile", null, "name=?", new String[]{name}, null, null, null);
        String stored = rows.getCount() + " x " + MyDatabaseOpenHelper.readProfile(db, name).frequency.value;
        rows.close();
        return stored;
    }

    /** Opens the profile list from the menu; the main screen pauses, as it does when the list covers it. */
    private ProfileActivity openList() {
        shadowOf(activity).clickMenuItem(R.id.action_load);
        controller.pause();
        // Peeks rather than takes the request, so load can still take it afterwards.
        ShadowActivity.IntentForResult request = shadowOf(activity).peekNextStartedActivityForResult();
        ProfileActivity list = Robolectric.buildActivity(ProfileActivity.class, request.intent).setup().get();
        // Without this the ListView has no child rows for row to search.
        shadowOf((ListView) list.findViewById(R.id.list)).populateItems();
        return list;
    }

    private View row(ProfileActivity list, String name) {
        ListView rows = list.findViewById(R.id.list);
        for (int i = 0; i < rows.getChildCount(); i++) {
            if (name.equals(((TextView) rows.getChildAt(i).findViewById(R.id.name)).getText().toString())) {
                return rows.getChildAt(i);
            }
        }
        // An unknown name gives null, so a later performClick on it throws.
        return null;
    }

    /** Taps a row of the list and hands the list's result back to the main screen. */
    private void load(String name) {
        ProfileActivity list = openList();
        row(list, name).performClick();
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        // Delivers whatever code and intent the list set, as the framework would once the list
        // finishes.
        shadowOf(activity).receiveResult(request.intent, shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());
        controller.resume();
    }

    @Test
    public void savingInsertsANewNameAndUpdatesTheCurrentOne() {
        startAccepted();
        save("Home");
        assertEquals("1 x 1.0E9", frequencyStored("Home"));

        edit(R.id.val_frequency, "2.4G");
        // Saving again under an existing name keeps one row and replaces its frequency, with no
        // toast.
        save("Home");
        assertEquals("1 x 2.4E9", frequencyStored("Home"));
        assertEquals(null, ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void anEmptyOrTakenNameIsRefusedAndAskedAgain() {
        startAccepted();
        save("Home");
        for (String name : new String[]{"", "Last settings"}) {
            Dialog dialog = save(name);
            assertEquals("The name is empty or already taken", ShadowToast.getTextOfLatestToast());
            // A refused name opens a new dialog instead of keeping the old one; dismissing it lets
            // the next save open its own.
            assertNotSame(dialog, ShadowDialog.getLatestDialog());
            assertTrue(ShadowDialog.getLatestDialog().isShowing());
            ShadowDialog.getLatestDialog().dismiss();
        }
        // The reserved name still holds 1 GHz; the refused save did not overwrite it.
        assertEquals("1 x 1.0E9", frequencyStored("Last settings"));
    }

    @Test
    public void loadingAStoredTheDefaultOrTheLastProfileShowsIt() {
        startAccepted();
        edit(R.id.val_frequency, "2.4G");
        save("Home");
        edit(R.id.val_frequency, "5G");

        load("Home");
        assertEquals("2.400G Hz", value(R.id.val_frequency));
        load("Default settings");
        assertEquals("1.000G Hz", value(R.id.val_frequency));
        edit(R.id.val_frequency, "7G");
        // Last settings holds the 7 GHz shown just before the list opened.
        load("Last settings");
        assertEquals("7.000G Hz", value(R.id.val_frequency));

        ProfileActivity list = openList();
        // Closing the list without a choice leaves RESULT_CANCELED and the shown frequency
        // unchanged.
        list.finish();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(list).getResultCode());
        assertEquals("7.000G Hz", value(R.id.val_frequency));
    }

    @Test
    public void deletingAsksFirstAndOnlyOkDeletes() {
        startAccepted();
        save("Home");
        ProfileActivity list = openList();
        // The two built-in rows hide their delete button.
        assertEquals(View.GONE, row(list, "Default settings").findViewById(R.id.delete).getVisibility());
        assertEquals(View.GONE, row(list, "Last settings").findViewById(R.id.delete).getVisibility());

        row(list, "Home").findViewById(R.id.delete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.cancel).performClick();
        // Cancel keeps all three rows: Default settings, Last settings and Home.
        assertEquals(3, ((ListView) list.findViewById(R.id.list)).getAdapter().getCount());

        row(list, "Home").findViewById(R.id.delete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.ok).performClick();
        // Runs posted work so the count drops to two and the row is gone from the database.
        shadowMainLooper().idle();
        assertEquals(2, ((ListView) list.findViewById(R.id.list)).getAdapter().getCount());
        assertEquals(null, MyDatabaseOpenHelper.readProfile(new MyDatabaseOpenHelper(activity).getReadableDatabase(), "Home"));
    }
}
