/*
 * Presenter for a glucose data view that keeps the view passed at construction; init sets that
 * view's title to a fixed string.
 */
package elvarix.com.ysfcgms.presenters;

import elvarix.com.ysfcgms.ui.views.GlucoseDataView;

public class GlucoseDataListPresenterImpl implements GlucoseDataListPresenter{
    GlucoseDataView view;

    public GlucoseDataListPresenterImpl(GlucoseDataView view){
        this.view = view;
    }

    @Override
    public void setDataList() {

    }

    @Override
    public void init() {
        view.setTitle("数据");
    }
}
