package com.MelviRix.DGMS.algorithm;

public class ParamX {
	public double X1 = 0.02d;// 温度补偿系数α
	public double X2 = 32d;// 封闭温度Tm_close
	public double X3 = 10d;// 参考温度Tsr
	/**
	 * Weight given to the newest compensated current in the I3 smoothing.
	 */
	public double X4 = 0.3d;// 加权因子λ
	public double X5 = 40d;// 数据处理最高血糖
	public int X6 = 4 * 10;// 初始电流滤波时间
	public int X7 = 20 * 3;// 初始K值标定时间
	public double X8 = 0.004d;
	public double X9 = 0.8d;
}
