/*
 * Result of an Exchange conversion. Value and factor give the number and its prefix multiplier,
 * symbol is a prefix string resource id or -1 for none, and the two flags report whether a
 * Show2Basis entry was accepted or exceeded a dB bound.
 */
package com.belnonor.android.powerestimator.data;

import java.io.Serializable;

public class Scaler implements Serializable {

	private static final long serialVersionUID = 1L;
	public Double value = 0.0;
	public Double factor = 1.0;
	public int symbol = -1;
	/**
	 * Basis2Show methods and basicNumberToSymbol leave this at false; only Show2Basis methods set
	 * it true.
	 */
	public boolean isValid = false;
	public boolean isOverflowed = false;

	@Override
	public String toString() {
		return "Scaler [value=" + value + " , factor=" + factor + ", symbol="
				+ symbol + ", isValid=" + isValid + ", isOverflowed="
				+ isOverflowed + "]";
	}
}
