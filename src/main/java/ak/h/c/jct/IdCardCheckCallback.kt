/*
 * Checks the personal user info. If the ID card front, back or hand-held image is null or empty,
 * it shows a hint dialog whose confirm action opens the ID update page.
 */
package ak.h.c.jct

import ak.api.BaseObserver
import ak.main.R
import ak.jct.api.JCPersoUserInfo as JcPersoUserInfo

/**
 * 身份证查验回调
 *
 * @property owner Fragment
 */
class IdCardCheckCallback(internal val owner: JCTFragment) : BaseObserver<JcPersoUserInfo>() {

    override fun onHandleSuccess(t: JcPersoUserInfo) {
        if (t.cgMember.cardFront.isNullOrEmpty() || t.cgMember.cardBack.isNullOrEmpty() ||
            t.cgMember.handHeldIdcard.isNullOrEmpty()) {
            owner.iBaseActivity.showHintDialog(owner.getString(R.string.jct_add_info),
                    UpdateIdClickListener(this))
        }
    }
}
