/*
 * Holds the privacy settings as plain mutable fields, with getters and setters and no checks.
 * Because the switches start as true, except touchId which starts as false, a loader that finds no
 * row for a switch can leave it alone and the switch keeps its default. The counters start at 0,
 * and the string fields and the protobuf status stay null until they are set.
 */
package app.im.module;

import com.asim.protobuf.Akeychat;

/**
 * The user's privacy settings as stored in my_private_info. Switches default as a missing row
 * reads: on, except touch ID.
 */
public class PrivacyConfig {
    /**
     * The CA status message, held as the protobuf object itself; null until setJctcaStatusInfos is
     * called.
     */
    private Akeychat.JCTCAStatusInfos jctcaStatusInfos;
    private String orgNo;
    /**
     * These true initializers are the defaults a missing row reads as. Changing one changes what
     * users without that row see.
     */
    private boolean recvAndReadReceipts = true;
    private boolean destroyReceipts = true;
    private boolean showReceipts = true;
    private boolean messageNoticeVoice = true;
    private boolean searchAsimIds = true;
    private boolean searchPhoneNums = true;
    private boolean publicSwitch = true;
    /**
     * The only switch that starts as false.
     */
    private boolean touchId = false;
    /**
     * The counters are longs and start at 0. Their setters take any value as given, including
     * negative ones.
     */
    private long noShotCount;
    private long remoteDestroyCount;
    private long unstableCount;
    private long sipCount;
    /**
     * The ID number and the DLP level stay null until they are set. Callers that read them need to
     * handle null.
     */
    private String idNO;
    private String userDLPLevel;

    public Akeychat.JCTCAStatusInfos getJctcaStatusInfos() {
        return jctcaStatusInfos;
    }

    public void setJctcaStatusInfos(Akeychat.JCTCAStatusInfos jctcaStatusInfos) {
        this.jctcaStatusInfos = jctcaStatusInfos;
    }

    public String getOrgNo() {
        return orgNo;
    }

    public void setOrgNo(String orgNo) {
        this.orgNo = orgNo;
    }

    /**
     * The boolean getters use the get prefix, so callers use names like getRecvAndReadReceipts
     * rather than isRecvAndReadReceipts.
     */
    public boolean getRecvAndReadReceipts() {
        return recvAndReadReceipts;
    }

    public void setRecvAndReadReceipts(boolean recvAndReadReceipts) {
        this.recvAndReadReceipts = recvAndReadReceipts;
    }

    public boolean getDestroyReceipts() {
        return destroyReceipts;
    }

    public void setDestroyReceipts(boolean destroyReceipts) {
        this.destroyReceipts = destroyReceipts;
    }

    public boolean getShowReceipts() {
        return showReceipts;
    }

    public void setShowReceipts(boolean showReceipts) {
        this.showReceipts = showReceipts;
    }

    public boolean getMessageNoticeVoice() {
        return messageNoticeVoice;
    }

    public void setMessageNoticeVoice(boolean messageNoticeVoice) {
        this.messageNoticeVoice = messageNoticeVoice;
    }

    public boolean getSearchAsimIds() {
        return searchAsimIds;
    }

    public void setSearchAsimIds(boolean searchAsimIds) {
        this.searchAsimIds = searchAsimIds;
    }

    public boolean getSearchPhoneNums() {
        return searchPhoneNums;
    }

    public void setSearchPhoneNums(boolean searchPhoneNums) {
        this.searchPhoneNums = searchPhoneNums;
    }

    public boolean getPublicSwitch() {
        return publicSwitch;
    }

    public void setPublicSwitch(boolean publicSwitch) {
        this.publicSwitch = publicSwitch;
    }

    public boolean getTouchId() {
        return touchId;
    }

    public void setTouchId(boolean touchId) {
        this.touchId = touchId;
    }

    public long getNoShotCount() {
        return noShotCount;
    }

    public void setNoShotCount(long noShotCount) {
        this.noShotCount = noShotCount;
    }

    public long getRemoteDestroyCount() {
        return remoteDestroyCount;
    }

    public void setRemoteDestroyCount(long remoteDestroyCount) {
        this.remoteDestroyCount = remoteDestroyCount;
    }

    public long getUnstableCount() {
        return unstableCount;
    }

    public void setUnstableCount(long unstableCount) {
        this.unstableCount = unstableCount;
    }

    public long getSipCount() {
        return sipCount;
    }

    public void setSipCount(long sipCount) {
        this.sipCount = sipCount;
    }

    public String getIdNO() {
        return idNO;
    }

    public void setIdNO(String idNO) {
        this.idNO = idNO;
    }

    public String getUserDLPLevel() {
        return userDLPLevel;
    }

    public void setUserDLPLevel(String userDLPLevel) {
        this.userDLPLevel = userDLPLevel;
    }
}
