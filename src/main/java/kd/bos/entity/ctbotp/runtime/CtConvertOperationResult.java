/*
 * Collects the outcome of a push as mutable state. success starts true and message starts null, so
 * a result that nothing marks as failed reads as a success. The two id sets, the report list and
 * the reporter start empty and non-null and have getters but no setters, so they are filled
 * through the live objects the getters return.
 */
package kd.bos.entity.ctbotp.runtime;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * The answer of a push: a report per source bill, the target bills made, the counts and the source bills held
 * by the push mutex. Not a success when the push could not run at all (the message says why).
 */
public class CtConvertOperationResult {
    /**
     * Defaults to true; only setSuccess(false) turns it off.
     */
    private boolean success = true;
    private String message;
    private String sourceEntityNumber;
    private String targetTenantCode;
    private String targetAccountId;
    private String targetEntityNumber;
    /**
     * LinkedHashSet, so a target bill id added twice is kept once and iteration follows first
     * insertion; for example adding 7, 3, 7 yields 7, 3.
     */
    private Set<Long> targetBillIds = new LinkedHashSet<>();
    /**
     * Held as strings, not longs as in targetBillIds, and likewise kept once each in
     * first-insertion order.
     */
    private Set<String> dataMutexSrcBillIds = new LinkedHashSet<>();
    private List<CtSourceBillReport> billReports = new ArrayList<>();
    /**
     * Created with the result, so getReporter never returns null.
     */
    private CtConvertReporter reporter = new CtConvertReporter();
    /**
     * A double, so fractional values are kept; reads 0.0 until set.
     */
    private double runSecond;

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getSourceEntityNumber() {
        return sourceEntityNumber;
    }

    public void setSourceEntityNumber(String sourceEntityNumber) {
        this.sourceEntityNumber = sourceEntityNumber;
    }

    public String getTargetTenantCode() {
        return targetTenantCode;
    }

    public void setTargetTenantCode(String targetTenantCode) {
        this.targetTenantCode = targetTenantCode;
    }

    public String getTargetAccountId() {
        return targetAccountId;
    }

    public void setTargetAccountId(String targetAccountId) {
        this.targetAccountId = targetAccountId;
    }

    public String getTargetEntityNumber() {
        return targetEntityNumber;
    }

    public void setTargetEntityNumber(String targetEntityNumber) {
        this.targetEntityNumber = targetEntityNumber;
    }

    public Set<Long> getTargetBillIds() {
        return targetBillIds;
    }

    public Set<String> getDataMutexSrcBillIds() {
        return dataMutexSrcBillIds;
    }

    public List<CtSourceBillReport> getBillReports() {
        return billReports;
    }

    public CtConvertReporter getReporter() {
        return reporter;
    }

    public double getRunSecond() {
        return runSecond;
    }

    public void setRunSecond(double runSecond) {
        this.runSecond = runSecond;
    }
}
