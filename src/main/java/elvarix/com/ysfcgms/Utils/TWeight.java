/*
 * Weight parts; getWeightFromTWeight adds kg to half of halfkg.
 */
package elvarix.com.ysfcgms.Utils;

class TWeight {
    public String kg;
    public String halfkg;
}
