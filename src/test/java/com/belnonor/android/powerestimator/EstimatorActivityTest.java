/*
 * Drives the main estimator screen through the helpers inherited from AppDriver. It checks the
 * terms dialog and how its answer carries over to later starts, and the values the default profile
 * shows. It also checks how an edit made through a line's dialog updates that line and every value
 * calculated from it, how units switch, which alert each kind of rejected input raises, and that
 * the state survives a destroy and a new start.
 */
package com.belnonor.android.powerestimator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowLooper.shadowMainLooper;

import android.app.AlertDialog;
import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.widget.TextView;

import com.belnonor.android.customcontrols.ValueLine;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.List;

public class EstimatorActivityTest extends AppDriver {

    /**
     * Ordered as the expected string in the first test lists them, so shown value i pairs with
     * entry i there.
     */
    private static final int[] LINES = {R.id.val_frequency, R.id.val_antenna_gain_tx, R.id.val_antenna_gain_rx,
            R.id.val_distance, R.id.val_p_tx, R.id.val_p_rx, R.id.val_e, R.id.val_h, R.id.val_s};

    private int background(int lineId) {
        return ((ColorDrawable) activity.findViewById(lineId).getBackground()).getColor();
    }

    @Test
    public void mainScreenShowsTheDefaultProfileAndWarnsOfANearDistance() {
        start();
        AlertDialog terms = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Power Estimator v1.0", shadowOf(terms).getTitle().toString());
        assertTrue(shadowOf(terms).getMessage().toString().startsWith("Terms of use"));
        click(terms, AlertDialog.BUTTON_POSITIVE);

        String[] shown = new String[LINES.length];
        for (int i = 0; i < LINES.length; i++) {
            shown[i] = value(LINES[i]);
        }
        // With 20 W, 0 dBi and 10 m, the flux is 20 / (4π · 10²) ≈ 15.915m W/m², E is √(0.015915 ·
        // 120π) ≈ 2.449 V/m and H is 2.449 / 120π ≈ 6.497m A/m.
        assertEquals("[1.000G Hz, 0.0 dBi, 0.0 dBi, 10.000 m, 20.000 W, 113.829u W, 2.449 V/m, 6.497m A/m, 15.915m W/m²]",
                Arrays.toString(shown));
        assertEquals(0xFFFFFFFF, background(R.id.val_distance));
        // A line built from an empty attribute set shows an empty shortcut label.
        ValueLine noShortcut = new ValueLine(activity, Robolectric.buildAttributeSet().build());
        assertEquals("", ((TextView) noShortcut.findViewById(com.belnonor.android.estimator.R.id.vl_shortcut)).getText().toString());

        // The trailing m is the milli prefix, not metres, so 40m becomes 0.040 m and the line's
        // background changes.
        edit(R.id.val_distance, "40m");
        assertEquals("0.040 m", value(R.id.val_distance));
        assertEquals(0xFFFFFF00, background(R.id.val_distance));
    }

    @Test
    public void acceptingTheTermsIsRemembered() {
        startAccepted();
        AlertDialog terms = ShadowAlertDialog.getLatestAlertDialog();
        // A second start after accepting shows no new alert: the latest one is still the accepted
        // dialog.
        start();
        assertSame(terms, ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void cancellingTheTermsClosesTheActivityAndTheyComeAgain() {
        start();
        AlertDialog terms = ShadowAlertDialog.getLatestAlertDialog();
        click(terms, AlertDialog.BUTTON_NEGATIVE);
        assertTrue(activity.isFinishing());

        start();
        assertNotSame(terms, ShadowAlertDialog.getLatestAlertDialog());
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }

    @Test
    public void editingABasisValueRecalculates() {
        startAccepted();
        edit(R.id.val_frequency, "2.4G");
        assertEquals("2.400G Hz", value(R.id.val_frequency));
        // Received power goes with 1/f², so 113.829u / 2.4² ≈ 19.762u W.
        assertEquals("19.762u W", value(R.id.val_p_rx));

        Dialog dialog = tap(R.id.val_distance);
        chooseUnit(dialog, "km");
        type(dialog, "5");
        ok(dialog);
        assertEquals("5.000 km", value(R.id.val_distance));
        // The unit is chosen before typing, so "5" is read as kilometres: 20 / (4π · 5000²) ≈
        // 63.662n W/m².
        assertEquals("63.662n W/m²", value(R.id.val_s));
    }

    @Test
    public void editingADerivedValueSolvesTheTransmittedPowerBack() {
        startAccepted();
        edit(R.id.val_e, "10");
        assertEquals("10.000 V/m", value(R.id.val_e));
        // Editing E solves S = E² / 120π = 100 / 377 ≈ 265.258m W/m², then Pt = S · 4π · 10² ≈
        // 333.333 W at unit gain.
        assertEquals("265.258m W/m²", value(R.id.val_s));
        assertEquals("333.333 W", value(R.id.val_p_tx));
    }

    @Test
    public void changingTheUnitConvertsAndCancelKeepsIt() {
        startAccepted();
        Dialog dialog = tap(R.id.val_frequency);
        assertEquals("1.000G", typed(dialog));
        chooseUnit(dialog, "MHz");
        // The typed text is rewritten in the new unit, with a space grouping the thousands.
        assertEquals("1 000.000", typed(dialog));

        dialog.cancel();
        shadowMainLooper().idle();
        assertEquals("1 000.000 MHz", value(R.id.val_frequency));
    }

    @Test
    public void rejectedInputShowsItsDialog() {
        startAccepted();
        AlertDialog terms = ShadowAlertDialog.getLatestAlertDialog();
        Dialog dialog = tap(R.id.val_distance);
        type(dialog, "");
        ok(dialog);
        // Empty input neither closes the dialog nor raises an alert, since the latest alert is
        // still the terms dialog.
        assertTrue(dialog.isShowing());
        assertSame(terms, ShadowAlertDialog.getLatestAlertDialog());

        type(dialog, "abc");
        ok(dialog);
        assertEquals("Invalid number", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());

        type(dialog, "-5");
        ok(dialog);
        assertEquals("Invalid value", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        assertEquals("10.000 m", value(R.id.val_distance));

        // The edit dialog opened next takes index shown, so its two alerts follow at shown + 1 and
        // shown + 2, in that order.
        int shown = ShadowDialog.getShownDialogs().size();
        edit(R.id.val_antenna_gain_tx, "4000");
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        assertEquals("Value out of range", shadowOf((AlertDialog) dialogs.get(shown + 1)).getTitle().toString());
        assertEquals("Invalid value", shadowOf((AlertDialog) dialogs.get(shown + 2)).getTitle().toString());
        assertEquals("0.0 dBi", value(R.id.val_antenna_gain_tx));
    }

    @Test
    public void eachGainDialogIsTitledForTheGainItEdits() {
        startAccepted();
        TextView title = tap(R.id.val_antenna_gain_tx).findViewById(R.id.title);
        assertEquals("Antenna gain transmitter", title.getText().toString());
        title = tap(R.id.val_antenna_gain_rx).findViewById(R.id.title);
        assertEquals("Antenna gain receiver", title.getText().toString());
    }

    @Test
    public void attoValuesShowAndParseBackAsAtto() {
        startAccepted();
        edit(R.id.val_s, "50a");
        assertEquals("50.000a W/m²", value(R.id.val_s));

        Dialog dialog = tap(R.id.val_s);
        assertEquals("50.000a", typed(dialog));
        // OK on the prefilled "50.000a" parses back to the same atto value.
        ok(dialog);
        assertEquals("50.000a W/m²", value(R.id.val_s));
    }

    @Test
    public void theLastStateComesBackAfterARestart() {
        startAccepted();
        edit(R.id.val_frequency, "2.4G");
        controller.pause().stop().destroy();

        // A plain start suffices because the terms were accepted before the restart.
        start();
        assertEquals("2.400G Hz", value(R.id.val_frequency));
        assertEquals("19.762u W", value(R.id.val_p_rx));
    }
}
