package app.im.module;

/**
 * A search result that is either plain or encrypted; mSecurity holds "plain" for plain ones.
 */
public class SecureSearchItem extends SearchResultItem {
    private String mSecurity;

    public SecureSearchItem(int type, String name, int count, String displayName) {
        super(type, name, count, displayName);
    }

    public String getmSecurity() {
        return mSecurity;
    }

    public void setmSecurity(String security) {
        this.mSecurity = security;
    }
}
