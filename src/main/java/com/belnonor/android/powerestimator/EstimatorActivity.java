/*
 * Main screen of the estimator: it shows nine radio-link quantities held in one Profile and lets
 * the user edit any of them in a dialog. A tap on a ValueLine reaches onClick, which hands the
 * profile's own ComplexValue to showEditDialog. That method stores the value, the view id and the
 * display scaler in shared fields that setupUnitSpinner, validate and the dialog listeners all
 * read and change. On OK the typed text is turned into a basis value through Exchange, a
 * Calculations method returns the updated profile, and updateUI redraws every line. The profile is
 * serialized to a private file on pause and read back on create; named profiles go to and come
 * from SQLite through MyDatabaseOpenHelper and ProfileActivity.
 */
package com.belnonor.android.powerestimator;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.belnonor.android.customcontrols.EditTextEx;
import com.belnonor.android.customcontrols.ValueLine;
import com.belnonor.android.powerestimator.data.ComplexValue;
import com.belnonor.android.powerestimator.data.Constants;
import com.belnonor.android.powerestimator.data.Profile;
import com.belnonor.android.powerestimator.data.Scaler;
import com.belnonor.android.powerestimator.helper.Calculations;
import com.belnonor.android.powerestimator.helper.Exchange;
import com.belnonor.android.powerestimator.helper.Helper;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.text.DecimalFormat;

public class EstimatorActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Request code for the profile picker; onActivityResult only acts on results that carry this
     * code.
     */
    private static final int REQUEST_PROFILES = 2;

    /**
     * Profile currently shown. Calculations, a load and the profile picker each replace the whole
     * object, and onPause serializes it.
     */
    private Profile mProfile;

    /**
     * ComplexValue under edit. onClick passes the profile's own field object, so validate and the
     * spinner listener change the profile's value and unit in place while the dialog is still
     * open.
     */
    private ComplexValue mComplexValue;
    /**
     * Format used both to parse the dialog text and to print it back. It is reset to
     * getNumberFormat(3, 6) for each dialog, and the two gain fields switch to getNumberFormat(1,
     * 6).
     */
    private DecimalFormat mDecimalFormat;
    /**
     * Result of the latest Exchange call. value/factor plus the optional symbol resource is what
     * the dialog shows, and isValid and isOverflowed come from the Show2Basis conversions.
     */
    private Scaler mScaler;
    /**
     * Text field and unit spinner of the open edit dialog; showEditDialog and setupUnitSpinner set
     * them fresh for each dialog.
     */
    private EditTextEx mValue;
    private Spinner mUnit;
    /**
     * Id of the ValueLine being edited; it picks the unit list and conversion in setupUnitSpinner,
     * validate and the spinner listener.
     */
    private int mViewId;
    /**
     * Set to true only when a unit change in the dialog passes validate; the cancel listener reads
     * it to decide whether the in-place change must be redrawn.
     */
    private Boolean mValueChanged;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.estimator);

        Toolbar myToolbar = (Toolbar) findViewById(R.id.main_toolbar);
        setSupportActionBar(myToolbar);

        // Terms check runs first. It only shows a dialog and does not block the lines that follow.
        showConditions();

        // The profile must be loaded before updateUI, because updateUI dereferences every field of
        // mProfile.
        mProfile = loadProfile();
        updateUI();

        setupOnClickListener();

        Log.d(getPackageName(), "Loaded profile: " + mProfile);
    }

    /**
     * Routes taps on all nine value lines to this activity's onClick, which tells them apart by
     * view id.
     */
    private void setupOnClickListener() {
        findViewById(R.id.val_frequency).setOnClickListener(this);
        findViewById(R.id.val_antenna_gain_tx).setOnClickListener(this);
        findViewById(R.id.val_antenna_gain_rx).setOnClickListener(this);
        findViewById(R.id.val_distance).setOnClickListener(this);
        findViewById(R.id.val_p_tx).setOnClickListener(this);
        findViewById(R.id.val_p_rx).setOnClickListener(this);
        findViewById(R.id.val_e).setOnClickListener(this);
        findViewById(R.id.val_h).setOnClickListener(this);
        findViewById(R.id.val_s).setOnClickListener(this);
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Saving on every pause keeps the file current for the next onCreate and for the "last
        // settings" choice in the profile picker.
        saveProfile();
    }

    /**
     * Java-serializes the profile to the private file "lastprofile", replacing its previous
     * contents. Any failure is only logged, so the file may keep an older profile.
     */
    private void saveProfile() {
        ObjectOutputStream oos = null;
        try {
            FileOutputStream fout = openFileOutput("lastprofile", MODE_PRIVATE);
            oos = new ObjectOutputStream(fout);
            oos.writeObject(mProfile);
        } catch (Exception e) {
            Log.e(getPackageName(), "Error saving last profile", e);
        } finally {
            if (oos != null) {
                try {
                    // Closing the object stream also closes the file stream under it.
                    oos.close();
                } catch (Exception e) {
                    Log.e(getPackageName(), "Error saving last profile", e);
                }
            }
        }
    }

    /**
     * Reads the profile written by saveProfile. Any failure falls back to a new Profile named with
     * the default-settings string, such as a missing file on first start, a class that no longer
     * matches or a null object, so the result is never null.
     */
    private Profile loadProfile() {
        Profile profile = null;
        ObjectInputStream ois = null;
        boolean success = false;
        try {
            FileInputStream fin = openFileInput("lastprofile");
            ois = new ObjectInputStream(fin);
            profile = (Profile) ois.readObject();
            if (profile != null) {
                success = true;
            } else {
                // A null object is thrown on purpose, so it takes the same logged fallback path as
                // a read error.
                throw new Exception("profile could not be read");
            }
        } catch (Exception e) {
            Log.e(getPackageName(), "Error loading last profile", e);
            success = false;
        } finally {
            if (ois != null) {
                try {
                    ois.close();
                } catch (Exception e) {
                    Log.e(getPackageName(), "Error closing stream", e);
                }
            }
        }

        if (!success) {
            profile = new Profile(getString(R.string.defaultsettings));
        }

        return profile;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            if (requestCode == REQUEST_PROFILES) {
                if (data.hasExtra("name")) {
                    String name = data.getStringExtra("name");
                    // The database is opened for every name, even the two reserved ones, and it is
                    // closed before the chosen profile is applied.
                    MyDatabaseOpenHelper myDatabaseOpenHelper = new MyDatabaseOpenHelper(this);
                    SQLiteDatabase db = myDatabaseOpenHelper.getReadableDatabase();
                    Profile profile;
                    if (getString(R.string.defaultsettings).equals(name)) {
                        profile = new Profile(getString(R.string.defaultsettings));
                    } else if (getString(R.string.lastsettings).equals(name)) {
                        profile = loadProfile();
                    } else {
                        profile = MyDatabaseOpenHelper.readProfile(db, name);
                    }
                    db.close();
                    if (profile != null) {
                        mProfile = profile;
                        // Derived values are recomputed from the basis quantities before display,
                        // so the lines stay consistent with the loaded inputs.
                        mProfile = Calculations.basisValueChanged(mProfile);
                        updateUI();
                    }
                }
            }
        }
    }

    @Override
    public void onClick(View view) {
        // Each case passes the profile's field itself, not a copy, together with the id that later
        // selects the conversion; any other id does nothing.
        switch (view.getId()) {
            case R.id.val_frequency:
                showEditDialog(mProfile.frequency, view.getId());
                break;
            case R.id.val_antenna_gain_tx:
                showEditDialog(mProfile.gain_t, view.getId());
                break;
            case R.id.val_antenna_gain_rx:
                showEditDialog(mProfile.gain_r, view.getId());
                break;
            case R.id.val_distance:
                showEditDialog(mProfile.distance, view.getId());
                break;
            case R.id.val_p_tx:
                showEditDialog(mProfile.power_t, view.getId());
                break;
            case R.id.val_p_rx:
                showEditDialog(mProfile.power_r, view.getId());
                break;
            case R.id.val_e:
                showEditDialog(mProfile.electric_field, view.getId());
                break;
            case R.id.val_h:
                showEditDialog(mProfile.magnetic_field, view.getId());
                break;
            case R.id.val_s:
                showEditDialog(mProfile.flux, view.getId());
                break;
        }
    }

    /**
     * Redraws all nine lines from mProfile. For each quantity an Exchange Basis2Show call returns
     * a scaler, and the text is value/factor formatted, then the symbol string unless symbol is
     * -1, a space and the unit string. For example, a scaler with value 2400000 and factor 1000
     * prints 2400 followed by its symbol.
     */
    private void updateUI() {
        Log.d(getPackageName(), "Updating UI");
        Scaler scaler;

        scaler = Exchange.freqBasis2Show(mProfile.frequency.value, mProfile.frequency.unit);
        ((ValueLine) findViewById(R.id.val_frequency)).setValue(""
                + Helper.getNumberFormat(3, 3).format(scaler.value / scaler.factor)
                + (scaler.symbol == -1 ? "" : getString(scaler.symbol)) + " " + getString(mProfile.frequency.unit));

        // Both gain lines use getNumberFormat(1, 1); every other line uses getNumberFormat(3, 3).
        scaler = Exchange.gainTBasis2Show(mProfile.gain_t.value, mProfile.gain_t.unit);
        ((ValueLine) findViewById(R.id.val_antenna_gain_tx)).setValue(""
                + Helper.getNumberFormat(1, 1).format(scaler.value / scaler.factor)
                + (scaler.symbol == -1 ? "" : getString(scaler.symbol)) + " " + getString(mProfile.gain_t.unit));

        scaler = Exchange.gainRBasis2Show(mProfile.gain_r.value, mProfile.gain_r.unit);
        ((ValueLine) findViewById(R.id.val_antenna_gain_rx)).setValue(""
                + Helper.getNumberFormat(1, 1).format(scaler.value / scaler.factor)
                + (scaler.symbol == -1 ? "" : getString(scaler.symbol)) + " " + getString(mProfile.gain_r.unit));

        // Warn when the distance is below lambda / (2 * pi)
        ValueLine distanceView = ((ValueLine) findViewById(R.id.val_distance));
        // With C0 in m/s this limit is in metres when frequency.value is in Hz. At 1 GHz the
        // wavelength is about 0.2998 m, so the limit is about 0.0477 m. A frequency of 0 gives
        // Infinity, so the warning is always shown.
        double nearFieldLimit = Constants.C0 / mProfile.frequency.value / 2.0 / Math.PI;
        // Only the warning flag of the distance line depends on the frequency; its text is set
        // below from the distance alone.
        distanceView.setShowWarning(mProfile.distance.value < nearFieldLimit);

        // The scaler and the profile distance are logged together, so display conversions can be
        // checked against stored basis values.
        scaler = Exchange.distBasis2Show(mProfile.distance.value, mProfile.distance.unit);
        Log.d(getPackageName(), "Distance scaler: " + scaler + " value: " + mProfile.distance);
        ((ValueLine) findViewById(R.id.val_distance)).setValue(""
                + Helper.getNumberFormat(3, 3).format(scaler.value / scaler.factor)
                + (scaler.symbol == -1 ? "" : getString(scaler.symbol)) + " " + getString(mProfile.distance.unit));

        scaler = Exchange.powerTBasis2Show(mProfile.power_t.value, mProfile.power_t.unit);
        ((ValueLine) findViewById(R.id.val_p_tx)).setValue(""
                + Helper.getNumberFormat(3, 3).format(scaler.value / scaler.factor)
                + (scaler.symbol == -1 ? "" : getString(scaler.symbol)) + " " + getString(mProfile.power_t.unit));

        scaler = Exchange.powerRBasis2Show(mProfile.power_r.value, mProfile.power_r.unit);
        ((ValueLine) findViewById(R.id.val_p_rx)).setValue(""
                + Helper.getNumberFormat(3, 3).format(scaler.value / scaler.factor)
                + (scaler.symbol == -1 ? "" : getString(scaler.symbol)) + " " + getString(mProfile.power_r.unit));

        scaler = Exchange.electricFieldBasis2Show(mProfile.electric_field.value, mProfile.electric_field.unit);
        ((ValueLine) findViewById(R.id.val_e)).setValue(""
                + Helper.getNumberFormat(3, 3).format(scaler.value / scaler.factor)
                + (scaler.symbol == -1 ? "" : getString(scaler.symbol)) + " " + getString(mProfile.electric_field.unit));

        scaler = Exchange.magneticFieldBasis2Show(mProfile.magnetic_field.value, mProfile.magnetic_field.unit);
        ((ValueLine) findViewById(R.id.val_h)).setValue(""
                + Helper.getNumberFormat(3, 3).format(scaler.value / scaler.factor)
                + (scaler.symbol == -1 ? "" : getString(scaler.symbol)) + " " + getString(mProfile.magnetic_field.unit));

        scaler = Exchange.fluxBasis2Show(mProfile.flux.value, mProfile.flux.unit);
        ((ValueLine) findViewById(R.id.val_s)).setValue(""
                + Helper.getNumberFormat(3, 3).format(scaler.value / scaler.factor)
                + (scaler.symbol == -1 ? "" : getString(scaler.symbol)) + " " + getString(mProfile.flux.unit));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Items handled here report true; any other id is passed to the superclass, whose answer
        // is returned.
        boolean consumed = true;
        switch (item.getItemId()) {
            case R.id.action_save:
                showSaveProfileDialog();
                break;
            case R.id.action_load:
                Intent intent = new Intent(this, ProfileActivity.class);
                // The chosen profile name returns through onActivityResult under REQUEST_PROFILES.
                startActivityForResult(intent, REQUEST_PROFILES);
                break;
            case R.id.action_formulas:
                startActivity(new Intent(this, FormulasActivity.class));
                break;
            case R.id.action_about:
                startActivity(new Intent(this, AboutActivity.class));
                break;
            default:
                consumed = super.onOptionsItemSelected(item);
                break;
        }
        return consumed;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning false when inflation fails means Android shows no options menu.
        boolean bSuccess = false;
        try {
            MenuInflater inflater = getMenuInflater();
            inflater.inflate(R.menu.main, menu);
            bSuccess = true;
        } catch (Exception e) {
            Log.e(getPackageName(), "Error inflating menu", e);
        }
        return bSuccess;
    }

    private void showEditDialog(ComplexValue value, int viewId) {
        try {
            mComplexValue = value;
            mViewId = viewId;
            mValueChanged = false;
            Log.d(getPackageName(), "showEditDialog value: " + mComplexValue);
            final Dialog oDialog = new Dialog(this);
            oDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            oDialog.setContentView(R.layout.dialog_edit);
            oDialog.getWindow().setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);

            final View oButtonOK = oDialog.findViewById(R.id.ok);
            // OK receives the view id directly, so it keeps the field this dialog was opened for.
            oButtonOK.setOnClickListener(new OnDialogOKClickListener(oDialog, viewId));

            oDialog.setOnCancelListener(new OnDialogCancelListener());

            setupEditDialogTitle(viewId, oDialog);
            mValue = (EditTextEx) oDialog.findViewById(R.id.edittextex);
            mDecimalFormat = Helper.getNumberFormat(3, 6);
            setupUnitSpinner(oDialog);
            // Shows the stored value in display form, with the cursor placed after the last
            // character.
            mValue.setText("" + mDecimalFormat.format(mScaler.value / mScaler.factor) + (mScaler.symbol == -1 ? "" : getString(mScaler.symbol)));
            mValue.setSelection(mValue.getText().length());
            mValue.requestFocus();

            oDialog.show();
        } catch (Exception e) {
            Log.e(getPackageName(), "Error parsing value", e);
            Toast.makeText(this, getString(R.string.format_error, e.getLocalizedMessage()), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Picks the dialog title from the view id; an id not listed keeps the layout's own title text.
     */
    private void setupEditDialogTitle(int viewId, Dialog oDialog) {
        TextView tv = (TextView) oDialog.findViewById(R.id.title);
        if (viewId == R.id.val_frequency) {
            tv.setText(R.string.label_frequency);
        } else if (viewId == R.id.val_antenna_gain_tx) {
            tv.setText(R.string.label_antenna_gain_transmitter);
        } else if (viewId == R.id.val_antenna_gain_rx) {
            tv.setText(R.string.label_antenna_gain_receiver);
        } else if (viewId == R.id.val_distance) {
            tv.setText(R.string.label_distance);
        } else if (viewId == R.id.val_p_tx) {
            tv.setText(R.string.label_transmitted_power);
        } else if (viewId == R.id.val_p_rx) {
            tv.setText(R.string.label_received_power);
        } else if (viewId == R.id.val_e) {
            tv.setText(R.string.label_electric_field_strength);
        } else if (viewId == R.id.val_h) {
            tv.setText(R.string.label_magnetic_field_strength);
        } else if (viewId == R.id.val_s) {
            tv.setText(R.string.label_power_flux_density);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * OK handler of the edit dialog. Its mViewId copy hides the activity field of the same name.
     */
    private class OnDialogOKClickListener implements View.OnClickListener {

        private Dialog mDialog;
        private int mViewId;

        public OnDialogOKClickListener(Dialog dialog, int viewId) {
            super();
            mDialog = dialog;
            mViewId = viewId;
        }

        @Override
        public void onClick(View view) {
            // The spinner's unit is written first, because validate converts the typed text with
            // mComplexValue.unit.
            mComplexValue.unit = Helper.getResIdForUnitString(EstimatorActivity.this, mUnit.getSelectedItem().toString());
            // Nothing is written and the dialog stays open when validate fails; validate has then
            // already shown an error dialog, unless the text was empty.
            if (validate()) {
                try {
                    mDialog.dismiss();
                } catch (Exception e) {
                    Log.w(getPackageName(), "Error dismissing dialog", e);
                }
                // newValue is the same object as mComplexValue, which is already the profile
                // field, so each assignment below stores the object the field already holds. The
                // case then picks the recalculation: frequency, both gains, distance and transmit
                // power go through basisValueChanged, while received power, E, H and flux each
                // have their own Calculations method.
                ComplexValue newValue = mComplexValue;
                Log.d(getPackageName(), "New value: " + newValue);
                switch (mViewId) {
                    case R.id.val_frequency:
                        mProfile.frequency = newValue;
                        mProfile = Calculations.basisValueChanged(mProfile);
                        break;
                    case R.id.val_antenna_gain_tx:
                        mProfile.gain_t = newValue;
                        mProfile = Calculations.basisValueChanged(mProfile);
                        break;
                    case R.id.val_antenna_gain_rx:
                        mProfile.gain_r = newValue;
                        mProfile = Calculations.basisValueChanged(mProfile);
                        break;
                    case R.id.val_distance:
                        mProfile.distance = newValue;
                        mProfile = Calculations.basisValueChanged(mProfile);
                        break;
                    case R.id.val_p_tx:
                        mProfile.power_t = newValue;
                        mProfile = Calculations.basisValueChanged(mProfile);
                        break;
                    case R.id.val_p_rx:
                        mProfile.power_r = newValue;
                        mProfile = Calculations.powerRChanged(mProfile);
                        break;
                    case R.id.val_e:
                        mProfile.electric_field = newValue;
                        mProfile = Calculations.electricFieldChanged(mProfile);
                        break;
                    case R.id.val_h:
                        mProfile.magnetic_field = newValue;
                        mProfile = Calculations.magneticFieldChanged(mProfile);
                        break;
                    case R.id.val_s:
                        mProfile.flux = newValue;
                        mProfile = Calculations.fluxChanged(mProfile);
                        break;
                }
                // Redraws after the profile has been replaced by the Calculations result.
                updateUI();
            }
        }
    }

    /**
     * Chooses the unit array and the first display scaler for mViewId, then fills the spinner and
     * selects the current unit. An id not listed leaves the array empty, and the spinner is
     * hidden.
     */
    private void setupUnitSpinner(Dialog dialog) {
        String[] units = new String[]{};

        if (mViewId == R.id.val_frequency) {
            units = getResources().getStringArray(R.array.units_frequency);
            mScaler = Exchange.freqBasis2Show(mComplexValue.value, mComplexValue.unit);
        } else if (mViewId == R.id.val_antenna_gain_tx) {
            units = getResources().getStringArray(R.array.units_gain);
            mDecimalFormat = Helper.getNumberFormat(1, 6);
            mScaler = Exchange.gainTBasis2Show(mComplexValue.value, mComplexValue.unit);
        } else if (mViewId == R.id.val_antenna_gain_rx) {
            units = getResources().getStringArray(R.array.units_gain);
            mDecimalFormat = Helper.getNumberFormat(1, 6);
            mScaler = Exchange.gainRBasis2Show(mComplexValue.value, mComplexValue.unit);
        } else if (mViewId == R.id.val_distance) {
            units = getResources().getStringArray(R.array.units_distance);
            mScaler = Exchange.distBasis2Show(mComplexValue.value, mComplexValue.unit);
        } else if (mViewId == R.id.val_p_tx) {
            units = getResources().getStringArray(R.array.unit_power_t);
            mScaler = Exchange.powerTBasis2Show(mComplexValue.value, mComplexValue.unit);
        } else if (mViewId == R.id.val_p_rx) {
            units = getResources().getStringArray(R.array.unit_power_r);
            mScaler = Exchange.powerRBasis2Show(mComplexValue.value, mComplexValue.unit);
        } else if (mViewId == R.id.val_e) {
            units = getResources().getStringArray(R.array.units_eletric_field);
            mScaler = Exchange.electricFieldBasis2Show(mComplexValue.value, mComplexValue.unit);
        } else if (mViewId == R.id.val_h) {
            units = getResources().getStringArray(R.array.units_magnetic_field);
            mScaler = Exchange.magneticFieldBasis2Show(mComplexValue.value, mComplexValue.unit);
        } else if (mViewId == R.id.val_s) {
            units = getResources().getStringArray(R.array.units_flux);
            mScaler = Exchange.fluxBasis2Show(mComplexValue.value, mComplexValue.unit);
        }

        mUnit = (Spinner) dialog.findViewById(R.id.unit);

        if (units.length > 0) {
            // The adapter reuses convertView or inflates the platform spinner layouts, then sets
            // the item text. The TextView cast relies on those layouts having a TextView as their
            // root.
            mUnit.setAdapter(new ArrayAdapter<String>(EstimatorActivity.this,
                    android.R.layout.simple_spinner_item, units) {

                @Override
                public View getDropDownView(int position, View convertView,
                                            ViewGroup parent) {
                    View v = convertView;
                    if (v == null) {
                        LayoutInflater inflater = getLayoutInflater();
                        v = inflater.inflate(
                                android.R.layout.simple_spinner_dropdown_item,
                                parent, false);
                    }

                    String text = getItem(position);
                    ((TextView) v).setText(text);

                    return v;
                }

                @Override
                public View getView(int position, View convertView, ViewGroup parent) {
                    View v = convertView;
                    if (v == null) {
                        LayoutInflater inflater = getLayoutInflater();
                        v = inflater.inflate(
                                android.R.layout.simple_spinner_item,
                                parent, false);
                    }

                    String text = getItem(position);
                    ((TextView) v).setText(text);
                    return v;
                }
            });

            // Selects the entry whose text equals the current unit string. The loop has no break,
            // so with duplicate entries the last one wins; with no match the spinner stays on its
            // first entry.
            for (int i = 0; i < units.length; i++) {
                if (units[i].equals(getString(mComplexValue.unit))) {
                    mUnit.setSelection(i);
                    Log.d(getPackageName(), "Setting unit to " + units[i]);
                }
            }
        } else {
            mUnit.setVisibility(View.GONE);
        }

        // A unit change first re-validates the text under the old unit, because mComplexValue.unit
        // is only replaced afterwards. That stores the basis value, and the display is then
        // derived from the same basis value in the new unit. The quantity itself stays the same;
        // only its presentation changes. If validate fails, the unit is left as it was.
        mUnit.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View arg1, int arg2, long arg3) {
                if (validate()) {
                    // The profile field is now changed in place, so a later cancel must redraw the
                    // main screen.
                    mValueChanged = true;
                    // The format is reset first; the gain branches then replace it with the 1, 6
                    // variant.
                    mDecimalFormat = Helper.getNumberFormat(3, 6);
                    Log.d(getPackageName(), "Before unit change: " + mComplexValue);
                    mComplexValue.unit = Helper.getResIdForUnitString(EstimatorActivity.this, parent.getSelectedItem().toString());
                    if (mViewId == R.id.val_frequency) {
                        mScaler = Exchange.freqBasis2Show(mComplexValue.value, mComplexValue.unit);
                    } else if (mViewId == R.id.val_antenna_gain_tx) {
                        mScaler = Exchange.gainTBasis2Show(mComplexValue.value, mComplexValue.unit);
                        mDecimalFormat = Helper.getNumberFormat(1, 6);
                    } else if (mViewId == R.id.val_antenna_gain_rx) {
                        mScaler = Exchange.gainRBasis2Show(mComplexValue.value, mComplexValue.unit);
                        mDecimalFormat = Helper.getNumberFormat(1, 6);
                    } else if (mViewId == R.id.val_distance) {
                        mScaler = Exchange.distBasis2Show(mComplexValue.value, mComplexValue.unit);
                    } else if (mViewId == R.id.val_p_tx) {
                        mScaler = Exchange.powerTBasis2Show(mComplexValue.value, mComplexValue.unit);
                    } else if (mViewId == R.id.val_p_rx) {
                        mScaler = Exchange.powerRBasis2Show(mComplexValue.value, mComplexValue.unit);
                    } else if (mViewId == R.id.val_e) {
                        mScaler = Exchange.electricFieldBasis2Show(mComplexValue.value, mComplexValue.unit);
                    } else if (mViewId == R.id.val_h) {
                        mScaler = Exchange.magneticFieldBasis2Show(mComplexValue.value, mComplexValue.unit);
                    } else if (mViewId == R.id.val_s) {
                        mScaler = Exchange.fluxBasis2Show(mComplexValue.value, mComplexValue.unit);
                    }
                    Log.d(getPackageName(), "New scaler: " + mScaler);
                    Log.d(getPackageName(), "After unit change: " + mComplexValue);
                    // Rewrites the text in the new unit with the cursor at the end, so further
                    // typing appends.
                    mValue.setText("" + mDecimalFormat.format(mScaler.value / mScaler.factor) + (mScaler.symbol == -1 ? "" : getString(mScaler.symbol)));
                    mValue.setSelection(mValue.getText().length());
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    /**
     * Cancel keeps whatever validate or a unit change already wrote into the profile's
     * ComplexValue, and it redraws only when mValueChanged shows that a unit change happened.
     */
    private class OnDialogCancelListener implements DialogInterface.OnCancelListener {

        @Override
        public void onCancel(DialogInterface arg0) {
            if (mValueChanged) {
                updateUI();
            }
        }
    }

    /**
     * Converts the dialog text into the basis value of mComplexValue and rewrites the text in
     * normalized form. Empty text returns false without any dialog. The last character picks a
     * prefix multiplier, which is 1 when the character is not a listed letter. The multiplier goes
     * to the field's Show2Basis conversion together with the parsed number.
     */
    private boolean validate() {
        boolean valid = false;
        String text = mValue.getText();
        Log.d(getPackageName(), "Text: " + text);
        Log.d(getPackageName(), "mScaler: " + mScaler);

        if (!"".equals(text)) {
            double unitScalar;
            char lastChar = text.charAt(text.length() - 1);
            Log.d(getPackageName(), "Last char: " + lastChar);
            // Case matters where SI letters clash: 'm' is 1e-3 and 'M' is 1e6, 'p' is 1e-12 and
            // 'P' is 1e15. Other letters accept both cases.
            switch (lastChar) {
                case 'a':
                    unitScalar = 1e-18;
                    break;
                case 'z':
                    unitScalar = 1e-21;
                    break;
                case 'y':
                    unitScalar = 1e-24;
                    break;
                case 'f':
                    unitScalar = 1e-15;
                    break;
                case 'p':
                    unitScalar = 1e-12;
                    break;
                case 'n':
                case 'N':
                    unitScalar = 1e-9;
                    break;
                case 'u':
                case 'U':
                    unitScalar = 1e-6;
                    break;
                case 'm':
                    unitScalar = 1e-3;
                    break;
                case 'k':
                case 'K':
                    unitScalar = 1e+3;
                    break;
                case 'M':
                    unitScalar = 1e+6;
                    break;
                case 'g':
                case 'G':
                    unitScalar = 1e+9;
                    break;
                case 't':
                case 'T':
                    unitScalar = 1e+12;
                    break;
                case 'P':
                    unitScalar = 1e+15;
                    break;
                case 'e':
                case 'E':
                    unitScalar = 1e+18;
                    break;
                case 'Z':
                    unitScalar = 1e+21;
                    break;
                default:
                    unitScalar = 1;
                    break;
            }

            double value = 0;
            try {
                // DecimalFormat.parse reads the leading number and stops at the first character it
                // cannot use, so "2.4G" gives 2.4 here, with unitScalar 1e9 from the switch.
                value = mDecimalFormat.parse(text).doubleValue();

                Log.d(getPackageName(), "Parsed double value: " + value);
            } catch (Exception e) {
                Log.e(getPackageName(), "Error parsing value", e);
                // A text that does not start with a number clears the field, shows the first-error
                // dialog and returns false.
                showFirstDialog();
                return valid;
            }

            if (mViewId == R.id.val_frequency) {
                mScaler = Exchange.freqShow2Basis(value, unitScalar, mComplexValue.unit);
                // An invalid result always shows the input dialog; an overflow also shows the
                // overflow dialog, so two alerts appear, and each one clears the field.
                if (!mScaler.isValid) {
                    if (mScaler.isOverflowed) {
                        showOverflowDialog();
                    }
                    showInputDialog();
                    return valid;
                }
                // Stores the basis value into the profile's ComplexValue, then recomputes the
                // display scaler so that the text below is rewritten in normalized form.
                mComplexValue.value = mScaler.value;
                mScaler = Exchange.freqBasis2Show(mComplexValue.value, mComplexValue.unit);
            } else if (mViewId == R.id.val_antenna_gain_tx) {
                mScaler = Exchange.gainTShow2Basis(value, unitScalar, mComplexValue.unit);
                if (!mScaler.isValid) {
                    if (mScaler.isOverflowed) {
                        showOverflowDialog();
                    }
                    showInputDialog();
                    return valid;
                }
                mComplexValue.value = mScaler.value;
                mScaler = Exchange.gainTBasis2Show(mComplexValue.value, mComplexValue.unit);
            } else if (mViewId == R.id.val_antenna_gain_rx) {
                mScaler = Exchange.gainRShow2Basis(value, unitScalar, mComplexValue.unit);
                if (!mScaler.isValid) {
                    if (mScaler.isOverflowed) {
                        showOverflowDialog();
                    }
                    showInputDialog();
                    return valid;
                }
                mComplexValue.value = mScaler.value;
                mScaler = Exchange.gainRBasis2Show(mComplexValue.value, mComplexValue.unit);
            } else if (mViewId == R.id.val_distance) {
                mScaler = Exchange.distShow2Basis(value, unitScalar, mComplexValue.unit);
                if (!mScaler.isValid) {
                    if (mScaler.isOverflowed) {
                        showOverflowDialog();
                    }
                    showInputDialog();
                    return valid;
                }
                mComplexValue.value = mScaler.value;
                mScaler = Exchange.distBasis2Show(mComplexValue.value, mComplexValue.unit);
            } else if (mViewId == R.id.val_e) {
                mScaler = Exchange.electricFieldShow2Basis(value, unitScalar, mComplexValue.unit);
                if (!mScaler.isValid) {
                    if (mScaler.isOverflowed) {
                        showOverflowDialog();
                    }
                    showInputDialog();
                    return valid;
                }
                mComplexValue.value = mScaler.value;
                mScaler = Exchange.electricFieldBasis2Show(mComplexValue.value, mComplexValue.unit);
            } else if (mViewId == R.id.val_h) {
                mScaler = Exchange.magneticFieldShow2Basis(value, unitScalar, mComplexValue.unit);
                if (!mScaler.isValid) {
                    if (mScaler.isOverflowed) {
                        showOverflowDialog();
                    }
                    showInputDialog();
                    return valid;
                }
                mComplexValue.value = mScaler.value;
                mScaler = Exchange.magneticFieldBasis2Show(mComplexValue.value, mComplexValue.unit);
            } else if (mViewId == R.id.val_p_tx) {
                mScaler = Exchange.powerTShow2Basis(value, unitScalar, mComplexValue.unit);
                Log.d(getPackageName(), "tx scaler: " + mScaler);
                if (!mScaler.isValid) {
                    if (mScaler.isOverflowed) {
                        showOverflowDialog();
                    }
                    showInputDialog();
                    return valid;
                }
                mComplexValue.value = mScaler.value;
                mScaler = Exchange.powerTBasis2Show(mComplexValue.value, mComplexValue.unit);
                Log.d(getPackageName(), "tx show scaler: " + mScaler);
            } else if (mViewId == R.id.val_p_rx) {
                mScaler = Exchange.powerRShow2Basis(value, unitScalar, mComplexValue.unit);
                if (!mScaler.isValid) {
                    if (mScaler.isOverflowed) {
                        showOverflowDialog();
                    }
                    showInputDialog();
                    return valid;
                }
                mComplexValue.value = mScaler.value;
                mScaler = Exchange.powerRBasis2Show(mComplexValue.value, mComplexValue.unit);
            } else if (mViewId == R.id.val_s) {
                mScaler = Exchange.fluxShow2Basis(value, unitScalar, mComplexValue.unit);
                if (!mScaler.isValid) {
                    if (mScaler.isOverflowed) {
                        showOverflowDialog();
                    }
                    showInputDialog();
                    return valid;
                }
                mComplexValue.value = mScaler.value;
                mScaler = Exchange.fluxBasis2Show(mComplexValue.value, mComplexValue.unit);
            }
            // Reached after a successful conversion, or with mScaler unchanged for an id that no
            // branch handles.
            double dValue = mScaler.value / mScaler.factor;
            Log.d(getPackageName(), "Setting new double value: " + dValue);
            try {
                mValue.setText("" + mDecimalFormat.format(dValue) + (mScaler.symbol == -1 ? "" : getString(mScaler.symbol)));
                mValue.setSelection(mValue.getText().length());
                // The result counts as valid only once the normalized text has been written back.
                valid = true;
            } catch (Exception e) {
                Log.e(getPackageName(), "Error parsing value", e);
                Toast.makeText(this, getString(R.string.format_error, e.getLocalizedMessage()), Toast.LENGTH_LONG).show();
            }
        }

        return valid;
    }

    /**
     * Shown when the text cannot be parsed. The field is cleared first, and the neutral button has
     * no listener, so it only closes the alert.
     */
    private void showFirstDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        mValue.setText("");
        builder.setTitle(R.string.dialog_first_title);
        builder.setMessage(R.string.dialog_first_message);
        builder.setNeutralButton(R.string.ok, null);
        builder.show();
    }

    /**
     * Shown for any value the Exchange conversion marks as invalid; it clears the field like the
     * other alerts.
     */
    private void showInputDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        mValue.setText("");
        builder.setTitle(R.string.dialog_input_title);
        builder.setMessage(R.string.dialog_input_message);
        builder.setNeutralButton(R.string.ok, null);
        builder.show();
    }

    /**
     * Shown in addition to the input dialog when the conversion reports an overflow.
     */
    private void showOverflowDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        mValue.setText("");
        builder.setTitle(R.string.dialog_overflow_title);
        builder.setMessage(R.string.dialog_overflow_message);
        builder.setNeutralButton(R.string.ok, null);
        builder.show();
    }

    /**
     * Asks for a name and stores the current profile in the "profile" table. A name is accepted
     * when it is not empty and either no row has that name yet or it equals the current profile's
     * name. The same name updates the row; a new name renames mProfile and inserts it. A rejected
     * name shows a toast and opens the dialog again.
     */
    private void showSaveProfileDialog() {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_save_profile);
        dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        final View oButtonOK = dialog.findViewById(R.id.ok);
        oButtonOK.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                try {
                    // The dialog is dismissed before the database work, so a rejected name opens a
                    // new dialog rather than keeping this one.
                    dialog.dismiss();
                } catch (Exception e) {
                    Log.w(getPackageName(), "Error dismissing dialog", e);
                }
                EditTextEx et = (EditTextEx) dialog.findViewById(R.id.edittextex);
                String name = et.getText();

                MyDatabaseOpenHelper myDatabaseOpenHelper = new MyDatabaseOpenHelper(EstimatorActivity.this);
                SQLiteDatabase db = myDatabaseOpenHelper.getWritableDatabase();

                Cursor cursor = db.query("profile", null, "name=?",
                        new String[]{name}, null, null, null);

                try {
                    if (!"".equals(name) && (cursor.getCount() <= 0 || name.equals(mProfile.name))) {
                        if (name.equals(mProfile.name)) {
                            MyDatabaseOpenHelper.updateProfile(db, mProfile);
                        } else {
                            mProfile.name = name;
                            MyDatabaseOpenHelper.saveProfile(db, mProfile);
                        }
                    } else {
                        Toast.makeText(EstimatorActivity.this, R.string.invalid_profile_name, Toast.LENGTH_LONG).show();
                        showSaveProfileDialog();
                    }
                } finally {
                    cursor.close();
                    db.close();
                }
            }
        });

        // The reserved default and last-settings names are not offered, so the field starts empty;
        // any other name is prefilled with the cursor at the end.
        EditTextEx et = (EditTextEx) dialog.findViewById(R.id.edittextex);
        if (et != null) {
            if (getString(R.string.defaultsettings).equals(mProfile.name) ||
                    getString(R.string.lastsettings).equals(mProfile.name)) {
                et.setText("");
            } else {
                et.setText(mProfile.name);
                et.setSelection(et.getText().length());
            }
            et.requestFocus();
        }
        dialog.setTitle(R.string.settings_name);
        dialog.show();
    }

    /**
     * Shows the terms once per version code: the preference key is a fixed prefix plus
     * versionCode, so a new version code asks again. Portrait is locked while the dialog is open
     * and set back to sensor orientation on either button. The dialog cannot be cancelled; the
     * cancel button finishes the activity.
     */
    private void showConditions() {

        PackageInfo versionInfo = null;
        try {
            versionInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        final String eulaKey = getString(R.string.sp_agreedConditions) + versionInfo.versionCode;

        final SharedPreferences prefs = getSharedPreferences(getString(R.string.estimatorSharedPreference), Context.MODE_PRIVATE);
        boolean bAlreadyAccepted = prefs.getBoolean(eulaKey, false);

        if (!bAlreadyAccepted) {
            String title = getString(R.string.estimator) + " v" + versionInfo.versionName;
            String message = getString(R.string.terms);
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            AlertDialog.Builder builder = new AlertDialog.Builder(this)
                    .setTitle(title)
                    .setMessage(Html.fromHtml(message))
                    .setCancelable(false)
                    .setPositiveButton(R.string.accept, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialogInterface, int i) {
                            SharedPreferences.Editor editor = prefs.edit();
                            editor.putBoolean(eulaKey, true);
                            // apply writes the accepted flag in the background, and the dialog is
                            // then dismissed without waiting for it.
                            editor.apply();
                            dialogInterface.dismiss();
                            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
                        }
                    }).setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            finish();
                            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
                        }
                    });
            AlertDialog alertDialog = builder.create();
            alertDialog.show();
        }
    }
}
