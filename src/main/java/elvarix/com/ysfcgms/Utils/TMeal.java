/*
 * Up to five TMealSet entries, fs0 to fs4, plus inherited type and time.
 */
package elvarix.com.ysfcgms.Utils;

class TMeal extends TFoodBase {
    public TMealSet fs0;
    public TMealSet fs1;
    public TMealSet fs2;
    public TMealSet fs3;
    public TMealSet fs4;
}
