/*
 * Pairs the presenter and view interfaces of the glucose criteria screen. The presenter adds
 * nothing to BasePresenter, while the view offers show methods, which the presenter calls from
 * start, and four matching set methods.
 */
package elvarix.com.ysfcgms.ui.activities.glucoseCriteria;

import elvarix.com.ysfcgms.ui.BasePresenter;
import elvarix.com.ysfcgms.ui.BaseView;

public interface GlucoseCriteriaContract {

    interface presenter extends BasePresenter {
    }

    interface view extends BaseView<GlucoseCriteriaContract.presenter> {

        void showHypoglycemiaCriteria();

        void showFastingCriteria();

        void showGLU1Criteria();

        void showGLU2Criteria();

        void setHypoglycemiaCriteria();

        void setFastingCriteria();

        void setGLU1Criteria();

        void setGLU2Criteria();
    }

}
