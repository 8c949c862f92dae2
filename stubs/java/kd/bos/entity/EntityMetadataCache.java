// Stand-in for the host platform's metadata cache: entity types come from the metadata files.
package kd.bos.entity;

import com.alibaba.fastjson.JSONObject;

public class EntityMetadataCache {
    public static MainEntityType getDataEntityType(String number) {
        return stub.Meta.entityType(number);
    }

    /** An operation of the entity (metadata "operations": its "type" class and "parameter"), or null. */
    public static JSONObject getDataEntityOperate(String number, String operateKey) {
        JSONObject file = stub.Meta.file(number);
        JSONObject operations = file == null ? null : file.getJSONObject("operations");
        return operations == null ? null : operations.getJSONObject(operateKey);
    }

    /** The cross-tenant link set of a bill (metadata "ctlinkset"), or null where it has none. */
    public static CtLinkSetElement getCtLinkSet(String number) {
        JSONObject file = stub.Meta.file(number);
        JSONObject set = file == null ? null : file.getJSONObject("ctlinkset");
        return set == null ? null : set.toJavaObject(CtLinkSetElement.class);
    }
}
