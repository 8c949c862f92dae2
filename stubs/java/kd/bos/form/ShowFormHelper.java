// Stand-in for the host platform's helper that builds show parameters.
package kd.bos.form;

import kd.bos.list.ListShowParameter;

public class ShowFormHelper {
    /** A list of the entity (an F7 pick list), or null where the entity has no list. */
    public static ListShowParameter createShowListForm(String entity, boolean multiSelect) {
        if (FormMetadataCache.getListFormConfig(entity) == null) {
            return null;
        }
        ListShowParameter para = new ListShowParameter();
        para.setFormId("bos_listf7");
        para.setBillFormId(entity);
        para.setMultiSelect(multiSelect);
        return para;
    }
}
