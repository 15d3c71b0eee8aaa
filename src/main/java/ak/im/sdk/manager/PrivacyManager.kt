/*
 * Keeps per-user privacy and security settings as text rows in the my_private_info table, with the
 * key in my_private_info_type and the value in my_private_info_typevalue. Most writers build
 * ContentValues, check isExitsByName, then update the existing row or insert a new one, and many
 * then copy the value into AppConfigManager. Readers either query one key through a RowMapper or,
 * in getPrivacyConfig, scan every row into a new PrivacyConfig. Status records are also cached in
 * cfcaMap for obatainJctCAStatus. The signatureInfo string is filled by loadSignatureInfo or
 * updateSignatureInfo and then read by checkSignatureData.
 */
package ak.im.sdk.manager

import android.content.ContentValues
import android.content.Context
import android.text.TextUtils
import app.comm.Base64Util
import ak.database.DatabaseHelper
import ak.database.SQLiteHelperBase
import app.im.module.PrivacyConfig
import ak.im.utils.AttachmentDownloader
import ak.im.utils.FileUtil
import ak.im.utils.HttpUtils
import ak.im.utils.Logger
import com.asim.protobuf.Akeychat
import com.tencent.wcdb.Cursor
import io.reactivex.Flowable
import io.reactivex.functions.Function
import java.io.IOException
import java.util.concurrent.ConcurrentHashMap

class PrivacyManager {

    /**
     * Filled only by cacheJctCAStatus, keyed by the text of dn before its first comma; entries are
     * replaced but never removed here, so a dn missing from a later list keeps its old record.
     */
    private val cfcaMap = ConcurrentHashMap<String, Akeychat.JCTCAStatusInfo>()

    /**
     * Uses the same key rule as cacheJctCAStatus: dn "CN=a,O=b" looks up "CN=a", and a dn with no
     * comma uses the whole string. Returns null until handleJctCA or getPrivacyConfig has cached a
     * matching record.
     */
    fun obatainJctCAStatus(dn:String):Akeychat.JCTCAStatusInfo?{
        val key = dn.split(",")[0]
        return cfcaMap[key]
    }

    /**
     * Calling getPrivacyConfig first re-caches every record stored in the jct_ca row; the loop
     * below then overwrites those entries with the new ones before the new list is saved.
     */
    fun handleJctCA(caInfos: Akeychat.JCTCAStatusInfos) {
        getPrivacyConfig().jctcaStatusInfos = caInfos
        AppConfigManager.getInstance().checkIsCaMissedAnyMaybeTellServer(caInfos)
        for (item in caInfos.infoList) {
            // The null-safe run blocks only guard the log; a status outside the four listed values
            // logs nothing, and the item is still cached below.
            item?.run {
                status?.run {
                    when (this) {
                        Akeychat.CAStatus.Missed -> Logger.i(logTag, "${item.dn} is missed")
                        Akeychat.CAStatus.Expired -> Logger.i(logTag, "${item.dn} is expired")
                        Akeychat.CAStatus.Cancelled -> Logger.i(logTag, "${item.dn} is cancelled")
                        Akeychat.CAStatus.Normal -> Logger.i(logTag, "${item.dn} is normal")
                    }
                }
            }
            cacheJctCAStatus(item)
        }
        // The serialized list is Base64-encoded because the value column holds text;
        // getPrivacyConfig decodes it the same way when it reads the jct_ca row.
        val value = Base64Util.encodeBytes(caInfos.toByteArray())
        val contentValues = ContentValues()
        contentValues.put("my_private_info_typevalue", value)
        contentValues.put("my_private_info_type", "jct_ca")
        // When no DatabaseHelper can be found, isExitsByName returns false, and insert then
        // returns 0 without writing, so nothing is stored.
        if (isExitsByName("jct_ca"))
        //判断数据库中是否存在该数据
        {
            update("my_private_info", contentValues, "my_private_info_type=?", arrayOf("jct_ca"))
        } else {
            insert("my_private_info", contentValues)
        }
    }

    /**
     * Stores any string under the given key; of all keys, only "id_no" is also pushed to
     * AppConfigManager.
     */
    fun setOtherPrivacy(vallue:String,key:String){
        val contentValues = ContentValues()
        contentValues.put("my_private_info_type", key)
        contentValues.put("my_private_info_typevalue", vallue)
        if (isExitsByName(key))
        //判断数据库中是否存在该数据
        {
            update("my_private_info", contentValues, "my_private_info_type=?", arrayOf(key))
        } else {
            insert("my_private_info", contentValues)
        }
        if("id_no" == key){
            AppConfigManager.getInstance().setIDNO(vallue)
        }
    }

    /**
     * Stores the number as decimal text, so 5 becomes "5", which getPrivacyConfig reads back with
     * toLong; only the four counter keys below are also mirrored into AppConfigManager.
     */
    fun setOtherPrivacy(vallue:Long,key:String){
        setOtherPrivacy("$vallue",key)
        when(key){
            "no_shot_count" -> {
                AppConfigManager.getInstance().noShotCount = vallue
            }
            "remoute_destroy_count" ->{
                AppConfigManager.getInstance().remoteDestroyCount = vallue
            }
            "unstable_count" -> {
                AppConfigManager.getInstance().unstableCount = vallue
            }
            "sip_count"->{
                AppConfigManager.getInstance().sipCount = vallue
            }
        }
    }

    private fun cacheJctCAStatus(item:Akeychat.JCTCAStatusInfo){
        val dn = item.dn
        val key = dn.split(",")[0]
        cfcaMap[key] = item
    }

    /**
     * jct_org_no is the one key getPrivacyConfig copies into its result even when the stored value
     * is empty.
     */
    fun setJctOrgNo(orgNo: String) {
        getPrivacyConfig().orgNo = orgNo
        val contentValues = ContentValues()
        contentValues.put("my_private_info_typevalue", orgNo)
        contentValues.put("my_private_info_type", "jct_org_no")
        if (isExitsByName("jct_org_no"))
        //判断数据库中是否存在该数据
        {
            update("my_private_info", contentValues, "my_private_info_type=?", arrayOf("jct_org_no"))
        } else {
            insert("my_private_info", contentValues)
        }
    }

    /**
     * Base64 text of a serialized SignatureInfos, or empty when there is none; checkSignatureData
     * does nothing while it is empty.
     */
    var signatureInfo: String = ""
    /**
     * Set to true only after SignatureInfoMapper has finished its database read.
     */
    internal var hadLoadSignatureFromDB:Boolean = false

    /**
     * The single placeholder string is ignored by the mapper. No scheduler is set here, so the
     * sleep and the read run on whatever thread the subscriber provides.
     */
    fun loadSignatureInfo(): Flowable<String> {
        return Flowable.just("start-load singnature")
                .map(SignatureInfoMapper(this))
    }

    private class SignatureInfoMapper(val instace: PrivacyManager): Function<String, String> {
        override fun apply(loadHint: String): String {
            // Blocks the thread running the map for three seconds before the read.
            Thread.sleep(3 * 1000)
            // Reads the same key that updateSignatureInfo writes; a missing row or a missing
            // helper gives "".
            val value = instace.loadPrivacyInfoFromDB("8F4B1BA73EF2DE06") ?: ""
            instace.signatureInfo = value
            instace.hadLoadSignatureFromDB = true
            return value
        }
    }

    companion object {
        internal val logTag = "MyPrivateInfoManager"
        /**
         * Shared by the single instance; it is set either by initDbhelper or by the fallback in
         * getDbHelper.
         */
        private var dbHelper: DatabaseHelper? = null
        /**
         * The one instance is created when Loader is first accessed, so every caller shares its
         * cache and signatureInfo.
         */
        fun getInstance(): PrivacyManager {
            return Loader.INSTANCE
        }
    }

    object Loader {
        val INSTANCE = PrivacyManager()
    }

    fun initDbhelper(mHelper: DatabaseHelper) {
        dbHelper = mHelper
    }

    /**
     * Falls back to DatabaseHelper.getDataBaseHelper() and caches the result, which may still be
     * null; every method that uses it checks for null.
     */
    private fun getDbHelper(): DatabaseHelper? {
        if (dbHelper == null) {
            dbHelper = DatabaseHelper.getDataBaseHelper()
        }
        return dbHelper
    }

    /**
     * 插入数据到指定表
     */
    fun insert(table: String, values: ContentValues): Long {
        // Returns 0 when no helper is available. The second getDbHelper call returns the cached
        // field, so the !! follows the null check.
        if (getDbHelper() == null) {
            return 0
        }
        return getDbHelper()!!.insert(table, values)
    }

    /**
     * 按条件更新指定表中的数据
     */
    fun update(table: String, values: ContentValues, where: String, params: Array<String>): Int {
        // Returns 0 rows when no helper is available, the same as a where clause that matches
        // nothing.
        if (getDbHelper() == null) {
            return 0
        }
        return getDbHelper()!!.update(table, values, where, params)
    }

    /**
     * 判断数据库中是否存在该类型的数据
     */
    fun isExitsByName(type: String): Boolean {
        if (getDbHelper() == null) {
            return false
        }
        return getDbHelper()!!.isExistsByField("my_private_info", "my_private_info_type", type)
    }

    /**
     * 获取隐私信息状态
     */
    fun getPrivacySwitch(type: String): Boolean {
        // Only the exact text "true" or "false" is used as stored. Anything else, including a
        // missing row or a missing helper, writes a default through setPrivacySwitch. For example,
        // a first call with "phonesearch" stores "true", pushes true to AppConfigManager and
        // returns true.
        val mDbHelper: DatabaseHelper? = getDbHelper()
        var status:String? = null
        val proMapper =object : SQLiteHelperBase.RowMapper {
            override fun handle(cursor: Cursor?): Any {
                // Reads the value column of the matched row; the result of queryForObject is cast
                // to String?, so no match gives null.
                return cursor!!.getString(cursor.getColumnIndex("my_private_info_typevalue"))
            }
        }
        status = mDbHelper?.queryForObject(proMapper, "select * from my_private_info where my_private_info_type=?", arrayOf(type)) as String?
        Logger.d(logTag, "result :" + status)
        when (status) {
            "true" -> {
                return true
            }
            "false" -> {
                return false
            }
            else -> {
                // autoScanABKey and touch_id default to false; every other type defaults to true.
                when (type) {
                    "autoScanABKey",
                        //指纹登录开关
                    "touch_id" -> {
                        setPrivacySwitch(false, type)
                        return false
                    }
                    else -> {
                        setPrivacySwitch(true, type)
                        return true
                    }
                }
            }
        }
    }

    fun setLockMode(lockmode: Int) {
        val values = ContentValues()
        values.put("my_private_info_type", "appLock")
        // Stored as an Int, but getLockMode reads the column back as a string and parses it.
        values.put("my_private_info_typevalue", lockmode)
        if (isExitsByName("appLock"))
        //判断数据库中是否存在该数据
        {
            update("my_private_info", values, "my_private_info_type=?", arrayOf("appLock"))
        } else {
            insert("my_private_info", values)
        }
        AppConfigManager.getInstance().setLockMode(lockmode)
    }

    fun getLockMode(): Int {
        // 3 is the result when the row or helper is missing or the text is not an integer: "2"
        // gives 2, and a null status makes the !! throw, which the catch turns into 3.
        var lockmode: Int = 3
        val mDbHelper: DatabaseHelper? = getDbHelper()
        var status:String? = null
        val proMapper = object : SQLiteHelperBase.RowMapper {
            override fun handle(cursor: Cursor?): Any {
                return cursor!!.getString(cursor.getColumnIndex("my_private_info_typevalue"))
            }
        }
        status = mDbHelper?.queryForObject(proMapper, "select * from my_private_info where my_private_info_type=?", arrayOf("appLock")) as String?
        Logger.i(logTag, "result :" + status)
        try {
            lockmode = status!!.toInt()
        } catch (e: Exception) {
            lockmode = 3
        }
        return lockmode
    }

    fun getPatternUnlockCode(): String? {
        val mDbHelper: DatabaseHelper? = getDbHelper()
        var code:String? = null
        val proMapper = object : SQLiteHelperBase.RowMapper {
            override fun handle(cursor: Cursor?): Any {
                return cursor!!.getString(cursor.getColumnIndex("my_private_info_typevalue"))
            }
        }
        // Returns null when there is no row or no helper.
        code = mDbHelper?.queryForObject(proMapper, "select * from my_private_info where my_private_info_type=?", arrayOf("appLockPattern")) as String?
        // 解锁图案属于敏感信息，日志中不输出明文
        Logger.d(logTag, "result :" + if (code == null) "null" else "******")
        return code
    }

    fun setPatternUnlockCode( code:String?){
        val values = ContentValues()
        values.put("my_private_info_type", "appLockPattern")
        // A null code is stored as a null value rather than removing the row.
        values.put("my_private_info_typevalue", code)
        if (isExitsByName("appLockPattern"))
        //判断数据库中是否存在该数据
        {
            update("my_private_info", values, "my_private_info_type=?", arrayOf("appLockPattern"))
        } else {
            insert("my_private_info", values)
        }
        AppConfigManager.getInstance().setPatternUnlockCode(code)
    }

    /**
     * Decodes signatureInfo into a SignatureInfos list. For each entry whose local stamp path
     * fails checkPathValid, it downloads the bytes by key using the access token and saves them to
     * that path. Each download runs on the calling thread, one after another, and a failed parse
     * or download stops the loop with an exception.
     */
    @Throws(IOException::class)
    fun checkSignatureData(ctx: Context) {
        if (signatureInfo.isEmpty()) {
            Logger.w(logTag, "empty signature")
            return
        }
        val signatureInfos = Akeychat.SignatureInfos.parseFrom(Base64Util.decode(signatureInfo))
        for (item in signatureInfos.signatureInfoList) {
            val localStampPath = AttachmentDownloader.getStampPath(ctx, item.key)
            if (!AttachmentDownloader.checkPathValid(localStampPath)) {
                //download 
                val downloadUrl = AttachmentDownloader.getDownloadUrlByKey(item.key, null)
                val targetData = HttpUtils.getBytesFromHttpsUrl(downloadUrl, 600000
                        , AppConfigManager.getInstance().accessToken, null)
                FileUtil.saveFile(targetData, localStampPath)
            }
        }
    }

    /**
     * The same update-or-insert as setOtherPrivacy, with no AppConfigManager side effects.
     */
    fun updatePrivacyToDB(key: String, value: String) {
        val contentValues = ContentValues()
        contentValues.put("my_private_info_type", key)
        contentValues.put("my_private_info_typevalue", value)
        if (isExitsByName(key))
        //判断数据库中是否存在该数据
        {
            update("my_private_info", contentValues, "my_private_info_type=?", arrayOf(key))
        } else {
            insert("my_private_info", contentValues)
        }
    }

    /**
     * A null list clears signatureInfo to "". When updateToDb is false, only memory changes, so a
     * later loadSignatureInfo replaces it with the stored value.
     */
    fun updateSignatureInfo(updateToDb: Boolean, signatureInfos: Akeychat.SignatureInfos?) {
        if (signatureInfos == null) {
            signatureInfo = ""
        } else {
            val value = Base64Util.encodeBytes(signatureInfos.toByteArray())
            signatureInfo = value
        }

        if (updateToDb) {
            updatePrivacyToDB("8F4B1BA73EF2DE06", signatureInfo)
        }
    }

    /**
     * Shared single-key read used by SignatureInfoMapper; returns null when the helper is missing
     * or no row matches.
     */
    internal fun loadPrivacyInfoFromDB(key: String): String? {
        val mDbHelper: DatabaseHelper? = getDbHelper()
        var status:String? = null
        if (mDbHelper != null) {
            var rowMapper:SQLiteHelperBase.RowMapper = object : SQLiteHelperBase.RowMapper {
                override fun handle(cursor: Cursor?): Any {
                    return cursor!!.getString(cursor.getColumnIndex("my_private_info_typevalue"))
                }
            }
            status = mDbHelper.queryForObject(rowMapper, "SELECT * FROM my_private_info WHERE my_private_info_type=?", arrayOf(key)) as String?
        }
        return status
    }

    /**
     * Builds a new PrivacyConfig from every row on each call; keys not listed below are ignored.
     * Boolean values go through toBoolean, so only "true" (any case) gives true. Numeric values go
     * through toLong, which throws on non-numeric text. Reading the jct_ca row also refills
     * cfcaMap.
     */
    fun getPrivacyConfig():PrivacyConfig{
        val p = PrivacyConfig()
        val mDbHelper: DatabaseHelper? = getDbHelper()
        val dbReader = mDbHelper?.readableDatabase
        val cs: Cursor? = dbReader?.query("my_private_info", null, null, null, null, null, null)
        // public_switch defaults to true only when its row is absent; a row with an empty value
        // leaves the PrivacyConfig default.
        var publicSwitchKeyFound = false
        while(cs != null && cs.moveToNext()){
            val keyName = cs.getString(cs.getColumnIndex("my_private_info_type"))
            val status = cs.getString(cs.getColumnIndex("my_private_info_typevalue"))
            when(keyName){
                "sendRecvReadReceipts" ->{
                    if(!TextUtils.isEmpty(status)) {
                        p.recvAndReadReceipts =  status.toBoolean()
                    }
                }
                "sendDestroyReceipts" -> {
                    if(!TextUtils.isEmpty(status)) {
                        p.destroyReceipts =  status.toBoolean()
                    }
                }
                "showReceiptsLabel" ->{
                    if(!TextUtils.isEmpty(status)) {
                        p.showReceipts = status.toBoolean()
                    }
                }
                "pushsoundswitch" -> {
                    if(!TextUtils.isEmpty(status)) {
                        p.messageNoticeVoice = status.toBoolean()
                    }
                }
                "akeyidsearch"->{
                    if(!TextUtils.isEmpty(status)) {
                        p.searchAsimIds = status.toBoolean()
                    }
                }
                "phonesearch" -> {
                    if(!TextUtils.isEmpty(status)) {
                        p.searchPhoneNums = status.toBoolean()
                    }
                }
                "public_switch" ->{
                    if(!TextUtils.isEmpty(status)) {
                        p.publicSwitch = status.toBoolean()
                    }
                    publicSwitchKeyFound = true
                }
                "touch_id" -> {
                    if(!TextUtils.isEmpty(status)) {
                        p.touchId = status.toBoolean()
                    }
                }
                "no_shot_count" ->{
                    if(!TextUtils.isEmpty(status)) {
                        p.noShotCount = status.toLong()
                    }
                }
                "remoute_destroy_count" ->{
                    if(!TextUtils.isEmpty(status)) {
                        p.remoteDestroyCount = status.toLong()
                    }
                }
                "unstable_count" ->{
                    if(!TextUtils.isEmpty(status)) {
                        p.unstableCount = status.toLong()
                    }
                }
                "sip_count" ->{
                    if(!TextUtils.isEmpty(status)) {
                        p.sipCount = status.toLong()
                    }
                }
                "id_no" ->{
                    if(!TextUtils.isEmpty(status)) {
                        p.idNO = status
                    }
                }
                "pri_info_user_dlp" ->{
                    if(!TextUtils.isEmpty(status)) {
                        p.userDLPLevel = status
                    }
                }
                "jct_org_no" ->{
                    // Copied without the emptiness check, so an empty or null value replaces the
                    // default.
                    p.orgNo = status
                }
                "jct_ca" ->{
                    if(!TextUtils.isEmpty(status)) {
                        val caInfos = Akeychat.JCTCAStatusInfos.parseFrom(Base64Util.decode(status))
                        for(item in caInfos.infoList) {
                            Logger.i(logTag,"load cert "+item.dn+" from db,status:"+item.status)
                            cacheJctCAStatus(item)
                        }
                        p.jctcaStatusInfos = caInfos
                    }
                }
            }
        }
        // The cursor is closed only after the loop finishes.
        cs?.close()
        if(!publicSwitchKeyFound){
            p.publicSwitch = true
        }
        return p
    }

    /**
     * Stores the flag as "true" or "false", which getPrivacySwitch expects. Only the types checked
     * below are mirrored into AppConfigManager; touch_id, autoScanABKey and any others are only
     * stored.
     */
    fun setPrivacySwitch(isChecked: Boolean, type: String) {
        val values = ContentValues()
        values.put("my_private_info_type", type)
        values.put("my_private_info_typevalue", isChecked.toString() + "")
        if (isExitsByName(type))
        //判断数据库中是否存在该数据
        {
            update("my_private_info", values, "my_private_info_type=?", arrayOf(type))
        } else {
            insert("my_private_info", values)
        }
        if ("sendRecvReadReceipts" == type) {
            AppConfigManager.getInstance().privacyRecvAndReadSwitch = isChecked
            Logger.d(logTag, "PrivacyRecvAndReadSwitch :" + AppConfigManager.getInstance().privacyRecvAndReadSwitch)
        } else if ("sendDestroyReceipts" == type) {
            AppConfigManager.getInstance().privacyDestroySwitch = isChecked
            Logger.d(logTag, "PrivacyDestroySwitch :" + AppConfigManager.getInstance().privacyDestroySwitch)
        } else if ("showReceiptsLabel" == type) {
            AppConfigManager.getInstance().privacyShowSwitch = isChecked
            Logger.d(logTag, "PrivacyShowSwitch :" + AppConfigManager.getInstance().privacyShowSwitch)
        } else if ("phonesearch" == type) {
            AppConfigManager.getInstance().setPrivacySearchPhoneNum(isChecked)
            Logger.d(logTag, "PrivacySearchPhoneNum :" + AppConfigManager.getInstance().getSearchPhoneNum())
        } else if ("akeyidsearch" == type) {
            AppConfigManager.getInstance().setPrivacySearchAsimId(isChecked)
            Logger.d(logTag, "PrivacySearchAsimId :" + AppConfigManager.getInstance().getSearchAsimId())
        } else if ("pushsoundswitch" == type) {
            AppConfigManager.getInstance().setPrivacyMessageNoticeVoice(isChecked)
            Logger.d(logTag, "PrivacyMessageNoticeVoice :" + AppConfigManager.getInstance().getPrivacyMessageNoticeVoiceSwitch())
        } else if ("securityModeAutoClose" == type) {
            AppConfigManager.getInstance().setSecurityAutoClose(isChecked)
            Logger.d(logTag, "SecurityAutoClose :" + AppConfigManager.getInstance().isSecurityAutoClose)
        }else if("public_switch" == type){
            AppConfigManager.getInstance().setPublicSwitch(isChecked)
        }
    }

    /**
     * Stored as "true"/"false" under secModeSwitchHidden and mirrored to AppConfigManager.
     */
    fun setSecModeSwitchHidden(boolen: Boolean) {
        val values = ContentValues()
        values.put("my_private_info_typevalue", "" + boolen.toString())
        values.put("my_private_info_type", "secModeSwitchHidden")
        if (isExitsByName("secModeSwitchHidden"))
        //判断数据库中是否存在该数据
        {
            update("my_private_info", values, "my_private_info_type=?", arrayOf("secModeSwitchHidden"))
        } else {
            insert("my_private_info", values)
        }
        AppConfigManager.getInstance().setSecModeSwitchHide(boolen)
    }

    /**
     * The getter reads the securityphone row each time and returns null when there is no row or no
     * helper. The setter stores the value, logs the result of the write, and copies the phone onto
     * the current user from UserManager.
     */
    var securityPhone: String?
    get() {
            val mDbHelper: DatabaseHelper? = getDbHelper()
            var status:String? = null
            val proMapper = object :SQLiteHelperBase.RowMapper {
                override fun handle(cursor: Cursor?): Any {
                    return cursor!!.getString(cursor.getColumnIndex("my_private_info_typevalue"))
                }
            }
            status = mDbHelper?.queryForObject(proMapper, "select * from my_private_info where my_private_info_type=?", arrayOf("securityphone")) as String?
            return status
        }
    set(phone) {
            val values = ContentValues()
            values.put("my_private_info_type", "securityphone")
            values.put("my_private_info_typevalue", phone)
            if (isExitsByName("securityphone"))
            //判断数据库中是否存在该数据
            {
                val ret = update("my_private_info", values, "my_private_info_type=?", arrayOf("securityphone"))
                Logger.i(logTag, "update security phone:" + phone+",ret:$ret")
            } else {
                val nRet = insert("my_private_info", values)
                Logger.i(logTag, "insert security phone:" + phone+",ret:$nRet")
            }
            UserManager.getInstance().getUserMe().setSecurityPhone(phone)
        }


}
