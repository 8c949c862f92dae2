package kd.bos.entity.ctbotp;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * An account (data center) of a tenant, with the bills a push can reach there, by entity number.
 */
public class CtDataCenter {
    private String dataCenterNumber;
    private String dataCenterName;
    /**
     * Keyed by entity number. The LinkedHashMap keeps bills in the order they were first put, and
     * putting a number again replaces its bill in place.
     */
    private Map<String, CtConvertBill> bills = new LinkedHashMap<>();

    public String getDataCenterNumber() {
        return dataCenterNumber;
    }

    public void setDataCenterNumber(String dataCenterNumber) {
        this.dataCenterNumber = dataCenterNumber;
    }

    public String getDataCenterName() {
        return dataCenterName;
    }

    public void setDataCenterName(String dataCenterName) {
        this.dataCenterName = dataCenterName;
    }

    public Map<String, CtConvertBill> getBills() {
        return bills;
    }

    public void setBills(Map<String, CtConvertBill> bills) {
        this.bills = bills;
    }
}
