/*
 * Presenter contract for a data list screen: an init step and setDataList.
 */
package elvarix.com.ysfcgms.presenters;

public interface GlucoseDataListPresenter {
    void setDataList();

    void init();
}
