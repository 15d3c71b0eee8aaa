package app.im.module;

import ak.im.sdk.manager.OrganizationManager;

/**
 * One department of the organisation.
 */
public class OrganizationInfo {
    public String id;
    /**
     * Id of the parent department; "0" is the top level.
     */
    public String parentId;
    public String name;
    /**
     * Number of members, as the server counts them.
     */
    public int count;
    private int mPriority;
    private boolean virtual;
    private boolean expanded;

    public OrganizationInfo() {
    }

    public String getmId() {
        return id;
    }

    public String getmParentId() {
        return parentId;
    }

    /**
     * The department's own name, never null.
     */
    public String getSimpleOrgDisplayName() {
        return name == null ? "" : name;
    }

    /**
     * "parent - name" when the department has a parent department, otherwise its own name.
     */
    public String getOrgDisplayName() {
        OrganizationInfo parent = getParent();
        if (parent == null) return getSimpleOrgDisplayName();
        return parent.getSimpleOrgDisplayName() + " - " + getSimpleOrgDisplayName();
    }

    /**
     * The whole path from the top department down to this one, joined by "/".
     */
    public String getDetailOrgName() {
        StringBuilder path = new StringBuilder(getSimpleOrgDisplayName());
        for (OrganizationInfo p = getParent(); p != null; p = p.getParent()) {
            path.insert(0, p.getSimpleOrgDisplayName() + "/");
        }
        return path.toString();
    }

    /**
     * The parent department known to OrganizationManager; null at the top level or when the
     * department names itself as parent.
     */
    private OrganizationInfo getParent() {
        if (parentId == null || parentId.isEmpty() || "0".equals(parentId) || parentId.equals(id)) {
            return null;
        }
        return OrganizationManager.getInstance().getOrganizationById(parentId);
    }

    public int getmPriority() {
        return mPriority;
    }

    public void setmPriority(int priority) {
        this.mPriority = priority;
    }

    public boolean isVirtual() {
        return virtual;
    }

    public void setVirtual(boolean virtual) {
        this.virtual = virtual;
    }

    public boolean isExpanded() {
        return expanded;
    }

    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }
}
