/*
 * Holds one sensor reading, created with its time and raw current and then filled in stage by
 * stage by Algorithm20. I0 copies the current, I1 is temperature-compensated, I3 is smoothed
 * against the previous reading, I4 is I3 minus bgCurrent, and bg is the reported glucose. K, rf
 * and rfTime are copied from the previous record, so each record also carries the calibration in
 * force when it was made.
 */
package com.MelviRix.DGMS.algorithm;

import java.io.Serializable;
import java.util.Date;

public class IValue implements Serializable {
    private static final long serialVersionUID = 1L;
    private Double current;
    private Date currentTime;
    private Double I0;
    private Double I1;
    private Double I2;
    private Double I3;
    private Double I4;
    /**
     * Stored as an int, so offsets from I4Algorithm are cast when they are set.
     */
    private int bgCurrent;
    /**
     * Null until a calibration sets it; glucose is I4 divided by this value.
     */
    private Double k;
    private Double rf;
    private Date rfTime;
    private Double bg;

    public Date getRfTime() {
        return this.rfTime;
    }

    public void setRfTime(Date rfTime) {
        this.rfTime = rfTime;
    }

    public Double getBg() {
        return bg;
    }

    public void setBg(Double bg) {
        this.bg = bg;
    }

    public IValue(Date date, Double current) {
        this.current = current;
        this.currentTime = date;
    }

    public Double getI0() {
        return I0;
    }

    public void setI0(Double i0) {
        I0 = i0;
    }

    public Double getI1() {
        return I1;
    }

    public void setI1(Double i1) {
        I1 = i1;
    }

    public Double getI2() {
        return I2;
    }

    public void setI2(Double i2) {
        I2 = i2;
    }

    public Double getI3() {
        return I3;
    }

    public void setI3(Double i3) {
        I3 = i3;
    }

    public Double getI4() {
        return I4;
    }

    public void setI4(Double i4) {
        I4 = i4;
    }

    public int getBgCurrent() {
        return bgCurrent;
    }

    public void setBgCurrent(int bgCurrent) {
        this.bgCurrent = bgCurrent;
    }

    public Double getK() {
        return k;
    }

    public void setK(Double k) {
        this.k = k;
    }

    public Double getRf() {
        return rf;
    }

    public void setRf(Double rf) {
        this.rf = rf;
    }

    public Double getCurrent() {
        return current;
    }

    public void setCurrent(Double current) {
        this.current = current;
    }

    public Date getCurrentTime() {
        return currentTime;
    }

    public void setCurrentTime(Date currentTime) {
        this.currentTime = currentTime;
    }
}
