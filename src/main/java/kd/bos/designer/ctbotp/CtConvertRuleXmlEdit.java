/*
 * Shows a conversion-rule XML text passed in by the opening form and lets the user edit it. A
 * "lock" parameter can make it read-only. When the toolbar save item is clicked, the edited text
 * is handed back to the parent and the form closes.
 */
package kd.bos.designer.ctbotp;

import java.util.EventObject;

import kd.bos.dataentity.utils.StringUtils;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.plugin.AbstractFormPlugin;

public class CtConvertRuleXmlEdit extends AbstractFormPlugin {

    public final static String FormId_ConvertRuleXml="botp_convertrulexml";
    public final static String CustParam_XML="xml";
    public final static String CustParam_Lock="lock";
    private final static String KEY_FXML = "fxml";

    @Override
    public void initialize() {
        super.initialize();
        this.addItemClickListeners("tbar_main");
    }

    @Override
    public void afterCreateNewData(EventObject e) {
        super.afterCreateNewData(e);
        // The opener supplies the XML through the "xml" custom parameter, and it is copied into
        // the fxml field when the data is created.
        String xml = (String) this.getView().getFormShowParameter().getCustomParam(CustParam_XML);
        this.getModel().setValue(KEY_FXML, xml);
    }

    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        String lock = (String) this.getView().getFormShowParameter().getCustomParam(CustParam_Lock);
        // Only a value that parses as true locks the form, so both "true" and "TRUE" lock it. A
        // missing value or "yes" leaves it editable.
        if(StringUtils.isNotBlank(lock)&& Boolean.parseBoolean(lock)){
            this.getView().setEnable(Boolean.FALSE,"btnsave",KEY_FXML);
        }
    }

    @Override
    public void itemClick(ItemClickEvent evt) {
        super.itemClick(evt);
        if(evt.getItemKey().equalsIgnoreCase("btnsave")){
            doSave();
        }
    }

    private void doSave(){
        String xml = (String) this.getModel().getValue(KEY_FXML);
        // The text is returned before the view closes, so the parent's close callback receives it.
        this.getView().returnDataToParent(xml);
        this.getView().close();
    }
}
