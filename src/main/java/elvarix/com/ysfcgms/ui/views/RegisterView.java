/*
 * Declares reads and clears for username, password and VCode, plus state callbacks for requiring
 * and verifying a VCode, registering and logging in, with progress, success or failure, and a
 * check of the user agreement box.
 */
package elvarix.com.ysfcgms.ui.views;

public interface RegisterView {
    void showMsg(String msg);
    String getUsername();
    String getPassword();
    String getVCode();
    void clearPassword();
    void clearUsername();
    void clearVCode();

    void initRequireVCode();

    void requiringVCode();

    void requireVCodeFail();

    void requireVCodeSuccess();

    void verifyingVCode();

    void verifyVCodeFail();

    void verifyVCodeSuccess();

    void initRegister();

    void registering();

    void registerSuccess();

    void registerFail();

    void initVerifyVCode();

    void loginSuccess();

    boolean getUserAgreementCheckStatus();

}
