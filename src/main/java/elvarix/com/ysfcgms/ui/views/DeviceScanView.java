/*
 * Declares a single callback through which a message string is shown.
 */
package elvarix.com.ysfcgms.ui.views;

public interface DeviceScanView {
    void showMsg(String msg);
}
