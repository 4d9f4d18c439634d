package com.MelviRix.DGMS.algorithm;

/**
 * Background current offsets that are subtracted from I3 to get I4.
 */
public enum I4Algorithm {
	/**
	 * Each constant's number is the offset subtracted from I3; I4_0 leaves I3 unchanged.
	 */
	I4_0(0), I4_20(20), I4_40(40), I4_60(60), I4_80(80);

	private double value;

	I4Algorithm(double value) {
		this.value = value;
	}

	public double getValue() {
		return value;
	}
}
