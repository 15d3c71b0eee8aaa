/*
 * Carries three id-and-title pairs (demand, notice and guide) between screens. As a Parcelable, it
 * is written by writeToParcel and rebuilt through CREATOR, which calls the Parcel constructor.
 * Every field is optional and may be null.
 */
package app.im.module;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Extra values handed to a Flutter page. Gson maps it to and from JSON by these field names.
 */
public class FlutterExtraParams implements Parcelable {
    private String demandId;
    private String demandTitle;
    private String noticeId;
    private String noticeTitle;
    private String guideId;
    private String guideTitle;

    /**
     * Leaves every field null; the setters fill them in one by one.
     */
    public FlutterExtraParams() {
    }

    protected FlutterExtraParams(Parcel in) {
        // Reads the fields in writeToParcel's order. Reading one out of place would shift every
        // later value into the wrong field, for example putting demandTitle into demandId.
        demandId = in.readString();
        demandTitle = in.readString();
        noticeId = in.readString();
        noticeTitle = in.readString();
        guideId = in.readString();
        guideTitle = in.readString();
    }

    public String getDemandId() {
        return demandId;
    }

    public void setDemandId(String demandId) {
        this.demandId = demandId;
    }

    public String getDemandTitle() {
        return demandTitle;
    }

    public void setDemandTitle(String demandTitle) {
        this.demandTitle = demandTitle;
    }

    public String getNoticeId() {
        return noticeId;
    }

    public void setNoticeId(String noticeId) {
        this.noticeId = noticeId;
    }

    public String getNoticeTitle() {
        return noticeTitle;
    }

    public void setNoticeTitle(String noticeTitle) {
        this.noticeTitle = noticeTitle;
    }

    public String getGuideId() {
        return guideId;
    }

    public void setGuideId(String guideId) {
        this.guideId = guideId;
    }

    public String getGuideTitle() {
        return guideTitle;
    }

    public void setGuideTitle(String guideTitle) {
        this.guideTitle = guideTitle;
    }

    @Override
    public int describeContents() {
        // Zero means no file descriptors are among the written values, which are only strings.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // the same order the Parcel constructor reads
        dest.writeString(demandId);
        dest.writeString(demandTitle);
        dest.writeString(noticeId);
        dest.writeString(noticeTitle);
        dest.writeString(guideId);
        dest.writeString(guideTitle);
    }

    /**
     * The framework finds this object by the exact field name CREATOR on the class, so the field
     * must stay public static final.
     */
    public static final Creator<FlutterExtraParams> CREATOR = new Creator<FlutterExtraParams>() {
        @Override
        public FlutterExtraParams createFromParcel(Parcel in) {
            return new FlutterExtraParams(in);
        }

        @Override
        public FlutterExtraParams[] newArray(int size) {
            // Used when unparcelling arrays; every slot starts null.
            return new FlutterExtraParams[size];
        }
    };
}
