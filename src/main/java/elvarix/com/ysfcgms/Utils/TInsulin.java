/*
 * Up to four TMDose entries, ind0 to ind3, sharing one TTime.
 */
package elvarix.com.ysfcgms.Utils;

class TInsulin {
    public TMDose ind0;
    public TMDose ind1;
    public TMDose ind2;
    public TMDose ind3;

    public TTime time;
}
