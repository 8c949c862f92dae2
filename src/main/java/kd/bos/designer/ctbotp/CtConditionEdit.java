/*
 * A condition editor built on FormulaEdit. It edits a filter condition against the bill named by
 * the custom parameter entitynumber, in the tenant and data center given by SourceTenant and
 * SourceDataCenter. New data fetches the bill's filter columns through the remote API, and binding
 * loads a saved condition from "formula" into the "ffiltergrid" control. When the source is not
 * the current tenant and account, F7 clicks and returns in the grid are cancelled and served
 * remotely: the click opens a cross-tenant list built from remote settings, and the return has the
 * remote side turn the chosen rows into values. Saving stores the grid's condition in a
 * CtCRCondition and translates the expression remotely.
 */
package kd.bos.designer.ctbotp;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.designer.botp.FormulaEdit;
import kd.bos.entity.botp.CRFormula;
import kd.bos.entity.ctbotp.CtCRCondition;
import kd.bos.entity.ctbotp.apiparam.GetSimpleBaseDataParam;
import kd.bos.entity.ctbotp.apiparam.TenantF7Param;
import kd.bos.entity.ctbotp.apiparam.TranFormulaReq;
import kd.bos.entity.ctbotp.constants.CtApiUrlEnum;
import kd.bos.entity.ctbotp.dto.SimpleBaseDataDto;
import kd.bos.entity.ctbotp.dto.TenantF7Dto;
import kd.bos.entity.filter.FilterCondition;
import kd.bos.form.CloseCallBack;
import kd.bos.form.IPageCache;
import kd.bos.form.control.FilterGrid;
import kd.bos.form.control.events.FilterGridF7ClickEvent;
import kd.bos.form.control.events.FilterGridF7ClickListener;
import kd.bos.form.control.events.FilterGridF7CloseCallBackEvent;
import kd.bos.form.control.events.FilterGridF7CloseCallBackListener;
import kd.bos.list.CtsyListShowParameter;
import kd.bos.list.ListFilterParameter;
import kd.bos.list.SelectedRowCondition;
import kd.bos.orm.query.QFilter;
import kd.bos.service.ctbotp.utils.CtBotpApiUtils;

public class CtConditionEdit extends FormulaEdit implements FilterGridF7ClickListener, FilterGridF7CloseCallBackListener {

    /**
     * Filter grid post data, read lazily from the page cache by loadPostDataCache and then kept
     * for this plugin instance.
     */
    private List<Map<String, Object>> postData = null;

    @Override
    public void initialize() {
        super.initialize();
        FilterGrid filterGrid = this.getView().getControl("ffiltergrid");
        // Registering this object as both listeners routes the grid's F7 clicks and returns
        // through filterGridF7Click and filterGridF7CloseCallBack.
        filterGrid.addFilterGridF7ClickEvents(this);
        filterGrid.addFilterGridF7CloseCallBackListeners(this);
    }

    @Override
    public void afterCreateNewData(EventObject e) {
        super.afterCreateNewData(e);
        String entityNumber = (String) this.getView().getFormShowParameter().getCustomParam("entitynumber");
        String onlyHeadField = (String) this.getView().getFormShowParameter().getCustomParam("onlyheadfield");
        String tenantCode = (String) this.getView().getFormShowParameter().getCustomParam("SourceTenant");
        String accountId = (String) this.getView().getFormShowParameter().getCustomParam("SourceDataCenter");
        // 获取要过滤的单据的过滤列
        if (StringUtils.isNotBlank(entityNumber)) {
            Map<String, Object> param = new HashMap<>(2);
            param.put("entityNumber", entityNumber);
            param.put("onlyHeadField", onlyHeadField);
            // The columns come from the source tenant and data center. The response's "data" is
            // re-serialized and parsed as a list of maps for the grid.
            String result = CtBotpApiUtils.get(tenantCode, accountId, CtApiUrlEnum.BUILDFILTERCOLUMNS, param);
            Map<String, Object> openApiResult = SerializationUtils.fromJsonString(result, Map.class);
            List<Map<String, Object>> cols = SerializationUtils.fromJsonStringToList(
                    SerializationUtils.toJsonString(openApiResult.get("data")), Map.class);
            FilterGrid filterGrid = this.getView().getControl("ffiltergrid");
            filterGrid.setFilterColumns(cols);

            // Only for the current tenant and account does the grid get the entity number; for
            // others, F7 is taken over by the listener methods below.
            if (currentTenant(tenantCode, accountId)) {
                filterGrid.setEntityNumber(entityNumber);
            }
        }
    }

    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        String conditonJson = (String) this.getView().getFormShowParameter().getCustomParam("formula");
        // A blank formula, or a condition with no FilterCondition, leaves the grid value unset.
        if (StringUtils.isNotBlank(conditonJson)) {
            CtCRCondition conditionObj = SerializationUtils.fromJsonString(conditonJson, CtCRCondition.class);
            FilterCondition filterCondition = conditionObj.getFilterCondition();
            if (filterCondition != null) {
                FilterGrid filterGrid = this.getView().getControl("ffiltergrid");
                filterGrid.SetValue(filterCondition);
            }
        }
    }

    /**
     * 过滤f7点击
     */
    public void filterGridF7Click(FilterGridF7ClickEvent evt) {
        String tenantCode = (String) this.getView().getFormShowParameter().getCustomParam("SourceTenant");
        String accountId = (String) this.getView().getFormShowParameter().getCustomParam("SourceDataCenter");
        // For the current tenant and account the event is not cancelled, so the grid's own F7
        // handling runs.
        if (!currentTenant(tenantCode, accountId)) {
            // Cancelling stops the default F7 list; when click arguments are present, a
            // cross-tenant list is opened instead.
            evt.setCancel(true);
            if (evt.getF7ClickArgs() != null) {
                String entityNumber = (String) this.getView().getFormShowParameter().getCustomParam("entitynumber");
                // 参数准备
                TenantF7Param param = new TenantF7Param();
                param.setEntityId(evt.getF7ClickArgs().getEntityId());
                param.setEntityNumber(entityNumber);
                param.setFieldName(evt.getFieldName());
                param.setCompareTypeId(evt.getF7ClickArgs().getCompareTypeId());
                param.setRowIndex(evt.getF7ClickArgs().getRowIndex());
                // Uses the cached post data, or an empty list when the cache holds none.
                param.setPostData(loadPostDataCache());
                // 远程调用获取F7参数
                String result = CtBotpApiUtils.post(tenantCode, accountId, CtApiUrlEnum.BUILDF7PRAM,
                        SerializationUtils.toJsonString(param));
                Map<String, Object> openApiResult = SerializationUtils.fromJsonString(result, Map.class);
                String json = SerializationUtils.toJsonString(openApiResult.get("data"));
                TenantF7Dto tenantF7Dto = SerializationUtils.fromJsonString(json, TenantF7Dto.class);

                CtsyListShowParameter para = new CtsyListShowParameter(tenantCode, accountId,
                        evt.getF7ClickArgs().getEntityId());
                para.setMultiSelect(true);
                String filternumbers = "";
                if (kd.bos.util.StringUtils.isNotEmpty(filternumbers)) {
                    QFilter f1 = new QFilter("billno", "in", filternumbers.split(","));
                    List<QFilter> qFilters = new ArrayList<>();
                    qFilters.add(f1);
                    ListFilterParameter listFilterParameter = new ListFilterParameter(qFilters, null);
                    para.setListFilterParameter(listFilterParameter);
                }
                para.setUseOrgId(0L);
                List<QFilter> qFilters = SerializationUtils.fromJsonStringToList(tenantF7Dto.getqFilters(),
                        QFilter.class);
                // The filters from the remote response replace the list filter's filters.
                para.getListFilterParameter().setQFilters(qFilters);
                para.setMultiSelect(tenantF7Dto.getMultiSelect());
                // With a blank org function id the list is told not to lock the function.
                // Otherwise the lock flag is set together with that id.
                if (StringUtils.isBlank(tenantF7Dto.getOrgFuncID())) {
                    para.setCustomParam("islockfunc", false);
                } else {
                    para.setCustomParam("islockfunc", true);
                    para.setCustomParam("orgFuncId", tenantF7Dto.getOrgFuncID());
                }
                // Pre-selection runs only when filter values came back. When selectedId is true
                // they are row ids; otherwise they are matched on refPropKey through a
                // SelectedRowCondition.
                if (!tenantF7Dto.getFilterValues().isEmpty()) {
                    if (tenantF7Dto.getSelectedId()) {
                        para.setSelectedRows(tenantF7Dto.getFilterValues().toArray(new Object[0]));
                    } else {
                        para.setSelectedRowCondition(
                                new SelectedRowCondition(tenantF7Dto.getFilterValues(), tenantF7Dto.getRefPropKey()));
                    }
                }
                para.setF7ClickByFilter(true);
                CloseCallBack closeCallBack = new CloseCallBack();
                closeCallBack.setControlKey("ffiltergrid");
                // The action id joins seven parts with "$": ref entity id, client type, row index,
                // ref property key, field name, entity number and the list's suffix. With row
                // index 2 it reads ref$client$2$key$field$entity$suffix.
                closeCallBack
                        .setActionId(tenantF7Dto.getRefEntityId() + "$" + evt.getF7ClickArgs().getClientType() + "$"
                                + evt.getF7ClickArgs().getRowIndex() + "$" + tenantF7Dto.getRefPropKey() + "$"
                                + evt.getFieldName() + "$" + entityNumber + "$" + para.getCloseCallBackActionIdSuffix());
                para.setCloseCallBack(closeCallBack);
                this.getView().showForm(para);
            }
        }
    }

    @Override
    protected CRFormula deserialize(String json) {
        CtCRCondition conditionObj = null;
        // A blank json gives an empty CtCRCondition, so the casts to CtCRCondition in
        // getFormulaObj and tranFormula see that type whenever the object came from here.
        if (StringUtils.isBlank(json)) {
            conditionObj = new CtCRCondition();
        } else {
            conditionObj = SerializationUtils.fromJsonString(json, CtCRCondition.class);
        }
        return conditionObj;
    }

    @Override
    protected void setFormulaObj(CRFormula formulaObj) {
        super.setFormulaObj(formulaObj);
    }

    @Override
    protected void getFormulaObj(CRFormula formulaObj) {
        super.getFormulaObj(formulaObj);
        CtCRCondition conditionObj = (CtCRCondition) formulaObj;
        FilterGrid filterGrid = this.getView().getControl("ffiltergrid");
        FilterGrid.FilterGridState filterGridState = filterGrid.getFilterGridState();
        // Copying the grid's current condition onto the object makes it part of what gets
        // serialized as the formula.
        conditionObj.setFilterCondition(filterGridState.getFilterCondition());
    }

    @Override
    protected String tranFormula(CRFormula formulaObj) {
        // The locally translated expression is posted together with the serialized condition. The
        // remote "data" string becomes the result, so the returned expression is the one the
        // source tenant produces.
        String tranExpr = super.tranFormula(formulaObj);
        // 远程转换表达式
        String entityNumber = (String) this.getView().getFormShowParameter().getCustomParam("entitynumber");
        String tenantCode = (String) this.getView().getFormShowParameter().getCustomParam("SourceTenant");
        String accountId = (String) this.getView().getFormShowParameter().getCustomParam("SourceDataCenter");
        TranFormulaReq tranFormulaReq = new TranFormulaReq();
        tranFormulaReq.setEntityNumber(entityNumber);
        tranFormulaReq.setConditionStr(SerializationUtils.toJsonString((CtCRCondition) formulaObj));
        tranFormulaReq.setTranExpr(tranExpr);
        String result = CtBotpApiUtils.post(tenantCode, accountId, CtApiUrlEnum.TRANFORMULA,
                SerializationUtils.toJsonString(tranFormulaReq));
        Map<String, Object> openApiResult = SerializationUtils.fromJsonString(result, Map.class);
        return (String) openApiResult.get("data");
    }

    @SuppressWarnings("unchecked")
    private List<Map<String, Object>> loadPostDataCache() {
        IPageCache pageCache = this.getView().getService(IPageCache.class);
        // The cache is read only while postData is null; after that the field value is reused even
        // if the cache changes.
        if (postData == null && pageCache.get(getPostDataKey()) != null) {
            String postDataJson = pageCache.get(getPostDataKey());
            postData = SerializationUtils.fromJsonStringToList(postDataJson, Map.class);
        }
        if (postData == null) {
            postData = new ArrayList<>();
        }
        return postData;
    }

    private String getPostDataKey() {
        // The cache key is "ffiltergrid_pd".
        return "ffiltergrid" + "_pd";
    }

    /**
     * 过滤f7返回
     */
    public void filterGridF7CloseCallBack(FilterGridF7CloseCallBackEvent evt) {
        String tenantCode = (String) this.getView().getFormShowParameter().getCustomParam("SourceTenant");
        String accountId = (String) this.getView().getFormShowParameter().getCustomParam("SourceDataCenter");
        // 在其他租户时，远程获取所选基础资料的值
        if (!currentTenant(tenantCode, accountId)) {
            // Cancelling keeps the grid from resolving the chosen rows locally. The remote side
            // builds the values from the rows and the action ids instead.
            evt.setCancel(true);
            GetSimpleBaseDataParam param = new GetSimpleBaseDataParam();
            param.setSelectedRows(SerializationUtils.toJsonString(evt.getRows()));
            param.setActionIds(evt.getActionIds());
            String result = CtBotpApiUtils.post(tenantCode, accountId, CtApiUrlEnum.BUILDSIMPLEBASEDATA,
                    SerializationUtils.toJsonString(param));
            Map<String, Object> openApiResult = SerializationUtils.fromJsonString(result, Map.class);
            String json = SerializationUtils.toJsonString(openApiResult.get("data"));
            SimpleBaseDataDto simpleBaseDataDto = SerializationUtils.fromJsonString(json, SimpleBaseDataDto.class);
            // The remotely built values are put on the event for the grid to use.
            evt.setValues(simpleBaseDataDto.getValues());
        }
    }

    // 是否当前租户
    private boolean currentTenant(String tenant, String accountId) {
        // Both the tenant code and the account id must equal those of the request context. The
        // custom parameters are expected to be present, since equals is called on them.
        return tenant.equals(RequestContext.get().getTenantCode())
                && accountId.equals(RequestContext.get().getAccountId());
    }
}
