// Stand-in for the host platform's data model: the data entity of a view, its fields and entry rows.
package stub;

import java.util.HashMap;
import java.util.Map;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.EntityType;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.EntryProp;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.orm.query.QFilter;

/**
 * Adding and deleting rows raises no row event, unlike the platform's model, which tells the
 * view's plug-ins after a row is added or deleted; here only setValue reports changes, through
 * propertyChanged.
 */
public class DataModel implements IDataModel {
    private final FormView view;
    private final MainEntityType type;
    private DynamicObject dataEntity;
    private final Map<String, Integer> currentRows = new HashMap<>();
    private final Map<String, Object> contextVariables = new HashMap<>();
    private int initLevel;

    public DataModel(FormView view, MainEntityType type) {
        this.view = view;
        this.type = type;
        this.dataEntity = new DynamicObject(type);
    }

    /** A new data entity with the fields' default values. */
    public void createNewData() {
        dataEntity = new DynamicObject(type);
        for (IDataEntityProperty p : type.getProperties().values()) {
            Object def = ((DynamicProperty) p).getConfig().get("default");
            if (def != null) {
                dataEntity.set(p.getName(), def);
            }
        }
    }

    public void setDataEntity(DynamicObject dataEntity) {
        this.dataEntity = dataEntity;
    }

    /** The entry that holds a field, or null for a head field. */
    private String entryOf(String key) {
        if (type.findProperty(key) != null) {
            return null;
        }
        for (EntityType entity : type.getAllEntities().values()) {
            if (entity != type && entity.findProperty(key) != null) {
                return entity.getName();
            }
        }
        return null;
    }

    private DynamicObject rowOf(String key, int row) {
        String entry = entryOf(key);
        if (entry == null) {
            return dataEntity;
        }
        DynamicObjectCollection rows = getEntryEntity(entry);
        if (row < 0 || row >= rows.size()) {
            throw new IndexOutOfBoundsException("row " + row + " of " + entry + " (" + rows.size() + " rows)");
        }
        return rows.get(row);
    }

    @Override
    public Object getValue(String key) {
        String entry = entryOf(key);
        if (entry == null) {
            return dataEntity.get(key);
        }
        int row = getEntryCurrentRowIndex(entry);
        return row < 0 || row >= getEntryRowCount(entry) ? null : rowOf(key, row).get(key);
    }

    @Override
    public Object getValue(String key, int row) {
        return entryOf(key) == null ? dataEntity.get(key) : rowOf(key, row).get(key);
    }

    @Override
    public void setValue(String key, Object value) {
        String entry = entryOf(key);
        setValue(key, value, entry == null ? 0 : Math.max(0, getEntryCurrentRowIndex(entry)));
    }

    @Override
    public void setValue(String key, Object value, int row) {
        if (entryOf(key) != null && row == getEntryRowCount(entryOf(key))) {
            createNewEntryRow(entryOf(key)); // typed into the grid's new line
        }
        DynamicObject target = entryOf(key) == null ? dataEntity : rowOf(key, row);
        IDataEntityProperty prop = target.getDataEntityType() == null ? null : target.getDataEntityType().findProperty(key);
        if (prop instanceof BasedataProp && value != null && !(value instanceof DynamicObject) && !value.toString().isEmpty()) {
            value = reference((BasedataProp) prop, value);
        }
        if (value != null && value.toString().isEmpty() && prop instanceof BasedataProp) {
            value = null;
        }
        Object old = target.get(key);
        target.set(key, value);
        if (initLevel == 0 && !java.util.Objects.equals(old, target.get(key))) {
            PropertyChangedArgs args = new PropertyChangedArgs(this, prop != null ? prop : new DynamicProperty(key, null),
                    new ChangeData[] {new ChangeData(row, old, target.get(key))});
            for (AbstractFormPlugin plugin : view.getPlugins()) {
                plugin.propertyChanged(args);
            }
        }
    }

    /** The referenced record, found by id or else by number. */
    private DynamicObject reference(BasedataProp prop, Object value) {
        String entity = prop.getBaseEntityId();
        DynamicObject found = null;
        try {
            found = Orm.loadById(entity, Orm.type(entity).getPrimaryKey().convert(value));
        } catch (IllegalArgumentException e) {
            // not an id
        }
        if (found == null && Orm.type(entity).findProperty("number") != null) {
            java.util.List<DynamicObject> rows = Orm.load(entity, new QFilter[] {new QFilter("number", "=", value.toString())}, null, 1);
            found = rows.isEmpty() ? null : rows.get(0);
        }
        if (found == null) {
            throw new IllegalArgumentException("no " + entity + " record " + value);
        }
        return found;
    }

    @Override
    public int createNewEntryRow(String entry) {
        DynamicObjectCollection rows = getEntryEntity(entry);
        DynamicObject added = rows.addNew();
        for (IDataEntityProperty p : type.getAllEntities().get(entry).getProperties().values()) {
            if (p instanceof DynamicProperty && ((DynamicProperty) p).getConfig().get("default") != null) {
                added.set(p.getName(), ((DynamicProperty) p).getConfig().get("default"));
            }
        }
        setEntryCurrentRowIndex(entry, rows.size() - 1);
        return rows.size() - 1;
    }

    @Override
    public void batchCreateNewEntryRow(String entry, int count) {
        for (int i = 0; i < count; i++) {
            createNewEntryRow(entry);
        }
    }

    @Override
    public void deleteEntryRow(String entry, int row) {
        getEntryEntity(entry).remove(row);
    }

    @Override
    public void deleteEntryRows(String entry, int[] rows) {
        int[] sorted = rows.clone();
        java.util.Arrays.sort(sorted);
        for (int i = sorted.length - 1; i >= 0; i--) {
            deleteEntryRow(entry, sorted[i]);
        }
    }

    @Override
    public void deleteEntryData(String entry) {
        getEntryEntity(entry).clear();
    }

    @Override
    public int getEntryRowCount(String entry) {
        return getEntryEntity(entry).size();
    }

    @Override
    public DynamicObjectCollection getEntryEntity(String entry) {
        return dataEntity.getDynamicObjectCollection(entry);
    }

    @Override
    public int getEntryCurrentRowIndex(String entry) {
        return currentRows.getOrDefault(entry, getEntryRowCount(entry) > 0 ? 0 : -1);
    }

    @Override
    public void setEntryCurrentRowIndex(String entry, int row) {
        currentRows.put(entry, row);
    }

    @Override
    public DynamicObject getDataEntity() {
        return dataEntity;
    }

    /**
     * The argument is ignored and the same entity always comes back; on the platform, true gives
     * the entity with all its entry rows loaded.
     */
    @Override
    public DynamicObject getDataEntity(boolean includeEntries) {
        return dataEntity;
    }

    @Override
    public MainEntityType getDataEntityType() {
        return type;
    }

    @Override
    public Object getProperty(String key) {
        for (EntityType entity : type.getAllEntities().values()) {
            if (entity.findProperty(key) != null) {
                return entity.findProperty(key);
            }
        }
        return null;
    }

    @Override
    public void putContextVariable(String key, Object value) {
        contextVariables.put(key, value);
    }

    @Override
    public void beginInit() {
        initLevel++;
    }

    @Override
    public void endInit() {
        initLevel--;
    }

    /**
     * An empty body in this stub, while the platform's model writes its state to the page cache
     * here so that a later request sees it.
     */
    @Override
    public void updateCache() {
    }

    /** The entries of the model's type. */
    public java.util.List<String> getEntryNames() {
        java.util.List<String> names = new java.util.ArrayList<>();
        for (IDataEntityProperty p : type.getProperties().values()) {
            if (p instanceof EntryProp) {
                names.add(p.getName());
            }
        }
        return names;
    }
}
