package im.smack

/** One account found by an ID lookup: its user name and its ID. */
class AsimIdAndPhone(private val name: String, private val asimId: String) {
    fun getmName(): String {
        return name
    }

    fun getmAsimId(): String {
        return asimId
    }
}
