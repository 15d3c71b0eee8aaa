/*
 * Supplies the default login category and the default privacy and agreement page links, all keyed
 * on the fixed string "jct". Since "jct" is not in the list checked by defaultUseAkeyIDLogin, the
 * login category comes out as 1, and both link methods return the oem pages.
 */
package ak.im.oem

class OEMConfig {
    companion object {
        @JvmStatic
        fun getDefalutLoginCategory(): Int {
            // Returns 2 only if defaultUseAkeyIDLogin is true, otherwise 1.
            return if (defaultUseAkeyIDLogin()) 2 else 1
        }

        // The build flavour is "jct".
        @JvmStatic
        fun getDefaultPrivacy(): String {
            return when ("jct") {
                "jct" -> {
                    "http://pages.example/privacy_oem.html"
                }
                else -> {
                    "http://pages.example/privacy_ent.html"
                }
            }
        }

        @JvmStatic
        fun getDefaultUserAgreement(): String {
            return when ("jct") {
                "jct" -> {
                    "http://pages.example/agreement_oem.html"
                }
                else -> {
                    "http://pages.example/agreement_ent.html"
                }
            }
        }

        @JvmStatic
        fun defaultUseAkeyIDLogin(): Boolean {
            // True only if "jct" is in the list, which holds just "brit", so this is false.
            return listOf("brit").contains("jct")
        }
    }
}
