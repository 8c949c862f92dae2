/*
 * Builds a form at runtime to show a bill tracked in another tenant. loadCustomControlMetas
 * fetches the bill using the billId, billNumber, tenantCode and accountId custom parameters and
 * keeps it in ctTrackBillData, which every later hook reads. getEntityType registers one text
 * property for each head field and each entry field on a clone of the entity type.
 * loadCustomControlMetas and beforeBindData add matching controls to fs_baseinfo and to grids
 * entryentity0, entryentity1 and so on, and createNewData fills the values. Entries without
 * records are skipped in each of these loops, so the Nth non-empty entry maps to entryentityN-1.
 */
package kd.bos.form.plugin.ctbotp;

import java.util.EventObject;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.entity.EntityType;
import kd.bos.entity.EntryType;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.ctbotp.CtTrackDataEntity;
import kd.bos.entity.ctbotp.CtTrackEntityField;
import kd.bos.entity.datamodel.events.BizDataEventArgs;
import kd.bos.entity.datamodel.events.GetEntityTypeEventArgs;
import kd.bos.entity.property.TextProp;
import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDException;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IClientViewProxy;
import kd.bos.form.container.Container;
import kd.bos.form.control.Control;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.events.LoadCustomControlMetasArgs;
import kd.bos.form.events.OnGetControlArgs;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.metadata.entity.commonfield.TextField;
import kd.bos.metadata.form.ControlAp;
import kd.bos.metadata.form.Margin;
import kd.bos.metadata.form.Style;
import kd.bos.metadata.form.container.FlexPanelAp;
import kd.bos.metadata.form.control.EntryAp;
import kd.bos.metadata.form.control.EntryFieldAp;
import kd.bos.metadata.form.control.FieldAp;
import kd.bos.service.ctbotp.utils.CtBotpTenantUtils;

public class TenantBillEdit extends AbstractFormPlugin {
    private static Log log = LogFactory.getLog(TenantBillEdit.class);
    private static final String KEY_ENTRYCONTAINER = "entryentity";
    private static final String KEY_BASEINFOCONTAINER = "fs_baseinfo";
    /**
     * The tracked bill of this form, loaded in loadCustomControlMetas and read by the later hooks
     * of the same open.
     */
    private CtTrackDataEntity ctTrackBillData;

    /**
     * Must run before getEntityType, beforeBindData and createNewData on this instance, since they
     * use ctTrackBillData with no null check. Only metadata (panel items and grid columns keyed by
     * container id) is sent here.
     */
    public void loadCustomControlMetas(LoadCustomControlMetasArgs e) {
        FormShowParameter showParameter = (FormShowParameter) e.getSource();
        ctTrackBillData = getCTBillData(showParameter);
        FlexPanelAp headAp = createDynamicPanel();
        Map<String, Object> mapHead = new HashMap<>();
        mapHead.put("id", "fs_baseinfo");
        // Only the items of the built panel are sent, merged under the existing fs_baseinfo id
        // rather than added as a new container.
        mapHead.put("items", headAp.createControl().get("items"));
        e.getItems().add(mapHead);

        // Counts only non-empty entries, so for entries A (2 records), B (empty) and C (1 record),
        // A gets entryentity0 and C gets entryentity1.
        int useEntryCount = 0;
        for(Map.Entry<String, List<CtTrackDataEntity>> entry : ctTrackBillData.getEntityEntrys().entrySet()){
            if(entry == null || entry.getValue() == null || entry.getValue().size() == 0) {
                continue;
            }
            // Columns come from the first record only, so a field present only in later records
            // gets no column.
            CtTrackDataEntity ctTrackDataEntry = entry.getValue().get(0);
            EntryAp entryAp = createDynamicEntryAp(ctTrackDataEntry);
            Map<String, Object> mapEntry = new HashMap<>();
            mapEntry.put("id", "entryentity" + useEntryCount);
            mapEntry.put("columns", entryAp.createControl().get("columns"));
            e.getItems().add(mapEntry);
            useEntryCount++;
        }
    }

    /**
     * Repeats the layout built in loadCustomControlMetas, this time as runtime controls attached
     * to the server-side view, using the same panel key and the same entry numbering.
     */
    public void beforeBindData(EventObject e) {
        FlexPanelAp dynamicPanel = createDynamicPanel();
        Container baseInfoPanel = getView().getControl(KEY_BASEINFOCONTAINER);
        baseInfoPanel.getItems().addAll(dynamicPanel.buildRuntimeControl().getItems());
        // Indexes the new head controls so the view can look them up by field key.
        getView().createControlIndex(baseInfoPanel.getItems());

        int useEntryCount = 0;
        for(Map.Entry<String, List<CtTrackDataEntity>> entry : ctTrackBillData.getEntityEntrys().entrySet()){
            if(entry == null || entry.getValue() == null || entry.getValue().size() == 0) {
                continue;
            }
            CtTrackDataEntity ctTrackDataEntry = entry.getValue().get(0);
            EntryAp dynamicEntryAp = createDynamicEntryAp(ctTrackDataEntry);
            EntryGrid entryGrid = getView().getControl(KEY_ENTRYCONTAINER + useEntryCount);
            List<Control> fieldEdits = dynamicEntryAp.buildRuntimeControl().getItems();
            for (Control fieldEdit : fieldEdits) {
                // Each column is bound to this view before it joins the grid.
                fieldEdit.setView(getView());
                entryGrid.getItems().add(fieldEdit);
            }
            // Shows only the grids that received columns, while afterCreateNewData hides
            // entryentity0 through entryentity9.
            getView().setVisible(true, new String[]{KEY_ENTRYCONTAINER + useEntryCount});
            useEntryCount++;
        }


    }

    @Override
    public void afterCreateNewData(EventObject e) {
        super.afterCreateNewData(e);
        // i runs from 0 to 9, so exactly ten grid containers, entryentity0 to entryentity9, are
        // hidden here.
        for (int i=0;i< 10; i++) {
            this.getView().setVisible(false, new String[]{KEY_ENTRYCONTAINER + i});
        }
    }

    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        IClientViewProxy iClientViewProxy = this.getView().getService(IClientViewProxy.class);
        iClientViewProxy.addAction("setFormStatus","2");
    }

    /**
     * Registers the dynamic properties on a clone of the form's original entity type and hands the
     * clone back, so the model has properties named by the tracked field keys. A failed clone is
     * rethrown as a KDException carrying the clone error message.
     */
    public void getEntityType(GetEntityTypeEventArgs e) {
        MainEntityType oldMainType = e.getOriginalEntityType();
        MainEntityType newMainType = null;
        try {
            newMainType = (MainEntityType) oldMainType.clone();
        } catch (CloneNotSupportedException exp) {
            throw new KDException(exp, new ErrorCode("LoadCustomControlMetasSample", exp.getMessage()),
                    new Object[0]);
        }
        registDynamicProps(newMainType);
        e.setNewEntityType(newMainType);
    }

    /**
     * The casts require billId to be a Long and the other three parameters to be Strings,
     * otherwise a ClassCastException is thrown.
     */
    private CtTrackDataEntity getCTBillData(FormShowParameter showParameter) {
        Long billId = (Long) showParameter.getCustomParam("billId");
        String billNumber = (String) showParameter.getCustomParam("billNumber");
        String tenantCode = (String) showParameter.getCustomParam("tenantCode");
        String accountId = (String) showParameter.getCustomParam("accountId");
        return CtBotpTenantUtils.getCtTrackDataEntity(tenantCode,accountId,billNumber,billId);
    }

    /**
     * Head fields go on the main type, then each non-empty entry's fields go on entryentityN,
     * counted as in loadCustomControlMetas. entryentityN must exist in the entity and be an entry
     * type.
     */
    private void registDynamicProps(MainEntityType newMainType) {
        List<CtTrackEntityField> fieldList = ctTrackBillData.getFieldList();
        registProps(newMainType,fieldList);

        int useEntryCount = 0;
        for(Map.Entry<String, List<CtTrackDataEntity>> entry : ctTrackBillData.getEntityEntrys().entrySet()){
            if(entry == null || entry.getValue() == null || entry.getValue().size() == 0) {
                continue;
            }
            // Properties come from the first record only, matching the grid columns built for that
            // entry.
            CtTrackDataEntity ctTrackDataEntry = entry.getValue().get(0);
            EntryType entryType = (EntryType) newMainType.getAllEntities().get(KEY_ENTRYCONTAINER + useEntryCount);
            registProps(entryType,ctTrackDataEntry.getFieldList());
            useEntryCount++;
        }

    }

    private void registProps(EntityType entityType, List<CtTrackEntityField> fieldList) {
        for(CtTrackEntityField ctTrackEntityField : fieldList) {
            TextProp textProp = buildTextProp(ctTrackEntityField);
            entityType.registerSimpleProperty(textProp);
        }
    }

    /**
     * Every tracked field becomes a plain text property whatever its source type; the field key
     * becomes the property name and the tracked name its display name.
     */
    private TextProp buildTextProp(CtTrackEntityField field) {
        TextProp textProp = new TextProp();
        textProp.setName(field.getFieldKey());
        textProp.setDisplayName(new LocaleString(field.getName()));
        return textProp;
    }

    /**
     * Replaces the default new data with one built from the tracked bill: head values first, then,
     * for each non-empty entry, one row per record in list order.
     */
    @Override
    public void createNewData(BizDataEventArgs e) {
        DynamicObject dataEntity = new DynamicObject(this.getModel().getDataEntityType());
        buildFieldData(dataEntity,ctTrackBillData.getFieldList());
        int useEntryCount = 0;
        for(Map.Entry<String, List<CtTrackDataEntity>> entry : ctTrackBillData.getEntityEntrys().entrySet()){
            // skipped the same way as when the entry grids were registered, so indices match
            if(entry == null || entry.getValue() == null || entry.getValue().size() == 0) {
                continue;
            }
            DynamicObjectCollection rows = dataEntity.getDynamicObjectCollection(KEY_ENTRYCONTAINER + useEntryCount);
            List<CtTrackDataEntity> entryDatas = entry.getValue();
            for (CtTrackDataEntity ctTrackDataEntry : entryDatas) {
                // Each row is filled from its own record's field list, while the row type's
                // properties were registered from the entry's first record.
                DynamicObject newRow = new DynamicObject(rows.getDynamicObjectType());
                buildFieldData(newRow,ctTrackDataEntry.getFieldList());
                rows.add(newRow);
            }
            useEntryCount++;
        }


        e.setDataEntity(dataEntity);
    }

    private void buildFieldData(DynamicObject dataEntity, List<CtTrackEntityField> fieldList) {
        for (CtTrackEntityField field : fieldList) {
            // Each value is stored exactly as getValue returns it, with no conversion to text.
            dataEntity.set(field.getFieldKey(), field.getValue());
        }
    }

    @Override
    public void onGetControl(OnGetControlArgs e) {
        super.onGetControl(e);
    }

    /**
     * Builds the head panel with one text field per header field of the tracked bill.
     */
    private FlexPanelAp createDynamicPanel() {
        // Built twice per open, once for metadata and once for runtime controls, so both builds
        // must give the same keys.
        FlexPanelAp headPanelAp = new FlexPanelAp();
        headPanelAp.setKey("headAp");
        List<ControlAp<?>> fieldApItems = new LinkedList<>();
        for (CtTrackEntityField field : ctTrackBillData.getFieldList()) {
            String fieldNumber = field.getFieldKey();
            String fieldName = field.getName();
            FieldAp fieldAp = new FieldAp();
            // Id, key and text field key all equal the tracked field key, which is also the
            // property name set in buildTextProp, linking the control to its value.
            fieldAp.setId(fieldNumber);
            fieldAp.setKey(fieldNumber);
            fieldAp.setName(new LocaleString(fieldName));
            fieldAp.setBackColor("#FFFFFF");
            fieldAp.setHeight(new LocaleString("40px"));
            fieldAp.setWidth(new LocaleString("230px"));
            fieldAp.setComboShowStyle(2);
            Margin margin = new Margin();
            margin.setTop("8px");
            margin.setBottom("8px");
            margin.setRight("-145px");
            Style style = new Style();
            style.setMargin(margin);
            fieldAp.setStyle(style);
            TextField textfield = new TextField();
            textfield.setId(fieldNumber);
            textfield.setKey(fieldNumber);
            fieldAp.setField(textfield);
            fieldApItems.add(fieldAp);
        }
        headPanelAp.getItems().addAll(fieldApItems);
        return headPanelAp;
    }

    /**
     * Builds one text column per field of the given record, using the field key as id and key, for
     * both the metadata columns and the runtime grid controls.
     */
    private EntryAp createDynamicEntryAp(CtTrackDataEntity ctTrackDataEntry) {
        EntryAp entryAp = new EntryAp();
        entryAp.setKey("entryap");
        for (CtTrackEntityField field : ctTrackDataEntry.getFieldList()) {
            String fieldNumber = field.getFieldKey();
            String fieldName = field.getName();
            EntryFieldAp fieldAp = new EntryFieldAp();
            fieldAp.setId(fieldNumber);
            fieldAp.setKey(fieldNumber);
            fieldAp.setName(new LocaleString(fieldName));
            TextField textField = new TextField();
            textField.setId(fieldNumber);
            textField.setKey(fieldNumber);
            fieldAp.setField(textField);
            entryAp.getItems().add(fieldAp);
        }
        return entryAp;
    }
}
