/*
 * Drives the registration screen through a UserProfileModelImpl that reports back through
 * onReceiveMessage. Register and verifyVCode both send the same code-verification request to the
 * model. The registering flag, set just before each request, decides whether a successful
 * verification goes on to model.register. The field checks run the model's validators on values
 * read from the view.
 */
package elvarix.com.ysfcgms.presenters;

import elvarix.com.ysfcgms.Listeners.OnMessageListener;
import elvarix.com.ysfcgms.entities.UserProfile;
import elvarix.com.ysfcgms.entities.httpEntities.ZionError;
import elvarix.com.ysfcgms.models.RegisterModel;
import elvarix.com.ysfcgms.models.UserProfileModelImpl;
import elvarix.com.ysfcgms.models.ZionModel;
import elvarix.com.ysfcgms.ui.views.RegisterView;

public class RegisterPresenterImpl implements RegisterPresenter, OnMessageListener {
    private RegisterView view;
    private RegisterModel model;
    /**
     * Whether the code being verified was sent by Register, which alone goes on to registration.
     */
    private boolean registering;

    @Override
    public void onReceiveMessage(ZionError error) {
        // Each result code moves the view to a matching state; error codes show the description
        // first, and codes not listed are ignored.
        switch (error.getCode())
        {
            case ZionModel.ZION_OTHER:
            case ZionModel.ZION_NET_ERROR:
                view.showMsg(error.getDescription());
                break;
            case RegisterModel.REGISTER_REQUIRE_SUCCESS:
                view.requireVCodeSuccess();
                break;
            case RegisterModel.REGISTER_REQUIRE_ERROR:
                view.showMsg(error.getDescription());
                view.requireVCodeFail();
                break;
            case RegisterModel.REGISTER_VERIFY_CODE_SUCCESS:
                view.verifyVCodeSuccess();
                // Registration is sent only after the code Register sent is verified and the user
                // agreement box is checked; a code verified alone goes no further.
                if (!registering)
                    break;
                if (view.getUserAgreementCheckStatus())
                    model.register(view.getUsername(), view.getPassword());
                else
                    view.showMsg("请接受用户协议！");
                break;
            case RegisterModel.REGISTER_VERIFY_CODE_ERROR:
                view.showMsg(error.getDescription());
                view.verifyVCodeFail();
                break;
            case RegisterModel.REGISTER_SUCCESS:
                view.registerSuccess();
                break;
            case RegisterModel.REGISTER_ERROR:
                view.showMsg(error.getDescription());
                view.registerFail();
                break;
            case ZionModel.ZION_SUCCESS:
                view.loginSuccess();
                break;
        }
    }

    public RegisterPresenterImpl(RegisterView view) {
        this.view = view;
        this.model = new UserProfileModelImpl(this);
    }

    @Override
    public boolean checkUsername() {
        return model.isValidUsername(view.getUsername());
    }

    @Override
    public boolean checkPassword() {
        return model.isValidPassword(view.getPassword());
    }

    @Override
    public boolean checkVCode() {
        return model.isValidVCode(view.getVCode());
    }

    @Override
    public void requireVCode() {
        // The request state is reset before validation, so the reset happens even when the number
        // is rejected and nothing is sent.
        view.initRequireVCode();

        if (!checkUsername())
            view.showMsg("请输入有效的手机号！");
        else
        {
            view.requiringVCode();
            model.requireVCode(view.getUsername());
        }
    }

    @Override
    public void verifyVCode() {
        // An invalid code stops here with a message, sends nothing and leaves registering as it
        // was.
        if (!checkVCode()) {
            view.showMsg("请输入合格的验证码！");
            return;
        }

        // Cleared before the request so that a success reply for this code stops at
        // verifyVCodeSuccess.
        registering = false;
        model.verifyVCode(view.getVCode(), view.getUsername());
    }

    @Override
    public void Register() {
        // Register checks only the password locally; the code and phone number go to
        // model.verifyVCode unchecked.
        if (!checkPassword()) {
            view.showMsg("请输入6位以上密码！");
            return;
        }

        // Set before the request so that the success reply continues toward model.register.
        registering = true;
        model.verifyVCode(view.getVCode(), view.getUsername());
    }

    @Override
    public void login() {
        // Logs in with the phone number and password entered for registration; a success arrives
        // as ZION_SUCCESS.
        UserProfile userProfile = new UserProfile(view.getUsername(), view.getPassword());
        model.login(userProfile);
    }
}
