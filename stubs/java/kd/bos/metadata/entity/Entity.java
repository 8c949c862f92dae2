// Stand-in for the host platform's design-time entity: an item with its table.
package kd.bos.metadata.entity;

public class Entity<T1, T2> extends EntityItem<T1> {
    private String tableName;

    public String getTableName() {
        return tableName;
    }

    public void setTableName(String tableName) {
        this.tableName = tableName;
    }

    public String getPkId() {
        return getId();
    }
}
