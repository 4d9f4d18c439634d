/*
 * Keeps reference glucose values sorted by time and turns each reading time into a calibration
 * countdown for Algorithm20. findReference looks for a reference 1 to 3 whole minutes before the
 * reading, sets kCount to 2 and keeps that reference; when nothing matches, it lowers kCount by
 * one. isWaitCalK is true at 2 or 1 and isCalK at 0, so K is calibrated two readings after the
 * matching one. The starting value of -1 keeps both false until some reference matches.
 */
package com.MelviRix.DGMS.algorithm;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

public class ReferenceManager {
	
	private Reference curReference = null;
	private int kCount = -1; // 初始标

	public Reference getRefValue() {
		return curReference;
	}

	private List<Reference> refList = new ArrayList<Reference>();

	public void addReference(double value, Date time) {
		Reference ref = new Reference(value, time);
		// A reference whose time equals an existing one to the millisecond is dropped, so the
		// first value is kept.
		if(!isExist(ref)){
			refList.add(ref);
		}
		
		Collections.sort(refList, new Comparator<Reference>() {

			@Override
			public int compare(Reference o1, Reference o2) {
				if (o1.getTime().after(o2.getTime())) {
					return 1;
				} else {
					return -1;
				}
			}
		});

	}
	
	
	private boolean isExist(Reference newRef){
		Iterator<Reference> ite = refList.iterator();
		while(ite.hasNext()){
			Reference var = ite.next();
			if(var.getTime().getTime() ==newRef.getTime().getTime()){
				return true;
			}
		}
		return false;
	}
	
	
	public boolean isCalK() {
		return kCount == 0 ? true : false;
	}

	public boolean isWaitCalK() {
		return kCount == 2 || kCount ==1 ? true : false;
	}

	public static void main(String[] args) {
		ReferenceManager cc = new ReferenceManager();
		cc.addReference(3, StringToDate("2015/12/30 16:00:00"));
		cc.addReference(1, StringToDate("2015/12/30 14:00:00"));
		cc.addReference(2, StringToDate("2015/12/30 15:00:00"));

		Reference ref = cc.findReference(StringToDate("2015/12/30 14:01:00"));
		if (ref != null) {
			System.out.println(ref.getValue());
		} else {
			System.out.println("not");
		}
	}

	public Reference findReference(Date time) {
		Iterator<Reference> iteratorRef = refList.iterator();

		while (iteratorRef.hasNext()) {
			Reference ref = iteratorRef.next();
			// Minutes are truncated: 2 min 59 s counts as 2, and a reading less than a minute
			// after the reference counts as 0 and does not match.
			long stim = (time.getTime() - ref.getTime().getTime()) / 1000 / 60;
			if (stim > 0 && stim <= 3) {
				kCount = 2;
				curReference = ref;
				return ref;
			}
		}
		// With a reference at 14:00, a reading at 14:01 gives 2, 14:04 gives 1 and 14:07 gives 0,
		// at which point K is calibrated.
		kCount--;
		return null;
	}

	/**
	 * Parses yyyy/MM/dd HH:mm:ss; on a parse failure it prints the stack trace and returns null.
	 */
	public static Date StringToDate(String date) {
		DateFormat formatter = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
		Date result = null;
		try {
			result = formatter.parse(date);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return result;
	}
}
