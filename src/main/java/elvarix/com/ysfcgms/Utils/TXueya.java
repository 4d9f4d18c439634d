/*
 * Slot with a TTime and gaoya, diya, xinlv, feel strings from JSON.
 */
package elvarix.com.ysfcgms.Utils;

class TXueya {
    public TTime time;
    public String gaoya;
    public String diya;
    public String xinlv;
    public String feel;
}
