package elvarix.com.ysfcgms.ui;

/**
 * Base conventions for all specialized presenters most likely activities and fragments.
 */
public interface BasePresenter {

    /**
     * Called when the view is ready for the presenter to begin loading its data.
     */
    public void start();
}
