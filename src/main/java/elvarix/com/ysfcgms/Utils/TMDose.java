/*
 * One dose as text: amount, meter, name; each null when absent from JSON.
 */
package elvarix.com.ysfcgms.Utils;

class TMDose {
    public String amount;
    public String meter;
    public String name;
}
