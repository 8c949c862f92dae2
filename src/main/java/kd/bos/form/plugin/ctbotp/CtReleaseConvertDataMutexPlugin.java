/*
 * Records which source bills a push locked, and releases those locks when this bill page is
 * released. After data binding it reads the push result from the parent page's cache. It then adds
 * that result's source entity number and mutex bill ids to this page's cache, stored as JSON under
 * "convertdatamutex". pageRelease reads that JSON back and calls
 * CtConvertServiceHelper.releasePushMutex once per recorded item.
 */
package kd.bos.form.plugin.ctbotp;

import java.util.Collection;
import java.util.EventObject;
import java.util.HashSet;
import java.util.Set;

import kd.bos.bill.AbstractBillPlugIn;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.ctbotp.runtime.CtConvertOperationResult;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.servicehelper.CtConvertServiceHelper;

public class CtReleaseConvertDataMutexPlugin extends AbstractBillPlugIn {

	private  static final String CACHEKEY_CONVERTDATAMUTEX="convertdatamutex";
	
	@Override
	public void afterBindData(EventObject e) {
		super.afterBindData(e);
		
		CtConvertOperationResult convertResult = this.getConvertResult();		
		// With no parent view or no cached result, nothing is recorded and nothing will be
		// released later.
		if(convertResult == null) {
			return;
		}
		
		CtReleaseConvertDataMutexPlugin.addConvertDataMutex(this.getView(), convertResult.getSourceEntityNumber(), convertResult.getDataMutexSrcBillIds());
	}

	@Override
	public void pageRelease(EventObject e) {
		this.releaseDataMutex();
	}
	
	/**
	 * Public and static so other code can record locks on any view; each call reads, merges and
	 * writes the whole JSON back to that view's page cache.
	 */
	public static void addConvertDataMutex(IFormView view,String srcEntityNumber,Collection<String> srcBillIds) {
		IPageCache pageCache = view.getService(IPageCache.class);
		String mutexJson = pageCache.get(CACHEKEY_CONVERTDATAMUTEX);
		CtConvertDataMutexs dataMutexs = null;
		if(StringUtils.isBlank(mutexJson)) {
			// A blank cache starts from an empty collection, so the first call creates the entry.
			dataMutexs = new CtConvertDataMutexs();
		}else {
			dataMutexs = SerializationUtils.fromJsonString(mutexJson, CtConvertDataMutexs.class);
		}
		dataMutexs.addItem(srcEntityNumber, srcBillIds);
		mutexJson = SerializationUtils.toJsonString(dataMutexs);
		pageCache.put(CACHEKEY_CONVERTDATAMUTEX, mutexJson);
	}
	
	private CtConvertOperationResult getConvertResult() {
		//判断父页面是否存在
		IFormView parentView = this.getView().getViewNoPlugin(this.getView().getFormShowParameter().getParentPageId());
		if(parentView == null) {
			return null;
		}
		
		IPageCache pageCache = parentView.getService(IPageCache.class);
		String convertResultJson = pageCache.get("CtConvertOperationResult");
		if(StringUtils.isBlank(convertResultJson)) {
			return null;
		}
		
		return SerializationUtils.fromJsonString(convertResultJson,
				CtConvertOperationResult.class);
	}
	
	private CtConvertDataMutexs getConvertDataMutexs() {
		// Reads from this plug-in's own page cache, the same place addConvertDataMutex writes to
		// for this view.
		String mutexJson = this.getPageCache().get(CACHEKEY_CONVERTDATAMUTEX);
		if(StringUtils.isNotBlank(mutexJson)) {
			return SerializationUtils.fromJsonString(mutexJson, CtConvertDataMutexs.class);
		}
		return new CtConvertDataMutexs();
	}
	
	private boolean releaseDataMutex() {
		CtConvertDataMutexs convertDataMutexs = this.getConvertDataMutexs();
		// Returns true in every case; an empty collection skips the service calls.
		if(convertDataMutexs.getItems().isEmpty()) {
			return true;
		}
		for(CtConvertDataMutex item: convertDataMutexs.getItems().values()) {
			// Ids are copied into a set, which drops duplicates before each release call.
			Set<String> srcBillIds = new HashSet<String>(item.getSrcBillIds());
			CtConvertServiceHelper.releasePushMutex(item.getSrcEntityNumber(), srcBillIds);
		}				
		
		return true;
	}
}
