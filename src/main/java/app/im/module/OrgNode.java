package app.im.module;

/**
 * One node of the organisation tree: a department, or a user when mUser is set.
 */
public class OrgNode {
    private final String mId;
    /**
     * Id of the parent department; "0" is the top level.
     */
    public String mParentId;
    private String mName;
    private int mPriority;
    private User mUser;

    public OrgNode(String id) {
        this.mId = id;
    }

    public String getmId() {
        return mId;
    }

    public String getmName() {
        return mName;
    }

    public void setmName(String name) {
        this.mName = name;
    }

    public int getmPriority() {
        return mPriority;
    }

    public void setmPriority(int priority) {
        this.mPriority = priority;
    }

    public User getmUser() {
        return mUser;
    }

    public void setmUser(User user) {
        this.mUser = user;
    }
}
