/*
 * Checks, for each distribution-scheme DTO passed in as the "dtoList" custom parameter, which base
 * data referenced by that DTO's entity has a distribution scheme in its tenant. It records each
 * result in ct_botp_scheme_rec and lists the entities that lack one. afterBindData asks the remote
 * API for the referenced entity ids of each DTO, adds their count to "resultSize" in the page
 * cache and submits one background task per DTO to the shared thread pool. Each task updates or
 * creates records, adds missing entities to a synchronized list, and writes that list as JSON plus
 * a "processed" counter into the page cache. onProgress runs on each poll of the progress bar and
 * compares the two counters; at 100% it fills the result grid or shows an all-clear tip, then
 * stops the bar.
 */
package kd.bos.designer.ctbotp;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.OrmLocaleValue;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.EntryType;
import kd.bos.entity.ctbotp.constants.CtApiUrlEnum;
import kd.bos.entity.ctbotp.dto.DistributionSchemeDto;
import kd.bos.form.IPageCache;
import kd.bos.form.control.Label;
import kd.bos.form.control.ProgressBar;
import kd.bos.form.control.events.ProgressEvent;
import kd.bos.form.control.events.ProgresssListener;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.orm.query.QFilter;
import kd.bos.service.ctbotp.utils.CtBotpApiUtils;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.basedata.CtsyBaseServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.bos.threads.ThreadPool;
import kd.bos.threads.ThreadPools;

/**
 * 基础资料检测分发方案
 *
 */
public class CtMainDataCheck extends AbstractFormPlugin implements ProgresssListener {

    /**
     * Resource project name passed to ResManager.loadKDString for every localized text on this
     * form.
     */
    private static final String BOS_CTBOTP_PLUGIN = "bos-ctbotp-formplugin";

    /**
     * Control key of the progress bar whose polling drives onProgress; the keys below name the
     * progress panel, the result panel, the tip label and the result entry.
     */
    private static final String KEY_PROGRESSBAR = "progressbarap";

    private static final String KEY_PROGRESSAP = "progressap";

    private static final String KEY_RESULTAP = "resultap";

    private static final String KEY_LBLPROGRESS = "labelap";

    private static final String KEY_TIPAP = "tipap";

    private static final String KEY_ENTRY_ENTITY = "resultentryentity";

    // 线程池
    protected static ThreadPool threadPool = ThreadPools.newCachedThreadPool("CtBotpThreadPool", 2, 12);

    /**
     * Registers this plugin as the bar's progress listener; without it onProgress is never called
     * and the check never shows a result.
     */
    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        ProgressBar bar = getView().getControl(KEY_PROGRESSBAR);
        bar.addProgressListener(this);
    }

    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        ProgressBar bar = getView().getControl(KEY_PROGRESSBAR);
        // Polling starts here, and onProgress reads only the page-cache counters, so it does not
        // matter which thread updates them.
        bar.start();
        // The result panel stays hidden until onProgress finds at least one entity without a
        // scheme.
        getView().setVisible(false, new String[] {KEY_RESULTAP});
        // Shared by the tasks of all the selected schemes, which may run at once.
        List<DistributionSchemeDto> noDistributionScheme = Collections.synchronizedList(new ArrayList<DistributionSchemeDto>(16));
        // No scheme or no referenced base data leaves nothing to wait for: the result is empty.
        this.getPageCache().put("noDistributionScheme", "[]");
        // A JSON array of DistributionSchemeDto, one per selected scheme; each gives the entity,
        // tenant code, account id and account number used below.
        String dtoLis = (String) this.getView().getFormShowParameter().getCustomParam("dtoList");
        List<DistributionSchemeDto> dtos =
            SerializationUtils.fromJsonStringToList(dtoLis, DistributionSchemeDto.class);
        for (DistributionSchemeDto dto : dtos) {
            // 已选择的基础资料
            String billNumber = dto.getEntityId();
            String tenantCode = dto.getTenantCode();
            String accountId = dto.getAcccountId();
            String accountnumber = dto.getAccountNumber();
            // 获取引用的基础资料
            HashMap<String, String> param = new HashMap<String, String>(1);
            param.put("entity", billNumber);
            // Posts {"entity": billNumber} for the DTO's tenant and account; the response's "data"
            // field is serialized again and parsed as the list of referenced entity ids.
            String result = CtBotpApiUtils.post(tenantCode, accountId, CtApiUrlEnum.GETOBJECTTYPEREFS,
                SerializationUtils.toJsonString(param));
            Map<String, Object> openApiResult = SerializationUtils.fromJsonString(result, Map.class);
            List<String> entityIds = SerializationUtils
                .fromJsonStringToList(SerializationUtils.toJsonString(openApiResult.get("data")), String.class);
            // Entity id to "has a distribution scheme in this tenant", computed once on the UI
            // thread and then read by the task for each loaded entity.
            final Map<String, Boolean> distributionSchemeMap = CtsyBaseServiceHelper.hasDistributionScheme(tenantCode, entityIds);
            IPageCache iPageCache = this.getPageCache();
            // Each scheme adds its count to the total before its task starts and before any poll,
            // so the total covers every selected scheme.
            int resultSize = Integer.parseInt(iPageCache.get("resultSize") == null ? "0" : iPageCache.get("resultSize"));
            // For example, two DTOs referencing 3 and 5 entities leave resultSize at 8.
            iPageCache.put("resultSize", String.valueOf(resultSize + entityIds.size()));
            // Runs on a pool thread; its only links back to the form are the captured page cache,
            // scheme map and shared list.
            threadPool.submit(new Callable<Object>() {

                @Override
                public Object call() throws Exception {
                    // 判断分发方案,保存至中间表ct_botp_scheme_rec
                    List<QFilter> qFilters = new ArrayList<QFilter>();
                    qFilters.add(new QFilter("number", "in", entityIds));
                    // Loads only the ids that have a bos_billmainentity row, so dynamicObjects can
                    // be shorter than entityIds.
                    DynamicObject[] dynamicObjects =
                        BusinessDataServiceHelper.load("bos_billmainentity", "number,name",
                            qFilters.toArray(new QFilter[0]));
                    List<DynamicObject> list =
                        new ArrayList<DynamicObject>(dynamicObjects.length);
                    // Tenant and account filters stay fixed; the third slot is replaced for each
                    // entity before every lookup.
                    QFilter[] filter = new QFilter[] {new QFilter("tenantcode", "=", tenantCode),
                        new QFilter("acccountid", "=", accountId),
                        null};
                    for (DynamicObject dynamicObject : dynamicObjects) {
                        filter[2] =
                            new QFilter("entityid", "=", String.valueOf(dynamicObject.get("number")));
                        DynamicObject distributionScheme =
                            BusinessDataServiceHelper.loadSingleFromCache(
                                "ct_botp_scheme_rec", filter);
                        // 基础资料编码entityId
                        String entityId = (String) dynamicObject.get("number");
                        // 中间表存在数据,更新
                        if (distributionScheme != null) {
                            // An existing record is overwritten with the current result and saved
                            // at once, while new records are batched in list.
                            distributionScheme.set("hasdistributionscheme",
                                distributionSchemeMap.get(entityId));
                            if (!distributionSchemeMap.get(entityId)) {
                                DistributionSchemeDto schemeDto =
                                    getSchemeDto(tenantCode, accountnumber, dynamicObject);
                                noDistributionScheme.add(schemeDto);
                            }
                            SaveServiceHelper.update(distributionScheme);
                        } else {
                            // A new record stores tenant, account and entity together with the
                            // check result and creation time.
                            DynamicObject newObj = BusinessDataServiceHelper
                                .newDynamicObject("ct_botp_scheme_rec");
                            newObj.set("tenantcode", tenantCode);
                            newObj.set("accountnumber", accountnumber);
                            newObj.set("acccountid", accountId);
                            newObj.set("entityid", entityId);
                            newObj.set("entityname", dynamicObject.get("name"));
                            newObj.set("createdate", new Date());
                            // 判断该基础资料是否存在分发方案
                            if (distributionSchemeMap.get(entityId)) {
                                newObj.set("hasdistributionscheme", true);
                            } else {
                                DistributionSchemeDto schemeDto =
                                    getSchemeDto(tenantCode, accountnumber, dynamicObject);
                                noDistributionScheme.add(schemeDto);
                                newObj.set("hasdistributionscheme", false);
                            }
                            list.add(newObj);
                        }
                        // 用于前台显示结果: the results are stored before the row is counted, so a
                        // poll that sees every row counted reads all of them.
                        synchronized (noDistributionScheme) {
                            // The whole list is serialized again after each entity, so the cache
                            // always holds every result found so far for all tasks.
                            iPageCache.put("noDistributionScheme", SerializationUtils.toJsonString(noDistributionScheme));
                            int processed = Integer
                                .parseInt(iPageCache.get("processed") == null ? "0" : iPageCache.get("processed"));
                            iPageCache.put("processed", String.valueOf(processed + 1));
                        }
                    }
                    // Stored as JSON because the page cache holds strings. onProgress reads it
                    // once the count reaches the total. Referenced ids with no main-entity row are
                    // counted here, so the count still reaches the total.
                    synchronized (noDistributionScheme) {
                        iPageCache.put("noDistributionScheme", SerializationUtils.toJsonString(noDistributionScheme));
                        int processed = Integer
                            .parseInt(iPageCache.get("processed") == null ? "0" : iPageCache.get("processed"));
                        // For example, 5 ids with 4 loaded rows: the loop added 4 and this adds 1,
                        // giving 5.
                        iPageCache.put("processed", String.valueOf(processed + entityIds.size() - dynamicObjects.length));
                    }
                    // New records are written in one batch after counting, so the form can show
                    // completion before this insert finishes.
                    SaveServiceHelper.save(list.toArray(list.toArray(new DynamicObject[0])));
                    return null;
                }
            });
        }
    }

    /**
     * Called on each poll of the progress bar and reads only page-cache strings; a missing counter
     * counts as 0.
     */
    @Override
    public void onProgress(ProgressEvent e) {
        // 总资料数
        int resultSize = Integer.parseInt(this.getView().getPageCache().get("resultSize") == null ? "0"
            : this.getView().getPageCache().get("resultSize"));
        // 处理完成资料数
        int processed = Integer.parseInt(this.getView().getPageCache().get("processed") == null ? "0"
            : this.getView().getPageCache().get("processed"));
        // 进度百分比
        double progress = resultSize == 0 ? 100 : processed * 100.0 / resultSize;
        // Truncated toward zero, e.g. 3 of 8 is 37.5 and shows 37. The total is known before the
        // first poll, and a total of 0 leaves nothing to wait for.
        e.setProgress((int) progress);
        // Reached once processed equals the total, or at once when the total is 0.
        if (progress >= 100) {
            // 获得无分发方案的租户-基础资料列表
            List<DistributionSchemeDto> noDistributionScheme = SerializationUtils.fromJsonStringToList(
                getView().getPageCache().get("noDistributionScheme"), DistributionSchemeDto.class);
            // A non-empty list hides the whole progress panel and shows the grid; otherwise only
            // the bar is hidden and the tip label shows the all-clear text.
            if (noDistributionScheme.size() > 0) {
                getView().setVisible(false, new String[] {KEY_PROGRESSAP});
                getView().setVisible(true, new String[] {KEY_RESULTAP});
                complete(noDistributionScheme);
            } else {
                getView().setVisible(false, new String[] {KEY_PROGRESSBAR});
                // 进度条完成后显示的提示
                String tip =
                    String.format(ResManager.loadKDString("检测完成，所有检测基础资料都存在分发方案", "CtMainDataCheck_1", BOS_CTBOTP_PLUGIN));
                setProgressTip(tip);
            }
            // Stops polling once a result has been shown.
            ProgressBar bar = this.getControl(KEY_PROGRESSBAR);
            bar.stop();
        } else {
            // 显示当前进度条的进度提示
            String tip = String.format(ResManager.loadKDString("检测中，共%1$s/%2$s", "CtMainDataCheck_0", BOS_CTBOTP_PLUGIN),
                processed, resultSize);
            setProgressTip(tip);
        }

    }

    /**
     * 进度条完成后,填充结果列表
     */
    private void complete(List<DistributionSchemeDto> noDistributionSchemes) {

        // Fetches the form's data entity before its entry collection is read.
        getModel().getDataEntity(true);
        DynamicObjectCollection rows = getModel().getEntryEntity(KEY_ENTRY_ENTITY);
        // Old rows are cleared first, so a second call replaces the grid instead of appending to
        // it.
        rows.clear();
        EntryType entryType =
            (EntryType) getModel().getDataEntityType().getAllEntities().get(KEY_ENTRY_ENTITY);

        // Row numbers start at 1 and follow the list order, which is the order in which the tasks
        // added entities.
        int seq = 1;
        for (DistributionSchemeDto noDistributionScheme : noDistributionSchemes) {
            DynamicObject row = new DynamicObject(entryType);
            row.set("seq", seq);
            row.set("tenantcode", noDistributionScheme.getTenantCode());
            row.set("accountnumber", noDistributionScheme.getAccountNumber());
            row.set("entityid", noDistributionScheme.getEntityId());
            row.set("entityname", noDistributionScheme.getEntityName());
            rows.add(row);
            seq++;
        }
        // Refreshes only the entry grid so the new rows appear.
        getView().updateView(KEY_ENTRY_ENTITY);
    }

    private void setProgressTip(String tip) {
        Label lblTip = getControl(KEY_LBLPROGRESS);
        lblTip.setText(tip);
    }
    
    /**
     * Builds a result DTO from the scheme's tenant and account and the loaded entity; its
     * multi-language name is reduced to the current locale's text.
     */
    private DistributionSchemeDto getSchemeDto(String tenantCode, String accountnumber, DynamicObject dynamicObject) {
        DistributionSchemeDto schemeDto = new DistributionSchemeDto();
        schemeDto.setTenantCode(tenantCode);
        schemeDto.setAccountNumber(accountnumber);
        schemeDto.setEntityId((String) dynamicObject.get("number"));
        schemeDto.setEntityName(((OrmLocaleValue) dynamicObject.get("name")).getLocaleValue());
        return schemeDto;
    }
}
