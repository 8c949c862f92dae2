// Stand-in for the host platform's design-time metadata of an entity: its entities and fields as a flat item list.
package kd.bos.metadata.entity;

import java.util.ArrayList;
import java.util.List;

public class EntityMetadata {
    private final List<EntityItem<?>> items = new ArrayList<>();
    private String modelType;

    public List<EntityItem<?>> getItems() {
        return items;
    }

    public EntityItem<?> getItemById(String id) {
        return items.stream().filter(i -> id.equals(i.getId())).findFirst().orElse(null);
    }

    /** The main entity, or null. */
    public Entity<?, ?> getRootEntity() {
        return (Entity<?, ?>) items.stream().filter(i -> i instanceof MainEntity).findFirst().orElse(null);
    }

    public String getModelType() {
        return modelType;
    }

    public void setModelType(String modelType) {
        this.modelType = modelType;
    }
}
