/*
 * Edits the filter condition of a conversion rule whose source entity may sit in another tenant
 * and data center, both named in the show parameters. When those differ from the current request
 * context, the work goes to the source data center through CtBotpApiUtils. That covers building
 * the filter grid's columns, setting up the F7 list, converting the rows picked in F7, and
 * producing the formula's display text. The condition arrives as JSON in the "formula" parameter
 * and is loaded into the grid and the description after binding. getFormulaObj writes both back
 * into a CtCRCondition. Each remote reply is read from its "data" key and re-serialized into the
 * expected type.
 */
package kd.bos.designer.ctbotp;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.OrmLocaleValue;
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
import kd.bos.lang.Lang;
import kd.bos.list.CtsyListShowParameter;
import kd.bos.list.ListFilterParameter;
import kd.bos.list.SelectedRowCondition;
import kd.bos.orm.query.QFilter;
import kd.bos.service.ctbotp.utils.CtBotpApiUtils;

public class CtFilterConditionEdit extends FormulaEdit implements FilterGridF7ClickListener, FilterGridF7CloseCallBackListener {

    /**
     * FilterGrid的页面缓存数据
     */
    private List<Map<String,Object>> postData=null;

    @Override
    public void initialize() {
        super.initialize();
        // Registers this plugin as both the F7 click listener and the F7 close listener, so the
        // cross-tenant handlers below take over the grid's F7 flow.
        FilterGrid filterGrid = getView().getControl("ffiltergrid");
        filterGrid.addFilterGridF7ClickEvents(this);
        filterGrid.addFilterGridF7CloseCallBackListeners(this);
    }

    @Override
    public void afterCreateNewData(EventObject e) {
        super.afterCreateNewData(e);
        String entityNumber = (String) this.getView().getFormShowParameter().getCustomParam("entitynumber");
        String onlyHeadField = (String)getView().getFormShowParameter().getCustomParam("onlyheadfield");
        String tenantCode = (String) this.getView().getFormShowParameter().getCustomParam("SourceTenant");
        String accountId = (String) this.getView().getFormShowParameter().getCustomParam("SourceDataCenter");
        // With a blank entity number no columns are requested, and the grid stays without them.
        if (StringUtils.isNotBlank(entityNumber)) {
            //从源数据中心，获取FilterGrid的页面Column
            Map<String,Object> param=new HashMap<>(2);
            param.put("entityNumber",entityNumber);
            param.put("onlyHeadField",onlyHeadField);
            // A GET to BUILDFILTERCOLUMNS with entityNumber and onlyHeadField. The reply's "data"
            // list becomes the grid's column definitions.
            String result= CtBotpApiUtils.get(tenantCode,accountId, CtApiUrlEnum.BUILDFILTERCOLUMNS,param);
            Map<String,Object> openApiResult=  SerializationUtils.fromJsonString(result,Map.class);
            List<Map<String,Object>> cols=SerializationUtils.fromJsonStringToList(SerializationUtils.toJsonString(openApiResult.get("data")),Map.class);

            FilterGrid filterGrid = getView().getControl("ffiltergrid");
            filterGrid.setFilterColumns(cols);
            // The entity number is set on the grid only when the source tenant and data center
            // equal the current ones. Otherwise the grid has just the fetched columns, and F7 goes
            // through the overrides below.
            if(currentTenant(tenantCode,accountId)) {
                filterGrid.setEntityNumber(entityNumber);
            }
        }
    }

    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        String conditonJson = (String) getView().getFormShowParameter().getCustomParam("formula");
        // A blank formula leaves the grid and the description untouched. A condition without a
        // filter keeps the grid empty, and a null description clears filterdesc.
        if(StringUtils.isNotBlank(conditonJson)){
            CtCRCondition conditionObj = SerializationUtils.fromJsonString(conditonJson, CtCRCondition.class);
            FilterCondition filterCondition=conditionObj.getFilterCondition();
            if(filterCondition!=null){
                FilterGrid filterGrid = getView().getControl("ffiltergrid");
                filterGrid.SetValue(filterCondition);
            }
            if(conditionObj.getDescription()== null){
                getModel().setValue("filterdesc",null);
            }else {
                getModel().setValue("filterdesc", conditionObj.getDescription().getLocaleValue());
            }
        }
    }

    /**
     * 重新组装并打开F7列表
     */
    @Override
    public void filterGridF7Click(FilterGridF7ClickEvent evt) {
        String tenantCode = (String) this.getView().getFormShowParameter().getCustomParam("SourceTenant");
        String accountId = (String) this.getView().getFormShowParameter().getCustomParam("SourceDataCenter");
        // For the current tenant the event is left alone, so the grid's default F7 runs. For
        // another tenant the default is cancelled and the list is built from the remote reply.
        if(!currentTenant(tenantCode,accountId)) {
            evt.setCancel(true);
            // Without F7 arguments the default handling is still cancelled, but no list opens.
            if (evt.getF7ClickArgs() != null) {
                String entityNumber = (String) this.getView().getFormShowParameter().getCustomParam("entitynumber");

                //准备请求源数据中心所需参数
                TenantF7Param param=new TenantF7Param();
                param.setEntityId(evt.getF7ClickArgs().getEntityId());
                param.setEntityNumber(entityNumber);
                param.setFieldName(evt.getFieldName());
                param.setCompareTypeId(evt.getF7ClickArgs().getCompareTypeId());
                param.setRowIndex(evt.getF7ClickArgs().getRowIndex());
                // The grid's cached client data is sent so the source side can build the F7 filter
                // for the clicked row.
                param.setPostData(loadPostDataCache());

                String result= CtBotpApiUtils.post(tenantCode,accountId, CtApiUrlEnum.BUILDF7PRAM,SerializationUtils.toJsonString(param));
                Map<String,Object> openApiResult=  SerializationUtils.fromJsonString(result,Map.class);
                String json=SerializationUtils.toJsonString(openApiResult.get("data"));
                TenantF7Dto tenantF7Dto=SerializationUtils.fromJsonString(json,TenantF7Dto.class);

                // 显示列表参数
                CtsyListShowParameter para = new CtsyListShowParameter(tenantCode,accountId,evt.getF7ClickArgs().getEntityId());
                para.setMultiSelect(true);
                String filternumbers="";
                if (kd.bos.util.StringUtils.isNotEmpty(filternumbers)) {
                    QFilter f1 = new QFilter("billno", "in", filternumbers.split(","));
                    List<QFilter> qFilters = new ArrayList<>();
                    qFilters.add(f1);
                    ListFilterParameter listFilterParameter = new ListFilterParameter(qFilters, null);
                    para.setListFilterParameter(listFilterParameter);
                }
                para.setUseOrgId(0L);

                //重新组装F7列表
                List<QFilter> qFilters= SerializationUtils.fromJsonStringToList(tenantF7Dto.getqFilters(),QFilter.class);
                // The QFilters returned by the source replace the list filters set above.
                para.getListFilterParameter().setQFilters(qFilters);
                para.setMultiSelect(tenantF7Dto.getMultiSelect());
                // A blank org function id leaves the function unlocked. Otherwise the function is
                // locked to the returned id.
                if (StringUtils.isBlank(tenantF7Dto.getOrgFuncID())) {
                    para.setCustomParam("islockfunc", false);
                } else {
                    para.setCustomParam("islockfunc", true);
                    para.setCustomParam("orgFuncId", tenantF7Dto.getOrgFuncID());
                }

                // Values already in the condition are preselected. When getSelectedId is true they
                // are matched as row ids, otherwise through refPropKey.
                if(!tenantF7Dto.getFilterValues().isEmpty()){
                    if(tenantF7Dto.getSelectedId()){
                        para.setSelectedRows(tenantF7Dto.getFilterValues().toArray(new Object[0]));
                    }else{
                        para.setSelectedRowCondition(new SelectedRowCondition(tenantF7Dto.getFilterValues(), tenantF7Dto.getRefPropKey()));
                    }
                }

                //设置个标记，说明是在公式编辑器里面使用的F7
                para.setF7ClickByFilter(true);

                //设置CloseCallBack，CloseCallBack里面，包含了本次F7列表更多参数
                CloseCallBack closeCallBack = new CloseCallBack();
                closeCallBack.setControlKey("ffiltergrid");
                // The action id joins seven parts with "$": ref entity id, client type, row index,
                // ref prop key, field name, entity number, and the list's suffix. For row 2 the
                // third part is "2". filterGridF7CloseCallBack receives these through
                // evt.getActionIds and forwards them to the source.
                closeCallBack.setActionId(tenantF7Dto.getRefEntityId() + "$" + evt.getF7ClickArgs().getClientType() + "$"
                        +evt.getF7ClickArgs().getRowIndex() + "$"
                        +tenantF7Dto.getRefPropKey() + "$" + evt.getFieldName() + "$" + entityNumber + "$"
                        + para.getCloseCallBackActionIdSuffix());
                para.setCloseCallBack(closeCallBack);

                getView().showForm(para);
            }
        }
    }

    /**
     * 重写该方法，方便获取子类自定义对象
     */
    protected CRFormula deserialize(String json) {
        // A blank JSON yields an empty CtCRCondition, so getFormulaObj's cast always gets this
        // subclass.
        CtCRCondition conditionObj = null;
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
        // The base class fills its part first. The grid's current condition and the description
        // then overwrite the subclass fields. The cast relies on deserialize having produced a
        // CtCRCondition.
        super.getFormulaObj(formulaObj);
        CtCRCondition ftCondition = (CtCRCondition) formulaObj;
        FilterGrid filterGrid = getView().getControl("ffiltergrid");
        FilterGrid.FilterGridState filterGridState = filterGrid.getFilterGridState();
        ftCondition.setFilterCondition(filterGridState.getFilterCondition());
        OrmLocaleValue desc = (OrmLocaleValue) getView().getModel().getValue("filterdesc");
        // The description is stored only under the default language, using the locale value
        // currently shown in filterdesc.
        ftCondition.getDescription().setItem(Lang.defaultLang().toString(), desc.getLocaleValue());
    }


    @Override
    protected String tranFormula(CRFormula formulaObj) {
        // The local translation is computed first and sent as tranExpr together with the condition
        // JSON. The method returns the source's "data" string instead of the local result, and it
        // does so even when the tenant is the current one.
        String tranExpr = super.tranFormula(formulaObj);
        //调用源数据中心，生成exp名称
        String entityNumber = (String) this.getView().getFormShowParameter().getCustomParam("entitynumber");

        String tenantCode = (String) this.getView().getFormShowParameter().getCustomParam("SourceTenant");
        String accountId = (String) this.getView().getFormShowParameter().getCustomParam("SourceDataCenter");

        TranFormulaReq tranFormulaReq=new TranFormulaReq();
        tranFormulaReq.setEntityNumber(entityNumber);
        tranFormulaReq.setConditionStr(SerializationUtils.toJsonString((CtCRCondition) formulaObj));
        tranFormulaReq.setTranExpr(tranExpr);

        String result= CtBotpApiUtils.post(tenantCode,accountId, CtApiUrlEnum.TRANFORMULA,SerializationUtils.toJsonString(tranFormulaReq));
        Map<String,Object> openApiResult=  SerializationUtils.fromJsonString(result,Map.class);
        return (String) openApiResult.get("data");
    }


    /**
     * 读取页面缓存
     */
    private List<Map<String, Object>> loadPostDataCache() {
        // The cache is read only while postData is null, so later cache changes are not seen by
        // this plugin instance. With nothing cached, an empty list is kept and returned.
        IPageCache pageCache = getView().getService(IPageCache.class);
        if (postData == null && pageCache.get(this.getPostDataKey()) != null) {
            postData = SerializationUtils.fromJsonStringToList(pageCache.get(this.getPostDataKey()), Map.class);
        }

        if (postData == null) {
            postData = new ArrayList<>();
        }
        return postData;
    }

    private String getPostDataKey() {
        return "ffiltergrid_pd";
    }

    /**
     * F7返回时，转换数据
     */
    @Override
    public void filterGridF7CloseCallBack(FilterGridF7CloseCallBackEvent evt) {
        String tenantCode = (String) this.getView().getFormShowParameter().getCustomParam("SourceTenant");
        String accountId = (String) this.getView().getFormShowParameter().getCustomParam("SourceDataCenter");
        // When the tenant matches, the grid converts the picked rows itself. Otherwise the picked
        // rows and the action ids built at click time go to BUILDSIMPLEBASEDATA, and the returned
        // values become the event's values.
        if(!currentTenant(tenantCode,accountId)) {
            evt.setCancel(true);
            GetSimpleBaseDataParam param=new GetSimpleBaseDataParam();
            param.setSelectedRows(SerializationUtils.toJsonString(evt.getRows()));
            param.setActionIds(evt.getActionIds());
            String result = CtBotpApiUtils.post(tenantCode,accountId, CtApiUrlEnum.BUILDSIMPLEBASEDATA,SerializationUtils.toJsonString(param));

            Map<String,Object> openApiResult=  SerializationUtils.fromJsonString(result,Map.class);
            String json=SerializationUtils.toJsonString(openApiResult.get("data"));
            SimpleBaseDataDto simpleBaseDataDto=SerializationUtils.fromJsonString(json,SimpleBaseDataDto.class);
            evt.setValues(simpleBaseDataDto.getValues());
        }
    }


    private boolean currentTenant(String tenant,String accountId){
        // Both the tenant code and the account id must equal the current request's for the
        // condition to count as local.
        return tenant.equals(RequestContext.get().getTenantCode()) &&
                accountId.equals(RequestContext.get().getAccountId());
    }

}
