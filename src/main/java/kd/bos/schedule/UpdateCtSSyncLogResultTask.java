/*
 * Refreshes the results of sync logs that are not in status S, have been refreshed fewer times
 * than the limit, and were last refreshed at least three hours ago or never. Each loop fetches up
 * to batchCount matching logs and hands them to CtBotpQueryRstService, stopping on an empty fetch
 * or once the running count reaches maxTotalCount. Each of the three limits can be overridden by a
 * params entry of the same name.
 */
package kd.bos.schedule;

import java.util.Date;
import java.util.List;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.entity.ctbotp.constants.SyncStatusEnum;
import kd.bos.entity.ctbotp.sync.SyncLog;
import kd.bos.exception.KDException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.schedule.executor.AbstractTask;
import kd.bos.service.ctbotp.synclog.CtBotpQueryRstService;
import kd.bos.servicehelper.CtSyncLogServiceHelper;
import kd.bos.servicehelper.TimeServiceHelper;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.time.DateUtils;

/**
 * 分批更新未成功的同步日志的结果信息
 */
public class UpdateCtSSyncLogResultTask extends AbstractTask {
	private static final Log LOG = LogFactory.getLog(UpdateCtSSyncLogResultTask.class);

	private static final int BATCH_COUNT = 1000;
	private static final int MAX_TOTALCOUNT = 100000;
	
	// 默认的更新状态次数上限
	private static final int UPDATE_STATUS_COUNT_LIMIT = 3;


	@Override
	public void execute(RequestContext rc, Map<String, Object> params) throws KDException {
		LOG.info("------ UpdateCtSSyncLogResultTask begin ------");
//		获取参数信息
		int batchCount = Integer.parseInt(String.valueOf(params.getOrDefault("BATCH_COUNT", BATCH_COUNT)));
		// Values go through String.valueOf, so a number or a numeric string both parse; any other
		// value throws NumberFormatException before any log is touched.
		int updateCountLimit = Integer.parseInt(String.valueOf(params.getOrDefault("UPDATE_STATUS_COUNT_LIMIT", UPDATE_STATUS_COUNT_LIMIT)));
		int maxTotalCount = Integer.parseInt(String.valueOf(params.getOrDefault("MAX_TOTALCOUNT", MAX_TOTALCOUNT)));
		// 未成功、更新次数未达上限、且3小时内未更新过的日志
		QFilter[] filters = new QFilter[] {
				new QFilter("status", "!=", SyncStatusEnum.S.getStatus()),
				new QFilter("updatestatuscount", "<", updateCountLimit),
				new QFilter("updatetime", "<=", DateUtils.addHours(TimeServiceHelper.now(), -3))
				 .or(QFilter.isNull("updatetime"))
		};

		int batchIndex = 0;
		int totalCount = 0;
		// totalCount grows by the batch size before the fetch, so the last batch is the one that
		// reaches the cap; with 1000 and 100000, up to 100 batches.
		while (totalCount < maxTotalCount) {
			Date startTime = TimeServiceHelper.now();
			totalCount = totalCount + batchCount;
			// The filters never change between loops, so a later fetch returns other logs only
			// when the update moves the earlier ones out of the filter.
			List<SyncLog> syncLogs = CtSyncLogServiceHelper.getSyncLogsByQFilters(filters, batchCount);

			if (CollectionUtils.isEmpty(syncLogs)) {
				break;
			}
			int curBatchSize = syncLogs.size();
			CtBotpQueryRstService.updateCtSSyncLogResult(syncLogs);

			Date endTime = TimeServiceHelper.now();
			// This is whole seconds.
			long costSeconds = (endTime.getTime() - startTime.getTime()) / 1000;
			// batchIndex counts only the batches that were not empty, and is used just for the log
			// line.
			batchIndex = batchIndex + 1;
			LOG.info(
					String.format("curBatch UpdateCtSSyncLogResultTask end，batchIndex： %1$s ，curBatchSize： %2$s ，cost： %3$s s。",
							batchIndex, curBatchSize, costSeconds));
		}
		LOG.info("------ UpdateCtSSyncLogResultTask end ------");
	}
}
