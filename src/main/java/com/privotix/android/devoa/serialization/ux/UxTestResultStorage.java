package com.privotix.android.devoa.serialization.ux;

import java.util.ArrayList;

/**
 * Base Container class for a single ux result. Reformats a result of an ux
 * for storage.
 */
public class UxTestResultStorage {
	/**
	 * Subclass constructors fill both lists and the three strings. Left to the base class, the
	 * strings stay null.
	 */
	public ArrayList<UxTestIterationStorage> Iterations = new ArrayList<UxTestIterationStorage>();
	public ArrayList<UxTestResultParamStorage> TestResultParamList = new ArrayList<UxTestResultParamStorage>();

	public String TestResultStatus;
	public String TestResultType;
	public String AndroidTestType;

	// helpers

	/**
	 * Returns the Value for an iteration parameter "name"
	 * 
	 * @param name
	 *            Name of the iteration parameter to return
	 */
	public String GetTestIterationValue(String name) {
		// Names match case-insensitively, first match wins, null if none. Names repeat once per
		// iteration, so this returns only the first iteration's value.
		String value = null;
		for (UxTestIterationStorage iteration : Iterations) {
			if (iteration.Name.equalsIgnoreCase(name)) {
				value = iteration.Value;
				break;
			}
		}

		return value;
	}

	/**
	 * Returns the Value for the result parameter "name"
	 * 
	 * @param name
	 *            Name of the result parameter
	 */
	public String GetTestResultParamValue(String name) {
		// Same lookup as GetTestIterationValue, over result parameters.
		String value = null;
		for (UxTestResultParamStorage iteration : TestResultParamList) {
			if (iteration.Name.equalsIgnoreCase(name)) {
				value = iteration.Value;
				break;
			}
		}

		return value;
	}
}
