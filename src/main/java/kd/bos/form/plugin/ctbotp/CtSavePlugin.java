/*
 * Hooks into the save plug-in events for field mapping and before save; each hook only reads the
 * event's entities and leaves the event unchanged.
 */
package kd.bos.form.plugin.ctbotp;

import kd.bos.entity.ctbotp.plugin.save.ICtSavePlugIn;
import kd.bos.entity.ctbotp.plugin.save.args.BeforeFieldMappingEventArgs;
import kd.bos.entity.ctbotp.plugin.save.args.BeforeSaveEventArgs;

public class CtSavePlugin implements ICtSavePlugIn {
	
	@Override
	public void beforeFieldMapping(BeforeFieldMappingEventArgs beforeFieldMappingEventArgs) {
		beforeFieldMappingEventArgs.getCtDataEntities();
	}

	@Override
	public void beforeSave(BeforeSaveEventArgs savePluginEventArgs) {
		savePluginEventArgs.getDynamicObjects();
	}

}
