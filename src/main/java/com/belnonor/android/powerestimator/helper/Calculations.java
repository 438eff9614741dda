/*
 * Keeps a Profile's link quantities consistent after one of them changes. Each method treats one
 * value as just edited, recomputes the dependent ones from it together with frequency, both gains
 * and distance, writes them into the same Profile and returns that instance. Flux is the hub:
 * power_t gives flux through spreading over 4πd², received power is flux times gain_r times
 * λ²/(4π) with λ = C0/f, and the fields follow from flux through 120π. Gains are used as linear
 * ratios.
 */
package com.belnonor.android.powerestimator.helper;

import com.belnonor.android.powerestimator.data.Constants;
import com.belnonor.android.powerestimator.data.Profile;

public class Calculations {

	public static Profile basisValueChanged(Profile profile) {
		// For example, the defaults of 20, gain 1 and distance 10 give 20/(4π·100) ≈ 0.015915.
		profile.flux.value = (profile.power_t.value * profile.gain_t.value)
				/ (4.0 * Math.PI * profile.distance.value * profile.distance.value);
		// Flux must be set first because this line and the field lines read it. C0/1e9 is about
		// 0.2998, so the default profile gives about 1.138e-4.
		profile.power_r.value = (profile.flux.value * profile.gain_r.value * Math
				.pow((Constants.C0 / profile.frequency.value), 2))
				/ (4.0 * Math.PI);
		// For the default flux, sqrt(0.015915·120π) ≈ 2.449 and sqrt(0.015915/(120π)) ≈ 0.006497.
		profile.electric_field.value = Math
				.sqrt(profile.flux.value * 120.0 * Math.PI);
		profile.magnetic_field.value = Math.sqrt((profile.flux.value / 120.0)
				/ (Math.PI));

		return profile;
	}

	public static Profile powerRChanged(Profile profile) {
		// Inverts the received-power formula from basisValueChanged, then derives the fields, and
		// finally power_t by reversing the spreading step. Gains, distance and frequency are left
		// untouched.
		profile.flux.value = profile.power_r.value
				/ (profile.gain_r.value * Math.pow(Constants.C0
						/ profile.frequency.value, 2)
				/ (4.0 * Math.PI));
		profile.electric_field.value = Math
				.sqrt(profile.flux.value * 120.0 * Math.PI);
		profile.magnetic_field.value = Math.sqrt((profile.flux.value / 120.0)
				/ (Math.PI));
		profile.power_t.value = (profile.flux.value * 4.0 * Math.PI * Math.pow(
				profile.distance.value, 2)) / profile.gain_t.value;

		return profile;
	}

	public static Profile electricFieldChanged(Profile profile) {
		// Flux is E²/(120π) and H is E/(120π). For example, E = 120π ≈ 377 gives flux ≈ 377 and H
		// = 1.
		profile.flux.value = Math.pow(profile.electric_field.value, 2) / 120.0
				/ (Math.PI);
		profile.magnetic_field.value = profile.electric_field.value / 120.0
				/ (Math.PI);
		profile.power_r.value = (profile.flux.value * profile.gain_r.value * Math
				.pow((Constants.C0 / profile.frequency.value), 2))
				/ (4.0 * Math.PI);
		profile.power_t.value = (profile.flux.value * 4.0 * Math.PI * Math.pow(
				profile.distance.value, 2)) / profile.gain_t.value;

		return profile;
	}

	public static Profile magneticFieldChanged(Profile profile) {
		// These are the reverse relations, flux = H²·120π and E = H·120π, so H = 1 gives E ≈
		// 376.99.
		profile.flux.value = Math.pow(profile.magnetic_field.value, 2) * 120.0
				* (Math.PI);
		profile.electric_field.value = profile.magnetic_field.value * 120.0
				* (Math.PI);
		profile.power_r.value = (profile.flux.value * profile.gain_r.value * Math
				.pow((Constants.C0 / profile.frequency.value), 2))
				/ (4.0 * Math.PI);
		profile.power_t.value = (profile.flux.value * 4.0 * Math.PI * Math.pow(
				profile.distance.value, 2)) / profile.gain_t.value;

		return profile;
	}

	public static Profile fluxChanged(Profile profile) {
		// Only the fields, power_r and power_t are rewritten. H comes from flux, and E is then
		// taken from H rather than from flux directly.
		profile.magnetic_field.value = Math
				.sqrt((profile.flux.value / 120.0) / Math.PI);
		profile.electric_field.value = profile.magnetic_field.value * 120.0
				* (Math.PI);
		profile.power_r.value = (profile.flux.value * profile.gain_r.value * Math
				.pow((Constants.C0 / profile.frequency.value), 2))
				/ (4.0 * Math.PI);
		profile.power_t.value = (profile.flux.value * 4.0 * Math.PI * Math.pow(
				profile.distance.value, 2)) / profile.gain_t.value;

		return profile;
	}
}
