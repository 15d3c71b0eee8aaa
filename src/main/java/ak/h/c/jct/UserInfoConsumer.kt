/*
 * Fills the JCT profile header from a user session: the email, an authentication label chosen from
 * memberType and auditState, the auth icon and the go-to-auth link. It then keeps only the
 * authority keys found in JctFeature.SUPPORTED_SETS, maps them to module entries, sorts those by
 * priority and passes the list to the fragment. Every view lookup uses requireView, so this must
 * run while the fragment's view exists.
 */
package ak.h.c.jct

import ak.main.R
import ak.jct.api.JCTFeature as JctFeature
import ak.jct.api.UserSession
import ak.extension.ViewUtils
import android.widget.ImageView
import android.widget.TextView

/**
 * 用户信息
 *
 * @property owner JCTFragment 循环引用类
 */
internal class UserInfoConsumer(private val owner: JCTFragment) : io.reactivex.functions.Consumer<UserSession> {
    override fun accept(session: UserSession) {
        owner.requireView().findViewById<TextView>(R.id.tvJctEmail).text = session.user?.eMail
        session.user?.let { user ->
            // auditState 30: authentication passed
            val authMsg = when (user.memberType) {
                // For example, memberType 20 with auditState 30 gives the enterprise label, and
                // any other auditState gives the not-auth label; types 30 and 120 share the army2
                // label.
                20 -> {
                    if (user.auditState == 30) {
                        R.string.enterprise_auth_user
                    } else {
                        R.string.not_auth_user
                    }
                }
                30 -> R.string.army2_auth_user
                40 -> R.string.army_auth_user
                50 -> R.string.expert_user
                60 -> R.string.special_user
                120 -> R.string.army2_auth_user
                else -> {
                    // Unlisted types also hide the unit row while picking the label.
                    ViewUtils.gone(owner.requireView().findViewById(R.id.llUnit))
                    R.string.person_auth_user
                }
            }
            if (user.auditState == 30) {
                owner.requireView().findViewById<ImageView>(R.id.ivUserAuth).setImageResource(R.drawable.ic_jct_had_auth)
                ViewUtils.gone(owner.requireView().findViewById(R.id.tvGotoAuth))
            } else {
                // Among unverified users, only memberType 20 sees the go-to-auth link.
                if (user.memberType == 20) {
                    ViewUtils.visible(owner.requireView().findViewById<TextView>(R.id.tvGotoAuth))
                } else {
                    ViewUtils.gone(owner.requireView().findViewById(R.id.tvGotoAuth))
                }
                // memberType 10: personal user, check the ID card info
                if (user.memberType == 10) {
                    owner.updateIDCard(user.id)
                }
                owner.requireView().findViewById<ImageView>(R.id.ivUserAuth)
                    .setImageResource(R.drawable.ic_jct_not_auth)
            }
            owner.requireView().findViewById<TextView>(R.id.tvAuth).setText(authMsg)
        }
        // Unsupported keys are filtered out first, so the !! lookup cannot fail; a null authority
        // leaves the app list unchanged.
        session.authority?.also { s ->
            s.filter { JctFeature.SUPPORTED_SETS.containsKey(it) }
                .map { JctFeature.SUPPORTED_SETS[it]!! }
                .toTypedArray().also { fs -> fs.sortWith(PriorityComparator()) }.toList()
                .also { owner.refreshJCTApps(it) }
        }
    }
}
