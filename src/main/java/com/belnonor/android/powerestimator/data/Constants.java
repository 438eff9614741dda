/*
 * Shared constants: the splash delay, the speed of light that Calculations uses for the wavelength
 * C0/f, and the symmetric ±3000 bounds that Exchange checks on decibel-style entries before
 * passing them to Math.pow.
 */
package com.belnonor.android.powerestimator.data;

public class Constants {
	public static final int SPLASH_TIME = 1000; // start screen time
	
	public static final double C0 = 299792458; // [m/s]
	
	public static final double GAIN_VALUE_LIMIT_P = 3000.0;
	public static final double GAIN_VALUE_LIMIT_N = -3000.0;
	
	public static final double LOG_VALUE_LIMIT_P = 3000.0;
	public static final double LOG_VALUE_LIMIT_N = -3000.0;
}
