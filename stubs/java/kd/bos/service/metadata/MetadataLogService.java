// Stand-in for the host platform's metadata log: each log is a record of bos_metalog.
package kd.bos.service.metadata;

import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;

public class MetadataLogService {
    private static final String ENTITY = "bos_metalog";

    /** The given metadata ids that have a log. */
    public List<String> queryMetaIds(List<String> metaIds) {
        return stub.Orm.load(ENTITY, new QFilter[] {new QFilter("metaid", "in", metaIds)}, null, 0).stream()
                .map(row -> row.getString("metaid")).distinct().collect(Collectors.toList());
    }

    public void addBotpMetaLog(String metaId, String metaNumber, String data, int type, long logId, String bizAppId, String remark) {
        DynamicObject log = new DynamicObject(stub.Orm.type(ENTITY));
        log.set("id", logId);
        log.set("metaid", metaId);
        log.set("metanumber", metaNumber);
        log.set("data", data);
        log.set("type", type);
        log.set("bizappid", bizAppId);
        log.set("remark", remark);
        log.set("createtime", new Date());
        stub.Orm.save(log);
    }
}
