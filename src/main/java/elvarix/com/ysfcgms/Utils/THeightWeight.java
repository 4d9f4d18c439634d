/*
 * Groups a TWeight, a THeight and their TTime from the parsed slots.
 */
package elvarix.com.ysfcgms.Utils;

class THeightWeight {
    public TWeight weight;
    public THeight height;
    public TTime time;
}
