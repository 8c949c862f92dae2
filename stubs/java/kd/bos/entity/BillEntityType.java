// Stand-in for the host platform's bill entity type (a stored entity that is not base data).
package kd.bos.entity;

public class BillEntityType extends MainEntityType {
    public BillEntityType(String name) {
        super(name);
    }
}
