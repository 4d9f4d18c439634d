/*
 * Slot filled from the xuetang key: time, shijiandian, value, feel.
 */
package elvarix.com.ysfcgms.Utils;

/**
 * 血糖：包含测量时间、血糖值、指示语
 */
class TXuetang {
    public TTime time;
    public String shijiandian;//时间点
    public String value;
    public String feel;
}
