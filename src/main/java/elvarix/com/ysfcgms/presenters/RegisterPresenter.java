/*
 * Contract for the registration screen: field checks, requesting and verifying a code, registering
 * and logging in.
 */
package elvarix.com.ysfcgms.presenters;

public interface RegisterPresenter {
    boolean checkUsername();

    boolean checkPassword();

    boolean checkVCode();

    void requireVCode();

    void verifyVCode();

    void Register();

    void login();
}
