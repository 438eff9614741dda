/*
 * Checks the calculations on Profile objects directly, without any screen. One test covers the
 * received power and fields that follow from the basis values. The other checks that editing any
 * derived value scales the transmitted power and every other value in step.
 */
package com.belnonor.android.powerestimator.helper;

import static org.junit.Assert.assertEquals;

import com.belnonor.android.powerestimator.data.Constants;
import com.belnonor.android.powerestimator.data.Profile;

import org.junit.Test;

public class CalculationsTest {

    /**
     * The tolerance is one billionth of the expected value, so an expected 0 must match exactly.
     */
    private static void assertClose(double expected, double actual) {
        assertEquals(expected, actual, Math.abs(expected) * 1e-9);
    }

    @Test
    public void basisValuesGiveFriisAndTheFreeSpaceImpedance() {
        Profile p = new Profile("test");
        p.frequency.value = 2.4e9;
        p.gain_t.value = 2.0;
        p.gain_r.value = 3.0;
        p.distance.value = 100.0;
        p.power_t.value = 5.0;
        Calculations.basisValueChanged(p);

        double lambda = Constants.C0 / 2.4e9;
        // Gains 2 and 3 are linear factors, written straight into the value fields.
        assertClose(5.0 * 2.0 * 3.0 * Math.pow(lambda / (4 * Math.PI * 100.0), 2), p.power_r.value);
        assertClose(120 * Math.PI, p.electric_field.value / p.magnetic_field.value);
        assertClose(p.flux.value, p.electric_field.value * p.magnetic_field.value);
    }

    @Test
    public void eachDerivedValueSolvesTheOthersAndTheTransmittedPowerBack() {
        Profile base = new Profile("test");
        // Power-like values are scaled by 4 and fields by 2, since power goes with the square of
        // the field; each case must then give four times the default transmitted power.
        for (int changed = 0; changed < 4; changed++) {
            Profile p = new Profile("test");
            if (changed == 0) {
                p.power_r.value *= 4;
                Calculations.powerRChanged(p);
            } else if (changed == 1) {
                p.electric_field.value *= 2;
                Calculations.electricFieldChanged(p);
            } else if (changed == 2) {
                p.magnetic_field.value *= 2;
                Calculations.magneticFieldChanged(p);
            } else {
                p.flux.value *= 4;
                Calculations.fluxChanged(p);
            }
            assertClose(4 * base.power_t.value, p.power_t.value);
            assertClose(4 * base.power_r.value, p.power_r.value);
            assertClose(4 * base.flux.value, p.flux.value);
            assertClose(2 * base.electric_field.value, p.electric_field.value);
            assertClose(2 * base.magnetic_field.value, p.magnetic_field.value);
        }
    }
}
