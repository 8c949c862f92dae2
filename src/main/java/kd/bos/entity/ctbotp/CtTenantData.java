/*
 * Plain holder for one tenant. Its number and name are strings that stay null until set. Its data
 * centers sit in a map that starts empty.
 */
package kd.bos.entity.ctbotp;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A tenant that a push can reach, with its accounts (data centers) by account id.
 */
public class CtTenantData {
    private String tenantNumber;
    private String tenantName;
    /**
     * A LinkedHashMap, so iteration returns the data centers in insertion order. The setter may
     * put any map, or null, in its place.
     */
    private Map<String, CtDataCenter> dataCenter = new LinkedHashMap<>();

    public String getTenantNumber() {
        return tenantNumber;
    }

    public void setTenantNumber(String tenantNumber) {
        this.tenantNumber = tenantNumber;
    }

    public String getTenantName() {
        return tenantName;
    }

    public void setTenantName(String tenantName) {
        this.tenantName = tenantName;
    }

    public Map<String, CtDataCenter> getDataCenter() {
        return dataCenter;
    }

    public void setDataCenter(Map<String, CtDataCenter> dataCenter) {
        this.dataCenter = dataCenter;
    }
}
