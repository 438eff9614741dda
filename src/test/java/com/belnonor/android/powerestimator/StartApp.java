/*
 * Starts whichever activity the package's launch intent names under Robolectric and prints what it
 * shows to standard output. When a terms dialog is showing, it prints that dialog's title and
 * message, then one row per value line with the line's title and value. The dialog is left
 * unanswered, so the values printed are the ones behind it.
 */
package com.belnonor.android.powerestimator;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belnonor.android.customcontrols.ValueLine;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The app's start here: runs the manifest's launcher activity in Robolectric and prints what the
 * screen shows. Not a test; the README's start command runs it by name.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    @SuppressWarnings("unchecked")
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Class<? extends Activity> start = (Class<? extends Activity>) Class.forName(launch.getComponent().getClassName());
        Activity activity = Robolectric.buildActivity(start, launch).setup().get();

        AlertDialog terms = ShadowAlertDialog.getLatestAlertDialog();
        if (terms != null && terms.isShowing()) {
            System.out.println("[" + shadowOf(terms).getTitle() + "]");
            System.out.println(shadowOf(terms).getMessage());
            System.out.println();
        }
        // Only value lines that share the frequency line's parent are printed, in layout order.
        ViewGroup lines = (ViewGroup) activity.findViewById(R.id.val_frequency).getParent();
        for (int i = 0; i < lines.getChildCount(); i++) {
            if (lines.getChildAt(i) instanceof ValueLine) {
                ValueLine line = (ValueLine) lines.getChildAt(i);
                TextView title = line.findViewById(com.belnonor.android.estimator.R.id.vl_title);
                // Pads each title to 26 characters so the values line up in one column.
                System.out.println(String.format("%-26s %s", title.getText(), line.getValue()));
            }
        }
    }
}
