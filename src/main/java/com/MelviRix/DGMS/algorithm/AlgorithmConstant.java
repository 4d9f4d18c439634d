/*
 * Numeric limits that Algorithm20 gets by implementing this interface; it uses the closed
 * temperature for temperature compensation and the BG_VALUE pairs as bands for accepting K.
 */
package com.MelviRix.DGMS.algorithm;

public interface AlgorithmConstant {
	
	int DEFAULT_SAMPLING_INTERVAL = 3;
	/**
	 * 血糖最大值，表示无法处理的极大值
	 */
	public static final double MAX_BLOOD_GLUCOSE = 59.9;
	
	public static final double CURR_TEMPERATURE = 32;// 封闭温度
	public static final double MIN_TEMPERATURE = 5;// 允许温度低值
	public static final double MAX_TEMPERATURE = 45;// 允许温度高值
	public static final double MIN_FIRST_OR_SENCOND_K = 0;
	public static final double MAX_FIRST_OR_SENCOND_K = 40;
	public static final double MIN_MORE_THAN_SENCOND_K = 2.5;
	public static final double MAX_MORE_THAN_SENCOND_K = 40;
	/**
	 * The first band is inclusive [10, 20] and the second [7.5, 25]; the third uses MIN_THREE2 and
	 * MAX_THREE1 as exclusive bounds.
	 */
	public static final double MIN_FIRST_BG_VALUE = 10;
	public static final double MAX_FIRST_BG_VALUE = 20;
	public static final double MIN_SECOND_BG_VALUE = 7.5;
	public static final double MAX_SECOND_BG_VALUE = 25;
	public static final double MIN_THREE1_BG_VALUE = 0;
	public static final double MAX_THREE1_BG_VALUE = 40;
	public static final double MIN_THREE2_BG_VALUE = 2.5;
	public static final double MAX_THREE2_BG_VALUE = 40;
}
