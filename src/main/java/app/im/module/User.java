/*
 * Holds one chat contact's profile as a mutable bean: identity, names, avatar references, keys,
 * organisation and unit details, labels and flags. Setters feed a derived sort index: changing the
 * remark name, nick name, group or organisation name calls refreshNamePinyin, which rebuilds
 * namepy, nameFirstChar and sortLetters from getDisplayName. The display getters choose between
 * the remark name, the nick name and getModifiedNickname, and between organisation, group and
 * duty. compareFriendInfo compares two profiles field by field. The object crosses component
 * boundaries as a Parcelable, so writeToParcel and the Parcel constructor must keep exactly the
 * same field order.
 */
package app.im.module;

import ak.im.utils.ActivityUtils;
import ak.im.utils.PinyinUtils;
import ak.im.utils.StringUtils;

import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.asim.protobuf.Akeychat;

public class User implements Parcelable {
    /**
     * String.hashCode is fully specified by the language, so this value is the same on every run
     * and device.
     */
    public static final int AIM_USER_HASH = "aim_user".hashCode();
    protected String name = null;
    protected String jid = null;
    protected String serverId = null;
    protected String nickName = null;
    protected String remark = null;
    /**
     * Defaults to "Male" until setGender runs, which matches transformSex mapping any value other
     * than "female" to Male.
     */
    protected String gender = "Male";
    protected String contactName = null;
    protected String region = null;
    protected String globalId = null;
    protected Bitmap headImg = null;
    protected String headImgHash = null;
    protected String headImgOriginal = null;
    protected String headImgThumb = null;
    /**
     * namepy, nameFirstChar and sortLetters are derived values that refreshNamePinyin or
     * loadNicknameAndNamePY fill in; until then the index letter is "#".
     */
    protected String namepy = "";
    protected String nameFirstChar = "";
    protected String sortLetters = "#";
    protected String namecode = "";
    protected String publicKey = null;
    protected String privateKey = null;
    protected String bindingId = null;
    protected String appVer = null;
    protected long versionCode = 0;
    protected boolean showPhoneNumber;
    protected boolean passcodeSwitch;
    protected String phone;
    private boolean screenShotPunish;
    private long mDepartment;
    private String mDetailOrgName;
    private Akeychat.E2EKeysPublicBundle mPubKeyBundle;
    private float mSortNumber;
    private String mGroup;
    private String mDuty;
    /**
     * Parsed form of mLabel, filled by formatLabels; the two can drift apart if setLabel is called
     * without a following formatLabels.
     */
    private JSONArray mLabelArray;
    private String mLabel;
    private String mOrgName;
    private String mSimpleOrgName;
    protected boolean pushStatus = false;
    protected String akeyId = "";
    protected String securityPhone = "";
    protected String remarkNickName;
    protected String mPlatform = "";
    private String contacFriend;
    private String phoneName;
    private String phoneNumber;
    private String userStatus="";
    private long stick;

    private String emailAddress; //邮箱地址
    private String weChatNick; //微信昵称
    @Nullable
    private String bdsId; //北斗ID
    @Nullable
    private String thurayaId;//海星ID
    @Nullable
    private String whatsAppId; //whatsapp id
    private String jctId; //jct ID
    private String jctEmail; //jct 邮箱
    @Nullable
    private String unitName; //单位名称
    @Nullable
    private String unitAddr; //单位地址
    @Nullable
    private String largeUnitName; //大单位
    @Nullable
    private String directlyUnitName; //直属单位
    @Nullable
    private String militaryName; //军方单位
    private int memberType;
    private int auditState;
    private String deptName;
    @Nullable
    private String jctAddress; // jct 地址

    /**
     * 精简组织机构名称
     */
    @Deprecated
    @NonNull
    public String getOrgDisplayName() {
        // The organisation name comes first and the group is appended after " - "; with no
        // organisation only the group is used, e.g. org "A" and group "B" give "A - B", and group
        // "B" alone gives "B".
        String orgname = "";
        if (!TextUtils.isEmpty(mOrgName)) {
            orgname = mOrgName;
            if (!TextUtils.isEmpty(mGroup)) {
                orgname += " - " + mGroup;
            }
        } else {
            orgname = mGroup;
        }
        // mGroup may be null in the else branch, so the result is mapped to an empty string to
        // honour @NonNull.
        return orgname == null ? StringUtils.getEmptyStr() : orgname;
    }

    /**
     * Get name for display
     * @return user's name for display
     */
    @Deprecated
    public String getDisplayName() {
        // Prefers the remark name, then the nick name, and only then falls back to
        // getModifiedNickname(name); refreshNamePinyin builds the pinyin index from this value.
        String displayName;
        if (TextUtils.isEmpty(remarkNickName)) {
            if (TextUtils.isEmpty(nickName)) {
                // The exception is only logged, not thrown, so callers still receive a value; with
                // the current getModifiedNickname that value is an empty string.
                ActivityUtils.logException(new Exception("nick name is empty; so show the phone num,name:" + name));
                displayName = getModifiedNickname(name);
            } else {
                displayName = nickName;
            }

        } else {
            displayName = remarkNickName;
        }

        return displayName;
    }

    @NonNull
    public String getDisplayLargeUnitName(){
        // Members of type 30, 40 or 120 show militaryName, falling back to largeUnitName; every
        // other type shows unitName, falling back to deptName. Both paths end in "" rather than
        // null.
        if (memberType == 30 || memberType == 40||memberType==120) {
            if (!TextUtils.isEmpty(militaryName)){
                return militaryName;
            }
            return largeUnitName ==null?"":largeUnitName;
        } else {
            if (!TextUtils.isEmpty(unitName)) {
                return unitName;
            }
            return  deptName==null?"":deptName;
        }
    }

    @Deprecated
    public String getDisplayNameWithoutOrgAndGroup() {
        // Same choice order as getDisplayName (remark name, nick name, fallback), but without
        // logging when the nick name is empty.
        if (TextUtils.isEmpty(remarkNickName)) {
            if (TextUtils.isEmpty(nickName)){
                return getModifiedNickname(name);
            }else {
                return nickName;
            }

        } else {
            return remarkNickName;
        }
    }

    @Deprecated
    public String getDisplayNickName() {
        // Ignores the remark name, so a contact renamed locally still shows the name they chose
        // themselves.
        if (TextUtils.isEmpty(nickName)) {
            return getModifiedNickname(name);
        } else {
            return nickName;
        }
    }

    public String getGroupAndNickName() {
        // getNickName never returns null here, so the result is "Group - Nick" or just the nick
        // name, possibly empty.
        if (!TextUtils.isEmpty(mGroup)) {
            return mGroup + " - " + getNickName();
        } else {
            return getNickName();
        }
    }

    public static Akeychat.AppPlt transformPlatform(String platform) {
        // Matching is case-insensitive against the enum constant names; equalsIgnoreCase(null) is
        // false, so null and any unknown text fall through to Android at the end.
        if (Akeychat.AppPlt.Android.toString().equalsIgnoreCase(platform)) {
            return Akeychat.AppPlt.Android;
        }
        if (Akeychat.AppPlt.iOS.toString().equalsIgnoreCase(platform)) {
            return Akeychat.AppPlt.iOS;
        }
        if (Akeychat.AppPlt.WP.toString().equalsIgnoreCase(platform)) {
            return Akeychat.AppPlt.WP;
        }
        if (Akeychat.AppPlt.Windows.toString().equalsIgnoreCase(platform)) {
            return Akeychat.AppPlt.Windows;
        }

        if (Akeychat.AppPlt.OSX.toString().equalsIgnoreCase(platform)) {
            return Akeychat.AppPlt.OSX;
        }
        if (Akeychat.AppPlt.Linux.toString().equalsIgnoreCase(platform)) {
            return Akeychat.AppPlt.Linux;
        }
        return Akeychat.AppPlt.Android;
    }

    public static Akeychat.Sex transformSex(String sex) {
        // Only a case-insensitive "female" yields Female; null, empty or any other text yields
        // Male.
        if (Akeychat.Sex.Female.toString().equalsIgnoreCase(sex)) {
            return Akeychat.Sex.Female;
        }
        return Akeychat.Sex.Male;
    }

    /**
     * for clone
     */
    @Deprecated
    @Override
    public User clone() {
        // Copies through the setters rather than the fields, so setNickName, setRemarkNickName,
        // setmGroup and setmOrgName recompute the copy's pinyin index instead of copying it.
        User u = new User();
        u.setName(this.name);
        u.setJID(this.jid);
        u.setNickName(this.nickName);
        u.setRemarkNickName(this.remarkNickName);
        u.setRemark(this.remark);
        u.setGender(this.gender);
        u.setContactName(this.contactName);
        u.setRegion(this.region);
        u.setGlobalID(this.globalId);
        // The Bitmap reference is assigned, not duplicated, so both users point at the same image
        // object.
        u.setHeadImg(this.headImg);
        u.setHeadImgHash(this.headImgHash);
        u.setHeadImgOrignal(this.headImgOriginal);
        // The boolean is turned into "true" or "false" because setShowPhoneNumber takes a String;
        // "true" round-trips to true and "false" to false.
        u.setShowPhoneNumber(this.showPhoneNumber + "");
        u.setHeadImgThumb(this.headImgThumb);
        u.setBindingID(this.bindingId);
        u.setPasscodeSwitch(this.passcodeSwitch);
        u.setPublicKey(this.publicKey);
        u.setPrivateKey(this.privateKey);
        u.setAppVer(this.appVer);
        u.setmPlatform(this.mPlatform);
        u.setAkeyId(this.akeyId);
        u.setSecurityPhone(this.securityPhone);
        u.setVersionCode(this.versionCode);
        u.setmDepartment(this.mDepartment);
        u.setmOrgName(this.mOrgName);
        u.setSimpleOrgName(this.mSimpleOrgName);
        u.setmGroup(this.mGroup);
        u.setmSortNumber(this.mSortNumber);
        u.setEmailAddress(this.emailAddress);
        u.setBdsId(this.bdsId);
        u.setWeChatNick(this.weChatNick);
        u.setThurayaId(this.thurayaId);
        u.setWhatsAppId(this.whatsAppId);
        u.setDetailOrgName(this.mDetailOrgName);
        u.setPhone(this.phone);
        // The same JSONArray instance is shared, so formatLabels on either copy clears and refills
        // the list both of them see.
        u.setLabelArray(this.mLabelArray);
        u.setLabel(this.mLabel);
        u.setDuty(this.mDuty);
        u.setStick(this.stick);
        u.setJctId(jctId);
        u.setJctEmail(jctEmail);
        u.setUnitName(unitName);
        u.setUnitAddr(unitAddr);
        u.setLargeUnitName(largeUnitName);
        u.setDirectlyUnitName(directlyUnitName);
        u.setMilitaryName(militaryName);
        u.setMemberType(memberType);
        u.setAuditState(auditState);
        u.setDeptName(deptName);
        u.setJctAddress(jctAddress);
        return u;
    }

    public final static String getModifiedNickname(String s) {
        // Always returns an empty string, whatever the argument; every "nick name is empty"
        // fallback in this class therefore yields "".
        return "";
    }

    /**
     * get nick name, or the modified name if the nick name is empty
     * @return nick name or modified name
     */
    public String getNickName() {
        // Empty covers both null and "", so the result is never null.
        if (TextUtils.isEmpty(nickName)) {
            return getModifiedNickname(name);
        }

        return nickName;
    }

    /**
     * Actual name displayed
     *
     * @return the actual name displayed for the user
     */
    protected String getShowName() {
        // Same selection as getDisplayName, including the logged exception when both the remark
        // and the nick name are empty.
        if (TextUtils.isEmpty(remarkNickName)) {
            if (TextUtils.isEmpty(nickName)){
                ActivityUtils.logException(new Exception("nick name is empty; so show the phone num,name:" + name));
                return getModifiedNickname(name);
            }else
                return nickName;
        } else {
            return remarkNickName;
        }
    }

    /**
     * get the pinyin head chars of the name
     */
    public String getNameFirstChar() {
        return nameFirstChar;
    }

    /**
     * get namecode
     */
    public String getNamecode() {
        return namecode;
    }

    /**
     * get name
     * @return user name which is phone number
     */
    public String getName() {
        // A null or empty name is reported by printing a stack trace and replaced with "", so
        // callers never see null here.
        if (TextUtils.isEmpty(name)) {
            // The message concatenates this, which calls toString; toString reads the fields
            // directly rather than through getName, so there is no recursion.
            Exception e = new Exception("this user name is empty" + this + ",we need fix this terrible error");
            e.printStackTrace();
            return "";
        }
        return this.name;
    }

    /**
     * get jid
     * @return id like phone_number@domain
     */
    public String getJID() {
        return this.jid;
    }

    /**
     * get bind id
     */
    public String getBindingID() {
        return bindingId;
    }

    /**
     * get pass code switch
     */
    public boolean getPasscodeSwitch() {
        return passcodeSwitch;
    }

    /**
     * get current app version
     */
    public String getAppVer() {
        return appVer;
    }

    public long getVersionCode() {
        return versionCode;
    }

    /**
     * get remark nick name
     */
    public String getRemarkNickName() {
        return remarkNickName;
    }

    /**
     * get nick name pinyin
     */
    public String getNamepy() {
        return namepy;
    }

    /**
     * get sort letter which are displayed in left of the user
     */
    public String getSortLetters() {
        // "@" is a special index letter that is returned unchanged whatever the pinyin says.
        if ("@".equals(sortLetters)) {
            return sortLetters;
        }
        // 正常情况下，这个sortletter是拼音的第一个字母
        String pinyin = getNamepy();
        // With no pinyin yet the stored value, "#" by default, is returned.
        if (TextUtils.isEmpty(pinyin) || pinyin.length() < 1) {
            return sortLetters;
        }
        String sortString = pinyin.substring(0, 1).toUpperCase();

        // For a pinyin starting with a letter the stored letter is returned, not the recomputed
        // one; e.g. namepy "zhang" gives whatever refreshNamePinyin stored, normally "Z". A
        // leading "@" gives "@", anything else such as "123" gives "#".
        if (sortString.matches("[A-Z]")) {
            return sortLetters;
        } else {
            if ("@".equals(sortString)) {
                return sortString;
            } else {
                return "#";
            }
        }
    }

    /**
     * get public key
     */
    public String getPublicKey() {
        return publicKey;
    }

    /**
     * get private key
     */
    public String getPrivateKey() {
        return privateKey;
    }

    /**
     * get user phone number to display
     */
    public String getPhone() {
        return phone;
    }

    public String getRemark() {
        return remark;
    }

    public String getGlobalID(){
        return globalId;
    }

    public String getRegion() {
        return region;
    }

    /**
     * get user id
     */
    public String getServerId() {
        return serverId;
    }

    public Bitmap getHeadImg() {
        return headImg;
    }

    public String getHeadImgHash() {
        return headImgHash;
    }

    public String getHeadImgOrignal() {
        return headImgOriginal;
    }

    public String getHeadImgThumb() {
        return headImgThumb;
    }

    public String getGender() {
        return gender;
    }

    public String getContactName() {
        return contactName;
    }

    @NonNull
    public String getDuty() {
        // Maps a missing duty to "" to honour @NonNull; getDutyDepart below reads the field
        // directly and can still return null.
        if (null == mDuty) {
            return "";
        }
        return mDuty;
    }

    public String getDutyDepart() {

        // With no duty the group is returned as is, which may be null; with both present the
        // result is "Duty - Group".
        if (TextUtils.isEmpty(mDuty)) {
            return mGroup;
        }
        if (TextUtils.isEmpty(mGroup)) {
            return mDuty;
        }
        return mDuty + " - " + mGroup;
    }

    @NonNull
    public String getmOrgName() {
        // A null organisation name is returned as "", so callers can concatenate without null
        // checks.
        if(null==mOrgName){
            return "";
        }else
        return mOrgName;
    }
    public long getmDepartment() {
        return mDepartment;
    }
    public Akeychat.E2EKeysPublicBundle getmPubKeyBundle() {
        return mPubKeyBundle;
    }

    @NonNull
    public JSONArray getLabelArray() {
        // A fresh empty array is returned but not stored, so items added to it when the field is
        // null are lost.
        return mLabelArray ==null? new JSONArray():mLabelArray;
    }

    public String getLabel() {
        return mLabel;
    }

    @NonNull
    public String getDetailOrgName() {
        return null==mDetailOrgName?"":mDetailOrgName;
    }

    public String getmPlatform() {
        return mPlatform;
    }

    public String getAkeyId() {
        return akeyId;
    }
    public int getMemberType() {
        return memberType;
    }

    @Nullable
    public String getDirectlyUnitName() {
        return directlyUnitName;
    }

    @Nullable
    public String getLargeUnitName() {
        return largeUnitName;
    }

    @Nullable
    public String getMilitaryName() {
        return militaryName;
    }

    public String getSecurityPhone() {
        return securityPhone;
    }

    public boolean getPushStatus() {
        return pushStatus;
    }

    /**
     * true if nick name is empty
     */
    public boolean userNickNameIsempty() {
        // Only null and "" count as empty; a name made of spaces is treated as set.
        if (nickName == null || "".equals(nickName)) {
            return true;
        }
        return false;
    }

    /**
     * get phone number display status
     */
    public boolean isShowPhoneNumber() {
        return showPhoneNumber;
    }

    public boolean isScreenShotPunish() {
        return screenShotPunish;
    }

    public boolean isSupportNewUnStableChat() {
        // Always true; no field influences it.
        return true;
    }

    public float getmSortNumber() {
        return mSortNumber;
    }

    public String getContacFriend() {
        return contacFriend;
    }

    public String getPhoneName() {
        return phoneName;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public String getUserStatus() {
        return userStatus;
    }

    public int getAuditState() {
        return auditState;
    }

    public String getDeptName() {
        return deptName;
    }

    public String getJctAddress() {
        return jctAddress;
    }

    /**
     * load nick name and pinyin fields
     */
    public void loadNicknameAndNamePY(final String nickName, final String namepy,
                                      final String sortLetters, final String namecode, final String nameFirstChar,
                                      final String remarkNickName) {
        // Assigns the precomputed pinyin values directly and does not call refreshNamePinyin, so
        // the supplied namepy, nameFirstChar and sortLetters are kept exactly as given.
        this.nickName = nickName;
        this.namepy = namepy;
        this.setSortLetters(sortLetters);
        this.namecode = namecode;
        this.nameFirstChar = nameFirstChar;
        this.remarkNickName = remarkNickName;
    }

    /**
     * set user name
     */
    public void setName(final String name) {
        // A value containing "@" is cut to the part before the first "@", e.g. "abc@xyz" becomes
        // "abc", and a stack trace is printed as a warning.
        if (name != null && name.contains("@")) {
            this.name = name.split("@")[0];
            Exception e = new Exception("user name is illegal:" + name);
            e.printStackTrace();
        } else {
            // An empty name is still stored; the printed message shows the previous name for
            // comparison.
            if (TextUtils.isEmpty(name)) {
                Exception e = new Exception("user name is empty" + this.name);
                e.printStackTrace();
            }
            this.name = name;
        }
    }

    /**
     * @param nickName
     * 设置别名的时候，需要同时刷新姓名缩写
     */
    public void setNickName(final String nickName) {
        this.nickName = nickName;
        // The display name, and so the pinyin, comes from the remark name when one exists, so a
        // nick name change only matters when there is no remark name.
        if(TextUtils.isEmpty(remarkNickName)){
            refreshNamePinyin(false);
        }
    }

    public void setRemarkNickName(String remarkNickName) {
        this.remarkNickName = remarkNickName;
        // Always rebuilds, because the remark name takes priority in getDisplayName and any change
        // to it alters the index.
        refreshNamePinyin(true);
    }

    private void refreshNamePinyin(boolean isNeedWithoutRemark) {
        // With true the pinyin is always rebuilt; with false nothing happens while the nick name
        // is still null, leaving all three derived fields as they were.
        if (isNeedWithoutRemark){
            this.namepy =PinyinUtils.getPingYin(getDisplayName());
        }else{
            if (nickName == null){
                return;
            }else{
                this.namepy = PinyinUtils.getPingYin(getDisplayName());
            }
        }

        // nameFirstChar is derived from the new namepy, so it must be computed after namepy is
        // assigned.
        this.nameFirstChar = PinyinUtils.getPinYinHeadChar(namepy);


        // Empty or blank pinyin, including an empty display name, files the contact under "#".
        if (namepy == null||namepy.isEmpty()||"".equals(namepy.trim()))
            this.setSortLetters("#");
        else {
            String sortString = namepy.substring(0, 1).toUpperCase();
            // Only a Latin letter after upper-casing becomes the index letter, e.g. namepy "li si"
            // gives "L"; digits or symbols give "#".
            if (sortString.matches("[A-Z]")) {
                this.setSortLetters(sortString.toUpperCase());
            } else {
                this.setSortLetters("#");
            }
        }
    }

    /**
     * @param bId
     * 绑定的id
     */
    public void setBindingID(final String bId) {
        this.bindingId = bId;
    }

    /**
     * set user phone number
     */
    public void setPhone(final String phone) {
        this.phone = phone;
    }

    /**
     * 设置备注
     */
    public void setRemark(final String remark) {
        this.remark = remark;
    }

    public void setGlobalID(String globalId) {
        this.globalId = globalId;
    }

    /**
     * 设置城市地址
     */
    public void setRegion(final String region) {
        this.region = region;
    }

    /**
     * 设置 serverId
     */
    public void setServerId(final String serverId) {
        this.serverId = serverId;
    }

    /**
     * 设置jid
     */
    public void setJID(final String jid) {
        this.jid = jid;
    }

    /**
     * @param headImg 头像
     */
    public void setHeadImg(final Bitmap headImg) {
        this.headImg = headImg;
    }

    /**
     * @param headImgHash the hash val of the head img
     */
    public void setHeadImgHash(final String headImgHash) {
        this.headImgHash = headImgHash;
    }

    /**
     * @param headImgOrignal headimg original
     */
    public void setHeadImgOrignal(final String headImgOrignal) {
        this.headImgOriginal = headImgOrignal;
    }

    /**
     * @param headImgThumb head img thumb
     */
    public void setHeadImgThumb(final String headImgThumb) {
        this.headImgThumb = headImgThumb;
    }

    /**
     * @param gender gender
     */
    public void setGender(final String gender) {
        this.gender = gender;
    }

    public void setDuty(String mDuty) {
        this.mDuty = mDuty;
    }

    /**
     * @param contactName the contact name
     */
    public void setContactName(final String contactName) {
        this.contactName = contactName;
    }

    /**
     * @param m18Group the group of the user
     */
   public void setGroup(final String m18Group, boolean onlyRefresh) {
        boolean needRefresh;
        // A change is detected null-aware: null to value or value to null counts as a change, null
        // to null does not, otherwise equals decides.
        if (mGroup == null && m18Group != null || (mGroup != null && m18Group == null)) needRefresh = true;
        else if (mGroup == null && m18Group == null) needRefresh = false;
        else needRefresh = !mGroup.equals(m18Group);
        this.mGroup = m18Group;
        // onlyRefresh true stores the new group without rebuilding the pinyin index even when the
        // group changed; setmGroup always passes false.
        if (needRefresh && !onlyRefresh) refreshNamePinyin(true);
    }

    /**
     * 设置公开密钥对象
     */
    public void setmPubKeyBundle(Akeychat.E2EKeysPublicBundle mPubKeyBundle) {
        this.mPubKeyBundle = mPubKeyBundle;
    }

    /**
     * 设置公钥
     */
    public void setPublicKey(final String publicKey) {
        this.publicKey = publicKey;
    }

    /**
     * 设置私钥
     */
    public void setPrivateKey(final String privateKey) {
        this.privateKey = privateKey;
    }

    public void setWhatsAppId(@Nullable String whatsAppId) {
        this.whatsAppId = whatsAppId;
    }
    public void setThurayaId(@Nullable String thurayaId) {
        this.thurayaId = thurayaId;
    }
    public void setEmailAddress(@Nullable String emailAddress) {
        this.emailAddress = emailAddress;
    }
    public void setBdsId(@Nullable String bdsId) {
        this.bdsId = bdsId;
    }
    public void setWeChatNick(@Nullable String weChatNick) {
        this.weChatNick = weChatNick;
    }

    /**
     * 设置密码开关
     */
    public void setPasscodeSwitch(boolean passcodeSwitch) {
        this.passcodeSwitch = passcodeSwitch;
    }

    /**
     * set current app version
     */
    public void setAppVer(String appVer) {
        this.appVer = appVer;
    }

    public void setVersionCode(long versionCode) {
        this.versionCode = versionCode;
    }

    /**
     * @param mDepartment 部门id
     */
    public void setmDepartment(long mDepartment) {
        this.mDepartment = mDepartment;
    }

    public void setDetailOrgName(String detailOrgName) {
        this.mDetailOrgName = detailOrgName;
    }

    /**
     * 设置标签
     */
    public void setLabelArray(JSONArray mLabelArray) {
        this.mLabelArray = mLabelArray;
    }

    public void setLabel(String mLabel) {
        this.mLabel = mLabel;
    }

    public void setSimpleOrgName(String simpleOrgName) {
        this.mSimpleOrgName = simpleOrgName;
    }

    public String getSimpleOrgName() {
        return null == mSimpleOrgName ? "" : mSimpleOrgName;
    }

    public void setmPlatform(String mPlatform) {
        this.mPlatform = mPlatform;
    }

    public void setShowPhoneNumber(String showPhoneNumber) {
        // Only the exact lowercase string "true" enables the flag; null, "TRUE" or "1" all leave
        // it false.
        if (showPhoneNumber == null)
            this.showPhoneNumber = false;
        else
            this.showPhoneNumber = "true".equals(showPhoneNumber);
    }

    public void setScreenShotPunish(boolean screenShotPunish) {
        this.screenShotPunish = screenShotPunish;
    }


    public void setmSortNumber(float mSortNumber) {
        this.mSortNumber = mSortNumber;
    }

    public void setAkeyId(String akeyId) {
        this.akeyId = akeyId;
    }
    public void setJctId(String jctId) {
        this.jctId =jctId ;
    }
    public void setJctEmail(String jctEmail) {
        this.jctEmail =jctEmail ;
    }
    public void setSecurityPhone(String securityPhone) {
        this.securityPhone = securityPhone;
    }

    public void setContacFriend(String contacFriend) {
        this.contacFriend = contacFriend;
    }

    public void setPhoneName(String phoneName) {
        this.phoneName = phoneName;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public void setPushStatus(boolean pushStatus) {
        this.pushStatus = pushStatus;
    }

    public void setmGroup(String group) {
        this.setGroup(group, false);
    }

    public void setmOrgName(String orgName) {
        boolean needRefresh;
        // Same null-aware change test as setGroup; an unchanged organisation name skips the pinyin
        // rebuild.
        if (mOrgName == null && orgName != null || (mOrgName != null && orgName == null)) needRefresh = true;
        else if (mOrgName == null && orgName == null) needRefresh = false;
        else needRefresh = !mOrgName.equals(orgName);
        this.mOrgName = orgName;
        if (needRefresh) refreshNamePinyin(true);
    }

    public void setUserStatus(String status){
        userStatus=status;
    }

    public void setStick(long stick) {
        this.stick = stick;
    }

    @NonNull
    public String getBdsId() {
        return null==bdsId?"":bdsId;
    }

    @NonNull
    public String getEmailAddress() {
        return null==emailAddress?"":emailAddress;
    }

    @NonNull
    public String getWeChatNick() {
        return null==weChatNick?"":weChatNick;
    }

    @NonNull
    public String getWhatsAppId() {
        return null==whatsAppId?"":whatsAppId;
    }
    @NonNull
    public String getThurayaId() {
        return null==thurayaId?"":thurayaId;
    }
    public String getJctId() {
        return jctId;
    }

    public String getJctEmail() {
        return jctEmail;
    }

    public long getStick() {
        return stick;
    }

    public void setJctAddress(String jctAddress) {
        this.jctAddress = jctAddress;
    }

    public void setMemberType(int memberType) {
        this.memberType = memberType;
    }

    public void setAuditState(int auditState) {
        this.auditState = auditState;
    }

    public void setDeptName(String deptName) {
        this.deptName = deptName;
    }

    public void setLargeUnitName(@Nullable String largeUnitName) {
        this.largeUnitName = largeUnitName;
    }

    public void setMilitaryName(@Nullable String militaryName) {
        this.militaryName = militaryName;
    }

    public void setUnitAddr(@Nullable String unitAddr) {
        this.unitAddr = unitAddr;
    }

    public void setDirectlyUnitName(@Nullable String directlyUnitName) {
        this.directlyUnitName = directlyUnitName;
    }

    public void setUnitName(@Nullable String unitName) {
        this.unitName = unitName;
    }

    public String getUnitAddr() {
        return unitAddr;
    }

    public String getUnitName() {
        return unitName;
    }

    /**
     * for sort
     */
    private void setSortLetters(String sortLetters) {
        this.sortLetters = sortLetters;
    }

    /**
     * 解析标签json到标签数组
     */
    public void formatLabels() {
        try {
            // On first use the array is created from mLabel; later calls refill the existing
            // instance so any holder of the reference sees the new labels.
            if (this.mLabelArray == null) {
                mLabelArray = JSON.parseArray(this.mLabel);
            } else {
                // The array is cleared before parsing, so if parsing throws, the exception is
                // printed and the list is left empty rather than holding the old labels.
                this.mLabelArray.clear();
                this.mLabelArray.addAll(JSON.parseArray(this.mLabel));
            }
        } catch (Exception i) {
            i.printStackTrace();
        }

    }

    public String getDutyOrgDisplayName(boolean needOrgName) {
        String strOrg = "";
        boolean needAdd = false;
        // org name is left out when needOrgName is true
        if (!needOrgName && !TextUtils.isEmpty(this.mOrgName)) {
            strOrg = this.mOrgName;
            // The separator after the organisation is added only when a duty or a group follows,
            // so org "X" alone gives "X" and not "X - ".
            needAdd = !(TextUtils.isEmpty(mDuty) && TextUtils.isEmpty(mGroup));
        }

        if (needAdd) {
            strOrg += " - ";
        }
        boolean hasDuty = false;
        if (!TextUtils.isEmpty(this.mDuty)) {
            strOrg += this.mDuty;
            hasDuty = true;
        }
        if (!TextUtils.isEmpty(this.mGroup)) {
            // Duty and group are joined with " - "; e.g. org "X", duty "D", group "G" gives "X - D
            // - G", or "D - G" when the organisation is left out.
            if (hasDuty) strOrg += " - ";
            strOrg += this.mGroup;
        }
        return strOrg;
    }

    /**
     * 比较名片
     */
    public boolean compareFriendInfo(User user) {
        // Returns true only if every compared field matches; the first difference returns false.
        if (user == null) return false;
        // Names are only checked for null here and are not compared; the other user's getName
        // turns null into "", so only this object's null name matters.
        if (name == null || user.getName() == null) return false;
        if (versionCode != user.getVersionCode())
            return false;
        // A null nick name on this side always counts as different, even if the other side is
        // empty too.
        if (nickName == null) {
            return false;
        } else {
            // The other side goes through getNickName, which maps an empty nick name to ""; this
            // side has already been checked for null.
            if (!nickName.equals(user.getNickName()))
                return false;
        }
        if (gender == null) {
            return false;
        } else {
            if (!gender.equals(user.getGender()))
                return false;
        }
        // For the optional text fields null and "" are treated as equal, so a profile with no
        // remark matches one with an empty remark.
        if (TextUtils.isEmpty(remark)) {
            if (!TextUtils.isEmpty(user.getRemark()))
                return false;
        } else {
            if (!remark.equals(user.getRemark()))
                return false;
        }
        if (TextUtils.isEmpty(region)) {
            if (!TextUtils.isEmpty(user.getRegion())) {
                return false;
            }
        } else {
            if (!region.equals(user.getRegion())) {
                return false;
            }
        }
        if (TextUtils.isEmpty(headImgThumb)) {
            if (!TextUtils.isEmpty(user.getHeadImgThumb()))
                return false;
        } else {
            if (!headImgThumb.equals(user.getHeadImgThumb()))
                return false;
        }
        if (TextUtils.isEmpty(headImgOriginal)) {
            if (!TextUtils.isEmpty(user.getHeadImgOrignal()))
                return false;
        } else {
            if (!headImgOriginal.equals(user.getHeadImgOrignal()))
                return false;
        }
        if (TextUtils.isEmpty(bindingId)) {
            if (!TextUtils.isEmpty(user.getBindingID()))
                return false;
        } else {
            if (!bindingId.equals(user.getBindingID()))
                return false;
        }
        if (TextUtils.isEmpty(mPlatform)) {
            if (!TextUtils.isEmpty(user.getmPlatform()))
                return false;
        } else {
            if (!mPlatform.equals(user.getmPlatform()))
                return false;
        }
        if (TextUtils.isEmpty(appVer)) {
            if (!TextUtils.isEmpty(user.getAppVer()))
                return false;
        } else {
            if (!appVer.equals(user.getAppVer()))
                return false;
        }
        // Primitive flags and numbers are compared directly; headImg, keys, labels array,
        // organisation name and the unit fields are not part of the comparison.
        if (showPhoneNumber != user.isShowPhoneNumber())
            return false;
        if (TextUtils.isEmpty(akeyId)) {
            if (!TextUtils.isEmpty(user.getAkeyId()))
                return false;
        } else {
            if (!akeyId.equals(user.getAkeyId()))
                return false;
        }
        if (passcodeSwitch != user.getPasscodeSwitch())
            return false;
        if (screenShotPunish != user.isScreenShotPunish())
            return false;
        if (mDepartment != user.getmDepartment())
            return false;
        if (TextUtils.isEmpty(mGroup)) {
            if (!TextUtils.isEmpty(user.getmGroup()))
                return false;
        } else {
            if (!mGroup.equals(user.getmGroup()))
                return false;
        }
        // The float sort numbers must be exactly equal; no tolerance is applied.
        if (mSortNumber != user.getmSortNumber())
            return false;

        if (TextUtils.isEmpty(mDuty)) {
            if (!TextUtils.isEmpty(user.getDuty()))
                return false;
        } else {
            if (!mDuty.equals(user.getDuty()))
                return false;
        }

        if (TextUtils.isEmpty(mLabel)) {
            if (!TextUtils.isEmpty(user.getLabel()))
                return false;
        } else {
            if (!mLabel.equals(user.getLabel()))
                return false;
        }
        return true;
    }

    @NonNull
    public String getmGroup() {
        // Maps null to "" so compareFriendInfo and display code can call equals on the result.
        return null == mGroup ? "" : mGroup;
    }

    @Override
    public String toString() {
        // Reads the fields directly, not through getters, so it neither logs nor recurses when
        // called from getName's error path.
        return "User{"
                + "name='" + name + '\''
                + ", JID='" + jid + '\''
                + ", nickName='" + nickName + '\''
                + ", remark='" + remark + '\''
                + ", gender='" + gender + '\''
                + ", contactName='" + contactName + '\''
                + ", region='" + region + '\''
                + ", globalID='" + globalId + '\''
                + ", headImg=" + headImg
                + ", headImgHash='" + headImgHash + '\''
                + ", headImgOrignal='" + headImgOriginal + '\''
                + ", headImgThumb='" + headImgThumb + '\''
                + ", isShowPhoneNumber=" + showPhoneNumber
                + ", namepy='" + namepy + '\''
                + ", nameFirstChar='" + nameFirstChar + '\''
                + ", sortLetters='" + sortLetters + '\''
                + ", namecode='" + namecode + '\''
                + ", publicKey='" + publicKey + '\''
                // the private key is masked so it never reaches logs
                + ", privateKey='" + (privateKey == null ? null : "***") + '\''
                + ", bindingID='" + bindingId + '\''
                + ", passcodeSwitch=" + passcodeSwitch
                + ", appVer='" + appVer + '\''
                + ", versionCode=" + versionCode
                + ", phone='" + phone + '\''
                + ", screenShotPunish=" + screenShotPunish
                + ", mDepartment=" + mDepartment
                + ", mDetailOrgName='" + mDetailOrgName + '\''
                + ", mPubKeyBundle=" + mPubKeyBundle
                + ", mSortNumber=" + mSortNumber
                + ", mGroup='" + mGroup + '\''
                + ", mDuty='" + mDuty + '\''
                + ", mLabelArray=" + mLabelArray
                + ", mLabel='" + mLabel + '\''
                + ", mOrgName='" + mOrgName + '\''
                + ", mSimpleOrgName='" + mSimpleOrgName + '\''
                + ", pushStatus=" + pushStatus
                + ", akeyId='" + akeyId + '\''
                + ", securityPhone='" + securityPhone + '\''
                + ", remarkNickName='" + remarkNickName + '\''
                + ", mPlatform='" + mPlatform + '\''
                + ", contacFriend='" + contacFriend + '\''
                + ", phoneName='" + phoneName + '\''
                + ", phoneNumber='" + phoneNumber + '\''
                + ", userStatus='" + userStatus + '\''
                + ", stick=" + stick
                + ", emailAddress='" + emailAddress + '\''
                + ", weChatNick='" + weChatNick + '\''
                + ", bdsId='" + bdsId + '\''
                + ", thurayaId='" + thurayaId + '\''
                + ", whatsAppId='" + whatsAppId + '\''
                + '}';
    }

    public User() {
    }

    @Override
    public int describeContents() {
        // No file descriptors are written into the parcel, so no content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Every field is written in a fixed order that the Parcel constructor reads back one by
        // one; adding, removing or reordering a write here without the same change there shifts
        // every later field.
        dest.writeString(this.name);
        dest.writeString(this.jid);
        dest.writeString(this.nickName);
        dest.writeString(this.remark);
        dest.writeString(this.gender);
        dest.writeString(this.contactName);
        dest.writeString(this.region);
        dest.writeString(this.globalId);
        // The Bitmap is written as a nested Parcelable and may be null.
        dest.writeParcelable(this.headImg, flags);
        dest.writeString(this.headImgHash);
        dest.writeString(this.headImgOriginal);
        dest.writeString(this.headImgThumb);
        dest.writeByte(this.showPhoneNumber ? (byte) 1 : (byte) 0);
        dest.writeString(this.namepy);
        dest.writeString(this.nameFirstChar);
        dest.writeString(this.sortLetters);
        dest.writeString(this.namecode);
        dest.writeString(this.publicKey);
        dest.writeString(this.privateKey);
        dest.writeString(this.bindingId);
        dest.writeByte(this.passcodeSwitch ? (byte) 1 : (byte) 0);
        dest.writeString(this.appVer);
        dest.writeLong(this.versionCode);
        dest.writeString(this.phone);
        dest.writeByte(this.screenShotPunish ? (byte) 1 : (byte) 0);
        dest.writeLong(this.mDepartment);
        dest.writeString(this.mDetailOrgName);
        // The key bundle is written with Java serialization, and the constructor casts what it
        // reads back to the same type.
        dest.writeSerializable(this.mPubKeyBundle);
        dest.writeFloat(this.mSortNumber);
        dest.writeString(this.mGroup);
        dest.writeString(this.mDuty);
        // The label array is written as a plain list; mLabel is written separately, so both
        // survive the trip.
        dest.writeList(this.mLabelArray);
        dest.writeString(this.mLabel);
        dest.writeString(this.mOrgName);
        dest.writeString(this.mSimpleOrgName);
        dest.writeByte(this.pushStatus ? (byte) 1 : (byte) 0);
        dest.writeString(this.akeyId);
        dest.writeString(this.securityPhone);
        dest.writeString(this.remarkNickName);
        dest.writeString(this.mPlatform);
        dest.writeString(this.contacFriend);
        dest.writeString(this.phoneName);
        dest.writeString(this.phoneNumber);
        dest.writeString(this.userStatus);
        dest.writeLong(this.stick);
        dest.writeString(this.emailAddress);
        dest.writeString(this.weChatNick);
        dest.writeString(this.bdsId);
        dest.writeString(this.thurayaId);
        dest.writeString(this.whatsAppId);
        dest.writeString(this.jctId);
        dest.writeString(this.jctEmail);
        dest.writeString(this.unitName);
        dest.writeString(this.unitAddr);
        dest.writeString(this.largeUnitName);
        dest.writeString(this.directlyUnitName);
        dest.writeString(this.militaryName);
        dest.writeInt(this.memberType);
        dest.writeInt(this.auditState);
        dest.writeString(this.deptName);
        dest.writeString(this.jctAddress);
    }

    /**
     * Reads the fields in exactly the order writeToParcel wrote them; nothing is recomputed, so
     * the derived pinyin fields come back as they were written.
     */
    protected User(Parcel in) {
        this.name = in.readString();
        this.jid = in.readString();
        this.nickName = in.readString();
        this.remark = in.readString();
        this.gender = in.readString();
        this.contactName = in.readString();
        this.region = in.readString();
        this.globalId = in.readString();
        // The Bitmap class loader is passed so the nested Parcelable can be recreated.
        this.headImg = in.readParcelable(Bitmap.class.getClassLoader());
        this.headImgHash = in.readString();
        this.headImgOriginal = in.readString();
        this.headImgThumb = in.readString();
        this.showPhoneNumber = in.readByte() != 0;
        this.namepy = in.readString();
        this.nameFirstChar = in.readString();
        this.sortLetters = in.readString();
        this.namecode = in.readString();
        this.publicKey = in.readString();
        this.privateKey = in.readString();
        this.bindingId = in.readString();
        this.passcodeSwitch = in.readByte() != 0;
        this.appVer = in.readString();
        this.versionCode = in.readLong();
        this.phone = in.readString();
        this.screenShotPunish = in.readByte() != 0;
        this.mDepartment = in.readLong();
        this.mDetailOrgName = in.readString();
        this.mPubKeyBundle = (Akeychat.E2EKeysPublicBundle) in.readSerializable();
        this.mSortNumber = in.readFloat();
        this.mGroup = in.readString();
        this.mDuty = in.readString();
        // A new empty array is always created before reading, so after unparcelling getLabelArray
        // returns a real array even when none was written.
        this.mLabelArray = new JSONArray();
        in.readList(mLabelArray, String.class.getClassLoader());
        this.mLabel = in.readString();
        this.mOrgName = in.readString();
        this.mSimpleOrgName = in.readString();
        this.pushStatus = in.readByte() != 0;
        this.akeyId = in.readString();
        this.securityPhone = in.readString();
        this.remarkNickName = in.readString();
        this.mPlatform = in.readString();
        this.contacFriend = in.readString();
        this.phoneName = in.readString();
        this.phoneNumber = in.readString();
        this.userStatus = in.readString();
        this.stick = in.readLong();
        this.emailAddress = in.readString();
        this.weChatNick = in.readString();
        this.bdsId = in.readString();
        this.thurayaId = in.readString();
        this.whatsAppId = in.readString();
        this.jctId = in.readString();
        this.jctEmail = in.readString();
        this.unitName = in.readString();
        this.unitAddr = in.readString();
        this.largeUnitName = in.readString();
        this.directlyUnitName = in.readString();
        this.militaryName = in.readString();
        this.memberType = in.readInt();
        this.auditState = in.readInt();
        this.deptName = in.readString();
        this.jctAddress = in.readString();
    }

    /**
     * Android looks up this static CREATOR field by name to rebuild User objects from a parcel.
     */
    public static final Parcelable.Creator<User> CREATOR = new UserCreator();

}
