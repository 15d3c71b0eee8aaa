package app.im.module;

import ak.api.BaseResponse;

/**
 * Reply of the sign-up call (GET app/register_user).
 */
public class SignUpResult extends BaseResponse {
}
