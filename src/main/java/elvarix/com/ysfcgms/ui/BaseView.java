package elvarix.com.ysfcgms.ui;

/**
 * Models for all specialized views most likely activities and fragments.
 */

public interface BaseView<T> {

    /**
     * Gives the view its presenter; the type parameter ties each view to one presenter type.
     */
    public void setPresenter(T presenter);
}
