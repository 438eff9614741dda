/*
 * Converts each Profile quantity between its base value and the value shown for a chosen unit id.
 * Every quantity has a Basis2Show method, which picks a branch by unit and returns a Scaler of
 * value, factor and prefix symbol. It also has a Show2Basis method, which multiplies the entered
 * value by its factor, rejects out-of-range input through isValid and isOverflowed, and returns
 * the base value. Several plain-unit branches hand the number to basicNumberToSymbol to choose an
 * SI prefix. Decibel branches use 10·log10 for gain, power and flux, and 20·log10 for fields.
 */
package com.belnonor.android.powerestimator.helper;

import com.belnonor.android.powerestimator.R;
import com.belnonor.android.powerestimator.data.Constants;
import com.belnonor.android.powerestimator.data.Scaler;

/**
 * Basis value <=> Displayed value
 */

public class Exchange {
	public static final String LOG_TAG = "Exchange";

	public Double valueAfterCal;
	public String symbol;
	public Scaler scaler;

	/** algorithm for frequency **/
	// 从基本单位变换至显示单位
	public static Scaler freqBasis2Show(Double basicValue, int unit) {
		// A unit that matches none of the branches leaves the default Scaler, with value 0.0 and
		// factor 1.0.
		Scaler result = new Scaler();
		if (unit == R.string.hz) {
			// For R.string.hz the value stays in hertz and the prefix goes into factor and symbol;
			// for example 1.0e9 yields value 1e9, factor 1e9 and symbol unit_giga.
			result = basicNumberToSymbol(basicValue);
		} else if (unit == R.string.khz) {
			// The fixed khz, mhz and ghz branches scale the value itself and leave factor 1 with
			// no symbol, so 1.0e9 shows as 1000 under R.string.mhz.
			result.value = basicValue / 1e3;
			result.factor = 1d;
			result.symbol = -1;
		} else if (unit == R.string.mhz) {
			result.value = basicValue / 1e6;
			result.factor = 1d;
			result.symbol = -1;
		} else if (unit == R.string.ghz) {
			result.value = basicValue / 1e9;
			result.factor = 1d;
			result.symbol = -1;
		}
		return result;

	}

	// 从显示单位变换回基本单位
	public static Scaler freqShow2Basis(Double showValue, Double factor, int unit) {
		Scaler result = new Scaler();
		// The entered value times its factor is the number in the selected unit. Zero or a
		// negative number is rejected as invalid but not flagged as overflow.
		Double temp = showValue * factor;
		if (temp <= 0) {
			result.isValid = false;
			result.isOverflowed = false;
			return result;
		}
		if (unit == R.string.hz) {
			// The product is already hertz, and basicNumberToSymbol recomputes a prefix for it; an
			// entry of 2.5 with factor 1e6 returns value 2.5e6, factor 1e6 and symbol unit_mega.
			result = basicNumberToSymbol(temp);
			result.isValid = true;
			return result;
		} else if (unit == R.string.khz) {
			result.value = showValue * 1e3 * factor;
			result.isValid = true;
			return result;
		} else if (unit == R.string.mhz) {
			result.value = showValue * 1e6 * factor;
			result.isValid = true;
			return result;
		} else {
			// This else branch covers R.string.ghz and any other unit id, so an unrecognised unit
			// is treated as ghz.
			result.value = showValue * 1e9 * factor;
			result.isValid = true;
			return result;
		}
	}

	/** algorithm for gain_t **/
	// 从基本单位变换至显示单位
	public static Scaler gainTBasis2Show(Double basicValue, int unit) {
		Scaler result = new Scaler();
		if (unit == R.string.dbi) {
			// Base gain is linear, so 10·log10 turns 100 into 20. Math.log10 returns -Infinity for
			// 0 and NaN for negative input.
			result.value = 10 * Math.log10(basicValue);
			result.factor = 1d;
			result.symbol = -1;
		} else {
			// Every non-dbi unit subtracts the fixed 2.14844 from the dbi figure, so linear 1
			// shows as -2.14844.
			result.value = 10 * Math.log10(basicValue) - 2.14844d;
			result.factor = 1d;
			result.symbol = -1;
		}
		return result;
	}

	// 从显示单位变换回基本单位
	public static Scaler gainTShow2Basis(Double showValue, Double factor,
			int unit) {
		Scaler result = new Scaler();
		Double showTemp = showValue * factor;

		// The ±3000 bounds keep 10^(x/10) near 10^±300, which stays finite in a double whose
		// maximum is about 1.8e308. In-range negative entries are accepted because they map to
		// gains between 0 and 1.
		if (showTemp > Constants.GAIN_VALUE_LIMIT_P || showTemp < Constants.GAIN_VALUE_LIMIT_N) {
			result.isValid = false;
			result.isOverflowed = true;
			return result;
		}

		if (unit == R.string.dbi) {
			// For example, 3 gives 10^0.3, about 1.995 linear.
			result.value = Math.pow(10, (showTemp / 10));
			result.isValid = true;
			return result;
		} else {

			// Adding the offset back reverses gainTBasis2Show; 0 in this unit gives about 1.64
			// linear.
			result.value = Math.pow(10, ((2.14844d + showTemp) / 10));
			result.isValid = true;
			return result;
		}

	}

	/** algorithm for gain_r **/
	// 从基本单位变换至显示单位
	public static Scaler gainRBasis2Show(Double basicValue, int unit) {
		// This uses the same formulas as gainTBasis2Show.
		Scaler result = new Scaler();
		if (unit == R.string.dbi) {
			result.value = 10 * Math.log10(basicValue);
			result.factor = 1d;
			result.symbol = -1;
		} else {
			result.value = 10 * Math.log10(basicValue) - 2.14844d;
			result.factor = 1d;
			result.symbol = -1;
		}
		return result;
	}

	// 从显示单位变换回基本单位
	public static Scaler gainRShow2Basis(Double showValue, Double factor,
			int unit) {
		Scaler result = new Scaler();
		Double showTemp = showValue * factor;
		
		// The same ±3000 bound and the same two inverse formulas as gainTShow2Basis are applied,
		// so both gains convert identically.
		if (showTemp > Constants.GAIN_VALUE_LIMIT_P || showTemp < Constants.GAIN_VALUE_LIMIT_N) {
			result.isValid = false;
			result.isOverflowed = true;
			return result;
		}
		
		if (unit == R.string.dbi) {
			result.value = Math.pow(10, (showTemp / 10));
			result.isValid = true;
			return result;
		} else {
			result.value = Math.pow(10, ((2.14844d + showTemp) / 10));
			result.isValid = true;
			return result;
		}
	}

	/** algorithm for distance **/
	// 从基本单位变换至显示单位
	public static Scaler distBasis2Show(Double basicValue, int unit) {
		Scaler result = new Scaler();
		// Only R.string.km is scaled, so 10 metres shows as 0.01 there. Any other unit id passes
		// the metre value through unchanged.
		if (unit == R.string.km) {
			result.value = basicValue / 1e3;
			result.factor = 1d;
			result.symbol = -1;
		} else {
			result.value = basicValue;
			result.factor = 1d;
			result.symbol = -1;
		}
		return result;
	}

	// 从显示单位变换回基本单位
	public static Scaler distShow2Basis(Double showValue, Double factor,
			int unit) {
		Scaler result = new Scaler();
		Double showTemp = showValue * factor;
		// Zero or negative distance is invalid, and isOverflowed keeps its default false here.
		if (showTemp <= 0) {
			result.isValid = false;
			return result;
		}
		if (unit == R.string.km) {
			// For example, 0.5 km becomes 500.
			result.value = 1e3 * showTemp;
			result.isValid = true;
			return result;
		} else {
			result.value = showTemp;
			result.isValid = true;
			return result;
		}
	}

	/** algorithm for Power_t **/
	// 从基本单位变换至显示单位
	public static Scaler powerTBasis2Show(Double basicValue, int unit) {
		Scaler result = new Scaler();

		// Base power is in watts. R.string.mw multiplies by 1e3, and dbm is 10·log10 of the
		// milliwatt value, so 20 W shows as 20000 and about 43.01 respectively.
		if (unit == R.string.mw) {
			result.value = basicValue * 1e3;
			result.factor = 1d;
			result.symbol = -1;
		} else if (unit == R.string.dbm) {
			result.value = 10 * Math.log10(basicValue * 1e3);
			result.factor = 1d;
			result.symbol = -1;
		} else {
			// For the plain unit, a milli result from basicNumberToSymbol is reset to no prefix
			// with factor 1, so 0.5 stays 0.5. Micro and smaller prefixes are kept.
			result = basicNumberToSymbol(basicValue);
			if (result.symbol == R.string.unit_milli) {
				result.value = basicValue;
				result.factor = 1d;
				result.symbol = -1;
			}
		}
		return result;
	}

	// 从显示单位变换回基本单位
	public static Scaler powerTShow2Basis(Double showValue, Double factor,
			int unit) {
		Scaler result = new Scaler();

		Double showTemp = showValue * factor;

		// The mw and plain branches reject zero or negative entries because those are linear
		// magnitudes. The dbm branch only bounds-checks, since negative dBm is a power below a
		// milliwatt.
		if (unit == R.string.mw) {
			if (showTemp <= 0) {
				result.isValid = false;
				result.isOverflowed = false;
				return result;
			}
			result.value = showTemp / 1e3;
			result.isValid = true;
			return result;
		} else if (unit == R.string.dbm) {
			if (showTemp > Constants.LOG_VALUE_LIMIT_P || showTemp < Constants.LOG_VALUE_LIMIT_N) {
				result.isValid = false;
				result.isOverflowed = true;
				return result;
			}
			// For example, 30 gives 10^3 milliwatts, which divided by 1e3 is 1 W.
			result.value = Math.pow(10, (showTemp / 10)) / 1e3;
			result.isValid = true;
			return result;
		} else {
			if (showTemp <= 0) {
				result.isValid = false;
				result.isOverflowed = false;
				return result;
			}
			// The product is already in watts, and basicNumberToSymbol picks a fresh prefix for
			// it. Unlike powerTBasis2Show, a milli prefix is not suppressed here.
			result = basicNumberToSymbol(showTemp);
			result.isValid = true;
			return result;
		}
	}

	/** algorithm for Power_r **/
	// 从基本单位变换至显示单位
	public static Scaler powerRBasis2Show(Double basicValue, int unit) {
		Scaler result = new Scaler();

		if (unit == R.string.mw) {
			result.value = basicValue * 1e3;
			result.factor = 1d;
			result.symbol = -1;
		} else if (unit == R.string.dbm) {
			result.value = 10 * Math.log10(basicValue * 1e3);
			result.factor = 1d;
			result.symbol = -1;
		} else if (unit == R.string.dbuv50) {
			// The dbuv50 unit is 10·log10 of the watt value plus the fixed 137, so 1e-10 shows as
			// 37.
			result.value = 10 * Math.log10(basicValue) + 137d;
			result.factor = 1d;
			result.symbol = -1;
		}
		else {
			// The same milli suppression as for transmit power applies here.
			result = basicNumberToSymbol(basicValue);
			if (result.symbol == R.string.unit_milli) {
				result.value = basicValue;
				result.factor = 1d;
				result.symbol = -1;
			}
		}
		return result;
	}

	// 从显示单位变换回基本单位
	public static Scaler powerRShow2Basis(Double showValue, Double factor,
			int unit) {
		Scaler result = new Scaler();

		Double showTemp = showValue * factor;

		if (unit == R.string.mw) {
			if (showTemp <= 0) {
				result.isValid = false;
				result.isOverflowed = false;
				return result;
			}
			result.value = showTemp / 1e3;
			result.isValid = true;
			return result;
		} else if (unit == R.string.dbm) {
			if (showTemp > Constants.LOG_VALUE_LIMIT_P || showTemp < Constants.LOG_VALUE_LIMIT_N) {
				result.isValid = false;
				result.isOverflowed = true;
				return result;
			}
			result.value = Math.pow(10, (showTemp / 10)) / 1e3;
			result.isValid = true;
			return result;
		}
		else if (unit == R.string.dbuv50) {
			if (showTemp > Constants.LOG_VALUE_LIMIT_P || showTemp < Constants.LOG_VALUE_LIMIT_N) {
				result.isValid = false;
				result.isOverflowed = true;
				return result;
			}
			// Subtracting the same 137 before exponentiating undoes powerRBasis2Show, so 37 gives
			// 1e-10.
			result.value = Math.pow(10, (showTemp - 137d) / 10);
			result.isValid = true;
			return result;
		}
			else {
			if (showTemp <= 0) {
				result.isValid = false;
				result.isOverflowed = false;
				return result;
			}
			result = basicNumberToSymbol(showTemp);
			result.isValid = true;
			return result;
		}
	}

	/** algorithm for electric field **/
	// 从基本单位变换至显示单位
	public static Scaler electricFieldBasis2Show(Double basicValue, int unit) {
		Scaler result = new Scaler();

		if (unit == R.string.uvm) {
			result.value = basicValue * 1e6;
			result.factor = 1d;
			result.symbol = -1;
		} else if (unit == R.string.dbuvm) {
			// Field levels use 20·log10 of the value times 1e6, so the default profile's 2.449
			// gives about 127.78.
			result.value = 20 * Math.log10(basicValue * 1e6);
			result.factor = 1d;
			result.symbol = -1;
		} else {
			// There is no milli suppression for fields, so 0.5 gets factor 1e-3 and symbol
			// unit_milli.
			result = basicNumberToSymbol(basicValue);
		}
		return result;
	}

	// 从显示单位变换回基本单位
	public static Scaler electricFieldShow2Basis(Double showValue,
			Double factor, int unit) {
		Scaler result = new Scaler();
		Double showTemp = showValue * factor;
		// The uvm and plain branches reject zero or negative entries. The dbuvm branch is bounded
		// to ±3000, which gives at most 10^±150 before the 1e6 division.
		if (unit == R.string.uvm) {
			if (showTemp <= 0) {
				result.isValid = false;
				result.isOverflowed = false;
				return result;
			}
			result.value = showTemp / 1e6;
			result.isValid = true;
			return result;
		} else if (unit == R.string.dbuvm) {
			if (showTemp > Constants.LOG_VALUE_LIMIT_P || showTemp < Constants.LOG_VALUE_LIMIT_N) {
				result.isValid = false;
				result.isOverflowed = true;
				return result;
			}
			// For example, 120 gives 10^6, which divided by 1e6 is 1.
			result.value = Math.pow(10, (showTemp / 20)) / 1e6;
			result.isValid = true;
			return result;
		} else {
			if (showTemp <= 0) {
				result.isValid = false;
				result.isOverflowed = false;
				return result;
			}
			result = basicNumberToSymbol(showTemp);
			result.isValid = true;
			return result;
		}
	}

	/** algorithm for magnetic field **/
	// 从基本单位变换至显示单位
	public static Scaler magneticFieldBasis2Show(Double basicValue, int unit) {
		Scaler result = new Scaler();
		if (unit == R.string.uam) {
			result.value = basicValue * 1e6;
			result.factor = 1d;
			result.symbol = -1;
		}  else if (unit == R.string.dbuam) {
			// This uses the same 20·log10 scheme as the electric field; the default 0.006497 gives
			// 20·log10(6497), about 76.25.
			result.value = 20 * Math.log10(basicValue * 1e6);
			result.factor = 1d;
			result.symbol = -1;
		} else {
			result = basicNumberToSymbol(basicValue);
		}
		return result;
	}

	// 从显示单位变换回基本单位
	public static Scaler magneticFieldShow2Basis(Double showValue,
			Double factor, int unit) {
		Scaler result = new Scaler();
		Double showTemp = showValue * factor;
		// This mirrors electricFieldShow2Basis, with uam and dbuam in place of uvm and dbuvm.
		if (unit == R.string.uam) {
			if (showTemp <= 0) {
				result.isValid = false;
				result.isOverflowed = false;
				return result;
			}
			result.value = showTemp / 1e6;
			result.isValid = true;
			return result;
		} else if (unit == R.string.dbuam) {
			if (showTemp > Constants.LOG_VALUE_LIMIT_P || showTemp < Constants.LOG_VALUE_LIMIT_N) {
				result.isValid = false;
				result.isOverflowed = true;
				return result;
			}
			result.value = Math.pow(10, (showTemp / 20)) / 1e6;
			result.isValid = true;
			return result;
		}
		else {
			if (showTemp <= 0) {
				result.isValid = false;
				result.isOverflowed = false;
				return result;
			}
			result = basicNumberToSymbol(showTemp);
			result.isValid = true;
			return result;
		}
	}

	/** algorithm for flux **/
	// 从基本单位变换至显示单位
	public static Scaler fluxBasis2Show(Double basicValue, int unit) {
		Scaler result = new Scaler();
		// Flux uses 10·log10 of the value times 1e3 for its dB unit, so the default 0.015915 shows
		// as about 12.02.
		if (unit == R.string.uwm2) {
			result.value = basicValue * 1e6;
			result.factor = 1d;
			result.symbol = -1;
		} else if (unit == R.string.dbmm2) {
			result.value = 10 * Math.log10(basicValue * 1e3);
			result.factor = 1d;
			result.symbol = -1;
		} else {
			result = basicNumberToSymbol(basicValue);
		}
		return result;
	}

	// 从显示单位变换回基本单位
	public static Scaler fluxShow2Basis(Double showValue, Double factor,
			int unit) {
		Scaler result = new Scaler();
		Double showTemp = showValue * factor;
		if (unit == R.string.uwm2) {
			if (showTemp <= 0) {
				result.isValid = false;
				result.isOverflowed = false;
				return result;
			}
			result.value = showTemp / 1e6;
			result.isValid = true;
			return result;
		} else if (unit == R.string.dbmm2) {
			if (showTemp > Constants.LOG_VALUE_LIMIT_P || showTemp < Constants.LOG_VALUE_LIMIT_N) {
				result.isValid = false;
				result.isOverflowed = true;
				return result;
			}
			// For example, 0 under R.string.dbmm2 gives 1/1e3 = 0.001.
			result.value = Math.pow(10, (showTemp / 10)) / 1e3;
			result.isValid = true;
			return result;
		} else {
			if (showTemp <= 0) {
				result.isValid = false;
				result.isOverflowed = false;
				return result;
			}
			result = basicNumberToSymbol(showTemp);
			result.isValid = true;
			return result;
		}
	}

	/** common function for physical number display **/
	// algorithm for physical number display without unit
	public static Scaler basicNumberToSymbol(Double basicValue) {
		Scaler result = new Scaler();
		// The value is always the input unchanged and only factor and symbol vary, so value/factor
		// is the mantissa for the chosen prefix.
		result.value = basicValue;

		// The bands are half-open steps of 10^3, from 1e-24 up to just below 1e24. For example,
		// 0.0042 falls in the milli band with factor 1e-3, giving mantissa 4.2.
		if (basicValue >= 1 && basicValue < 1e3) {
			result.factor = 1d;
			result.symbol = -1;
		} else if (basicValue >= 1e3 && basicValue < 1e6) {
			result.factor = 1e3;
			result.symbol = R.string.unit_kilo;
		} else if (basicValue >= 1e6 && basicValue < 1e9) {
			result.factor = 1e6;
			result.symbol = R.string.unit_mega;
		} else if (basicValue >= 1e9 && basicValue < 1e12) {
			result.factor = 1e9;
			result.symbol = R.string.unit_giga;
		} else if (basicValue >= 1e12 && basicValue < 1e15) {
			result.factor = 1e12;
			result.symbol = R.string.unit_tera;
		} else if (basicValue >= 1e15 && basicValue < 1e18) {
			result.factor = 1e15;
			result.symbol = R.string.unit_peta;
		} else if (basicValue >= 1e18 && basicValue < 1e21) {
			result.factor = 1e18;
			result.symbol = R.string.unit_exa;
		} else if (basicValue >= 1e21 && basicValue < 1e24) {
			result.factor = 1e21;
			result.symbol = R.string.unit_zetta;
		} else if (basicValue >= 1e-3 && basicValue < 1) {
			result.factor = 1e-3;
			result.symbol = R.string.unit_milli;
		} else if (basicValue >= 1e-6 && basicValue < 1e-3) {
			result.factor = 1e-6;
			result.symbol = R.string.unit_micro;
		} else if (basicValue >= 1e-9 && basicValue < 1e-6) {
			result.factor = 1e-9;
			result.symbol = R.string.unit_nano;
		} else if (basicValue >= 1e-12 && basicValue < 1e-9) {
			result.factor = 1e-12;
			result.symbol = R.string.unit_pico;
		} else if (basicValue >= 1e-15 && basicValue < 1e-12) {
			result.factor = 1e-15;
			result.symbol = R.string.unit_femto;
		} else if (basicValue >= 1e-18 && basicValue < 1e-15) {
			result.factor = 1e-18;
			result.symbol = R.string.unit_atto;
		} else if (basicValue >= 1e-21 && basicValue < 1e-18) {
			result.factor = 1e-21;
			result.symbol = R.string.unit_zepto;
		} else if (basicValue >= 1e-24 && basicValue < 1e-21) {
			result.factor = 1e-24;
			result.symbol = R.string.unit_yocto;
		}
		// Zero, negative numbers, NaN, values under 1e-24 and values of 1e24 or more match no band
		// and keep factor 1 and symbol -1.
		return result;
	}

}
