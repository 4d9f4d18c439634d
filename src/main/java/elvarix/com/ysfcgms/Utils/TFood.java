/*
 * Food slot parsed from JSON: value, name, meter, plus inherited type and time.
 */
package elvarix.com.ysfcgms.Utils;

class TFood extends TFoodBase {
    public String value;
    public String name;
    public String meter;
}
