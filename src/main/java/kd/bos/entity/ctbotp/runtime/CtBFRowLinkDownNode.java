package kd.bos.entity.ctbotp.runtime;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A source row and the target rows made from it, by row.
 */
public class CtBFRowLinkDownNode {
    private final CtBFRowId rowId;
    /**
     * One node per target row id, in the order added; putting the same row id again replaces its
     * node.
     */
    private final Map<CtBFRowId, CtBFRowLinkDownNode> tNodes = new LinkedHashMap<>();

    public CtBFRowLinkDownNode(CtBFRowId rowId) {
        this.rowId = rowId;
    }

    public CtBFRowId getRowId() {
        return rowId;
    }

    public Map<CtBFRowId, CtBFRowLinkDownNode> getTNodes() {
        return tNodes;
    }
}
