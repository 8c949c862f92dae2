package kd.bos.entity.ctbotp.runtime;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A converted bill or entry row on its way to the target tenant: its values by target field key, its entry rows
 * by entry key, and the source bills and rows it was made from (sIds parallel to sBillIds; none for a bill head).
 * The id names the target record to update (reverse sync); null makes a new one.
 */
public class CtDataEntity {
    /**
     * Null makes a new target record; a set id updates that record.
     */
    private Long id;
    private Map<String, Object> values = new LinkedHashMap<>();
    /**
     * Keeps entries and their rows in the order added.
     */
    private Map<String, List<CtDataEntity>> entries = new LinkedHashMap<>();
    private List<Long> sBillIds = new ArrayList<>();
    /**
     * Grows together with sBillIds: index i of both names one source row, so sBillIds [100, 100]
     * and sIds [7, 8] are rows 7 and 8 of bill 100.
     */
    private List<Long> sIds = new ArrayList<>();

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Map<String, Object> getValues() {
        return values;
    }

    public Map<String, List<CtDataEntity>> getEntries() {
        return entries;
    }

    public List<Long> getsBillIds() {
        return sBillIds;
    }

    public List<Long> getsIds() {
        return sIds;
    }
}
