/*
 * Holds one quantity as a nullable Double value plus an int unit id, which Profile fills with
 * R.string resource ids; it is Serializable so a Profile can be serialized along with it.
 */
package com.belnonor.android.powerestimator.data;

import java.io.Serializable;

public class ComplexValue implements Serializable {

	private static final long serialVersionUID = 1L;
	public Double value;
	public int unit;

	public ComplexValue(Double value, int unit) {
		super();
		this.value = value;
		this.unit = unit;
	}

	@Override
	public String toString() {
		return "ComplexValue [value=" + value + ", unit=" + unit + "]";
	}
}
