/*
 * Lists conversion paths, each pairing a source entity with a target entity, in an entry grid, and
 * lets the user search them, add one through a modal form, open the rule editor for one, and
 * delete one after confirming. All paths are loaded in afterCreateNewData, serialized as JSON into
 * the page cache under "paths" and mirrored in the allPaths field; getPathCache reads the field
 * first and falls back to the page cache. Toolbar operations reach afterDoOperation, the modal
 * form answers through closedCallBack, and the delete confirmation answers through
 * confirmCallBack. Row double-clicks, hyperlink clicks and a completed add all end in
 * showRuleForm.
 */
package kd.bos.designer.ctbotp;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.designer.util.CtGetMainEntityTypeUtil;
import kd.bos.entity.AppInfo;
import kd.bos.entity.AppMetadataCache;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.EntryType;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.ctbotp.CtConvertPath;
import kd.bos.entity.ctbotp.dto.CtBotpEntityDto;
import kd.bos.entity.ctbotp.dto.MainEntityTypeDto;
import kd.bos.exception.KDException;
import kd.bos.form.CloseCallBack;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.ConfirmTypes;
import kd.bos.form.FormShowParameter;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.ShowType;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.control.Search;
import kd.bos.form.control.events.RowClickEvent;
import kd.bos.form.control.events.RowClickEventListener;
import kd.bos.form.control.events.SearchEnterEvent;
import kd.bos.form.control.events.SearchEnterListener;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeClosedEvent;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.HyperLinkClickEvent;
import kd.bos.form.events.HyperLinkClickListener;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.list.plugin.AbstractTreeListPlugin;
import kd.bos.log.api.AppLogInfo;
import kd.bos.log.api.ILogService;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.service.ServiceFactory;
import kd.bos.service.TimeService;
import kd.bos.servicehelper.CtConvertMetaServiceHelper;

/**
 * Acts as its own row-click, search and hyperlink listener; initialize registers it with the grid
 * and search controls, so these callbacks fire only after that registration.
 */
public class CtConvertPathEdit extends AbstractTreeListPlugin implements RowClickEventListener, SearchEnterListener,
        HyperLinkClickListener {

    /* 日志组件 */
    private static Log log = LogFactory.getLog(CtConvertPathEdit.class);

    // 本单据插件实现的菜单点击事件
    private static final String KEY_NEW = "new";
    /**
     * KEY_MODIFY and KEY_DELETE, like KEY_NEW, are compared ignoring case with the operate key in
     * afterDoOperation; KEY_NEW is also the close-callback action id and KEY_DELETE the
     * confirm-callback id.
     */
    private static final String KEY_MODIFY = "modify";
    private static final String KEY_DELETE = "delete";
    // 单据分录字段
    private static final String KEY_FSOURCE_BIZAPPNAME = "fsbizappname";
    /**
     * The entry field keys are written in refreshEntryGrid and afterShowNewForm and read back in
     * getSelectPath, getSourceInfo and getTargetInfo, so a renamed key must change in every place.
     */
    private static final String KEY_FSOURCE_ENTITY_NUMBER = "fsourceentitynumber";
    private static final String KEY_FSOURCE_ENTITY_NAME = "fsourceentityname";
    private static final String KEY_FTARGET_BIZAPPNAME = "ftbizappname";
    private static final String KEY_FTARGET_ENTITY_NUMBER = "ftargetentitynumber";
    private static final String KEY_FTARGET_ENTITY_NAME = "ftargetentityname";
    private static final String KEY_ENTRY_ENTITY = "entryentity";
    /**
     * getSearchList and search both compare the event's control key with this value and ignore
     * every other search control.
     */
    private static final String KEY_SEARCH_PATH = "searchpath";

    // 相关单据FormId
    private static final String FORMID_NEW_CONVERT_PATH = "ct_botp_newconvertpath";
    /**
     * Opened in a new main tab by showRuleForm, while FORMID_NEW_CONVERT_PATH is opened modally by
     * doNew.
     */
    private static final String FORMID_CONVERT_RULE = "ct_botp_convertrule";

    // 缓存Id
    private static final String CACHEID_CONVERT_PATHS = "paths";

    // 多语言资源所在的项目
    private static final String BOS_CTBOTP_PLUGIN = "bos-ctbotp-formplugin";

    // 缓存所有转换路线
    private List<CtConvertPath> allPaths;

    /**
     * Registers the toolbar, the grid's row and hyperlink clicks, and the search enter event, so
     * every handler below depends on this running first.
     */
    @Override
    public void initialize() {
        super.initialize();
        // 主界面工具栏的事件注册
        this.addItemClickListeners("tbar_main");
        // 单据分录行双击事件注册
        EntryGrid grid = this.getView().getControl(KEY_ENTRY_ENTITY);
        grid.addRowClickListener(this);
        // 单据超链接，单击事件注册
        grid.addHyperClickListener(this);
        // 单据分录的查询事件注册
        Search search = this.getControl(KEY_SEARCH_PATH);
        search.addEnterListener(this);
    }

    @Override
    public void beforeClosed(BeforeClosedEvent e) {
        // Only the serialized list in the page cache is removed; the allPaths field and the
        // "tenantPathNumber" cache entry are left as they are.
        super.beforeClosed(e);

        // 移除保存的缓存
        this.getPageCache().remove(CACHEID_CONVERT_PATHS);
    }

    /**
     * Loads every path from the service helper once, caches it for the searches and the delete,
     * then shows the full list in the grid.
     */
    @Override
    public void afterCreateNewData(EventObject e) {
        super.afterCreateNewData(e);

        // 构造所有的转换路线Data
        List<CtConvertPath> paths = CtConvertMetaServiceHelper.loadAllConvertPaths();

        // 缓存
        putPathCache(paths);

        // 初始化列表（加载全部转换路线）
        this.doSearchByNodeId(paths);
    }

    /**
     * Adds nothing to the base behaviour.
     */
    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs e) {
        super.afterDoOperation(e);

        // 判断返回值
        if (e.getOperationResult() == null || !e.getOperationResult().isSuccess()) {
            return;
        }

        // 获取返回值，并根据返回值进行判断
        String opKey = e.getOperateKey();
        // Matching ignores case, so "NEW" also opens the new form; an operate key not listed here
        // falls through without any action.
        if (opKey.equalsIgnoreCase(KEY_NEW)) {
            // 执行新增操作
            this.doNew();
        } else if (opKey.equalsIgnoreCase(KEY_MODIFY)) {
            // 执行修改操作
            this.doModify();
        } else if (opKey.equalsIgnoreCase(KEY_DELETE)) {
            // 执行删除操作
            this.doBeforeDelete();
        }
    }

    @Override
    public void closedCallBack(ClosedCallBackEvent closedCallBackEvent) {
        super.closedCallBack(closedCallBackEvent);
        String actionId = closedCallBackEvent.getActionId();

        // The action id is the one given to the CloseCallBack in doNew, so only that modal's
        // return data reaches afterShowNewForm.
        if (actionId.equalsIgnoreCase(KEY_NEW)) {
            // 新增回调
            this.afterShowNewForm(closedCallBackEvent);
        }
    }

    @Override
    public void confirmCallBack(MessageBoxClosedEvent messageBoxClosedEvent) {
        super.confirmCallBack(messageBoxClosedEvent);
        // The callback id is the one doBeforeDelete passes to showConfirm; only a Yes result
        // deletes, and any other answer leaves grid and cache untouched.
        if (StringUtils.equalsIgnoreCase(KEY_DELETE, messageBoxClosedEvent.getCallBackId())) {
            // 删除弹窗的回调的事件
            if (messageBoxClosedEvent.getResult() == MessageBoxResult.Yes) {
                doDelete();
            }
        }
    }

    @Override
    public void entryRowDoubleClick(RowClickEvent evt) {
        // Builds the source and target maps from the clicked row's displayed values, so the rule
        // form gets the names shown in the grid without an app id.
        int rowIndex = evt.getRow();

        Map<String, String> sourceMap = getSourceInfo(rowIndex);
        Map<String, String> targetMap = getTargetInfo(rowIndex);
        this.showRuleForm(sourceMap, targetMap);
    }

    @Override
    public void hyperLinkClick(HyperLinkClickEvent evt) {
        // Takes the same path as a double-click, using the hyperlink's row index.
        int rowIndex = evt.getRowIndex();

        Map<String, String> sourceMap = getSourceInfo(rowIndex);
        Map<String, String> targetMap = getTargetInfo(rowIndex);
        this.showRuleForm(sourceMap, targetMap);
    }

    @Override
    public List<String> getSearchList(SearchEnterEvent e) {
        // Supplies suggestions only for the path search box with non-blank text; every other case
        // returns null.
        Search search = (Search) e.getSource();
        if (StringUtils.equals(KEY_SEARCH_PATH, search.getKey())) {
            String searchText = e.getText();
            if (StringUtils.isNotBlank(searchText)) {
                return this.doSearchList(searchText);
            } else {
                return null;
            }
        }
        return null;
    }

    @Override
    public void search(SearchEnterEvent e) {
        Search search = (Search) e.getSource();
        if (StringUtils.equals(KEY_SEARCH_PATH, search.getKey())) {
            // Blank text is passed on as well, and doSearchByBill then restores the full list.
            String searchText = e.getText();
            this.doSearchByBill(searchText);
        }
    }

    /**
     * 执行新增操作
     */
    private void doNew() {
        // 弹出页面编辑框（新增转换路线）
        FormShowParameter showParameter = new FormShowParameter();
        // Shown modally, so the user returns here through closedCallBack.
        showParameter.setFormId(FORMID_NEW_CONVERT_PATH);
        showParameter.getOpenStyle().setShowType(ShowType.Modal);

        // 设置回调处理
        CloseCallBack closeCallBack = new CloseCallBack(this, KEY_NEW);
        // Tags the close with KEY_NEW so closedCallBack can route the returned DTOs to
        // afterShowNewForm.
        showParameter.setCloseCallBack(closeCallBack);
        this.getView().showForm(showParameter);
    }

    /**
     * 执行修改操作
     */
    private void doModify() {
        EntryGrid grid = this.getView().getControl(KEY_ENTRY_ENTITY);
        int[] rows = grid.getSelectRows();
        // The selected rows are checked only for being empty; the row that is edited comes from
        // the model's current row index further down.
        if (rows.length == 0) {
            this.getView()
                    .showTipNotification(ResManager.loadKDString("未选择数据。", "CtConvertPathEdit_6", BOS_CTBOTP_PLUGIN));
            return;
        }

        // 判断有没有源单据分录行
        int rowCount = this.getModel().getEntryRowCount(KEY_ENTRY_ENTITY);
        // A second guard for an empty entry, where no current row could be read.
        if (rowCount == 0) {
            return;
        }

        // For example, with three rows and the second focused, index 1 is used even if the
        // selection array says otherwise.
        int rowIndex = this.getModel().getEntryCurrentRowIndex(KEY_ENTRY_ENTITY);
        Map<String, String> sourceMap = getSourceInfo(rowIndex);
        Map<String, String> targetMap = getTargetInfo(rowIndex);
        this.showRuleForm(sourceMap, targetMap);
    }

    /**
     * 执行删除前的处理
     */
    private void doBeforeDelete() {
        // 判断有没选择数据，没有选择，直接返回
        EntryGrid grid = this.getView().getControl(KEY_ENTRY_ENTITY);
        // Same empty-selection guard and message as doModify.
        int[] rows = grid.getSelectRows();
        if (rows.length == 0) {
            this.getView()
                    .showTipNotification(ResManager.loadKDString("未选择数据。", "CtConvertPathEdit_6", BOS_CTBOTP_PLUGIN));
            return;
        }

        // getSelectPath matches the current row against the cache; when no cached path matches, no
        // confirmation is shown.
        CtConvertPath myPath = getSelectPath();
        if (myPath != null) {
            // 弹出删除确认框
            ConfirmCallBackListener confirmCallBacks = new ConfirmCallBackListener(KEY_DELETE, this);
            // The localized template receives the source entity number as %1$s and the target
            // entity number as %2$s.
            String strDeleteConfirmTip = String.format(
                    ResManager.loadKDString("您确认要删除[%1$s]->[%2$s]之间的转换规则吗？", "CtConvertPathEdit_0", BOS_CTBOTP_PLUGIN),
                    myPath.getSourceEntityNumber(), myPath.getTargetEntityNumber());
            // The KEY_DELETE listener id sends the user's answer back to confirmCallBack.
            this.getView().showConfirm(strDeleteConfirmTip, MessageBoxOptions.YesNo, ConfirmTypes.Delete,
                    confirmCallBacks);
        }
    }

    /**
     * 执行删除操作
     */
    private void doDelete() {
        // 获取当前选中的转换路线（可能没有选中数据，需要判断）
        CtConvertPath myPath = getSelectPath();
        // Looked up again rather than reused from doBeforeDelete, because the current row may have
        // changed while the confirmation was open.
        if (myPath != null) {
            // 判断源单据和目标单据的元数据是否存在
            boolean existSourceEntity = false;
            boolean existTargetEntity = false;

            // Checks for the source entity's metadata by tenant, account and number; the two flags
            // tell the delete service which side still exists.
            MainEntityTypeDto sourceDto = CtGetMainEntityTypeUtil.getMainEntityType(myPath.getSourceTenant(),
                    myPath.getSourceAccountId(), myPath.getSourceEntityNumber(), this.getPageCache());
            if (sourceDto != null) {
                existSourceEntity = true;
            }

            MainEntityTypeDto targetDto = CtGetMainEntityTypeUtil.getMainEntityType(myPath.getTargetTenant(),
                    myPath.getTargetAccountId(), myPath.getTargetEntityNumber(), this.getPageCache());
            if (targetDto != null) {
                existTargetEntity = true;
            }

            // 调用元数据服务的删除方法进行删除操作
            Map<String, Object> delResult = CtConvertMetaServiceHelper.delete(myPath, existSourceEntity,
                    existTargetEntity);
            // A null result or one without a "success" key ends silently, with no message and no
            // change to the grid.
            if (delResult == null || !delResult.containsKey("success")) {
                return;
            }

            // 解析删除结果
            boolean success = (boolean) delResult.get("success");
            String message = (String) delResult.get("message");
            // On failure the service's message is shown as a tip and nothing is removed.
            if (!success) {
                this.getView().showTipNotification(message);
            } else {
                // 记录删除日志
                this.writeDeleteLog(myPath.getSourceEntityNumber(), myPath.getTargetEntityNumber());

                // 删除分录行以及缓存里面的数据
                int rowIndex = this.getModel().getEntryCurrentRowIndex(KEY_ENTRY_ENTITY);
                // Removes the model's current row, the same row getSelectPath matched.
                this.getModel().deleteEntryRow(KEY_ENTRY_ENTITY, rowIndex);
                List<CtConvertPath> allPaths = this.getPathCache();
                // myPath is an element of the same list getPathCache returns here, so remove finds
                // that exact instance.
                allPaths.remove(myPath);
                // Re-serializes the shortened list so the page cache matches the allPaths field.
                putPathCache(allPaths);
                this.getView().showSuccessNotification(message);
            }
        }
    }

    /**
     * 获取被用户选中的转换路线
     */
    private CtConvertPath getSelectPath() {
        // 判断有没选择数据，没有选择，直接返回
        int rowCount = this.getModel().getEntryRowCount(KEY_ENTRY_ENTITY);
        // Returns null on an empty entry, and callers then skip both the confirmation and the
        // delete.
        if (rowCount == 0) {
            return null;
        }

        // 构造从当前选中的分录行（可能没有选中数据，需要判断）
        int rowIndex = this.getModel().getEntryCurrentRowIndex(KEY_ENTRY_ENTITY);
        // The row's entity numbers are the only keys used to find the cached path.
        String sourceBill = (String) this.getModel().getValue(KEY_FSOURCE_ENTITY_NUMBER, rowIndex);
        String targetBill = (String) this.getModel().getValue(KEY_FTARGET_ENTITY_NUMBER, rowIndex);

        // 构造已经选中的数据
        List<CtConvertPath> allPaths = this.getPathCache();
        CtConvertPath myPath = null;
        // Takes the first cached path whose source and target numbers both equal the row's,
        // ignoring case; a row "A"/"B" matches a path "a"/"b", and no match leaves null.
        for (CtConvertPath path : allPaths) {
            if (StringUtils.equalsIgnoreCase(sourceBill, path.getSourceEntityNumber()) && StringUtils
                    .equalsIgnoreCase(targetBill, path.getTargetEntityNumber())) {
                // 选中数据
                myPath = path;
                break;
            }
        }
        return myPath;
    }

    /**
     * 过滤查询
     * <p>
     * 匹配源单据和目标单据的单据编码和单据名称，筛选出匹配的内容返回。
     * </p>
     *
     * @param searchText 查询的关键字
     */
    private List<String> doSearchList(String searchText) {
        // A HashSet drops duplicate suggestions, so the returned order is the set's, not the order
        // of the paths.
        Set<String> searchList = new HashSet<>();
        // Blank text yields an empty list here, although getSearchList already sends only
        // non-blank text.
        if (StringUtils.isBlank(searchText)) {
            return new ArrayList<>();
        }

        List<CtConvertPath> allPaths = this.getPathCache();
        // Uses a case-sensitive prefix match, checking source name, source number, target name and
        // target number in that order, and keeps only the first match per path; for "sal", a path
        // named "sales order" with target number "sal_out" adds only "sales order".
        for (CtConvertPath path : allPaths) {
            if (StringUtils.isNotBlank(path.getSourceEntityName())
                    && path.getSourceEntityName().indexOf(searchText) == 0) {
                searchList.add(path.getSourceEntityName());
            } else if (StringUtils.isNotBlank(path.getSourceEntityNumber())
                    && path.getSourceEntityNumber().indexOf(searchText) == 0) {
                searchList.add(path.getSourceEntityNumber());
            } else if (StringUtils.isNotBlank(path.getTargetEntityName())
                    && path.getTargetEntityName().indexOf(searchText) == 0) {
                searchList.add(path.getTargetEntityName());
            } else if (StringUtils.isNotBlank(path.getTargetEntityNumber())
                    && path.getTargetEntityNumber().indexOf(searchText) == 0) {
                searchList.add(path.getTargetEntityNumber());
            }
            // Each path adds at most one entry, so stopping at 10 caps the suggestions at exactly
            // ten.
            if (searchList.size() >= 10) {
                break;
            }
        }
        return new ArrayList<>(searchList);
    }

    /**
     * 根据查询条件，获取相应的转换路径，绑定到分录
     *
     * @param searchText 查询条件
     */
    private void doSearchByBill(String searchText) {
        List<CtConvertPath> allPaths = this.getPathCache();
        List<CtConvertPath> myPaths = new ArrayList<>();
        // Blank text shows every cached path.
        if (StringUtils.isBlank(searchText)) {
            myPaths.addAll(allPaths);
        } else {
            for (CtConvertPath path : allPaths) {
                // Keeps each path that checkPathSourceAndTarget accepts, in cache order.
                if (checkPathSourceAndTarget(path, searchText)) {
                    myPaths.add(path);
                }
            }
        }

        // 重新刷新分录的数据
        this.refreshEntryGrid(myPaths);
    }

    /**
     * True when any non-blank source or target number or name contains the text anywhere, with
     * case kept; unlike the prefix test in doSearchList, "order" matches "sales order".
     */
    private boolean checkPathSourceAndTarget(CtConvertPath path, String searchText) {
        return (StringUtils.isNotBlank(path.getSourceEntityNumber())
                && path.getSourceEntityNumber().indexOf(searchText) >= 0) || (StringUtils
                .isNotBlank(path.getSourceEntityName()) && path.getSourceEntityName().indexOf(searchText) >= 0)
                || (StringUtils.isNotBlank(path.getTargetEntityNumber())
                && path.getTargetEntityNumber().indexOf(searchText) >= 0) || (StringUtils
                .isNotBlank(path.getTargetEntityName()) && path.getTargetEntityName().indexOf(searchText) >= 0);
    }

    /**
     * 将转换路线显示到分录上
     *
     * @param allPaths 待处理的转换路线
     */
    private void doSearchByNodeId(List<CtConvertPath> allPaths) {
        // Only hands the list to refreshEntryGrid.
        this.refreshEntryGrid(allPaths);
    }

    /**
     * 重新刷新分录的数据
     *
     * @param paths 待刷新的数据
     */
    private void refreshEntryGrid(List<CtConvertPath> paths) {
        // 先清空数据，重新构造
        this.getModel().getDataEntity(true);
        // Clears the live entry collection in place before rebuilding it, so no old rows survive a
        // search.
        DynamicObjectCollection rows = this.getModel().getEntryEntity(KEY_ENTRY_ENTITY);
        rows.clear();

        // The entry's type comes from the form's data entity type, so the rows built below carry
        // the fields the grid knows.
        EntryType entryType = (EntryType) this.getModel().getDataEntityType().getAllEntities().get(KEY_ENTRY_ENTITY);

        // Sequence numbers start at 1 and follow list order, so a filtered list is renumbered
        // 1..n.
        int seq = 1;
        for (CtConvertPath path : paths) {
            DynamicObject row = new DynamicObject(entryType);
            row.set("seq", seq);
            row.set(KEY_FSOURCE_BIZAPPNAME, path.getSourceBizAppName());
            row.set(KEY_FSOURCE_ENTITY_NUMBER, path.getSourceEntityNumber());
            row.set(KEY_FSOURCE_ENTITY_NAME, path.getSourceEntityName());
            row.set(KEY_FTARGET_BIZAPPNAME, path.getTargetBizAppName());
            row.set(KEY_FTARGET_ENTITY_NUMBER, path.getTargetEntityNumber());
            row.set(KEY_FTARGET_ENTITY_NAME, path.getTargetEntityName());
            rows.add(row);
            seq++;
        }

        // Without this the client would keep showing the previous rows.
        this.getView().updateView(KEY_ENTRY_ENTITY);
    }

    /**
     * 新增界面的回调处理
     *
     * @param closedCallBackEvent 回调参数
     */
    private void afterShowNewForm(ClosedCallBackEvent closedCallBackEvent) {
        // 返回数据为空，直接退出
        Map<String, Object> params = (Map<String, Object>) closedCallBackEvent.getReturnData();
        // Without return data nothing is added and no rule form opens.
        if (params == null) {
            return;
        }

        // 新增时源单据和目标单据选择的查询结果
        CtBotpEntityDto sourceBillDto = (CtBotpEntityDto) params.get("SourceBillDto");
        DynamicObject tenantPath = (DynamicObject) params.get("TenantPath");
        String tenantPathNumber = "";
        // The tenant path number stays in the page cache, and nothing in this class removes it, so
        // showRuleForm passes it to this rule form and to any opened later from this page.
        if (tenantPath != null) {
            tenantPathNumber = tenantPath.getString("number");
            this.getPageCache().put("tenantPathNumber", tenantPathNumber);
        }
        CtBotpEntityDto targetBillDto = (CtBotpEntityDto) params.get("TargetBillDto");
        // Returns before anything is added or opened when either DTO is missing.
        if (StringUtils.isBlank(sourceBillDto) || StringUtils.isBlank(targetBillDto)) {
            return;
        }

        // 构造主单据应用名、源单据名称、源单据标识、
        // 目标单据名称、目标单据标识
        String sourceAppName = sourceBillDto.getBizAppIdName();
        String sourceBill = sourceBillDto.getNumber();
        String sourceBillName = sourceBillDto.getName();
        String targetAppName = targetBillDto.getBizAppIdName();
        String targetBill = targetBillDto.getNumber();
        String targetBillName = targetBillDto.getName();

        // 构造所有的转换路线
        List<CtConvertPath> allPaths = this.getPathCache();
        // Only a new source/target pair is added; an existing pair skips the add but still opens
        // the rule form below.
        if (!existPath(allPaths, sourceBillDto, targetBillDto)) {
            // 此路径不存在
            CtConvertPath newPath = new CtConvertPath();
            newPath.setSourceEntityNumber(sourceBill);
            newPath.setSourceEntityName(sourceBillName);
            newPath.setSourceBizAppName(sourceAppName);
            newPath.setTargetEntityNumber(targetBill);
            newPath.setTargetEntityName(targetBillName);
            newPath.setTargetBizAppName(targetAppName);
            // The path's own app id is taken from the target DTO, the same value as
            // targetBizAppId.
            newPath.setBizAppId(targetBillDto.getBizAppId());
            newPath.setTargetBizAppId(targetBillDto.getBizAppId());
            newPath.setSourceBizAppId(sourceBillDto.getBizAppId());
            allPaths.add(newPath);
            // Keeps the field and the page cache in step after the add.
            this.putPathCache(allPaths);

            // 添加新建的转换路线到分录
            this.getModel().createNewEntryRow(KEY_ENTRY_ENTITY);
            // createNewEntryRow appends, so the new row is the last index; for example, with four
            // rows it is index 4 after the append.
            int rowIndex = this.getModel().getEntryRowCount(KEY_ENTRY_ENTITY) - 1;
            this.getModel().setValue(KEY_FSOURCE_BIZAPPNAME, sourceAppName, rowIndex);
            this.getModel().setValue(KEY_FSOURCE_ENTITY_NUMBER, sourceBill, rowIndex);
            this.getModel().setValue(KEY_FSOURCE_ENTITY_NAME, sourceBillName, rowIndex);
            this.getModel().setValue(KEY_FTARGET_BIZAPPNAME, targetAppName, rowIndex);
            this.getModel().setValue(KEY_FTARGET_ENTITY_NUMBER, targetBill, rowIndex);
            this.getModel().setValue(KEY_FTARGET_ENTITY_NAME, targetBillName, rowIndex);
            this.getView().updateView(KEY_ENTRY_ENTITY);
        }

        // 新增完成之后，直接进入选择转化规则
        this.showRuleForm(this.getSourceInfo(sourceBillDto), this.getTargetInfo(targetBillDto));
    }

    /**
     * 显示转换规则设置界面
     *
     * @param sourceMap 源单据信息
     * @param targetMap 目标单据信息
     */
    private void showRuleForm(Map<String, String> sourceMap, Map<String, String> targetMap) {
        // Both maps travel as custom parameters of the rule form.
        FormShowParameter showParameter = new FormShowParameter();
        showParameter.setFormId(FORMID_CONVERT_RULE);
        // Opens in a new main tab instead of a modal, so no close callback comes back here.
        showParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        // 获取源单据信息
        showParameter.setCustomParam("sourceInfo", sourceMap);
        // 构造目标单据信息
        showParameter.setCustomParam("targetInfo", targetMap);
        // The parameter is set only when afterShowNewForm has stored a non-blank tenant path
        // number.
        String tenantPathNumber = this.getPageCache().get("tenantPathNumber");
        if (StringUtils.isNotBlank(tenantPathNumber)) {
            showParameter.setCustomParam("tenantPathNumber", tenantPathNumber);
        }
        // Passes this form's app id on as "checkRightAppId".
        showParameter.getCustomParams().put("checkRightAppId", this.getView().getFormShowParameter().getAppId());
        this.getView().showForm(showParameter);
    }

    /**
     * 判断转换路线是否存在
     *
     * @param allPaths   所有的转换路径
     * @param sourceBill 源单据传递进来的dto信息
     * @param targetBill 目标单据传递进来的dto信息
     * @return 判断转换路线是否存在
     */
    private boolean existPath(List<CtConvertPath> allPaths, CtBotpEntityDto sourceBill, CtBotpEntityDto targetBill) {
        // Compares entity numbers ignoring case; for example, a cached "A"->"B" counts as existing
        // for DTO numbers "a" and "b".
        for (CtConvertPath path : allPaths) {
            if (StringUtils.equalsIgnoreCase(path.getSourceEntityNumber(), sourceBill.getNumber()) && StringUtils
                    .equalsIgnoreCase(path.getTargetEntityNumber(), targetBill.getNumber())) {
                return true;
            }
        }
        return false;
    }

    /**
     * 保存关系到本单据的缓存
     *
     * @param paths 关系缓存
     */
    private void putPathCache(List<CtConvertPath> paths) {
        // The whole list is re-serialized on every call, so callers must call this after each
        // change to keep the page cache current.
        String pathsJsonString = SerializationUtils.toJsonString(paths);
        this.getPageCache().put(CACHEID_CONVERT_PATHS, pathsJsonString);
        // The field holds the same list object, so later edits to it reach the page cache only
        // through another call here.
        this.allPaths = paths;
    }

    /**
     * 获取本单据缓存的关系
     *
     * @return 关系缓存
     */
    private List<CtConvertPath> getPathCache() {
        // The field is used first; the page cache is read only when this plugin instance has no
        // list yet.
        if (this.allPaths != null) {
            return this.allPaths;
        }

        String pathsJsonString = this.getPageCache().get(CACHEID_CONVERT_PATHS);
        // A missing or blank cache entry gives an empty list stored in the field, so later adds
        // still have a list to grow.
        if (StringUtils.isBlank(pathsJsonString)) {
            this.allPaths = new ArrayList<>();
        } else {
            this.allPaths = SerializationUtils.fromJsonStringToList(pathsJsonString, CtConvertPath.class);
        }
        return this.allPaths;
    }

    /**
     * 写删除日志
     */
    private void writeDeleteLog(String srcEntityNumber, String targetEntityNumber) {
        // 删除成功的日志记录
        ILogService logService = ServiceFactory.getService(ILogService.class);
        // Logs under the current request's user, client type and login IP.
        AppLogInfo logInfo = new AppLogInfo();
        logInfo.setUserID(Long.valueOf(RequestContext.get().getUserId()));

        MainEntityType srcMainType = null;
        MainEntityType targetMainType = null;
        // A metadata lookup failure is only logged, leaving the type null so the description uses
        // empty display names.
        try {
            srcMainType = EntityMetadataCache.getDataEntityType(srcEntityNumber);
            targetMainType = EntityMetadataCache.getDataEntityType(targetEntityNumber);
        } catch (Throwable exp) {
            log.error("读取元数据失败,err:" + exp.getMessage());
        }
        // The app number comes from the source entity only; when no app is found the app id stays
        // a single space.
        String appNumber = srcMainType == null ? "" : srcMainType.getBizAppNumber();
        String appId = " ";
        if (StringUtils.isNotEmpty(appNumber)) {
            try {
                AppInfo appInfo = AppMetadataCache.getAppInfo(appNumber);
                if (null != appInfo) {
                    appId = appInfo.getId();
                }
            } catch (KDException e) {
                log.error(e);
            }
        }
        logInfo.setBizAppID(appId);
        // The business object id is fixed and the org id is 0, whichever path was deleted.
        logInfo.setBizObjID("botp_crlist");
        logInfo.setOrgID(0L);
        TimeService timeService = new TimeService();
        logInfo.setOpTime(timeService.getCurrentSystemTime());
        logInfo.setClientType(RequestContext.get().getClient());
        logInfo.setClientIP(RequestContext.get().getLoginIP());

        logInfo.setOpName(ResManager.loadKDString("删除", "CtConvertPathEdit_2", BOS_CTBOTP_PLUGIN));
        // Fills the template with source display name, source number, target display name and
        // target number, in that order.
        final String msg = String.format(ResManager.loadKDString("删除转换路线：%1$s(%2$s) 到 %3$s(%4$s)", "CtConvertPathEdit_3",
                        BOS_CTBOTP_PLUGIN), srcMainType == null ? "" : srcMainType.getDisplayName().toString(),
                srcEntityNumber, targetMainType == null ? "" : targetMainType.getDisplayName().toString(),
                targetEntityNumber);
        logInfo.setOpDescription(msg);
        logService.addLog(logInfo);
    }

    /**
     * 获取当前选择的源单据
     *
     * @param rowIndex 当前选中的行号
     */
    private Map<String, String> getSourceInfo(int rowIndex) {
        // Reads the row's three source values under the keys the rule form expects; unlike the DTO
        // overload, it includes no "SourceAppId".
        Map<String, String> map = new HashMap<>(6);
        map.put("SourceAppName", (String) this.getModel().getValue(KEY_FSOURCE_BIZAPPNAME, rowIndex));
        map.put("SourceBill", (String) this.getModel().getValue(KEY_FSOURCE_ENTITY_NUMBER, rowIndex));
        map.put("SourceBillName", (String) this.getModel().getValue(KEY_FSOURCE_ENTITY_NAME, rowIndex));
        return map;
    }

    /**
     * 获取当前选择的目标单据
     *
     * @param rowIndex 当前选中的行号
     */
    private Map<String, String> getTargetInfo(int rowIndex) {
        // The target counterpart of the row-based getSourceInfo, with no "TargetAppId".
        Map<String, String> map = new HashMap<>(4);
        map.put("TargetAppName", (String) this.getModel().getValue(KEY_FTARGET_BIZAPPNAME, rowIndex));
        map.put("TargetBill", (String) this.getModel().getValue(KEY_FTARGET_ENTITY_NUMBER, rowIndex));
        map.put("TargetBillName", (String) this.getModel().getValue(KEY_FTARGET_ENTITY_NAME, rowIndex));
        return map;
    }

    /**
     * 构造源单据的字段
     *
     * @param sourceBillDto 源单据传递进来的dto数据
     * @return 构造好的源单据数据
     */
    private Map<String, String> getSourceInfo(CtBotpEntityDto sourceBillDto) {
        // Built from the new-form DTO, so it adds "SourceAppId" to the three keys the row version
        // supplies.
        Map<String, String> map = new HashMap<>(7);
        map.put("SourceAppId", sourceBillDto.getBizAppId());
        map.put("SourceAppName", sourceBillDto.getBizAppIdName());
        map.put("SourceBill", sourceBillDto.getNumber());
        map.put("SourceBillName", sourceBillDto.getName());
        return map;
    }

    /**
     * 构造目标单据信息
     *
     * @param targetBillDto 目标单据传递进来的dto信息
     * @return 构造好的目标单据信息
     */
    private Map<String, String> getTargetInfo(CtBotpEntityDto targetBillDto) {
        // Built from the target DTO, and includes "TargetAppId" as well.
        Map<String, String> map = new HashMap<>(7);
        map.put("TargetAppId", targetBillDto.getBizAppId());
        map.put("TargetAppName", targetBillDto.getBizAppIdName());
        map.put("TargetBill", targetBillDto.getNumber());
        map.put("TargetBillName", targetBillDto.getName());
        return map;
    }
}
