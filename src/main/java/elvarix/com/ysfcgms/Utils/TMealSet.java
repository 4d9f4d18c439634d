/*
 * One meal item as text: value, meter and name, filled by Gson.
 */
package elvarix.com.ysfcgms.Utils;

class TMealSet {
    public String value;
    public String meter;
    public String name;
}
