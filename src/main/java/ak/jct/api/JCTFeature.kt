/*
 * Maps permission-style keys to the ModuleEntry each one opens. Each entry holds a Flutter route
 * URI, string and drawable resource ids, the key repeated, and an integer. Lookup goes by key
 * through the companion's read-only map, and the class holds no instance state.
 */
package ak.jct.api

import ak.im.R
import app.im.module.ModuleEntry

/**
 * Exists only to host the companion object, so an instance adds nothing.
 */
class JCTFeature {

    companion object {
        /**
         * mapOf keeps insertion order, so iteration follows the written order rather than the
         * trailing integers (5, 4, 3, 6, and so on). Each key must match the fourth ModuleEntry
         * argument. A repeated key would keep only its last pair, and an unlisted key returns
         * null.
         */
        val SUPPORTED_SETS = mapOf(
            "user:publication:management" to ModuleEntry("aKeyChat://flutter/ReleaseManagementPage", R.string.jct_pub_manage, R.drawable.ic_jct_release_management, "user:publication:management", 5),
            "user:demand:docking" to ModuleEntry("aKeyChat://flutter/DemandDockingPage", R.string.jct_demand_docking, R.drawable.ic_jct_demand_docking, "user:demand:docking", 4),
            "user:signup:exhibitors" to ModuleEntry("aKeyChat://flutter/RegistrationParticipationPage", R.string.jct_exhibition, R.drawable.ic_jct_registration_participation, "user:signup:exhibitors", 3),
            "user:product:recommendation" to ModuleEntry("aKeyChat://flutter/ProductRecommendationPage", R.string.jct_product_recommendation, R.drawable.ic_jct_product_recommendation, "user:product:recommendation", 6),
            "user:product:solicitation" to ModuleEntry("aKeyChat://flutter/ProductCollectPage", R.string.jct_product_solicitation, R.drawable.ic_jct_solicitation, "user:product:solicitation", 13),
            "user:information:management" to ModuleEntry("aKeyChat://flutter/UserInfoPage", R.string.jct_user_info, R.drawable.ic_jct_user_info, "user:information:management", 1),
            "user:monitoring:center" to ModuleEntry("aKeyChat://flutter/SupervisionCenterPage", R.string.jct_supervisor_center, R.drawable.ic_jct_supervision_center, "user:monitoring:center", 14),
            "user:minister:mailbox" to ModuleEntry("aKeyChat://flutter/DeanMailboxPage", R.string.jct_mail, R.drawable.ic_jct_dean_mailbox, "user:minister:mailbox", 12),
            "user:advisory:advice" to ModuleEntry("aKeyChat://flutter/ConsultationAdvicePage", R.string.jct_advice, R.drawable.ic_jct_consultation_advice, "user:advisory:advice", 7),
            "user:questioning:complaints" to ModuleEntry("aKeyChat://flutter/QuestionsComplaintsPage", R.string.jct_compaint, R.drawable.ic_jct_questions_complaints, "user:questioning:complaints", 8),
            "user:my:concern" to ModuleEntry("aKeyChat://flutter/CollectPage", R.string.jct_concern, R.drawable.ic_jct_collect, "user:my:concern", 9)
        )
    }

}
