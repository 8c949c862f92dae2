// Stand-in for the host platform's helper of designer property editors: what the designer hands the editor in its "context".
package kd.bos.designer;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import kd.bos.form.IFormView;
import kd.bos.metadata.dao.EntityMetadataUtil;

public class PropertyEditHelper {
    /** The designer's items of the entity: the first list of the "context" parameter. */
    @SuppressWarnings("unchecked")
    public List<Map<String, Object>> getEntityMeta(IFormView view) {
        List<List<Map<String, Object>>> context = (List<List<Map<String, Object>>>) view.getFormShowParameter().getCustomParam("context");
        return context == null || context.isEmpty() ? new ArrayList<>() : context.get(0);
    }

    public String getModelType(IFormView view) {
        return EntityMetadataUtil.getEntityMetadata(getEntityMeta(view)).getModelType();
    }

    /** The app of the entity: "BizappId" of its first item. */
    public String getBizAppId(IFormView view) {
        List<Map<String, Object>> items = getEntityMeta(view);
        return items.isEmpty() ? null : (String) items.get(0).get("BizappId");
    }
}
