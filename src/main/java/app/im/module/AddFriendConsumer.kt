/*
 * Implements an RxJava consumer that ignores the emitted string and asks UserManager to check
 * friend requests; the companion holds one shared instance.
 */
package app.im.module

import ak.im.sdk.manager.UserManager
import io.reactivex.functions.Consumer

/**
 * 检查好友申请
 */
internal class AddFriendConsumer<T> : Consumer<String> {

    @Throws(Exception::class)
    override fun accept(s: String) {
        UserManager.getInstance().checkRequestAddFriend()
    }

    companion object {
        val instance = AddFriendConsumer<Any?>()
    }
}
