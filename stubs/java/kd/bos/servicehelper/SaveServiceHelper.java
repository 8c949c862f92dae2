// Stand-in for the host platform's save service: stores records through stub.Orm.
package kd.bos.servicehelper;

import kd.bos.dataentity.entity.DynamicObject;

public class SaveServiceHelper {
    public static Object[] save(DynamicObject[] objects) {
        stub.Orm.save(objects);
        return objects;
    }

    public static void update(DynamicObject object) {
        stub.Orm.save(object);
    }

    public static void update(DynamicObject[] objects) {
        stub.Orm.save(objects);
    }
}
