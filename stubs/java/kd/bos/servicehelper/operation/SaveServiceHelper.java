// Stand-in for the host platform's operation save service: saves like kd.bos.servicehelper.SaveServiceHelper (stub.Orm).
package kd.bos.servicehelper.operation;

public class SaveServiceHelper extends kd.bos.servicehelper.SaveServiceHelper {
}
