/*
 * Type and time fields that TFood and TMeal inherit when parsed.
 */
package elvarix.com.ysfcgms.Utils;

/**
 * 基础变量。
 */
class TFoodBase {
    public String type;
    public TTime time;
}
