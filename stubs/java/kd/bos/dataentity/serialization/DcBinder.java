// Stand-in for the host platform's DC serialization binder: tells a serializer which types it handles.
package kd.bos.dataentity.serialization;

public abstract class DcBinder {
}
