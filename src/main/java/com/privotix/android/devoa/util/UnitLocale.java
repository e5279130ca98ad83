package com.privotix.android.devoa.util;

import java.util.Locale;

public class UnitLocale {
	public static UnitLocale Imperial = new UnitLocale();
	public static UnitLocale Metric = new UnitLocale();
	public static int ImperialIndex = 0;
	public static int MetricIndex = 1;

	/**
	 * Only US, LR and MM give Imperial. Compare the result by identity with Imperial or Metric.
	 */
	static public UnitLocale getCurrent() {
		String country = Locale.getDefault().getCountry();

		if ("US".equals(country)) // America
			return Imperial;
		else if ("LR".equals(country)) // Liberia
			return Imperial;
		else if ("MM".equals(country)) // Myanmar
			return Imperial;
		else // Other country use Metric as default
			return Metric;
	}

	/**
	 * Feet2Meter divides by the same ratio, so about 328 ft converts back to 100 m.
	 */
	public static final float UNIT_CONVERT_RATIO = 3.28084f; // Display feet, length
													// 100meter is equal to
													// length 328feet

	static public float Feet2Meter(float valueInFeet) {
		return valueInFeet / UNIT_CONVERT_RATIO;
	}

	static public float Meter2Feet(float valueInMeter) {
		return valueInMeter * UNIT_CONVERT_RATIO;
	}

}
