// Stand-in for the host platform's editor of an operation's parameter: opened with the custom parameters "entityId"
// (the entity of the operation) and "parameter" (its stored parameter as JSON); OK returns the edited parameter as JSON.
package kd.bos.metadata.entity.operation;

import com.alibaba.fastjson.JSON;
import java.util.EventObject;
import kd.bos.form.control.Control;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.metadata.dao.MetaCategory;
import kd.bos.metadata.dao.MetadataDao;
import kd.bos.metadata.entity.EntityMetadata;

public abstract class AbstractOpParameterPlugin<T> extends AbstractFormPlugin {
    protected abstract T createNewOpParameter();

    protected abstract void showParameter(T parameter);

    protected abstract void returnParameter(T parameter);

    /** Whether the edited parameter may be returned; a message for the user goes into sbMsg. */
    public boolean check(StringBuilder sbMsg) {
        return true;
    }

    public EntityMetadata getEntityMetadata() {
        return (EntityMetadata) MetadataDao.readMeta((String) getView().getFormShowParameter().getCustomParam("entityId"), MetaCategory.Entity);
    }

    @SuppressWarnings("unchecked")
    private T storedParameter() {
        T parameter = createNewOpParameter();
        Object stored = getView().getFormShowParameter().getCustomParam("parameter");
        return stored == null ? parameter : (T) JSON.parseObject(stored.toString(), parameter.getClass());
    }

    @Override
    public void registerListener(EventObject e) {
        addClickListeners("btnok");
    }

    /** Shows the stored parameter; the values it sets fire no property change. */
    @Override
    public void afterBindData(EventObject e) {
        getModel().beginInit();
        showParameter(storedParameter());
        getModel().endInit();
    }

    @Override
    public void click(EventObject evt) {
        if (!"btnok".equals(((Control) evt.getSource()).getKey())) {
            return;
        }
        StringBuilder message = new StringBuilder();
        if (!check(message)) {
            getView().showErrorNotification(message.toString());
            return;
        }
        T parameter = storedParameter();
        returnParameter(parameter);
        getView().returnDataToParent(JSON.toJSONString(parameter));
        getView().close();
    }
}
