/*
 * Holds the outcome of pushing one source bill: its id and number, a success flag with a message,
 * and its row failures. Those failures are kept as one list for the linked entity and as a
 * string-keyed map of lists for the other entities. Both collections start empty, have no setters,
 * and are handed out directly by their getters, so callers fill them in place.
 */
package kd.bos.entity.ctbotp.runtime;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The outcome of one source bill of a push, with the failures of its rows.
 */
public class CtSourceBillReport {
    private Long billId;
    private String billNo;
    /**
     * Stays false until setSuccess is called, so isSuccess reports false for a report nobody
     * marks.
     */
    private boolean success;
    private String failMessage;
    private List<CtSourceRowReport> linkEntityRowReports = new ArrayList<>();
    /**
     * LinkedHashMap keeps the keys in the order they were first added.
     */
    private Map<String, List<CtSourceRowReport>> dependEntityRowReports = new LinkedHashMap<>();

    public CtSourceBillReport() {
    }

    public CtSourceBillReport(Long billId, String billNo) {
        this.billId = billId;
        this.billNo = billNo;
    }

    public Long getBillId() {
        return billId;
    }

    public String getBillNo() {
        return billNo;
    }

    /** The text of the report row: the bill number, else the id. */
    public String getRowInfo() {
        // The id is used for both null and "", so billNo "" with billId 100 gives "100"; a null
        // billId then gives the text "null".
        return billNo == null || billNo.isEmpty() ? String.valueOf(billId) : billNo;
    }

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public String getFailMessage() {
        return failMessage;
    }

    public void setFailMessage(String failMessage) {
        this.failMessage = failMessage;
    }

    public List<CtSourceRowReport> getLinkEntityRowReports() {
        return linkEntityRowReports;
    }

    public Map<String, List<CtSourceRowReport>> getDependEntityRowReports() {
        return dependEntityRowReports;
    }
}
