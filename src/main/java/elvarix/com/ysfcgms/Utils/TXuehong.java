/*
 * Slot holding a TTime with value and feel strings from JSON.
 */
package elvarix.com.ysfcgms.Utils;

/**
 * 血红蛋白：包含测量时间及血红蛋白浓度
 */
class TXuehong {
    public TTime time;
    public String value;
    public String feel;
}
