package elvarix.com.ysfcgms;

import android.support.v7.app.AppCompatActivity;

/**
 * Base of the app's screens. Each screen sets its own content view, binds its views and draws its
 * own title bar (the theme has no action bar).
 */
public class ZionActivity extends AppCompatActivity{
}
