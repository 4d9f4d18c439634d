/*
 * Declares a single callback for setting a title string.
 */
package elvarix.com.ysfcgms.ui.views;

public interface GlucoseDataView {
    void setTitle(String s);
}
