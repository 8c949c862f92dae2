package kd.bos.schedule;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.ctbotp.link.CtBillLk;
import kd.bos.exception.KDException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.schedule.executor.AbstractTask;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.SaveServiceHelper;

/**
 * Subclasses pick the records to work on through setQFilters and decide whether a mutex is needed;
 * execute loads them in rounds, lets the subclass collect the ones to update and updates them.
 */
public abstract class AbstractDoStatusTask extends AbstractTask {
	private static final Log LOG = LogFactory.getLog(AbstractDoStatusTask.class);
	private static final String FORMID_BOS_CTBOTP_BILLLK = "bos_ctbotp_billlk";
	/**
	 * These defaults are instance fields, not constants.
	 */
	private int BATCH_COUNT_DEFAULT = 2000; // 批量的记录数
	private int START_MINUTES_DEFAULT = 10; // 从多少分钟内
	private int END_MINUTES_DEFAULT = 90; // 到多少分钟前
	private int CIRCLE_NUMBER_DEFAULT = 50; // 最多上限
	protected static final String BATCH_COUNT_KEY = "batchCount";
	protected static final String START_MINUTES_KEY = "startMinutes";
	protected static final String END_MINUTES_KEY = "endMinutes";
	protected static final String CIRCLE_NUMBER_KEY = "circleNumber";
	
	protected static final String KEY_ID = "id";
	protected static final String KEY_TTENANTCODE = "ttenantcode";
	protected static final String KEY_TENTITYKEY = "tentitykey";
	protected static final String KEY_TBILLID = "tbillid";
	protected static final String KEY_TACCOUNTID = "taccountid";
	protected static final String KEY_CREATETIME = "createtime";
	protected static final String KEY_DELETETIME = "deletetime";
	protected static final String KEY_STATUS = "status";
	protected static final String KEY_DELSTATUS = "delstatus";
	
	/**
	 * The createTime column is written in a different case from KEY_CREATETIME, and the list
	 * includes spaces after commas.
	 */
	protected static final String selectFields = "id,ttenantcode, tentitykey, tbillid, taccountid,createTime";
	
	public abstract void setQFilters(List<QFilter> qFilters, int startMinutes, int endMinutes);
	
	public abstract void collectUpdateIds(DynamicObject[] billLkArr, List<Long> updateCtBillLkIds,
			List<CtBillLk> ctBillLkList, List<Long> billIds);
	
	public abstract void updateStatus(List<Long> updateCtBillLkIds);
	
	/**
	 * Each subclass answers with a fixed value: the delete-status task says true and the status-A
	 * task says false.
	 */
	public abstract boolean isRequeireMutex();

	public void execute(RequestContext rc, Map<String, Object> params) throws KDException {
		int batchCount = param(params, BATCH_COUNT_KEY, BATCH_COUNT_DEFAULT);
		int circleNumber = param(params, CIRCLE_NUMBER_KEY, CIRCLE_NUMBER_DEFAULT);
		List<QFilter> qFilters = new ArrayList<>();
		setQFilters(qFilters, param(params, START_MINUTES_KEY, START_MINUTES_DEFAULT), param(params, END_MINUTES_KEY, END_MINUTES_DEFAULT));
		// Each round goes on after the last id of the one before, so a link left unchanged is not loaded again.
		long lastId = 0;
		for (int circle = 1; circle <= circleNumber; circle++) {
			List<QFilter> roundFilters = new ArrayList<>(qFilters);
			roundFilters.add(new QFilter(KEY_ID, ">", lastId));
			DynamicObject[] billLkArr = BusinessDataServiceHelper.load(FORMID_BOS_CTBOTP_BILLLK, selectFields,
					roundFilters.toArray(new QFilter[0]), KEY_ID, batchCount);
			if (billLkArr.length == 0) {
				break;
			}
			lastId = (Long) billLkArr[billLkArr.length - 1].getPkValue();
			List<Long> updateCtBillLkIds = new ArrayList<>();
			collectUpdateIds(billLkArr, updateCtBillLkIds, new ArrayList<>(), new ArrayList<>());
			if (isRequeireMutex()) {
				synchronized (AbstractDoStatusTask.class) {
					updateStatus(updateCtBillLkIds);
				}
			} else {
				updateStatus(updateCtBillLkIds);
			}
			LOG.info(String.format("%s round %s: %s links, %s updated", getClass().getSimpleName(), circle, billLkArr.length, updateCtBillLkIds.size()));
		}
	}

	private static int param(Map<String, Object> params, String key, int defaultValue) {
		return Integer.parseInt(String.valueOf(params.getOrDefault(key, defaultValue)));
	}

	/**
	 * Adds the links and their target bill ids to the lists; answers the target bill ids that the bills' entities
	 * hold here (the target side writes the links, so the target bills are this tenant's).
	 */
	protected Set<Long> collectHeldBillIds(DynamicObject[] billLkArr, List<CtBillLk> ctBillLkList, List<Long> billIds) {
		Set<Long> held = new HashSet<>();
		for (DynamicObject billLk : billLkArr) {
			CtBillLk ctBillLk = SerializationUtils.fromJsonString(SerializationUtils.toJsonString(billLk.getValues()), CtBillLk.class);
			ctBillLkList.add(ctBillLk);
			billIds.add(ctBillLk.getTBillId());
			if (BusinessDataServiceHelper.loadSingleFromCache(ctBillLk.gettEntityKey(),
					new QFilter[] {new QFilter(KEY_ID, "=", ctBillLk.getTBillId())}) != null) {
				held.add(ctBillLk.getTBillId());
			}
		}
		return held;
	}

	/** Sets the field of the links with the ids to the value. */
	protected void setStatus(List<Long> updateCtBillLkIds, String field, String value) {
		DynamicObject[] billLkArr = BusinessDataServiceHelper.load(FORMID_BOS_CTBOTP_BILLLK, field,
				new QFilter[] {new QFilter(KEY_ID, "in", updateCtBillLkIds)});
		for (DynamicObject billLk : billLkArr) {
			billLk.set(field, value);
		}
		SaveServiceHelper.save(billLkArr);
	}
}
