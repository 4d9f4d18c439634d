/*
 * Contract for registration: input checks, requesting and verifying a code, registering, and
 * login. Each step reports one of the paired codes below, which add to ZionModel's shared codes.
 */
package elvarix.com.ysfcgms.models;

import elvarix.com.ysfcgms.entities.UserProfile;

public interface RegisterModel extends ZionModel {

    int REGISTER_REQUIRE_ERROR = 1;
    int REGISTER_REQUIRE_SUCCESS = 2;
    int REGISTER_VERIFY_CODE_ERROR = 3;
    int REGISTER_VERIFY_CODE_SUCCESS = 4;
    int REGISTER_ERROR = 5;
    int REGISTER_SUCCESS =6;

    boolean isValidUsername(String username);

    boolean isValidPassword(String password);

    boolean isValidVCode(String vcode);

    void requireVCode(String username);

    void verifyVCode(String vcode, String username);

    void register(String username, String password);

    void login(final UserProfile userProfile);

}
