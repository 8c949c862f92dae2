package kd.bos.service.ctbotp.service;

import java.sql.Types;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.alibaba.fastjson.JSON;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.SqlParameter;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.entity.CtLinkSetElement;
import kd.bos.entity.ctbotp.apiparam.CtEntityEntryInfo;
import kd.bos.entity.ctbotp.apiparam.CtEntryLkUpReq;
import kd.bos.entity.ctbotp.apiresponse.CtEntryLkUpRes;
import kd.bos.entity.ctbotp.constants.CtApiUrlEnum;
import kd.bos.entity.ctbotp.constants.SyncStatusEnum;
import kd.bos.entity.ctbotp.link.CtAddLinkArgs;
import kd.bos.entity.ctbotp.link.CtEntryLkUpQueryArgs;
import kd.bos.entity.ctbotp.link.CtLinkItem;
import kd.bos.entity.ctbotp.runtime.CtBFRowId;
import kd.bos.entity.ctbotp.runtime.CtBFRowLinkDownNode;
import kd.bos.entity.ctbotp.sync.SyncLog;
import kd.bos.ctbotp.sync.SSyncLogService;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.service.ctbotp.utils.CtBotpApiUtils;
import kd.bos.servicehelper.CtConvertMetaServiceHelper;

/**
 * The row links between the bills of two tenant accounts. The target side keeps them in the tracker table of its
 * bill's link set (columns FS* for the source row, FT* for the target row); the source side knows its pushed
 * bills from its sync logs.
 */
public class CtBillLkServiceHelper {
    private static final Log log = LogFactory.getLog(CtBillLkServiceHelper.class);
    private static final String[] BILL_TABLE = {"TenantCode", "AccountId", "EntityKey", "TableId"};
    private static final String[] ROW = {"BillId", "Id", "LkEntityKey", "LkTableId"};

    /**
     * The target bills pushed from the given source bills of the tenant account (its succeeded sync logs), by source
     * bill id; a bill without any is left out. With checkLink, only the target bills that their tenant still has
     * (GETTRACKDATAENTITY answers for them).
     */
    public static Map<Long, CtBFRowLinkDownNode> loadBillLinkDownNodes(String sTenantCode, String sAccountId, String sEntityKey,
            Long[] billIds, boolean checkLink) {
        QFilter[] filters = {new QFilter("stenantcode", "=", sTenantCode), new QFilter("saccountid", "=", sAccountId),
                new QFilter("sentitykey", "=", sEntityKey), new QFilter("sbillid", "in", billIds),
                new QFilter("status", "=", SyncStatusEnum.S.getStatus())};
        Map<Long, CtBFRowLinkDownNode> nodes = new LinkedHashMap<>();
        for (SyncLog syncLog : SSyncLogService.create().load(filters)) {
            if (checkLink && !JSON.parseObject(CtBotpApiUtils.post(syncLog.getTtenantCode(), syncLog.gettAccountId(), CtApiUrlEnum.GETTRACKDATAENTITY,
                    JSON.toJSONString(Map.of("entityNumber", syncLog.gettEntityKey(), "billId", syncLog.getTbillId())))).getBooleanValue("status")) {
                continue;
            }
            CtBFRowLinkDownNode node = nodes.computeIfAbsent(syncLog.getSbillId(),
                    id -> new CtBFRowLinkDownNode(new CtBFRowId(id, id)));
            CtBFRowId tRow = new CtBFRowId(syncLog.getTbillId(), syncLog.getTbillId());
            node.getTNodes().put(tRow, new CtBFRowLinkDownNode(tRow));
        }
        log.info("loadBillLinkDownNodes " + sEntityKey + " " + Arrays.toString(billIds) + ": " + nodes.size() + " bills pushed");
        return nodes;
    }

    /** The source rows of the given target entry rows, asked of the target tenant (GETCTENTRYLKUP). */
    public static CtEntryLkUpRes loadEntryLinkUpNodes(CtEntryLkUpQueryArgs args) {
        CtEntityEntryInfo info = new CtEntityEntryInfo();
        info.setMainEntityKey(args.gettMainEntityKey());
        info.setEntryKey(args.gettEntryKey());
        info.setBillIds(args.gettBillIds());
        info.setEntryIds(args.gettEntryIds());
        CtEntryLkUpReq req = new CtEntryLkUpReq();
        req.settTenantCode(args.gettTenantCode());
        req.settAccountId(args.gettAccountId());
        req.settEntityKey(args.gettMainEntityKey());
        req.getCtEntityEntryInfos().add(info);
        String answer = CtBotpApiUtils.post(args.gettTenantCode(), args.gettAccountId(), CtApiUrlEnum.GETCTENTRYLKUP,
                SerializationUtils.toJsonString(req));
        Object data = SerializationUtils.fromJsonString(answer, Map.class).get("data");
        return data == null ? new CtEntryLkUpRes() : JSON.parseObject(JSON.toJSONString(data), CtEntryLkUpRes.class);
    }

    /** The link rows of this tenant account whose target rows are the asked ones (no entry ids: every row of the bills). */
    public static CtEntryLkUpRes getCtEntryLkUp(CtEntryLkUpReq req) {
        CtEntryLkUpRes res = new CtEntryLkUpRes();
        for (CtEntityEntryInfo info : req.getCtEntityEntryInfos()) {
            String table = trackerTable(info.getMainEntityKey());
            if (table == null || info.getBillIds() == null || info.getBillIds().isEmpty()) {
                continue;
            }
            List<Object> values = new ArrayList<>(Arrays.asList(RequestContext.get().getTenantId(), RequestContext.get().getAccountId(),
                    info.getMainEntityKey(), StringUtils.isBlank(info.getEntryKey()) ? info.getMainEntityKey() : info.getEntryKey()));
            StringBuilder sql = new StringBuilder("SELECT * FROM ").append(table)
                    .append(" WHERE FTTenantCode = ? AND FTAccountId = ? AND FTEntityKey = ? AND FTLkEntityKey = ?");
            in(sql, "FTBillId", info.getBillIds(), values);
            if (info.getEntryIds() != null && !info.getEntryIds().isEmpty()) {
                in(sql, "FTId", info.getEntryIds(), values);
            }
            res.getCtLinkItems().addAll(DB.query(DBRoute.base, sql.toString(), params(values), rs -> {
                List<CtLinkItem> items = new ArrayList<>();
                while (rs.next()) {
                    CtLinkItem item = new CtLinkItem();
                    item.setsBillId(rs.getLong("FSBillId"));
                    item.setsId(rs.getLong("FSId"));
                    item.setsLkEntityKey(rs.getString("FSLkEntityKey"));
                    item.setsLkTableId(rs.getLong("FSLkTableId"));
                    item.settBillId(rs.getLong("FTBillId"));
                    item.settId(rs.getLong("FTId"));
                    item.settLkEntityKey(rs.getString("FTLkEntityKey"));
                    item.settLkTableId(rs.getLong("FTLkTableId"));
                    items.add(item);
                }
                return items;
            }));
        }
        log.info("GETCTENTRYLKUP at " + RequestContext.get().getTenantId() + ": " + res.getCtLinkItems().size() + " links");
        return res;
    }

    /** Writes the link rows into the tracker table of the target bill's link set here; a bill without one gets none. */
    public static void addCtBillLinks(CtAddLinkArgs args) {
        String table = trackerTable(args.gettEntityKey());
        if (table == null) {
            log.info("addCtBillLinks " + args.gettEntityKey() + ": no tracker table, " + args.getCtLinkItems().size() + " links not kept");
            return;
        }
        StringBuilder columns = new StringBuilder("FID");
        for (String side : new String[]{"FS", "FT"}) {
            for (String column : BILL_TABLE) {
                columns.append(',').append(side).append(column);
            }
            for (String column : ROW) {
                columns.append(',').append(side).append(column);
            }
        }
        String sql = "INSERT INTO " + table + " (" + columns + ") VALUES (?" + ",?".repeat(16) + ")";
        for (CtLinkItem item : args.getCtLinkItems()) {
            List<Object> values = new ArrayList<>(Arrays.asList(DB.genGlobalLongId(),
                    args.getsTenantCode(), args.getsAccountId(), args.getsEntityKey(), args.getsTableId(),
                    item.getsBillId(), item.getsId(), item.getsLkEntityKey(), item.getsLkTableId(),
                    args.gettTenantCode(), args.gettAccountId(), args.gettEntityKey(), args.gettTableId(),
                    item.gettBillId(), item.gettId(), item.gettLkEntityKey(), item.gettLkTableId()));
            DB.execute(DBRoute.base, sql, params(values));
        }
    }

    /** The tracker table of the bill's link set, created here on first use; null if the bill has none. */
    private static String trackerTable(String entityKey) {
        CtLinkSetElement linkSet = CtConvertMetaServiceHelper.loadCtLinkSet(entityKey);
        String table = linkSet == null ? null : linkSet.getCtTrackerTable();
        if (StringUtils.isBlank(table)) {
            return null;
        }
        StringBuilder ddl = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(table).append(" (FID BIGINT PRIMARY KEY");
        for (String side : new String[]{"FS", "FT"}) {
            for (String column : BILL_TABLE) {
                ddl.append(',').append(side).append(column).append(column.endsWith("Id") && !column.startsWith("Acc") ? " BIGINT" : " VARCHAR(200)");
            }
            for (String column : ROW) {
                ddl.append(',').append(side).append(column).append(column.endsWith("Key") ? " VARCHAR(200)" : " BIGINT");
            }
        }
        DB.execute(DBRoute.base, ddl.append(')').toString(), null);
        return table;
    }

    private static void in(StringBuilder sql, String column, List<Long> ids, List<Object> values) {
        sql.append(" AND ").append(column).append(" IN (?").append(",?".repeat(ids.size() - 1)).append(')');
        values.addAll(ids);
    }

    private static SqlParameter[] params(List<Object> values) {
        SqlParameter[] params = new SqlParameter[values.size()];
        for (int i = 0; i < params.length; i++) {
            params[i] = new SqlParameter(":p" + i, Types.OTHER, values.get(i));
        }
        return params;
    }
}
