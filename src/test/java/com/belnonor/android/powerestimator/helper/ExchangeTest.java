/*
 * Tests the conversions between basis values and the numbers and units the screen shows, for every
 * quantity. Each unit must read back to the same basis value, and logarithmic units must show
 * their expected levels. dB figures past the limits and non-positive linear figures must be
 * flagged, and prefix ranges must start at their lower bound. Show and Back give the per-quantity
 * static methods one shape, so a single helper can loop over the units.
 */
package com.belnonor.android.powerestimator.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.belnonor.android.powerestimator.R;
import com.belnonor.android.powerestimator.data.Scaler;

import org.junit.Test;

public class ExchangeTest {

    interface Show {
        Scaler apply(Double basis, int unit);
    }

    interface Back {
        Scaler apply(Double shown, Double factor, int unit);
    }

    /** What a unit shows, read back as the edit dialog reads it, gives the basis value again. */
    private static void assertRoundTrip(Show show, Back back, double basis, int... units) {
        for (int unit : units) {
            Scaler shown = show.apply(basis, unit);
            // The number as shown without its prefix is passed back together with that same
            // factor, as the dialog does.
            Scaler parsed = back.apply(shown.value / shown.factor, shown.factor, unit);
            assertTrue(parsed.isValid);
            assertEquals(basis, parsed.value, basis * 1e-9);
        }
    }

    @Test
    public void everyUnitOfEveryQuantityReadsBackToTheBasisValue() {
        assertRoundTrip(Exchange::freqBasis2Show, Exchange::freqShow2Basis, 2.4e9,
                R.string.hz, R.string.khz, R.string.mhz, R.string.ghz);
        assertRoundTrip(Exchange::gainTBasis2Show, Exchange::gainTShow2Basis, 2.0, R.string.dbi, R.string.dbd);
        assertRoundTrip(Exchange::gainRBasis2Show, Exchange::gainRShow2Basis, 3.0, R.string.dbi, R.string.dbd);
        assertRoundTrip(Exchange::distBasis2Show, Exchange::distShow2Basis, 1234.0, R.string.m, R.string.km);
        assertRoundTrip(Exchange::powerTBasis2Show, Exchange::powerTShow2Basis, 0.02, R.string.w, R.string.mw, R.string.dbm);
        assertRoundTrip(Exchange::powerRBasis2Show, Exchange::powerRShow2Basis, 1e-7,
                R.string.w, R.string.mw, R.string.dbm, R.string.dbuv50);
        assertRoundTrip(Exchange::electricFieldBasis2Show, Exchange::electricFieldShow2Basis, 0.5,
                R.string.vm, R.string.uvm, R.string.dbuvm);
        assertRoundTrip(Exchange::magneticFieldBasis2Show, Exchange::magneticFieldShow2Basis, 0.002,
                R.string.am, R.string.uam, R.string.dbuam);
        assertRoundTrip(Exchange::fluxBasis2Show, Exchange::fluxShow2Basis, 3e-5, R.string.wm2, R.string.uwm2, R.string.dbmm2);
    }

    @Test
    public void logarithmicUnitsShowTheirReferenceLevels() {
        // 20 W is 20 000 mW, and 10 · log10(20 000) ≈ 43.0103 dBm.
        assertEquals(43.0103, Exchange.powerTBasis2Show(20.0, R.string.dbm).value, 1e-4);
        assertEquals(137.0, Exchange.powerRBasis2Show(1.0, R.string.dbuv50).value, 1e-9);
        // 1 V/m is 10⁶ µV/m, and 20 · log10(10⁶) = 120 dBµV/m.
        assertEquals(120.0, Exchange.electricFieldBasis2Show(1.0, R.string.dbuvm).value, 1e-9);
        // A linear gain of 1, that is 0 dBi, shows as -2.14844 dBd.
        assertEquals(-2.14844, Exchange.gainTBasis2Show(1.0, R.string.dbd).value, 1e-9);
    }

    @Test
    public void dbFiguresBeyondTheLimitsOverflowAndNonPositiveLinearValuesAreRefused() {
        // 3000 dBi is accepted, while -3000.5 dBd and 3.1 with factor 1e3 dBm are flagged as
        // overflowed as well as invalid.
        assertTrue(Exchange.gainTShow2Basis(3000.0, 1.0, R.string.dbi).isValid);
        Scaler gain = Exchange.gainRShow2Basis(-3000.5, 1.0, R.string.dbd);
        assertTrue(!gain.isValid && gain.isOverflowed);
        Scaler power = Exchange.powerTShow2Basis(3.1, 1e3, R.string.dbm);
        assertTrue(!power.isValid && power.isOverflowed);

        // Zero or negative linear input is invalid without counting as an overflow.
        Scaler frequency = Exchange.freqShow2Basis(0.0, 1.0, R.string.hz);
        assertTrue(!frequency.isValid && !frequency.isOverflowed);
        assertFalse(Exchange.powerRShow2Basis(-1.0, 1.0, R.string.mw).isValid);
        assertFalse(Exchange.magneticFieldShow2Basis(-1.0, 1.0, R.string.am).isValid);
    }

    @Test
    public void prefixesCoverHalfOpenRanges() {
        assertEquals(R.string.unit_kilo, Exchange.basicNumberToSymbol(1e3).symbol);
        // Kilo starts at exactly 1e3, so 999.9 gets no prefix (-1).
        assertEquals(-1, Exchange.basicNumberToSymbol(999.9).symbol);
        Scaler atto = Exchange.basicNumberToSymbol(5e-17);
        assertEquals(R.string.unit_atto, atto.symbol);
        assertEquals(1e-18, atto.factor, 0);
        // 1e24 lies past the largest prefix and gets none.
        assertEquals(-1, Exchange.basicNumberToSymbol(1e24).symbol);
        // Watts from 1 mW up to 1 W drop the milli prefix
        assertEquals(-1, Exchange.powerTBasis2Show(0.02, R.string.w).symbol);
        assertEquals(R.string.unit_milli, Exchange.electricFieldBasis2Show(0.02, R.string.vm).symbol);
    }
}
