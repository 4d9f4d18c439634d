/*
 * Declares one presenter call, getDeviceList, with no arguments and no result.
 */
package elvarix.com.ysfcgms.presenters;

public interface DeviceScanPresenter {
    void getDeviceList();
}
