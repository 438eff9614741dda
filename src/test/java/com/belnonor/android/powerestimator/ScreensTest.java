/*
 * Opens the formulas and about screens from the main menu and checks the text they show and that
 * their Up button is handled and leads to the main screen.
 */
package com.belnonor.android.powerestimator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.app.AppCompatActivity;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;

public class ScreensTest extends AppDriver {

    /**
     * Joins the text of each direct TextView child of the toolbar's parent, each followed by a
     * newline; other views and nested ones are skipped.
     */
    private String texts(Activity screen) {
        ViewGroup root = (ViewGroup) screen.findViewById(R.id.main_toolbar).getParent();
        StringBuilder shown = new StringBuilder();
        for (int i = 0; i < root.getChildCount(); i++) {
            if (root.getChildAt(i) instanceof TextView) {
                shown.append(((TextView) root.getChildAt(i)).getText()).append('\n');
            }
        }
        return shown.toString();
    }

    /** Up is handled and leads to the main screen, the parent that the manifest names. */
    private void assertUpReturns(AppCompatActivity screen) {
        // A true result means the screen handled the home item.
        assertTrue(shadowOf(screen).clickMenuItem(android.R.id.home));
        Intent up = screen.getSupportParentActivityIntent();
        assertEquals(EstimatorActivity.class.getName(), up.getComponent().getClassName());
    }

    @Test
    public void formulasShowTheCalculationsAndUpReturns() {
        startAccepted();
        FormulasActivity formulas = open(R.id.action_formulas, FormulasActivity.class);
        assertTrue(texts(formulas).contains("S = Pt · Gt / (4π · d²)"));
        assertUpReturns(formulas);
    }

    @Test
    public void aboutShowsNameAndVersionAndUpReturns() {
        startAccepted();
        AboutActivity about = open(R.id.action_about, AboutActivity.class);
        // The 15-character name line and the 11-character version line, each with its newline,
        // make up the first 28 characters.
        assertEquals("Power Estimator\nVersion 1.0\n", texts(about).substring(0, 28));
        assertUpReturns(about);
    }
}
