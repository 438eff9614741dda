/*
 * A named set of link quantities, each a ComplexValue whose value Calculations treats as a
 * base-unit number and whose unit is an R.string id. The fields are public and mutable, and the
 * Calculations methods rewrite them in place. The class is Serializable, as are its ComplexValue
 * fields.
 */
package com.belnonor.android.powerestimator.data;

import com.belnonor.android.powerestimator.R;
import com.belnonor.android.powerestimator.helper.Calculations;

import java.io.Serializable;

public class Profile implements Serializable {

	private static final long serialVersionUID = 1L;
	public String name;
	public ComplexValue frequency;
	public ComplexValue gain_t;
	public ComplexValue gain_r;
	public ComplexValue distance;
	public ComplexValue power_t;
	public ComplexValue power_r;
	public ComplexValue electric_field;
	public ComplexValue magnetic_field;
	public ComplexValue flux;

	/**
	 * Default profile
	 */
	private Profile() {
		// Gain values here are linear, so 1.0 is unity gain even though the unit id is dbi, which
		// matches how Calculations uses them. The zero received power, fields and flux are
		// overwritten by the public constructor's calculation.
		this.frequency = new ComplexValue(1.0e9, R.string.hz);
		this.gain_t = new ComplexValue(1.0, R.string.dbi);
		this.gain_r = new ComplexValue(1.0, R.string.dbi);
		this.distance = new ComplexValue(10.0, R.string.m);
		this.power_t = new ComplexValue(20.0, R.string.w);
		this.power_r = new ComplexValue(0.0, R.string.w);
		this.electric_field = new ComplexValue(0.0, R.string.vm);
		this.magnetic_field = new ComplexValue(0.0, R.string.am);
		this.flux = new ComplexValue(0.0, R.string.wm2);
	}

	/**
	 * Calculation values consistent
	 * 
	 * @param name
	 *            profile name
	 */
	public Profile(String name) {
		this.name = name;
		// The defaults are built on a temporary profile, recomputed, and their references copied,
		// so each new profile starts consistent. With the defaults this gives flux ≈ 0.015915,
		// power_r ≈ 1.138e-4, E ≈ 2.449 and H ≈ 0.006497. The name is set only on this instance,
		// not on the temporary one.
		Profile tempProfile = new Profile();
		tempProfile = Calculations.basisValueChanged(tempProfile);
		this.frequency = tempProfile.frequency;
		this.gain_t = tempProfile.gain_t;
		this.gain_r = tempProfile.gain_r;
		this.distance = tempProfile.distance;
		this.power_t = tempProfile.power_t;
		this.power_r = tempProfile.power_r;
		this.electric_field = tempProfile.electric_field;
		this.magnetic_field = tempProfile.magnetic_field;
		this.flux = tempProfile.flux;
	}

	@Override
	public String toString() {
		return "Profile [frequency=" + frequency + "\n" + "gain_t=" + gain_t
				+ "\n" + "gain_r=" + gain_r + "\n" + "distance=" + distance
				+ "\n" + "power_t=" + power_t + "\n" + "power_r=" + power_r
				+ "\n" + "electric_field=" + electric_field + "\n"
				+ "magnetic_field=" + magnetic_field + "\n" + "flux=" + flux
				+ "]";
	}
}
