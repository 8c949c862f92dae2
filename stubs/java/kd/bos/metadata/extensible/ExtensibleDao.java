// Stand-in for the host platform's extension store: the stand-in keeps no extension locks.
package kd.bos.metadata.extensible;

import kd.bos.metadata.entity.EntityMetadata;

public final class ExtensibleDao {
    private ExtensibleDao() {
    }

    /** The lock of a property of the entity for extensions: none here, as no extension locks are stored. */
    public static ExtLockTypeEnum getExtLockType(EntityMetadata meta, String itemType, String modelType, String rootId, String property) {
        return ExtLockTypeEnum.nolock;
    }
}
