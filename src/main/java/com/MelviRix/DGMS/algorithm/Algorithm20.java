/*
 * Turns a stream of sensor current readings into glucose values, calibrating a sensitivity K from
 * reference glucose values supplied through addRef. Each call to calcBloodGlucose, or its printing
 * variant calTest, first has ReferenceManager.findReference advance a calibration countdown. It
 * then filters the reading into an IValue built from the previous one that IValueManager holds.
 * Depending on the countdown, it reports the reference value, recomputes K, or divides I4 by the
 * carried K. Each result becomes the new previous value and is appended to calIValue, the history
 * that clearClacData trims and calRoc reads. Readings must arrive in time order, because each one
 * is smoothed against the last stored one.
 */
package com.MelviRix.DGMS.algorithm;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;

public class Algorithm20 implements AlgorithmConstant {

	/**
	 * 全局参数
	 */
	private ParamX X = new ParamX();
	/**
	 * 缓存原始数据与计算结果
	 */
	private IValueManager iValueManager = new IValueManager();
	
	/**
	 * 缓存参考血糖
	 */
	private ReferenceManager rfManager = new ReferenceManager();
	
	/**
	 * 缓存本次计算周期中每次计算的中间过程数据
	 */
	private ArrayList<IValue> calIValue = new ArrayList<IValue>();

	

	/**
	 * 初始化参数(自检)
	 */
	public IValue getInitParam(){
		// Returns the last stored IValue, whose I3, bgCurrent, K and reference fields seed the
		// next reading; it is null before any reading or restore.
		return iValueManager.getPreIValue(); 
	}
	
	/**
	 * 恢复参数
	 * @param preIValue
	 */
	public void setInitParam(IValue preIValue){
		// Replaces the previous-reading state, so the next reading smooths against preIValue and
		// carries its K; calIValue is left as it is.
		iValueManager.setPreIValue(preIValue);
	}
	
	public void addRef(Double bg, Date time){
		rfManager.addReference(bg, time);
	}

	/**
	 * 计算新的血糖
	 * @param inputVlaue 电极输出值
	 * @param inputTime 输出时间
	 */
	public Double calcBloodGlucose(double inputVlaue, Date inputTime){
		
		Double bg = 0d;
		IValue iValue = new IValue(inputTime, inputVlaue);
		
		
		// Readings of 680 or more, or 30 or less, return 0 before findReference runs, so they
		// change no stored state and do not advance the calibration countdown.
		if(inputVlaue >= 680 || 
				inputVlaue<=30){
			return 0d;
		}

		rfManager.findReference(inputTime);
		IValue i4 =null;
		// kCount reaches 0 on the second reading after the one that matched a reference, and only
		// then is K recomputed; otherwise the filter carries the previous K.
		if(rfManager.isCalK()){
			i4 = calKValueAlgorithm(iValue); 
		}else{
			i4 = I4Algorith(iValue);
		}
		
		if(rfManager.isCalK()){
			bg = rfManager.getRefValue().getValue(); 
		}else if(rfManager.isWaitCalK()){
			bg = rfManager.getRefValue().getValue(); 
			i4.setRfTime(rfManager.getRefValue().getTime());
			i4.setRf(rfManager.getRefValue().getValue()); ;
		}else{
			if(i4.getK()!=null){
				// Example: I4 = 150 with K = 15 gives 10.0; while no K has been calibrated, bg
				// stays 0.
				bg = i4.getI4()/i4.getK();
			}
		}
		
		bg = roundDouble(bg,1);
		i4.setBg(bg);
		
		iValueManager.setPreIValue(i4);
		calIValue.add(i4);
		
		if(i4.getRfTime()!=null){
			dateformate(i4.getRfTime());
		}
		
		return bg;
	}
	
	
	/**
	 * Runs the same steps as calcBloodGlucose, but out-of-range readings still pass through
	 * findReference and the filter and are stored with bg 0; it then prints a tab-separated trace
	 * and returns the IValue.
	 */
	public IValue calTest(double inputVlaue, Date inputTime){
		Double bg = 0d;
		IValue iValue = new IValue(inputTime, inputVlaue);
		
		rfManager.findReference(inputTime);
		IValue i4 =null;
		if(rfManager.isCalK()){
			i4 = calKValueAlgorithm(iValue); 
		}else{
			i4 = I4Algorith(iValue);
		}
		
		if(rfManager.isCalK()){
			bg = rfManager.getRefValue().getValue(); 
		}else if(rfManager.isWaitCalK()){
			bg = rfManager.getRefValue().getValue(); 
			i4.setRfTime(rfManager.getRefValue().getTime());
			i4.setRf(rfManager.getRefValue().getValue()); ;
		}else{
			if(i4.getK()!=null){
				bg = i4.getI4()/i4.getK();
			}
		}
		
		bg = roundDouble(bg,1);
		
		i4.setBg(inputVlaue >= 680 || 
				inputVlaue<=30 ? 0d:bg);
		
		iValueManager.setPreIValue(i4);
		calIValue.add(i4);
		
		String time = "";
		if(i4.getRfTime()!=null){
			time = dateformate(i4.getRfTime());
			
		}
		System.out.println(i4.getI0() + "\t"+ 
		i4.getI1()+ "\t" + 
		i4.getI2() + "\t" + 
		i4.getI3() + "\t" + 
		i4.getI4() + " \t " + 
		i4.getK() + "\t "+ 
		i4.getRf() + "\t" + 
		i4.getBg() + i4.getCurrent()+ "\t"+ dateformate(i4.getCurrentTime())+
		"\t" + i4.getRf() + " \t" +
		time	);
		
		return i4;
	}
	


	/**
	 * Searches for a K inside an acceptance band, changing the offset subtracted from I3 at each
	 * stage: I4_40 with K in [10, 20], then I4_20 or I4_60 with K in [7.5, 25], then I4_0 or I4_80
	 * with K strictly between 2.5 and 40. K is truncated to two decimals, and an accepted stage
	 * stores its offset as bgCurrent.
	 */
	private IValue calKValueAlgorithm(IValue iValue) {

		Double K = 0d;
		Double I4 = 0d;
		IValue i4 = null;

		// 有参考血糖，根据与I3差值计算初步的K值
		i4 = calI4ForK(iValue);
		K = i4.getK();

		// Example: I4 = 150 against a reference of 10 gives K = 15, which the first stage accepts.
		if (K >= MIN_FIRST_BG_VALUE
				&& K <= MAX_FIRST_BG_VALUE) {
			i4.setK(saveNumber(K, 2));
			i4.setBgCurrent((int) I4Algorithm.I4_40.getValue());
			return i4;
		}

		I4Algorithm algFlag = null;// 当前使用的测量算法

		if (K < MIN_FIRST_BG_VALUE) {
			I4 = i4.getI3() - I4Algorithm.I4_20.getValue();
			i4.setI4(I4);
			K = saveNumber(I4 / rfManager.getRefValue().getValue(), 2);
			algFlag = I4Algorithm.I4_20;
		} else if (K > MAX_FIRST_BG_VALUE) {
			I4 = i4.getI3() - I4Algorithm.I4_60.getValue();
			i4.setI4(I4);
			K = saveNumber(I4 / rfManager.getRefValue().getValue(), 2);
			algFlag = I4Algorithm.I4_60;
		}

		if (K >= MIN_SECOND_BG_VALUE
				&& K <= MAX_SECOND_BG_VALUE) {
			i4.setK(saveNumber(K, 2));
			i4.setBgCurrent((int) algFlag.getValue());
			return i4;
		}

		if (K < MIN_SECOND_BG_VALUE) {
			I4 = i4.getI3() - I4Algorithm.I4_0.getValue();
			i4.setI4(I4);
			K = saveNumber(I4 / rfManager.getRefValue().getValue(), 2);
			algFlag = I4Algorithm.I4_0;
		} else if (K > MAX_SECOND_BG_VALUE) {
			I4 = i4.getI3() - I4Algorithm.I4_80.getValue();
			i4.setI4(I4);
			K = saveNumber(I4 / rfManager.getRefValue().getValue(), 2);
			algFlag = I4Algorithm.I4_80;
		}

		if (MIN_THREE2_BG_VALUE < K
				&& K < MAX_THREE1_BG_VALUE) {
			i4.setK(saveNumber(K, 2));
			i4.setBgCurrent((int) algFlag.getValue());
			return i4;
		}
		// If no stage accepts, i4 keeps the unrounded first-pass K and the I4_40 bgCurrent from
		// I4AlgorithForK, while its I4 holds the last recomputed value.
		return i4;
	}
	
	private IValue calI4ForK(IValue iValue){
		IValue i4 = I4AlgorithForK(iValue);
		Double k = i4.getI4()/rfManager.getRefValue().getValue();
		i4.setK(k);
		return i4;
	}

	/**
	 * I1 is I0 times 1 + X1*(CURR_TEMPERATURE - X2), which is 1 with the default X2 of 32. I3 is
	 * exponential smoothing with weight X4: I1 100 and previous I3 200 give 0.3*100 + 0.7*200 =
	 * 170. I4 then subtracts the carried bgCurrent.
	 */
	private IValue I4Algorith(IValue iValue) {
		IValue preValue = iValueManager.getPreIValue();

		iValue.setI0(iValue.getCurrent());
		iValue.setI1(iValue.getI0() * (1 + X.X1 * (CURR_TEMPERATURE - X.X2)));

		if (preValue != null && preValue.getI3() != null) {
			iValue.setI3(X.X4 * iValue.getI1() + (1 - X.X4) * preValue.getI3());
			iValue.setBgCurrent(preValue.getBgCurrent());
			iValue.setK(preValue.getK());

			// Only a nonzero reference is carried, so readings after a calibration keep the
			// reference they came from.
			if (preValue.getRf() != null && preValue.getRf() != 0) {
				iValue.setRf(preValue.getRf());
				iValue.setRfTime(preValue.getRfTime());
			}

		} else {
			// With no previous I3, the filter starts at the reading's own I1 and uses the I4_40
			// offset.
			iValue.setBgCurrent((int) I4Algorithm.I4_40.getValue());
			iValue.setI3(iValue.getI1());
		}

		Double i4 = iValue.getI3() - iValue.getBgCurrent();
		iValue.setI4(i4);

		return iValue;
	}
	
	/**
	 * Same filter as I4Algorith, except that bgCurrent is always reset to I4_40, so every K search
	 * starts from that offset whatever offset was carried.
	 */
	private IValue I4AlgorithForK(IValue iValue) {
		IValue preValue = iValueManager.getPreIValue();

		iValue.setI0(iValue.getCurrent());
		iValue.setI1(iValue.getI0() * (1 + X.X1 * (CURR_TEMPERATURE - X.X2)));

		if (preValue != null && preValue.getI3() != null) {
			iValue.setI3(X.X4 * iValue.getI1() + (1 - X.X4) * preValue.getI3());
			iValue.setBgCurrent(preValue.getBgCurrent());
			iValue.setK(preValue.getK());

			if (preValue.getRf() != null && preValue.getRf() != 0) {
				iValue.setRf(preValue.getRf());
				iValue.setRfTime(preValue.getRfTime());
			}

			iValue.setBgCurrent((int) I4Algorithm.I4_40.getValue());
		} else {
			iValue.setBgCurrent((int) I4Algorithm.I4_40.getValue());
			iValue.setI3(iValue.getI1());
		}

		Double i4 = iValue.getI3() - iValue.getBgCurrent();
		iValue.setI4(i4);

		return iValue;
	}

	private Double roundDouble(double d, int r) {
		Double result = null;
		try {
			double pow = Math.pow(10, r);// 保留r位小数
			// Rounds half up: 5.46 with r = 1 gives floor(54.6 + 0.5) / 10 = 5.5.
			result = Math.floor(d * pow + 0.5) / pow;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
	
	private String dateformate(Date date){
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		return formatter.format(date);
	}
	
	/**
	 * Collects the entries stamped after time and then removes them, so the list is not changed
	 * while it is being iterated. The newest surviving entry becomes the previous state; if no
	 * entry survives, the previous state stays as it was.
	 */
	public void clearClacData(Date time){
		if(calIValue!=null && calIValue.size()>0){
			Iterator<IValue> ite = calIValue.iterator();
			ArrayList<IValue> removeItem = new ArrayList<IValue>();
			while(ite.hasNext()){
				IValue val = ite.next();
				if(val.getCurrentTime().after(time)){
					removeItem.add(val);
				}
			}
			calIValue.removeAll(removeItem);
		}
		
		if(calIValue!=null && calIValue.size()>0){
			this.iValueManager.setPreIValue(calIValue.get(calIValue.size()-1));
		}
	}
	
	
	/**
	 * Returns a trend code from the last three bg values: 1 for a rate of 0.1 or more, 2 between
	 * 0.05 and 0.1, 3 within ±0.05, 4 between -0.1 and -0.05, and 5 for -0.1 or less. It returns 0
	 * when there are fewer than three entries or any of the three bg values is 0.
	 */
	public int calRoc(){
		
		if(calIValue==null)  return 0;
		int num = calIValue.size();
		if(num == 0) return 0;
		int count = 3;
		if(num <= count-1) return 0;
		
		double bg0 = calIValue.get(num-3).getBg();
		double bg1 = calIValue.get(num-2).getBg();
		double bg2 = calIValue.get(num-1).getBg();
		if(bg0 == 0 || bg1 ==0 || bg2 ==0){
			return 0;		
		}
		
		// Each step difference is divided by count (3), and the newer step is weighted 0.7; bg
		// 6.0, 6.3, 6.9 gives y1 0.1, y2 0.2 and rst 0.17, which is code 1.
		double y1 = (bg1-bg0)/count;
		double y2 = (bg2-bg1)/count;
		
		double rst = y1 * 0.3 + y2 * 0.7;
		if(rst >= 0.1){
			return 1;
		}else if(rst>0.05 && rst < 0.1 ){
			return 2;
		}else if(rst>=-0.05 && rst <=0.05 ){
			return 3;
		}else if(rst>-0.1 && rst < -0.05 ){
			return 4;
		}else if(rst<=-0.1){
			return 5;
		}else{
			// Reached only when rst is NaN, since the branches above cover every other value.
			return 0;
		}

	}
	

	
	/**
	 * Prints the truncations 27.46, 24.45 and 24.45.
	 */
	public static void main(String[] args) {
		
		Algorithm20 aa = new Algorithm20();
		
		System.out.println(aa.saveNumber(27.46762686567164, 2));
		System.out.println(aa.saveNumber(24.456, 2));
		System.out.println(aa.saveNumber(24.454, 2));
	}
	
    /**
     * Truncates toward negative infinity at r decimals rather than rounding, so 24.456 becomes
     * 24.45.
     */
    public double saveNumber(double d,int r){
		
		Double ret = null;
		
		try{
			double rr = Math.pow(10, r);
			ret = Math.floor(d * rr)/rr;
			
		}catch(Exception ex){
			ex.printStackTrace();
		}
		
		return ret;
	}
}
