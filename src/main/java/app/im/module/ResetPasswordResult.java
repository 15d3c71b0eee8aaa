package app.im.module;

import ak.api.BaseResponse;

/**
 * Reply of the password-reset calls (app/reset_pwd_req, app/reset_pwd_check_smscode, app/new_reset_pwd).
 */
public class ResetPasswordResult extends BaseResponse {
}
