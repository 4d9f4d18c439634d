package com.MelviRix.DGMS.algorithm;

import java.util.Date;

/**
 * A reference (fingerstick) glucose value and the time it was taken.
 */
public class Reference {
	private double value;
	/**
	 * Stored as passed, not copied, so changing the caller's Date changes this reference's time.
	 */
	private Date time;

	public Reference(double value, Date time) {
		this.value = value;
		this.time = time;
	}

	public double getValue() {
		return value;
	}

	public Date getTime() {
		return time;
	}
}
