/*
 * Static helpers with no shared state: a number formatter with fixed separators, a lookup from a
 * displayed unit label back to its string resource id, and Base64 encoding and decoding through
 * Commons Codec called by reflection.
 */
package com.belnonor.android.powerestimator.helper;

import android.content.Context;

import com.belnonor.android.powerestimator.R;

import java.lang.reflect.Method;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;

public class Helper {

    /**
     * Max is set before min, so when min exceeds max the max is raised to match;
     * getNumberFormat(0, 2).format(1234567.891) gives "1 234 567.89".
     */
    public static DecimalFormat getNumberFormat(int fractionDigitsMin, int fractionDigitsMax) {
        DecimalFormat df = new DecimalFormat();
        df.setMaximumFractionDigits(fractionDigitsMax);
        df.setMinimumFractionDigits(fractionDigitsMin);
        df.setGroupingSize(3);
        df.setGroupingUsed(true);

        // Fixed symbols keep the output the same on every device locale, so the decimal separator
        // never turns into a comma.
        DecimalFormatSymbols decimalFormatSymbols = new DecimalFormatSymbols();
        decimalFormatSymbols.setDecimalSeparator('.');
        decimalFormatSymbols.setGroupingSeparator(' ');
        df.setDecimalFormatSymbols(decimalFormatSymbols);

        return df;
    }

    /**
     * Compares the label with each unit's text as resolved for this context's current locale; the
     * first match wins, and -1 comes back when nothing matches, including a null label, since
     * equals(null) is false.
     */
    public static int getResIdForUnitString(Context context, String unit_string) {
        // Callers must check for -1 before passing the result to getString, because it is not a
        // valid resource id.
        int resId = -1;
        if (context.getString(R.string.km).equals(unit_string)) {
            resId = R.string.km;
        }
        else if (context.getString(R.string.m).equals(unit_string)) {
            resId = R.string.m;
        }
        else if (context.getString(R.string.hz).equals(unit_string)) {
            resId = R.string.hz;
        }
        else if (context.getString(R.string.khz).equals(unit_string)) {
            resId = R.string.khz;
        }
        else if (context.getString(R.string.mhz).equals(unit_string)) {
            resId = R.string.mhz;
        }
        else if (context.getString(R.string.ghz).equals(unit_string)) {
            resId = R.string.ghz;
        }
        else if (context.getString(R.string.dbi).equals(unit_string)) {
            resId = R.string.dbi;
        }
        else if (context.getString(R.string.dbd).equals(unit_string)) {
            resId = R.string.dbd;
        }
        else if (context.getString(R.string.dbm).equals(unit_string)) {
            resId = R.string.dbm;
        }
        else if (context.getString(R.string.am).equals(unit_string)) {
            resId = R.string.am;
        }
        else if (context.getString(R.string.dbmm2).equals(unit_string)) {
            resId = R.string.dbmm2;
        }
        else if (context.getString(R.string.dbuam).equals(unit_string)) {
            resId = R.string.dbuam;
        }
        else if (context.getString(R.string.dbuv50).equals(unit_string)) {
            resId = R.string.dbuv50;
        }
        else if (context.getString(R.string.dbuvm).equals(unit_string)) {
            resId = R.string.dbuvm;
        }
        else if (context.getString(R.string.mw).equals(unit_string)) {
            resId = R.string.mw;
        }
        else if (context.getString(R.string.uam).equals(unit_string)) {
            resId = R.string.uam;
        }
        else if (context.getString(R.string.uvm).equals(unit_string)) {
            resId = R.string.uvm;
        }
        else if (context.getString(R.string.uwm2).equals(unit_string)) {
            resId = R.string.uwm2;
        }
        else if (context.getString(R.string.vm).equals(unit_string)) {
            resId = R.string.vm;
        }
        else if (context.getString(R.string.w).equals(unit_string)) {
            resId = R.string.w;
        }
        else if (context.getString(R.string.wm2).equals(unit_string)) {
            resId = R.string.wm2;
        }

        return resId;
    }

    // Commons Codec's Base64 is looked up reflectively at runtime
    public static byte[] base64_decode(String s) throws Exception {
        // Throws ClassNotFoundException when the codec library is not on the classpath; every
        // reflective failure is passed on to the caller.
        Class c = Class.forName("org.apache.commons.codec.binary.Base64");
        Method m = c.getMethod("decodeBase64", new Class[] {byte[].class});
        // The method is static, so the class passed as the invoke target is ignored; the string is
        // turned into bytes with the platform default charset.
        byte[] res = (byte[]) m.invoke(c, s.getBytes());

        return res;
    }

    public static String base64_encode(byte[] s) throws Exception {
        Class c = Class.forName("org.apache.commons.codec.binary.Base64");
        Method m = c.getMethod("encodeBase64", new Class[] {byte[].class});
        byte[] res = (byte[]) m.invoke(c, s);

        // The encoded bytes are plain ASCII, so decoding them with the default charset yields the
        // Base64 text.
        return new String(res);
    }
}
