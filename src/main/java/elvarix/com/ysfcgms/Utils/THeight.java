/*
 * Height parts as text, combined by getHeightFromTHeight as m·100 + dm·10 + cm.
 */
package elvarix.com.ysfcgms.Utils;

class THeight {
    public String m;
    public String dm;
    public String cm;
}
