package kd.bos.schedule;

import java.util.List;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.ctbotp.link.CtBillLk;
import kd.bos.exception.KDException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.schedule.executor.AbstractTask;

/**
 * Subclasses pick the records to work on through setQFilters and decide whether a mutex is needed;
 * execute itself does nothing here.
 */
public abstract class AbstractDoStatusTask extends AbstractTask {
	private static final Log LOG = LogFactory.getLog(AbstractDoStatusTask.class);
	private static final String FORMID_BOS_CTBOTP_BILLLK = "bos_ctbotp_billlk";
	/**
	 * These defaults are instance fields, not constants, and nothing in this class reads them.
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
        
	}
}
