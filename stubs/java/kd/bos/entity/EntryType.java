// Stand-in for the host platform's entry type (the rows of an entry, stored in their own table).
package kd.bos.entity;

public class EntryType extends EntityType {
    public EntryType(String name) {
        super(name);
    }
}
