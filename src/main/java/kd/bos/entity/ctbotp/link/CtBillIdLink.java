/*
 * Pairs a source bill id with a target bill id as a value whose equals and hashCode both rest on
 * the two ids, so equal pairs collapse to one in a hash set.
 */
package kd.bos.entity.ctbotp.link;

import java.util.Objects;

/**
 * A source bill id (s) and the id of the target bill (t) made from it.
 */
public class CtBillIdLink {
    private Long sBillId;
    private Long tBillId;

    public CtBillIdLink() {
    }

    public CtBillIdLink(Long sBillId, Long tBillId) {
        this.sBillId = sBillId;
        this.tBillId = tBillId;
    }

    public Long getsBillId() {
        return sBillId;
    }

    public void setsBillId(Long sBillId) {
        this.sBillId = sBillId;
    }

    public Long gettBillId() {
        return tBillId;
    }

    public void settBillId(Long tBillId) {
        this.tBillId = tBillId;
    }

    @Override
    public boolean equals(Object o) {
        // Ids are compared by position, so (1, 2) and (2, 1) differ; two nulls count as equal
        // under Objects.equals.
        return o instanceof CtBillIdLink && Objects.equals(sBillId, ((CtBillIdLink) o).sBillId) && Objects.equals(tBillId, ((CtBillIdLink) o).tBillId);
    }

    @Override
    public int hashCode() {
        // The setters change the fields hashed here, so a link must not be changed while it is
        // held in a hash set or map.
        return Objects.hash(sBillId, tBillId);
    }
}
