/*
 * Up to five TMDose entries, md0 to md4, with one shared TTime.
 */
package elvarix.com.ysfcgms.Utils;

class TMedicine {
    public TMDose md0;//药品种类之一
    public TMDose md1;
    public TMDose md2;
    public TMDose md3;
    public TMDose md4;

    public TTime time;//时间
}
