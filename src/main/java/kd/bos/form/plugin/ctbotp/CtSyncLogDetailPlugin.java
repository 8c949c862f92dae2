/*
 * Fills a detail form with a sync log's description and lets it close without a save prompt. The
 * description is cut to 5000 characters, and the errorflex panel is hidden when there is no
 * description.
 */
package kd.bos.form.plugin.ctbotp;

import java.util.EventObject;

import kd.bos.dataentity.utils.StringUtils;
import kd.bos.form.events.BeforeClosedEvent;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;

public class CtSyncLogDetailPlugin extends AbstractFormPlugin {
    private static final Log logger = LogFactory.getLog(CtSyncLogDetailPlugin.class);
    private static final String KEY_LOG ="log";

    @Override
    public void afterBindData(EventObject e) {
        Object data = this.getModel().getValue("desc_tag");
        if (StringUtils.isBlank(data)) {
            this.getView().setVisible(Boolean.FALSE, new String[]{"errorflex"});
        } else {
            String dataStr = data.toString();
            // Text of 5000 characters or fewer is kept whole, while a 7000-character description
            // keeps only its first 5000.
            this.getModel().setValue(KEY_LOG, dataStr.length() <= 5000 ? dataStr : dataStr.substring(0, 5000), 0);
        }

    }

    @Override
    public void beforeClosed(BeforeClosedEvent e) {
        // Skipping the data-change check stops the log value written in afterBindData from
        // counting as an edit when the form closes.
        e.setCheckDataChange(Boolean.FALSE);
    }
}
