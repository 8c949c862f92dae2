// Stand-in for the host platform's app metadata: the apps are the records of bos_devportal_bizapp.
package kd.bos.entity;

import java.util.List;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;

public class AppMetadataCache {
    public static AppInfo getAppInfo(String number) {
        List<DynamicObject> apps = stub.Orm.load("bos_devportal_bizapp", new QFilter[] {new QFilter("number", "=", number)}, null, 1);
        return apps.isEmpty() ? null : new AppInfo(apps.get(0).getString("id"), number);
    }
}
