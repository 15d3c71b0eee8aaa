/*
 * Saves each user in the received stranger list through UserManager, both in memory and in the
 * database.
 */
package ak.im.sdk.manager

import app.im.module.User
import io.reactivex.functions.Consumer

internal object StrangerListConsumer : Consumer<List<User>> {
    override fun accept(list: List<User>) {
        for (user in list) {
            UserManager.getInstance().addOrUpdateStrangerInRamAndDB(user)
        }
    }
}
