/*
 * Sport slot: a TTime, a TSport_Length, and heavy, neutral, light, other strings.
 */
package elvarix.com.ysfcgms.Utils;

class TSport {
    public TTime time;

    public TSport_Length length;
    public String heavy;
    public String neutral;
    public String light;
    public String other;
}
