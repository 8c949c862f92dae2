package kd.bos.entity.ctbotp.apiparam;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.entity.ctbotp.runtime.CtDataEntity;
import kd.bos.entity.ctbotp.sync.SyncLog;

/**
 * The request of the CTPUSHSAVE API: the converted bills for the target tenant to save, the source entry their rows
 * come from, the source bill numbers, and the log (both sides, rule, sync type) that each saved bill's log copies.
 */
public class CtPushSaveReq {
    private SyncLog log;
    private String sEntryKey;
    /**
     * Has no setter, so callers fill the map through getsBillNos; it maps a Long key to a bill
     * number.
     */
    private Map<Long, String> sBillNos = new HashMap<>();
    private List<CtDataEntity> dataEntities = new ArrayList<>();

    public SyncLog getLog() {
        return log;
    }

    public void setLog(SyncLog log) {
        this.log = log;
    }

    /**
     * The lowercase s after "get" keeps the bean property equal to the field name sEntryKey;
     * renaming the accessor changes the property name.
     */
    public String getsEntryKey() {
        return sEntryKey;
    }

    public void setsEntryKey(String sEntryKey) {
        this.sEntryKey = sEntryKey;
    }

    public Map<Long, String> getsBillNos() {
        return sBillNos;
    }

    public List<CtDataEntity> getDataEntities() {
        return dataEntities;
    }

    public void setDataEntities(List<CtDataEntity> dataEntities) {
        this.dataEntities = dataEntities;
    }
}
