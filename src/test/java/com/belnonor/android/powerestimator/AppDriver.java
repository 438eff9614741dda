package com.belnonor.android.powerestimator;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowLooper.shadowMainLooper;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.Spinner;

import com.belnonor.android.customcontrols.ValueLine;

import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/**
 * Drives the app as a user would: starts the main screen, answers the terms, taps lines and buttons.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppDriver {

    protected ActivityController<EstimatorActivity> controller;
    protected EstimatorActivity activity;

    protected EstimatorActivity start() {
        controller = Robolectric.buildActivity(EstimatorActivity.class).setup();
        activity = controller.get();
        return activity;
    }

    /** Starts the main screen and accepts the terms dialog that it shows. */
    protected EstimatorActivity startAccepted() {
        start();
        click(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_POSITIVE);
        return activity;
    }

    protected static void click(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        shadowMainLooper().idle();
    }

    protected String value(int lineId) {
        return ((ValueLine) activity.findViewById(lineId)).getValue();
    }

    /** Taps a value line and returns the edit dialog that opens. */
    protected Dialog tap(int lineId) {
        activity.findViewById(lineId).findViewById(com.belnonor.android.estimator.R.id.value_line).performClick();
        shadowMainLooper().idle();
        return ShadowDialog.getLatestDialog();
    }

    protected static void type(Dialog dialog, String text) {
        ((EditText) dialog.findViewById(R.id.edittextex).findViewById(R.id.ete_text)).setText(text);
    }

    protected static String typed(Dialog dialog) {
        return ((EditText) dialog.findViewById(R.id.edittextex).findViewById(R.id.ete_text)).getText().toString();
    }

    protected static void ok(Dialog dialog) {
        dialog.findViewById(R.id.ok).performClick();
        shadowMainLooper().idle();
    }

    protected static void chooseUnit(Dialog dialog, String unit) {
        Spinner spinner = dialog.findViewById(R.id.unit);
        for (int i = 0; i < spinner.getCount(); i++) {
            if (unit.equals(spinner.getItemAtPosition(i))) {
                spinner.setSelection(i);
            }
        }
        shadowMainLooper().idle();
    }

    /** Edits one line through its dialog: the text typed, then OK. */
    protected void edit(int lineId, String text) {
        Dialog dialog = tap(lineId);
        type(dialog, text);
        ok(dialog);
    }

    /** Picks a menu item and returns the activity it started, built and shown. */
    protected <T extends Activity> T open(int menuId, Class<T> screen) {
        shadowOf(activity).clickMenuItem(menuId);
        Intent intent = shadowOf(activity).peekNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }
}
