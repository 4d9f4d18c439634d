package elvarix.com.ysfcgms;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import org.junit.Test;

import elvarix.com.ysfcgms.ui.activities.HomeActivity;

public class AccountsTest extends AppTestBase {

  @Test
  public void loginReachesHome() throws Exception {
    Activity home = loginAsNewUser("13800000001");
    assertEquals(HomeActivity.class, home.getClass());
  }
}
