package kd.bos.entity.ctbotp.runtime;

import java.util.Objects;

/**
 * A row of a bill in a link tree: the bill id and the row id (the bill id for the bill head).
 */
public class CtBFRowId {
    private Long billId;
    private Long id;

    /**
     * For a bill head row, pass the bill id as both values.
     */
    public CtBFRowId(Long billId, Long id) {
        this.billId = billId;
        this.id = id;
    }

    public Long getBillId() {
        return billId;
    }

    public Long getId() {
        return id;
    }

    @Override
    public boolean equals(Object o) {
        // Equal when both values match, nulls matching nulls.
        return o instanceof CtBFRowId && Objects.equals(billId, ((CtBFRowId) o).billId) && Objects.equals(id, ((CtBFRowId) o).id);
    }

    @Override
    public int hashCode() {
        // No setters, so a row id keeps its hash as a map key.
        return Objects.hash(billId, id);
    }
}
