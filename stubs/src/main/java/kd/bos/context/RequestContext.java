// Stands in for the platform: the current user and org, as the data file gives them.
package kd.bos.context;

public class RequestContext {
    private static final RequestContext CURRENT = new RequestContext();
    private long userId;
    private long orgId;

    public static RequestContext get() {
        return CURRENT;
    }

    public void set(long userId, long orgId) {
        this.userId = userId;
        this.orgId = orgId;
    }

    public long getCurrUserId() {
        return userId;
    }

    public String getUserId() {
        return String.valueOf(userId);
    }

    public long getOrgId() {
        return orgId;
    }
}
