// Stand-in for the host platform's business cloud service: the records of bos_devportal_bizcloud.
package kd.bos.servicehelper.devportal;

import kd.bos.dataentity.entity.DynamicObjectCollection;

public class BizCloudServiceHelp {
    public static DynamicObjectCollection getAllBizClouds() {
        DynamicObjectCollection clouds = new DynamicObjectCollection();
        clouds.addAll(stub.Orm.load("bos_devportal_bizcloud", null, "number", 0));
        return clouds;
    }
}
