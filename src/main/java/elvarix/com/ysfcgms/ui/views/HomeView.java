/*
 * Lets callers set a title and fetch a Fragment by integer index.
 */
package elvarix.com.ysfcgms.ui.views;

import android.support.v4.app.Fragment;

public interface HomeView {
    void setTitle(String title);
    Fragment getFragment(int index);

}
