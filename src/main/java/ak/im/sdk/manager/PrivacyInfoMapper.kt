/*
 * Row mapper that returns the my_private_info_typevalue column as a nullable string and logs it at
 * info level.
 */
package ak.im.sdk.manager

import ak.im.utils.Logger
import android.database.Cursor
import ak.database.DatabaseHelper

internal object PrivacyInfoMapper : DatabaseHelper.RowMapper<String> {

    override fun mapRow(cursor: Cursor, i: Int): String? {
        val string = cursor.getString(cursor.getColumnIndex("my_private_info_typevalue"))
        Logger.i(PrivacyManager.logTag, "string :$string")
        return string
    }
}
