// Stand-in for the host platform's request context: the current tenant, account and user.
package kd.bos.context;

public class RequestContext {
    private static RequestContext global = new RequestContext();
    private static final ThreadLocal<RequestContext> CURRENT = new ThreadLocal<>();

    private String tenantId = "default";
    private String accountId = "0";
    private String userId = "1";
    private String lang = "zh_CN";

    public static RequestContext get() {
        RequestContext ctx = CURRENT.get();
        return ctx != null ? ctx : global;
    }

    /** Sets the context of this JVM (the runner's "tenant" command). */
    public static RequestContext set(String tenantId, String accountId) {
        global = create(tenantId, accountId);
        return global;
    }

    /** Sets the context of the current thread only (a request on the tenant server); null clears it. */
    public static void setThread(RequestContext ctx) {
        if (ctx == null) {
            CURRENT.remove();
        } else {
            CURRENT.set(ctx);
        }
    }

    public static RequestContext create(String tenantId, String accountId) {
        RequestContext ctx = new RequestContext();
        ctx.tenantId = tenantId;
        ctx.accountId = accountId;
        return ctx;
    }

    public String getTenantId() {
        return tenantId;
    }

    public String getTenantCode() {
        return tenantId;
    }

    public String getAccountId() {
        return accountId;
    }

    public String getUserId() {
        return userId;
    }

    public Long getCurrUserId() {
        return Long.valueOf(userId);
    }

    /** The session of the runner (one user, one session). */
    public String getGlobalSessionId() {
        return "console-" + userId;
    }

    public String getClient() {
        return "console";
    }

    /**
     * Always loopback in this stub; the platform's context reports the address the user logged in
     * from.
     */
    public String getLoginIP() {
        return "127.0.0.1";
    }

    public long getOrgId() {
        return 1L;
    }

    public String getLang() {
        return lang;
    }
}
