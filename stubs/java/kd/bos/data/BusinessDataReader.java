// Stand-in for the host platform's design data reader: the design metas of ids from their store.
package kd.bos.data;

import java.util.ArrayList;
import java.util.List;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.metadata.botp.DesignConvertRuleMeta;
import kd.bos.orm.query.QFilter;

public class BusinessDataReader {
    /** The stored ones of the ids; only convert rules have a store here. */
    public static Object[] load(String[] ids, IDataEntityType type) {
        List<Object> metas = new ArrayList<>();
        if (!DesignConvertRuleMeta.class.getSimpleName().equals(type.getName())) {
            return metas.toArray();
        }
        for (DynamicObject row : stub.Orm.load(DesignConvertRuleMeta.STORE, new QFilter[] {new QFilter("id", "in", ids)}, null, 0)) {
            DesignConvertRuleMeta meta = new DesignConvertRuleMeta();
            meta.setId(row.getString("id"));
            meta.setBizappId(row.getString("bizappid"));
            metas.add(meta);
        }
        return metas.toArray();
    }
}
