// Stand-in for the host platform's base-data entity type.
package kd.bos.entity;

public class BasedataEntityType extends MainEntityType {
    public BasedataEntityType(String name) {
        super(name);
    }

    /** The number field. */
    public String getNumberProperty() {
        return "number";
    }

    /** The bill-status field, or null where the entity has none. */
    public String getBillStatus() {
        return getConfig().getString("billstatus");
    }
}
