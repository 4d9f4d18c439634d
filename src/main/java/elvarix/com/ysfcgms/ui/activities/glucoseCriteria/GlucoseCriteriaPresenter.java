/*
 * Connects itself to a view on construction and, on start, asks that view to show the four
 * criteria in a fixed order.
 */
package elvarix.com.ysfcgms.ui.activities.glucoseCriteria;

public class GlucoseCriteriaPresenter implements GlucoseCriteriaContract.presenter {

    GlucoseCriteriaContract.view mView;

    public GlucoseCriteriaPresenter(GlucoseCriteriaContract.view view) {
        mView = view;
        // Registers with the view so it can later call start; view must be non-null.
        mView.setPresenter(this);
    }

    @Override
    public void start() {
        mView.showHypoglycemiaCriteria();
        mView.showFastingCriteria();
        mView.showGLU1Criteria();
        mView.showGLU2Criteria();
    }

}
