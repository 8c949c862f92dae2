/*
 * Backs a picker dialog that lists connector entity objects fetched from a remote service, narrows
 * them by a cloud/app tree or a search box, and hands the chosen one back to the opening view.
 * When new data is created it loads the entity list, stores it as JSON in the page cache and fills
 * the grid with every entry. After binding it loads the tree, caches it and shows its root. Tree
 * clicks and search events re-filter the cached list and rebuild the grid rows. The OK button
 * returns the entity matching the current row and closes the dialog.
 */
package kd.bos.designer.ctbotp;

import java.util.ArrayList;
import java.util.Collection;
import java.util.EventObject;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.EntryType;
import kd.bos.entity.ctbotp.constants.CtApiUrlEnum;
import kd.bos.entity.ctbotp.dto.CtBotpEntityDto;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.events.BizDataEventArgs;
import kd.bos.entity.tree.TreeNode;
import kd.bos.form.control.Control;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.control.Search;
import kd.bos.form.control.TreeView;
import kd.bos.form.control.events.RowClickEvent;
import kd.bos.form.control.events.RowClickEventListener;
import kd.bos.form.control.events.SearchEnterEvent;
import kd.bos.form.control.events.SearchEnterListener;
import kd.bos.form.control.events.TreeNodeClickListener;
import kd.bos.form.control.events.TreeNodeEvent;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeClosedEvent;
import kd.bos.form.events.HyperLinkClickEvent;
import kd.bos.form.events.HyperLinkClickListener;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.service.ctbotp.utils.CtBotpApiUtils;

/**
 * 连接器对象选择界面
 */
public class CtConvertEntityList extends AbstractFormPlugin implements TreeNodeClickListener, RowClickEventListener, SearchEnterListener, HyperLinkClickListener {

    private static Log log = LogFactory.getLog(CtConvertEntityList.class);

    private static final String KEY_TREEVIEW = "treeviewap";

    private static final String KEY_OK = "btnok";
    /**
     * Field keys of the grid row columns; refreshEntryGrid writes each row with these keys.
     */
    private static final String KEY_FID = "fid";
    private static final String KEY_FNUMBER = "fnumber";
    private static final String KEY_FNAME = "fname";
    private static final String KEY_FBIZAPPNAME = "fbizappname";
    private static final String KEY_FBIZAPPID = "fbizappid";
    private static final String KEY_FBIZCLOUDNAME = "fbizcloudname";
    private static final String KEY_FBIZCLOUDNUMBER = "fbizcloudnumber";
    private static final String KEY_ENTRY_ENTITY = "entryentity";
    private static final String KEY_SEARCH_PATH = "searchpath";
    //所有的单据
    private static final String CACHEID_CONVERT_ENTITYS = "entitys";
    //树节点
    private static final String CACHEID_TREE_NODES = "nodes";
    //当前焦点上的节点
    private static final String CACHEID_CURR_NODE = "currnode";

    /**
     * Per-instance copy of the entity list, filled lazily from the page cache by getEntityCache; a
     * new plugin instance per request starts with null and reloads from the cache.
     */
    private List<CtBotpEntityDto> allEntityDto;

    /**
     * Registers this plugin for tree node clicks, grid row and hyperlink clicks, search enter
     * events and the OK button, so the overridden callbacks below are invoked.
     */
    @Override
    public void initialize() {
        super.initialize();
        TreeView tView = this.getControl(KEY_TREEVIEW);
        tView.addTreeNodeClickListener(this);
        this.addItemClickListeners("tbar_main");
        EntryGrid grid = getView().getControl("entryentity");
        grid.addRowClickListener(this);
        grid.addHyperClickListener(this);
        Search search = this.getControl(KEY_SEARCH_PATH);
        search.addEnterListener(this);
        this.addClickListeners(KEY_OK);

    }

    @Override
    public void click(EventObject evt) {
        super.click(evt);
        Control source = (Control) evt.getSource();
        String key = source.getKey();
        // The key match ignores case, so a control keyed "BtnOK" would also trigger the return.
        if (key.equalsIgnoreCase(KEY_OK)) {
            returnData();
        }
    }

    @Override
    public void beforeClosed(BeforeClosedEvent e) {
        super.beforeClosed(e);
        // Drops the cached entity JSON when the dialog closes.
        this.getPageCache().remove(CACHEID_CONVERT_ENTITYS);
    }

    @Override
    public void createNewData(BizDataEventArgs e) {
        super.createNewData(e);
        this.getModel().putContextVariable("MODEL_BOSENTRYSERVERFILTERSORT", true);
    }

    @Override
    public void afterCreateNewData(EventObject e) {
        super.afterCreateNewData(e);
        // The tenant and account id come from the custom parameters set by whoever opened this
        // form; both are passed through to the remote call.
        String tenant = (String) this.getView().getFormShowParameter().getCustomParam("tenant");
        String accountId = (String) this.getView().getFormShowParameter().getCustomParam("accountId");
        String result = CtBotpApiUtils.get(tenant, accountId, CtApiUrlEnum.GETENTITYOBJECT, null);
        // The response is a JSON object whose "data" value holds the entity array; it is
        // re-serialized and parsed again to get typed CtBotpEntityDto objects.
        Map<String, Object> openApiResult = SerializationUtils.fromJsonString(result, Map.class);
        List<CtBotpEntityDto> entityDtos = SerializationUtils.fromJsonStringToList(SerializationUtils.toJsonString(openApiResult.get("data")), CtBotpEntityDto.class);
        this.putEntityCache(entityDtos);
        // A blank node id shows every entity without reading the tree cache, so this works even
        // though the tree is only cached later in afterBindData.
        this.doSearchByNodeId(entityDtos, "");
    }

    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);

        String tenant = (String) this.getView().getFormShowParameter().getCustomParam("tenant");
        String accountId = (String) this.getView().getFormShowParameter().getCustomParam("accountId");
        Map<String, Object> param = new HashMap<>(2);
        param.put("tenant", tenant);
        param.put("accountId", accountId);

        // Unlike the entity call, this request also sends tenant and accountId in its parameter
        // map.
        String result = CtBotpApiUtils.get(tenant, accountId, CtApiUrlEnum.GETTREENODE, param);
        Map<String, Object> openApiResult = SerializationUtils.fromJsonString(result, Map.class);
        CtBizAppTreeBuilder ctBizAppTreeBuilder = SerializationUtils.fromJsonString(SerializationUtils.toJsonString(openApiResult.get("data")), CtBizAppTreeBuilder.class);
        // The tree builder is cached as JSON because doSearchByNodeId later rebuilds it to read
        // the root node and the app extension map.
        String json = SerializationUtils.toJsonString(ctBizAppTreeBuilder);
        getPageCache().put(CACHEID_TREE_NODES, json);
        TreeView tView = this.getControl(KEY_TREEVIEW);
        tView.addNode(ctBizAppTreeBuilder.getRootNode());
        // Focusing the root marks the starting position; the grid already shows all entities,
        // which matches what selecting the root gives.
        tView.focusNode(ctBizAppTreeBuilder.getRootNode());
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs e) {
        super.afterDoOperation(e);
        if (e.getOperationResult() == null ||
                !e.getOperationResult().isSuccess()) {
            return;
        }
    }

    @Override
    public void confirmCallBack(MessageBoxClosedEvent messageBoxClosedEvent) {
        super.confirmCallBack(messageBoxClosedEvent);
    }

    @Override
    public void treeNodeClick(TreeNodeEvent e) {
        // The current node id lives in the page cache, so a repeat click on the same node skips
        // re-filtering; before any click nothing is stored, so the first click always filters.
        String newNodeId = (String) e.getNodeId();
        String currNodeId = this.getPageCache().get(CACHEID_CURR_NODE);
        if (newNodeId.equals(currNodeId)) {
            return;
        }
        List<CtBotpEntityDto> allEntitys = this.getEntityCache();
        this.doSearchByNodeId(allEntitys, newNodeId);
        this.getPageCache().put(CACHEID_CURR_NODE, newNodeId);
    }

    @Override
    public void treeNodeDoubleClick(TreeNodeEvent treeNodeEvent) {

    }

    @Override
    public void entryRowClick(RowClickEvent evt) {

    }

    @Override
    public void entryRowDoubleClick(RowClickEvent evt) {

    }

    @Override
    public void hyperLinkClick(HyperLinkClickEvent evt) {

    }

    @Override
    public List<String> getSearchList(SearchEnterEvent e) {
        // Returning null, for another search control or for blank text, gives no suggestion list.
        Search search = (Search) e.getSource();
        if (!StringUtils.equals(KEY_SEARCH_PATH, search.getKey())) {
            return null;
        }
        String searchText = e.getText();
        if (StringUtils.isNotBlank(searchText)) {
            return this.doSearchList(searchText);
        }
        return null;
    }

    @Override
    public void search(SearchEnterEvent e) {
        // Unlike the suggestion list, a blank search text here is passed on and shows all
        // entities.
        Search search = (Search) e.getSource();
        if (!StringUtils.equals(KEY_SEARCH_PATH, search.getKey())) {
            return;
        }
        String searchText = e.getText();
        this.doSearchByBill(searchText);
    }

    /**
     * Looks up the full DTO for the focused grid row by its number, compared without case; the
     * first match wins. Returns null for an empty grid or when no cached entity has that number,
     * and returnData then passes null to the parent.
     */
    private CtBotpEntityDto getSelectEntity() {
        int rowCount = this.getModel().getEntryRowCount(KEY_ENTRY_ENTITY);
        if (rowCount == 0) {
            return null;
        }
        int rowIndex = this.getModel().getEntryCurrentRowIndex(KEY_ENTRY_ENTITY);
        String billNumber = (String) this.getModel().getValue(KEY_FNUMBER, rowIndex);
        List<CtBotpEntityDto> allEntitys = getEntityCache();
        CtBotpEntityDto myDto = null;
        for (CtBotpEntityDto dto : allEntitys) {
            if (StringUtils.equalsIgnoreCase(billNumber, dto.getNumber())) {
                myDto = dto;
                break;
            }
        }
        return myDto;
    }

    /**
     * Builds up to ten suggestions from entities whose number or name starts with the text,
     * matched case-sensitively. For each entity the number is preferred: with text "pur", number
     * "pur_order" and name "purchase", only "pur_order" is added. The set removes duplicates and
     * the size check runs after each entity, so the list never exceeds ten; its order follows
     * HashSet iteration, not list order.
     */
    private List<String> doSearchList(String searchText) {
        Set<String> searchList = new HashSet<>();
        if (StringUtils.isBlank(searchText)) {
            return new ArrayList<>();
        }
        List<CtBotpEntityDto> allEntityDto = this.getEntityCache();
        for (CtBotpEntityDto dto : allEntityDto) {
            if (StringUtils.isNotBlank(dto.getNumber()) && dto.getNumber().indexOf(searchText) == 0) {
                searchList.add(dto.getNumber());
            } else if (StringUtils.isNotBlank(dto.getName()) && dto.getName().indexOf(searchText) == 0) {
                searchList.add(dto.getName());
            }
            if (searchList.size() >= 10) {
                break;
            }
        }
        return new ArrayList<>(searchList);
    }

    /**
     * Filters the cached entities by a case-sensitive substring match on number or name and shows
     * the result; blank text shows everything.
     */
    private void doSearchByBill(String searchText) {
        List<CtBotpEntityDto> allEntityDto = this.getEntityCache();
        List<CtBotpEntityDto> entityDtos = new ArrayList<>();
        if (StringUtils.isBlank(searchText)) {
            entityDtos.addAll(allEntityDto);
        } else {
            for (CtBotpEntityDto dto : allEntityDto) {
                if (checkNumberAndName(dto, searchText)) {
                    entityDtos.add(dto);
                }
            }
        }
        this.refreshEntryGrid(entityDtos);
    }

    /**
     * True when either non-blank number or name contains the text anywhere, e.g. "order" matches
     * number "pur_order".
     */
    private boolean checkNumberAndName(CtBotpEntityDto dto, String searchText) {
        if ((StringUtils.isNotBlank(dto.getNumber()) && dto.getNumber().indexOf(searchText) >= 0) ||
                (StringUtils.isNotBlank(dto.getName()) && dto.getName().indexOf(searchText) >= 0)) {
            return true;
        }
        return false;
    }

    /**
     * Chooses the rows for a tree node in three cases: a blank id or the root id shows all
     * entities; an id of a direct root child is treated as a cloud node; any other id is treated
     * as an app id.
     */
    private void doSearchByNodeId(List<CtBotpEntityDto> allEntityDto, String nodedId) {
        List<CtBotpEntityDto> entityDtos = new ArrayList<>();
        if (StringUtils.isBlank(nodedId)) {
            entityDtos.addAll(allEntityDto);
        } else {
            String rootNodeJson = getPageCache().get(CACHEID_TREE_NODES);
            CtBizAppTreeBuilder bizAppTreeBuilder = SerializationUtils.fromJsonString(rootNodeJson, CtBizAppTreeBuilder.class);
            TreeNode rootNode = bizAppTreeBuilder.getRootNode();
            // Root children are the only nodes checked as clouds, so a deeper node id always falls
            // into the app branch.
            if (rootNode.getId().equals(nodedId)) {
                entityDtos.addAll(allEntityDto);
            } else {
                // 云节点取其下所有应用，否则按应用节点处理；均包含扩展应用
                TreeNode cloudNode = null;
                for (TreeNode node : rootNode.getChildren()) {
                    if (node.getId().equals(nodedId)) {
                        cloudNode = node;
                        break;
                    }
                }
                Set<String> bizAppIds = new HashSet<>();
                // For a cloud with apps A and B, where A has extension app A1, the allowed set
                // becomes {A, A1, B} plus B's extensions; the map is expected to hold an entry for
                // each app id looked up here.
                if (cloudNode != null) {
                    if (cloudNode.getChildren() != null) {
                        for (TreeNode bizAppNode : cloudNode.getChildren()) {
                            bizAppIds.add(bizAppNode.getId());
                            bizAppIds.addAll(bizAppTreeBuilder.getAppExtIds().get(bizAppNode.getId()));
                        }
                    }
                } else {
                    // An app node contributes its own id plus the ids of its extension apps.
                    bizAppIds.add(nodedId);
                    bizAppIds.addAll(bizAppTreeBuilder.getAppExtIds().get(nodedId));
                }
                // Entities are kept when their business app id is in the allowed set, preserving
                // the cached list order.
                for (CtBotpEntityDto dto : allEntityDto) {
                    if (bizAppIds.contains(dto.getBizAppId())) {
                        entityDtos.add(dto);
                    }
                }
            }

        }
        this.refreshEntryGrid(entityDtos);
    }

    /**
     * Replaces all grid rows with one new row per DTO, numbering seq from 1 in list order, then
     * pushes the entry to the client view so the page redraws.
     */
    private void refreshEntryGrid(List<CtBotpEntityDto> entityDtos) {
        IDataModel model = getModel();
        // The data entity is fetched before the entry collection is read and cleared.
        model.getDataEntity(true);
        DynamicObjectCollection rows = model.getEntryEntity(KEY_ENTRY_ENTITY);
        rows.clear();
        // Rows are created from the entry's own type so the field keys set below resolve against
        // the grid's fields.
        EntryType entryType = (EntryType) model.getDataEntityType().getAllEntities().get(KEY_ENTRY_ENTITY);
        int seq = 1;
        for (CtBotpEntityDto dto : entityDtos) {
            DynamicObject row = new DynamicObject(entryType);
            row.set("seq", seq);
            row.set(KEY_FID, dto.getId());
            row.set(KEY_FNUMBER, dto.getNumber());
            row.set(KEY_FNAME, dto.getName());
            row.set(KEY_FBIZAPPID, dto.getBizAppId());
            row.set(KEY_FBIZAPPNAME, dto.getBizAppIdName());
            row.set(KEY_FBIZCLOUDNAME, dto.getBizcloudName());
            row.set(KEY_FBIZCLOUDNUMBER, dto.getBizcloudNumber());
            rows.add(row);
            seq++;
        }
        this.getView().updateView(KEY_ENTRY_ENTITY);
    }


    private boolean existBill(List<CtBotpEntityDto> allEntityDto, String number) {
        for (CtBotpEntityDto dto : allEntityDto) {
            if (StringUtils.equalsIgnoreCase(dto.getNumber(), number)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Writes the JSON for later requests and also sets the field so calls in the same request skip
     * deserializing.
     */
    private void putEntityCache(List<CtBotpEntityDto> entityDtos) {
        String entitysJsonString = SerializationUtils.toJsonString(entityDtos);
        getPageCache().put(CACHEID_CONVERT_ENTITYS, entitysJsonString);
        this.allEntityDto = entityDtos;
    }

    /**
     * Returns the field when set; otherwise rebuilds from the page cache, falling back to an empty
     * list when nothing is cached so callers iterate over no entities.
     */
    private List<CtBotpEntityDto> getEntityCache() {
        if (this.allEntityDto != null) {
            return this.allEntityDto;
        }
        String entitysJsonString = getPageCache().get(CACHEID_CONVERT_ENTITYS);
        if (StringUtils.isBlank(entitysJsonString)) {
            this.allEntityDto = new ArrayList<>();
        } else {
            this.allEntityDto = SerializationUtils.fromJsonStringToList(entitysJsonString, CtBotpEntityDto.class);
        }
        return allEntityDto;
    }

    /**
     * Returns the selected entity, or null when none matches, to the parent view and then closes
     * this dialog.
     */
    private void returnData() {
        CtBotpEntityDto returnData = getSelectEntity();
        getView().returnDataToParent(returnData);
        getView().close();
    }


}
