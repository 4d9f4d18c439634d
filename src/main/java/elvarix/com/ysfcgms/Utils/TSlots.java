/*
 * Slot objects matched to JSON keys by field name; handleUnderstandResult copies each of them into
 * a local, and any of them may be null.
 */
package elvarix.com.ysfcgms.Utils;

class TSlots {
    public TXuetang xuetang;
    public TXueya xueya;
    public TXuehong xuehongdanbai;//血红蛋白
    public TMedicine fuyao;//服药
    public TInsulin insulin;
    public TFood yinshi;//饮食
    public TMeal meal;
    public TSport sport;
    public THeightWeight heightweight;
}
