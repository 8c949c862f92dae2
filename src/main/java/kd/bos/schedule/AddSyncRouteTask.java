/*
 * For every conversion path whose target is the current request's tenant and account, reads the
 * target entity's tracker table, groups its rows by source tenant, account and entity, and
 * registers sync routes for the source and target bill id pairs. Each group is sent in batches of
 * at most 5000 pairs, first to CtBotpRouteManage and then posted to the source tenant's
 * ADDSYNCROUTE API. Paths with any blank tenant, account or entity are skipped, and an exception
 * for one path or one batch is logged without stopping the rest.
 */
package kd.bos.schedule;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.entity.CtLinkSetElement;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.ctbotp.CtConvertPath;
import kd.bos.entity.ctbotp.apiparam.CtSyncRouteArgs;
import kd.bos.entity.ctbotp.constants.CtApiUrlEnum;
import kd.bos.entity.ctbotp.link.CtBillIdLink;
import kd.bos.entity.ctbotp.runtime.CtBFTable;
import kd.bos.exception.KDException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.schedule.executor.AbstractTask;
import kd.bos.service.ctbotp.save.lk.CtBotpRouteManage;
import kd.bos.service.ctbotp.utils.CtBotpApiUtils;
import kd.bos.servicehelper.CtConvertMetaServiceHelper;

import org.apache.commons.collections.MapUtils;
import org.apache.commons.collections4.ListUtils;

/**
 * 根据当前租户应用下目标单的关联记录补充同步路由
 */
public class AddSyncRouteTask extends AbstractTask {
	private static final Log LOG = LogFactory.getLog(AddSyncRouteTask.class);

	@Override
    public void execute(RequestContext rc, Map<String, Object> params) throws KDException {
        LOG.info("------ AddSyncRouteTask begin ------");
        List<CtConvertPath> ctConvertPaths = CtConvertMetaServiceHelper.loadAllConvertPaths();
        for(CtConvertPath ctConvertPath : ctConvertPaths){
        	// 分别获取源单、目标单的信息
        	String sTenantCode = ctConvertPath.getSourceTenant();
			String sAccountId = ctConvertPath.getSourceAccountId();
			String sEntityKey = ctConvertPath.getSourceEntityNumber();
			String tTenantCode = ctConvertPath.getTargetTenant();
			String tAccountId = ctConvertPath.getTargetAccountId();
			String tEntityKey = ctConvertPath.getTargetEntityNumber();

            // The null and blank checks must come first, because the equals calls below would
            // throw on a null tenant or account.
            if (StringUtils.isBlank(sTenantCode) || StringUtils.isBlank(sAccountId) || StringUtils.isBlank(sEntityKey)
                    || StringUtils.isBlank(tTenantCode) || StringUtils.isBlank(tAccountId) || StringUtils.isBlank(tEntityKey)) continue;

			// 判断目标单是否为当前租户应用
            if (!(tTenantCode.equals(RequestContext.get().getTenantId()) && tAccountId.equals(RequestContext.get().getAccountId()))) {
                continue;
            }
            try {
                // Any failure for one path, including metadata lookup, is logged and the
                // remaining paths still run.
                MainEntityType mainEntityType = EntityMetadataCache.getDataEntityType(tEntityKey);

                // 获取单据关联信息
                CtLinkSetElement ctLinkSetElement = EntityMetadataCache.getCtLinkSet(tEntityKey);
                // Entities with no link set or with an empty tracker table name are passed over
                // without error.
                if(ctLinkSetElement != null && !StringUtils.isEmpty(ctLinkSetElement.getCtTrackerTable())){
                    queryAndAddRoute(tEntityKey, new DBRoute(mainEntityType.getDBRouteKey()), ctLinkSetElement.getCtTrackerTable());
                }
            }catch (Exception e) {
                LOG.error(e);
                continue;
            }
        }
        LOG.info("------ AddSyncRouteTask end ------");
	}
	
	private void queryAndAddRoute(String entityKey, DBRoute dbRoute, String tcTableName){
		StringBuilder sqlBuilder = new StringBuilder();
		// Reads every row of the tracker table with no filter; the eight columns are read back by
		// position 0 to 7, so the select order and the getter indexes must change together.
		String querySql = "SELECT fstenantcode,fsaccountid,fsentitykey,fsbillid,fttenantcode,ftaccountid,ftentitykey,ftbillid FROM ";
		sqlBuilder.append(querySql);
		sqlBuilder.append(tcTableName);
		
		Map<CtBFTable, List<CtBillIdLink>> ctBFTableCtAddLinkArgsMap = new HashMap<>();
		try (DataSet dataset = DB.queryDataSet("algo-AddSyncRouteTask", dbRoute, sqlBuilder.toString())) {
			List<CtBillIdLink> ctBillIdLinks = new ArrayList<>();
			int index = 0;
			for (Iterator<Row> iter = dataset.iterator(); iter.hasNext();) {
				Row row = iter.next();
				// 分别获取源单、目标单的信息
				String sTenantCode = row.getString(0);
				String sAccountId = row.getString(1);
				String sEntityKey = row.getString(2);
				Long sBillId = row.getLong(3);

				String tTenantCode = row.getString(4);
				String tAccountId = row.getString(5);
				String tEntityKey = row.getString(6);
				Long tBillId = row.getLong(7);
				
				// The group key holds only the source tenant, account and entity; the target
				// columns 4 to 6 are read but not used, since the target side of the args is
				// filled in from the request context and entityKey.
				CtBFTable ctBFTable = new CtBFTable(sTenantCode, sAccountId, sEntityKey);
				if (ctBFTableCtAddLinkArgsMap.containsKey(ctBFTable)) {
					CtBillIdLink ctBillIdLink = new CtBillIdLink(sBillId, tBillId);
					List<CtBillIdLink> ctBillIdLinkList = ctBFTableCtAddLinkArgsMap.get(ctBFTable);
					// 防止重复
					if(!ctBillIdLinkList.contains(ctBillIdLink)) {
						ctBillIdLinkList.add(ctBillIdLink);
					}
				}else {
					List<CtBillIdLink> ctBillIdLinkList = new ArrayList<>(16);
					CtBillIdLink ctBillIdLink = new CtBillIdLink(sBillId, tBillId);
					ctBillIdLinkList.add(ctBillIdLink);
					ctBFTableCtAddLinkArgsMap.put(ctBFTable, ctBillIdLinkList);
				}
			}
		}
		// If the table had no rows, nothing is sent.
		if(MapUtils.isEmpty(ctBFTableCtAddLinkArgsMap)){
			return;
		}
		for(Map.Entry<CtBFTable, List<CtBillIdLink>> ctBFTableListEntry : ctBFTableCtAddLinkArgsMap.entrySet()) {
			CtBFTable ctBFTable = ctBFTableListEntry.getKey();
			List<CtBillIdLink> ctBillIdLinkList = ctBFTableListEntry.getValue();
			 int batchSize = 5000;
			 // Splits each group into chunks of 5000; for example, 12000 pairs go out as three
			 // calls of 5000, 5000 and 2000.
			 List<List<CtBillIdLink>> batchList = ListUtils.partition(ctBillIdLinkList, batchSize);
			 for(List<CtBillIdLink> ctBillIdLinks : batchList){
				 CtSyncRouteArgs ctSyncRouteArgs = buildSyncRouteArgs(entityKey, ctBFTable, ctBillIdLinks);
			       try{
			           // The local route is added before the post; if addAllRoute throws, the post
			           // for that batch is skipped, the error is logged and the next batch still
			           // runs.
			           CtBotpRouteManage.addAllRoute(ctSyncRouteArgs);
			           addUpTenantSyncRoute(ctSyncRouteArgs);
			       }catch(Exception ex){
			           LOG.error(ex);
			       }
			 }
		}
	}
	
	/**
	 * The source side comes from the group key, and the target side from the current tenant, the
	 * current account and the entity whose tracker table was read.
	 */
	private CtSyncRouteArgs buildSyncRouteArgs(String tEntityKey,
			CtBFTable ctBFTable, List<CtBillIdLink> ctBillIdLinks) {
		CtSyncRouteArgs ctSyncRouteArg = new CtSyncRouteArgs();
		ctSyncRouteArg.setStenantCode(ctBFTable.getTenantId());
		ctSyncRouteArg.setsAccountId(ctBFTable.getAccountId());
		ctSyncRouteArg.setsEntityKey(ctBFTable.getMainEntityKey());
		
		ctSyncRouteArg.setTtenantCode(RequestContext.get().getTenantId());
		ctSyncRouteArg.settAccountId(RequestContext.get().getAccountId());
		ctSyncRouteArg.settEntityKey(tEntityKey);
		ctSyncRouteArg.setBillIdLinks(ctBillIdLinks);
		return ctSyncRouteArg;
	}
	
	/**
	 * Posts to the source tenant and account named in the args, so the source side learns of the
	 * same routes.
	 */
	public void addUpTenantSyncRoute(CtSyncRouteArgs ctSyncRouteArgs) {
		CtBotpApiUtils.post(ctSyncRouteArgs.getStenantCode(), ctSyncRouteArgs.getsAccountId(), CtApiUrlEnum.ADDSYNCROUTE,
				SerializationUtils.toJsonString(ctSyncRouteArgs));
	}
}
