/*
 * Row mapper that returns the my_private_info_typevalue column of the cursor's current row as a
 * string, logging the value at debug level.
 */
package ak.im.sdk.manager

import ak.im.utils.Logger
import android.database.Cursor
import ak.database.DatabaseHelper

internal object PrivacyInfoDebugMapper : DatabaseHelper.RowMapper<String> {
    override fun mapRow(cursor: Cursor, i: Int): String {
        val string = cursor.getString(cursor.getColumnIndex("my_private_info_typevalue"))
        Logger.d(PrivacyManager.logTag, "string :$string")
        return string
    }

}
