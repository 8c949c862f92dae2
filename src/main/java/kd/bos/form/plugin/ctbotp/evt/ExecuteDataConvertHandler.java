/*
 * Handles business events by running a cross-tenant conversion push configured by a JSON string,
 * and ignores any event that is not an EntityEvent. It reads the rule, target bill, target tenant,
 * data center and sync type from that JSON and builds CtPushArgs, marking the push as
 * event-sourced and attaching the current root job ID. For reverse sync, it looks up link records
 * for the event's bill IDs and selects the linked target bills; otherwise it selects the event's
 * own IDs. If the push reports no successes, a KDBizException is thrown; in every other case the
 * method returns null.
 */
package kd.bos.form.plugin.ctbotp.evt;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.bec.api.IEventHandler;
import kd.bos.bec.model.EntityEvent;
import kd.bos.bec.model.KDBizEvent;
import kd.bos.context.RequestContext;
import kd.bos.ctbotp.link.CtBillLinkService;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ctbotp.constants.SourceOperateEnum;
import kd.bos.entity.ctbotp.constants.SyncTypeEnum;
import kd.bos.entity.ctbotp.link.CtBillLk;
import kd.bos.entity.ctbotp.link.CtLkUpQueryArgs;
import kd.bos.entity.ctbotp.runtime.CtConvertOperationResult;
import kd.bos.entity.ctbotp.runtime.CtPushArgs;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.exception.KDBizException;
import kd.bos.servicehelper.CtConvertServiceHelper;
import kd.bos.util.CollectionUtils;
import kd.bos.workflow.service.WfTraceType;

/**
 * 事件订阅转换处理方法
 */
public class ExecuteDataConvertHandler implements IEventHandler{
    public static final String TYPE = "event-execute-tenantConvertService-lanmu";

    @Override
    public Object execute(KDBizEvent event, String configuration) {
        if (event instanceof EntityEvent) {
            // The root job ID from the current workflow trace is carried on the push args.
            Long rootJobId = WfTraceType.getOrCreate().getJobInfo().getRootJobId();

            //按传过来的业务事件来转换数据
            EntityEvent entityEvent = (EntityEvent) event;
            //事件订阅创建时传入的转换配置
            JSONObject jsonObject = JSON.parseObject(configuration);
            // The event's entity is the source bill, while the target side comes entirely from the
            // configuration.
            String srcBill =  entityEvent.getEntityNumber();
            String convertRule = jsonObject.getString("convertrule");
            String targetBill = jsonObject.getString("targetbill");
            String tTenantCode = jsonObject.getString("targettenant");
            String tAccountId = jsonObject.getString("targetdatacenter");
            String syntype = jsonObject.getString("syntype");
            //传入的是单据的内码，而不是编码
            List<String> businessKeys = entityEvent.getBusinesskeys();
            CtPushArgs ctPushArgs = new CtPushArgs();
            ctPushArgs.setRuleId(convertRule);
            ctPushArgs.setSyncType(syntype);
            ctPushArgs.setTargetEntityNumber(targetBill);
            ctPushArgs.setSourceEntityNumber(srcBill);
            ctPushArgs.settTenantCode(tTenantCode);
            ctPushArgs.settAccountId(tAccountId);
            ctPushArgs.setCheckPushAgain(false);
            ctPushArgs.setSourceOperate(SourceOperateEnum.EVENT.getValue());
            ctPushArgs.setRootJobId(rootJobId);
            ctPushArgs.getCustomParams().put("ctbotp_isstrict", "false");
            //完善selectedRows
            List<ListSelectedRow> listSelectedRows = new ArrayList<>(16);
            // In the reverse branch, links are queried with the current tenant code and account,
            // and the source bill is used as the entity key. Each link's target bill ID becomes a
            // selected row, and the links are also set on the args. For example, keys
            // ["101","102"] become ids [101,102], and the rows are whatever link targets come
            // back, which may be more or fewer than two.
            if(SyncTypeEnum.REVERSE.getValue().equals(syntype)){
                //反向同步：按关联关系查出对应的单据
                List<Long> ids = businessKeys.stream().map(Long::parseLong).collect(Collectors.toList());
                CtLkUpQueryArgs ctLkUpQueryArgs = new CtLkUpQueryArgs();
                ctLkUpQueryArgs.settTenantCode(RequestContext.get().getTenantCode());
                ctLkUpQueryArgs.settAccountId(RequestContext.get().getAccountId());
                ctLkUpQueryArgs.settEntityKey(srcBill);
                ctLkUpQueryArgs.settBillIds(ids);
                List<CtBillLk> ctBillLks = CtBillLinkService.getCtDirtBillLkUp(ctLkUpQueryArgs);
                ctPushArgs.setCtBillLks(ctBillLks);
                for (CtBillLk ctBillLk : ctBillLks) {
                    ListSelectedRow listSelectedRow = new ListSelectedRow();
                    listSelectedRow.setPrimaryKeyValue(ctBillLk.getTBillId());
                    listSelectedRows.add(listSelectedRow);
                }
            }else{
                // In the forward branch, each key becomes one row, for example "101" becomes row
                // 101. Long.parseLong throws NumberFormatException on a non-numeric key.
                for (String id : businessKeys) {
                    ListSelectedRow listSelectedRow = new ListSelectedRow();
                    listSelectedRow.setPrimaryKeyValue(Long.parseLong(id));
                    listSelectedRows.add(listSelectedRow);
                }
            }

            ctPushArgs.setSelectedRows(listSelectedRows);
            CtConvertOperationResult convertResult = CtConvertServiceHelper.ctPush(ctPushArgs);
            // An exception is thrown only when a reporter exists and has no success IDs; a null
            // reporter or a partial success returns normally. In the message, %1 is the source
            // bill count, %2 is filled with an empty string, and %3 is the run time in seconds.
            if(convertResult.getReporter()!=null && CollectionUtils.isEmpty(convertResult.getReporter().getSuccessIds())) {
                String tips = String.format(ResManager.loadKDString("选择了 %1$s 张单据下推，全部失败%2$s；共耗时 %3$s 秒",
                        "ConvertReportEdit_5", "bos-botp-formplugin"),
                        convertResult.getReporter().getsBillCounts(), "", convertResult.getRunSecond());
                throw new KDBizException(tips);
            }
        }
        return null;
    }
}
