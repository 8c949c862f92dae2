// Stand-in for the host platform's metadata cache: entity types come from the metadata files.
package kd.bos.entity;

public class EntityMetadataCache {
    public static MainEntityType getDataEntityType(String number) {
        return stub.Meta.entityType(number);
    }
}
