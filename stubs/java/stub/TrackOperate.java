// Stand-in for the host platform's cross-tenant track operations of a bill list (metadata "operations": parameter {"direction": "down"|"up"}): opens the tracking list of the selected bills' sync logs.
package stub;

import com.alibaba.fastjson.JSON;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.form.events.OperationResult;
import kd.bos.form.operate.FormOperate;
import kd.bos.list.IListView;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;

/**
 * Down: the sync logs this tenant wrote when it pushed the bills (bos_ctbotp_trackdown), with each log's target bill,
 * tenant and account by log id; up: those it wrote when it received them (bos_ctbotp_trackup), with each log's
 * source bill, tenant and account. The maps go to the list under the parameter names its plug-in reads.
 */
public class TrackOperate extends FormOperate {
    @Override
    public OperationResult invokeOperation() {
        boolean down = "down".equals(JSON.parseObject(getParameter()).getString("direction"));
        String mine = down ? "s" : "t";
        String other = down ? "t" : "s";
        List<Object> ids = ((IListView) getView()).getSelectedRows().stream().map(ListSelectedRow::getPrimaryKeyValue).toList();
        String entity = ((ListShowParameter) getView().getFormShowParameter()).getBillFormId();
        List<DynamicObject> logs = Orm.load(down ? "bos_ctbotp_trackdown" : "bos_ctbotp_trackup", new QFilter[] {
            new QFilter(mine + "tenantcode", "=", RequestContext.get().getTenantId()), new QFilter(mine + "accountid", "=", RequestContext.get().getAccountId()),
            new QFilter(mine + "entitykey", "=", entity), new QFilter(mine + "billid", "in", ids)}, null, 0);
        Map<Long, Long> billIds = new HashMap<>();
        Map<Long, String> tenants = new HashMap<>();
        Map<Long, String> accounts = new HashMap<>();
        for (DynamicObject log : logs) {
            billIds.put((Long) log.getPkValue(), log.getLong(other + "billid"));
            tenants.put((Long) log.getPkValue(), log.getString(other + "tenantcode"));
            accounts.put((Long) log.getPkValue(), log.getString(other + "accountid"));
        }
        ListShowParameter list = new ListShowParameter();
        list.setFormId("bos_list");
        list.setBillFormId(down ? "bos_ctbotp_trackdown" : "bos_ctbotp_trackup");
        list.getListFilterParameter().getQFilters().add(new QFilter("id", "in", billIds.keySet()));
        String prefix = down ? "Track_Down_Tar" : "Track_Up_Src";
        list.setCustomParam("bos_call_source_type", down ? "ct_botp_track_down" : "ct_botp_track_up");
        list.setCustomParam(prefix + "BillIds", billIds);
        list.setCustomParam(prefix + "EntityNumber", logs.isEmpty() ? null : logs.get(0).getString(other + "entitykey"));
        list.setCustomParam((down ? "Track_Down_Tar" : "Track_Down_Src") + "TenantCodes", tenants);
        list.setCustomParam((down ? "Track_Down_Tar" : "Track_Down_Src") + "AccountIds", accounts);
        getView().showForm(list);
        return new OperationResult();
    }
}
