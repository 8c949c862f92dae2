// Stand-in for the host platform's extension lock types.
package kd.bos.metadata.extensible;

public enum ExtLockTypeEnum {
    nolock, speciallock
}
