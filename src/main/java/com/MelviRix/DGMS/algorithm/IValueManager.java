/*
 * Holds the previous reading's IValue, which Algorithm20 reads and then replaces.
 */
package com.MelviRix.DGMS.algorithm;

public class IValueManager {

	private IValue preIValue;

	public IValue getPreIValue() {
		return preIValue;
	}

	public void setPreIValue(IValue preIValue) {
		this.preIValue = preIValue;
	}
	
}
