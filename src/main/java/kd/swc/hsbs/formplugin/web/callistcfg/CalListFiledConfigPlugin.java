/*
 * Shows a tree of objects and, for the selected leaf, a grid of field configurations whose two
 * flags, isusedbyrule and isusedbyviewsch, can be edited. The tree is built once and its JSON is
 * kept in the page cache under "treeNode", so the search and click handlers re-parse it instead of
 * querying again. Opening a leaf loads its rows from the database and overlays any unsaved edits
 * held in the page-cache map "fieldData", which is keyed by object id; each flag change rewrites
 * that node's rows into the map. The modify operation takes an edit mutex before the form becomes
 * editable, save writes the cached rows back in a new transaction and clears the map, and page
 * release frees the mutex held by this page.
 */
package kd.swc.hsbs.formplugin.web.callistcfg;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.EventObject;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.ILocaleString;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.ArrayUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.AbstractFormDataModel;
import kd.bos.entity.datamodel.TableValueSetter;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.BooleanProp;
import kd.bos.entity.property.ComboProp;
import kd.bos.entity.property.DateTimeProp;
import kd.bos.entity.property.DecimalProp;
import kd.bos.entity.property.TextProp;
import kd.bos.entity.tree.TreeNode;
import kd.bos.exception.KDBizException;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.ConfirmTypes;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.control.EntryData;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.control.Search;
import kd.bos.form.control.TreeView;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.control.events.SearchEnterEvent;
import kd.bos.form.control.events.SearchEnterListener;
import kd.bos.form.control.events.TreeNodeClickListener;
import kd.bos.form.control.events.TreeNodeEvent;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.field.FieldEdit;
import kd.bos.form.operate.MutexHelper;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.mutex.DataMutex;
import kd.bos.orm.query.QFilter;
import kd.swc.hsbp.business.servicehelper.SWCDataServiceHelper;
import kd.swc.hsbp.business.taxservice.TaxCalServiceHelper;
import kd.swc.hsbp.common.cache.ISWCAppCache;
import kd.swc.hsbp.common.cache.SWCAppCache;
import kd.swc.hsbp.common.util.SWCListUtils;
import kd.swc.hsbp.common.util.SWCStringUtils;
import kd.swc.hsbs.business.basedata.callistcfg.CalListFieldHelper;

import org.apache.commons.lang.exception.ExceptionUtils;

/**
 * Tree clicks and search Enter arrive through the two listener interfaces; toolbar clicks,
 * operations, property changes, confirm answers and page release arrive through the form plugin
 * callbacks.
 */
public final class CalListFiledConfigPlugin extends AbstractFormPlugin implements TreeNodeClickListener, SearchEnterListener {

    private static final String KEY_TREE_VIEW = "treeviewap";
    private static final String KEY_ENTRY = "entryentity";
    /**
     * Operation keys handled in afterDoOperation once the platform reports success; the refresh
     * and close keys below are toolbar items handled in itemClick instead.
     */
    private static final String OP_SAVE = "donothing_save";
    private static final String OP_MODIFY = "donothing_modify";
    private static final String KEY_REFRESH = "refresh";
    private static final String KEY_CLOSE = "close";
    private static final Log logger = LogFactory.getLog(CalListFiledConfigPlugin.class);
    private static final String KEY_SEARCH = "searchap";

    /**
     * Without these registrations, treeNodeClick, itemClick and search would never be invoked;
     * toolbar clicks are only received from the "toolbarap" toolbar.
     */
    @Override
    public void registerListener(EventObject eventObject) {
        TreeView treeView = this.getView().getControl(KEY_TREE_VIEW);
        treeView.addTreeNodeClickListener(this);
        this.addItemClickListeners(new String[]{"toolbarap"});
        Search search = this.getView().getControl(KEY_SEARCH);
        search.addEnterListener(this);
    }

    /**
     * The form always starts read-only; it becomes editable only after OP_MODIFY succeeds and the
     * edit lock is free.
     */
    @Override
    public void afterBindData(EventObject eventObject) {
        this.getView().setStatus(OperationStatus.VIEW);
        this.initTreeNode();
    }

    /**
     * 查询字段配置是否已被锁定
     * 
     * @return
     */
    private boolean getLock() {
        // The lock key is the fixed string "0", so one lock covers the whole configuration rather
        // than single records; it is locked when the returned lock info is non-null and non-empty.
        String groupId = MutexHelper.getMutexGroupId("hsbs_callistfieldcfg", "edit");
        DataMutex dataMutex = DataMutex.create();
        Map<String, String> mutex = dataMutex.getLockInfo(String.valueOf(0L), groupId, "hsbs_callistfieldcfg");
        boolean locked = null != mutex && !mutex.isEmpty();
        // A failure to close the mutex handle is logged and rethrown as a business exception
        // carrying the full stack trace, so no lock state is returned in that case.
        try {
            dataMutex.close();
        } catch (IOException ex) {
            logger.error("CalListFiledConfigPlugin_getLock_error", ex);
            throw new KDBizException(ExceptionUtils.getFullStackTrace(ex));
        }
        return locked;
    }

    /**
     * 初始化树结构
     */
    private void initTreeNode() {
        // Rebuilds the tree from the helper and replaces every existing node, so a refresh shows
        // the current database state.
        TreeView treeView = this.getView().getControl(KEY_TREE_VIEW);
        TreeNode rootNode = CalListFieldHelper.queryAndBuildTreeNode();
        treeView.deleteAllNodes();
        treeView.addNode(rootNode);
        // The cached JSON copy is what search and treeNodeClick parse; it must be rewritten
        // whenever the tree is rebuilt or they would work on a stale tree.
        getPageCache().put("treeNode", JSON.toJSONString(rootNode));
        // Unsaved edits are dropped because the grid is about to be reloaded from the database;
        // the refresh confirmation relies on this to discard changes.
        this.removeChangeData();
        // 默认选中第一个对象 树第二层的第一个节点
        TreeNode firstObjNode = rootNode.getChildren().get(0);
        // Requires the root to have at least one object child, and that child at least one leaf,
        // because get(0) is called on both lists.
        treeView.expand(firstObjNode.getId());
        treeView.treeNodeClick(firstObjNode.getId(), firstObjNode.getChildren().get(0).getId());
        treeView.focusNode(firstObjNode.getChildren().get(0));
        // The grid is also drawn directly, so it is filled and "currentObj" is set when the form
        // first opens.
        drawEntry(firstObjNode.getChildren().get(0));
    }

    /**
     * After this, refresh and close no longer ask for confirmation, and save reports success
     * without writing anything.
     */
    private void removeChangeData() {
        getPageCache().remove("fieldData");
    }

    @Override
    public void search(SearchEnterEvent searchEnterEvent) {
        // Each Enter searches the cached tree to depth 3 and keeps only matches without children,
        // so only leaves can be selected.
        String searchText = searchEnterEvent.getText();
        TreeView treeView = this.getView().getControl(KEY_TREE_VIEW);
        String treeNodeStr = getPageCache().get("treeNode");
        TreeNode rootNode = JSON.parseObject(treeNodeStr, TreeNode.class);
        List<TreeNode> treeNodes = rootNode.getTreeNodeListByText(new LinkedList<>(), searchText, 3);
        treeNodes = treeNodes.stream().filter(node -> {
            return SWCListUtils.isEmpty(node.getChildren());
        }).collect(Collectors.toList());
        // The previous text is read before being overwritten; this is how a repeated Enter with
        // the same text is recognised and steps to the next match.
        String oldSearchkey = getPageCache().get("oldSearchkey");
        getPageCache().put("oldSearchkey", searchText);
        // When nothing matches, the step index is reset, but the new text has already been stored
        // as the last search key.
        if (SWCListUtils.isEmpty(treeNodes)) {
            this.getView().showTipNotification(ResManager.loadKDString("搜索已完成，未找到匹配项。", "CalListFiledConfigPlugin_3", "swc-hsbs-formplugin", new Object[0]));
            getPageCache().remove("searchIndex");
            return;
        } else if (SWCStringUtils.equals(oldSearchkey, searchText)) {
            // The stored index counts repeated presses and wraps with modulo; for example, with 3
            // matches a stored index of 4 selects match 4 % 3 = 1 and then stores 5.
            String oldSearchIndex = getPageCache().get("searchIndex");
            int index = SWCStringUtils.isEmpty(oldSearchIndex) ? 0 : Integer.parseInt(oldSearchIndex);
            // The parent is shown first so that a collapsed branch opens; the click is then raised
            // with the parent id and the leaf id.
            treeView.showNode(treeNodes.get((index % treeNodes.size())).getParentid());
            treeView.treeNodeClick(treeNodes.get((index % treeNodes.size())).getParentid(),
                treeNodes.get((index % treeNodes.size())).getId());
            getPageCache().put("searchIndex", Integer.toString(++index));

        } else {
            // New search text always starts at the first match and sets the step index to the
            // next match, so stepping restarts from the beginning.
            treeView.showNode(treeNodes.get(0).getParentid());
            treeView.treeNodeClick(treeNodes.get(0).getParentid(), treeNodes.get(0).getId());
            getPageCache().put("searchIndex", Integer.toString(1));
        }
    }

    /**
     * Re-parses the cached tree to find the clicked node at depth 3; a node that has children
     * forwards the click to its first child, so choosing an object opens its first leaf.
     */
    @Override
    public void treeNodeClick(TreeNodeEvent evt) {
        String nodeId = (String)evt.getNodeId();
        TreeView treeView = this.getView().getControl(KEY_TREE_VIEW);
        String treeNodeStr = getPageCache().get("treeNode");
        TreeNode rootNode = JSON.parseObject(treeNodeStr, TreeNode.class);
        TreeNode treeNode = rootNode.getTreeNode(nodeId, 3);
        String parentid = treeNode.getParentid();
        List<TreeNode> children = treeNode.getChildren();
        if (!SWCListUtils.isEmpty(children)) {
            treeView.expand(nodeId);
            treeView.treeNodeClick(nodeId, children.get(0).getId());
        } else if (SWCStringUtils.isNotEmpty(parentid) && !SWCStringUtils.equals("all", parentid)) {
            // A leaf whose parent is empty or "all" is ignored; for other leaves the grid is
            // redrawn only when the leaf differs from "currentObj", so clicking the same leaf
            // again keeps the grid rows.
            String currentObjId = getPageCache().get("currentObj");
            if (!SWCStringUtils.equals(currentObjId, nodeId)) {
                drawEntry(treeNode);
            }
            treeView.focusNode(treeNode);
        }
    }

    /**
     * 构造分录
     * 
     * @param treeNode 树节点结构
     */
    private void drawEntry(TreeNode treeNode) {
        // The isusedbyrule column is hidden only for the node whose id is "20000" and is shown
        // again for every other node.
        this.getView().setVisible(!SWCStringUtils.equals(treeNode.getId(), "20000"), "isusedbyrule");
        // The node data holds the object number, which laodEntry uses to choose between its two
        // queries.
        String objNumber = (String)treeNode.getData();
        TableValueSetter setter = getTableValueSetter();
        laodEntry(treeNode.getId(), setter, objNumber);
        // Must run after the rows are loaded, because cells are disabled by row index.
        setDisableField();
        // "currentObj" names the node whose rows are in the grid; propertyChanged uses it as the
        // key when caching edits.
        getPageCache().put("currentObj", treeNode.getId());
    }

    /**
     * 对固定不可选的的字段设置为不可选
     */
    private void setDisableField() {
        // Only the two flag columns are affected, and rows are visited by model row count while
        // indexing the grid's data entities.
        EntryGrid entryGrid = this.getView().getControl(KEY_ENTRY);
        List<FieldEdit> fieldEdits = entryGrid.getFieldEdits();
        EntryData entryData = entryGrid.getEntryData();
        DynamicObject[] dataEntitys = entryData.getDataEntitys();
        int lineCount = getModel().getEntryRowCount(KEY_ENTRY);
        for (FieldEdit fieldEdit : fieldEdits) {
            String fieldName = fieldEdit.getFieldKey();
            if (SWCStringUtils.equals(fieldName, "isusedbyrule") || SWCStringUtils.equals(fieldName, "isusedbyviewsch")) {
                for (int i = 0; i < lineCount; i++) {
                    DynamicObject dy = dataEntitys[i];
                    // The key is the object number, a dot, then the field number; for example,
                    // object hsbs_employee with number name gives "hsbs_employee.name", which is
                    // listed, so that row's flag cells are locked.
                    if (getDisableFieldKeyList().contains(dy.getString("perruleobj.number") + '.' + dy.getString("number"))) {
                        fieldEdit.setEnable(fieldName, false, i);
                    }
                    // Separately, the row whose field is "empposorgrelsndet.adminorg.fullname" has
                    // only isusedbyrule locked.
                    if (SWCStringUtils.equals(fieldName, "isusedbyrule") && SWCStringUtils.equals(dy.getString("field"), "empposorgrelsndet.adminorg.fullname")) {
                        fieldEdit.setEnable(fieldName, false, i);
                    }
                }
            }
        }
    }

    /**
     * 缓存当前修改数据
     * 
     * @param nodeId 对象ID
     */
    private void putFieldDataToCache(String nodeId) {
        // Read-modify-write of the whole map: only this node's list is replaced, with every
        // current grid row, so edits made on other nodes are kept until save or refresh.
        String fieldData = getPageCache().get("fieldData");
        Map<Long, List<Map<String, Object>>> fieldDataMap;
        if (SWCStringUtils.isNotEmpty(fieldData)) {
            // The type reference makes the map keys parse back as Long, matching the
            // Long.valueOf(nodeId) keys used on write and lookup.
            fieldDataMap = JSON.parseObject(fieldData, new TypeReference<Map<Long, List<Map<String, Object>>>>() {
            });
        } else {
            fieldDataMap = new HashMap<>(16);
        }
        EntryGrid entryentity = (EntryGrid)this.getControl(KEY_ENTRY);
        EntryData entryData = entryentity.getEntryData();
        DynamicObject[] dataEntitys = entryData.getDataEntitys();
        List<Map<String, Object>> filedcfgs = new ArrayList<>(10);
        for (DynamicObject dataEntity : dataEntitys) {
            boolean isusedbyrule = dataEntity.getBoolean("isusedbyrule");
            boolean isusedbyviewsch = dataEntity.getBoolean("isusedbyviewsch");
            Map<String, Object> fieldCfg = new HashMap<>(16);
            fieldCfg.put("name", dataEntity.getString("name"));
            fieldCfg.put("number", dataEntity.getString("number"));
            fieldCfg.put("type", dataEntity.getString("type"));
            fieldCfg.put("isusedbyrule", isusedbyrule);
            fieldCfg.put("isusedbyviewsch", isusedbyviewsch);
            fieldCfg.put("field", dataEntity.getString("field"));
            // Stores the object id, which saveFileds reads back to decide which objects to query,
            // along with the object number.
            fieldCfg.put("perruleobj", dataEntity.getLong("perruleobj.id"));
            fieldCfg.put("perruleobj.number", dataEntity.getString("perruleobj.number"));
            filedcfgs.add(fieldCfg);
        }
        // The node id must be numeric, because Long.valueOf throws NumberFormatException
        // otherwise; for example, node "1001" is stored under key 1001.
        fieldDataMap.put(Long.valueOf(nodeId), filedcfgs);
        getPageCache().put("fieldData", JSON.toJSONString(fieldDataMap));
    }

    /**
     * Builds the grid rows for one node from the database, replacing each row's two flags with
     * unsaved values from the page cache when a cached row has the same number.
     */
    private void laodEntry(String nodeId, TableValueSetter setter, String objNumber) {
        SWCDataServiceHelper helper = new SWCDataServiceHelper("hsbs_callistfieldcfg");
        String fieldData = getPageCache().get("fieldData");
        Map<String, Map<String, Object>> pageFiledCfgMap = null;
        if (SWCStringUtils.isNotEmpty(fieldData)) {
            Map<Long, List<Map<String, Object>>> pageFieldData = JSON.parseObject(fieldData, new TypeReference<Map<Long, List<Map<String, Object>>>>() {
            });
            List<Map<String, Object>> pageFieldCfgs = pageFieldData.get(Long.valueOf(nodeId));
            if (pageFieldCfgs != null) {
                // Cached rows are indexed by number; Collectors.toMap throws on a duplicate key,
                // so numbers must be unique within one node's rows.
                pageFiledCfgMap = pageFieldCfgs.stream().collect(Collectors.toMap(cfg -> {
                    return cfg.get("number").toString();
                }, cfg -> cfg));
            }
        }
        DynamicObject[] filedCfgs = null;
        // The hsas_personhr node lists the rows of three objects together, while every other node
        // lists only the rows of the object whose id is the node id; both queries sort by index.
        if (SWCStringUtils.equals(objNumber, "hsas_personhr")) {
            filedCfgs = helper.query("name,type,number,isusedbyrule,isusedbyviewsch,perruleobj.number,perruleobj.id,field",
                new QFilter[] {new QFilter("perruleobj.number", "in", Arrays.asList("hsas_personhr", "hsas_employee", "hsas_pernontsprop"))}, "index asc");
        } else {
            filedCfgs = helper.query("name,type,number,isusedbyrule,isusedbyviewsch,perruleobj.number,perruleobj.id,field",
                new QFilter[] {new QFilter("perruleobj", "=", Long.valueOf(nodeId))}, "index asc");
        }
        if (TaxCalServiceHelper.getTaxCalEnableStatus() && ArrayUtils.isNotEmpty(filedCfgs)) {
            // When tax calculation is enabled, two specific records are left out of the grid,
            // matched by id.
            filedCfgs = Arrays.stream(filedCfgs).filter(o1 -> !StringUtils.equals(o1.getString("id"), "2387944482453597184")
                && !StringUtils.equals(o1.getString("id"), "2387943304298769408")).toArray(DynamicObject[]::new);
        }
        Map<String, List<DynamicObject>> filedCfgMap = Arrays.stream(filedCfgs).collect(Collectors.groupingBy(object -> {
            return object.getString("perruleobj.number");
        }));
        Map<String, MainEntityType> entityTypeMap = new HashMap<>(filedCfgMap.size());
        for (Map.Entry<String, List<DynamicObject>> filedEntry : filedCfgMap.entrySet()) {
            String entityNumber = filedEntry.getKey();
            MainEntityType mainEntityType = entityTypeMap.get(entityNumber);
            if (mainEntityType == null) {
                entityTypeMap.put(entityNumber, EntityMetadataCache.getDataEntityType(entityNumber));
            }
        }
        for (DynamicObject field : filedCfgs) {
            String number = field.getString("number");
            ILocaleString name = field.getLocaleString("name");
            String type = field.getString("type");
            String filed = field.getString("field");
            Boolean isusedbyrule = field.getBoolean("isusedbyrule");
            Boolean isusedbyviewsch = field.getBoolean("isusedbyviewsch");
            if (pageFiledCfgMap != null) {
                // Lookup is by number only; when the node has no cached rows, the database flags
                // are shown unchanged.
                Map<String, Object> filedcfg = pageFiledCfgMap.get(number);
                if (filedcfg != null) {
                    isusedbyrule = (Boolean)filedcfg.get("isusedbyrule");
                    isusedbyviewsch = (Boolean)filedcfg.get("isusedbyviewsch");
                }
            }
            // The value order must match the field order in getTableValueSetter: number, name,
            // type, isusedbyrule, isusedbyviewsch, perruleobj, field.
            setter.addRow(new Object[] {number, name, type, isusedbyrule, isusedbyviewsch, field.getLong("perruleobj.id"), filed});
        }
        AbstractFormDataModel model = (AbstractFormDataModel)this.getModel();
        // The old rows are deleted before the batch insert so the grid holds only this node's
        // rows; updateView then pushes the grid to the client.
        model.beginInit();
        model.deleteEntryData(KEY_ENTRY);
        model.batchCreateNewEntryRow(KEY_ENTRY, setter);
        model.endInit();
        this.getView().updateView(KEY_ENTRY);
    }

    private TableValueSetter getTableValueSetter() {
        // Declares the grid columns in the order that laodEntry's addRow values must follow.
        TableValueSetter setter = new TableValueSetter(new String[0]);
        setter.addField("number", new Object[0]);
        setter.addField("name", new Object[0]);
        setter.addField("type", new Object[0]);
        setter.addField("isusedbyrule", new Object[0]);
        setter.addField("isusedbyviewsch", new Object[0]);
        setter.addField("perruleobj", new Object[0]);
        setter.addField("field", new Object[0]);
        return setter;
    }

    private String getPropType(IDataEntityProperty property) {
        String type = "";
        if (property instanceof TextProp) {
            type = "string";
        } else if (property instanceof BasedataProp) {
            type = "dynamicObject";
        } else if (property instanceof ComboProp) {
            type = "enum";
        } else if (property instanceof DateTimeProp) {
            type = "date";
        } else if (property instanceof DecimalProp) {
            type = "number";
        } else if (property instanceof BooleanProp) {
            type = "boolean";
        }
        return type;
    }

    /**
     * 工具栏点击事件
     * 
     * @param evt 点击事件
     */
    @Override
    public void itemClick(ItemClickEvent evt) {
        // With unsaved edits, refresh and close first show a confirm box whose Cancel button is
        // relabelled to return to editing and whose Yes button is relabelled to refresh or exit.
        // The chosen action then runs in confirmCallBack under "confirmToRefresh" or
        // "confirmToClose"; without edits it runs at once.
        String key = evt.getItemKey();
        switch (key) {
            case KEY_REFRESH:
                String fieldData = getPageCache().get("fieldData");
                if (SWCStringUtils.isNotEmpty(fieldData)) {
                    ConfirmCallBackListener confirmCallBacks = new ConfirmCallBackListener("confirmToRefresh", this);
                    Map<Integer, String> btnNameMap = new HashMap<>();
                    btnNameMap.put(MessageBoxResult.Cancel.getValue(),
                        ResManager.loadKDString("返回编辑", "CalListFiledConfigPlugin_4", "swc-hsbs-formplugin", new Object[0]));
                    btnNameMap.put(MessageBoxResult.Yes.getValue(),
                        ResManager.loadKDString("直接刷新", "CalListFiledConfigPlugin_5", "swc-hsbs-formplugin", new Object[0]));
                    MessageBoxOptions options = MessageBoxOptions.OKCancel;
                    String msg = ResManager.loadKDString("检测到您有更改内容，是否不保存直接刷新？若不保存，将丢失这些更改。", "CalListFiledConfigPlugin_6", "swc-hsbs-formplugin", new Object[0]);
                    this.getView().showConfirm(msg, "", options, ConfirmTypes.Default, confirmCallBacks, btnNameMap);
                    return;
                }
                this.initTreeNode();
                break;
            case KEY_CLOSE:
                String data = getPageCache().get("fieldData");
                if (SWCStringUtils.isNotEmpty(data)) {
                    ConfirmCallBackListener confirmCallBacks = new ConfirmCallBackListener("confirmToClose", this);
                    Map<Integer, String> btnNameMap = new HashMap<>();
                    btnNameMap.put(MessageBoxResult.Cancel.getValue(),
                        ResManager.loadKDString("返回编辑", "CalListFiledConfigPlugin_7", "swc-hsbs-formplugin", new Object[0]));
                    btnNameMap.put(MessageBoxResult.Yes.getValue(),
                        ResManager.loadKDString("直接退出", "CalListFiledConfigPlugin_8", "swc-hsbs-formplugin", new Object[0]));
                    MessageBoxOptions options = MessageBoxOptions.OKCancel;
                    String msg = ResManager.loadKDString("检测到您有更改内容，是否不保存直接退出？若不保存，将丢失这些更改。", "CalListFiledConfigPlugin_9", "swc-hsbs-formplugin", new Object[0]);
                    this.getView().showConfirm(msg, "", options, ConfirmTypes.Default, confirmCallBacks, btnNameMap);
                    return;
                }
                this.getView().close();
                break;
            default:
                break;
        }
    }

    /**
     * 执行后事件
     * 
     * @param afterDoOperationEventArgs 执行后事件
     */
    @Override
    public void afterDoOperation(AfterDoOperationEventArgs afterDoOperationEventArgs) {
        // Failed operations are ignored, so neither the lock nor the save logic runs when the
        // platform reports an error.
        String operateKey = afterDoOperationEventArgs.getOperateKey();
        if (!afterDoOperationEventArgs.getOperationResult().isSuccess()) {
            return;
        }
        switch (operateKey) {
            case OP_MODIFY:
                // If no lock is held, this page acquires it, records its page id in the app cache
                // under "hsbs_callistfieldcfglock", switches to edit mode and sets "isLocked";
                // pageRelease checks the last two before releasing.
                boolean lock = getLock();
                if (!lock) {
                    MutexHelper.require("hsbs_callistfieldcfg", 0L, "edit", new StringBuilder());
                    ISWCAppCache appCache = SWCAppCache.get("/UHLXNRR9KPZ");
                    appCache.put("hsbs_callistfieldcfglock", this.getView().getPageId());
                    this.getView().setStatus(OperationStatus.EDIT);
                    getPageCache().put("isLocked", Boolean.TRUE.toString());
                    break;
                } else {
                    // When the lock is already held, the form stays read-only and an error
                    // notification is shown.
                    String errorMsg = ResManager.loadKDString("此字段配置正在被其他用户编辑中，仅可查看，不可修改。", "CalListFiledConfigPlugin_10",
                        "swc-hsbs-formplugin", new Object[0]);
                    this.getView().showErrorNotification(errorMsg);
                    return;
                }
            case OP_SAVE:
                this.saveFileds(false);
                break;
            default:
                break;
        }
    }

    /**
     * 保存页面字段配置
     * 
     * @param isConfirmed 是否已确认
     */
    private void saveFileds(boolean isConfirmed) {
        // With no cached edits the map parses to null, and success is reported without touching
        // the database.
        String fieldData = getPageCache().get("fieldData");
        Map<Long, List<Map<String, Object>>> fieldDataMap = JSON.parseObject(fieldData, new TypeReference<Map<Long, List<Map<String, Object>>>>() {
        });
        List<DynamicObject> saveFiledConfigs = new ArrayList<>(10);
        SWCDataServiceHelper helper = new SWCDataServiceHelper("hsbs_callistfieldcfg");
        Set<String> newFileds = new HashSet<>(16);
        if (fieldDataMap == null) {
            this.getView().showSuccessNotification(ResManager.loadKDString("保存成功。", "CalListFiledConfigPlugin_11", "swc-hsbs-formplugin", new Object[0]));
            return;
        }
        // Collects the object id of every cached row; converting through toString accepts
        // whichever numeric type the JSON parser returned.
        Set<Long> modifyObjIds = new HashSet<>(10);
        for (Map.Entry<Long, List<Map<String, Object>>> fieldDataEntry : fieldDataMap.entrySet()) {
            List<Map<String, Object>> modifyFieldCfgs = fieldDataEntry.getValue();
            for (Map<String, Object> modifyFieldCfg : modifyFieldCfgs) {
                modifyObjIds.add(Long.valueOf(modifyFieldCfg.get("perruleobj").toString()));
            }
        }
        // Database rows of those objects are keyed by their field column; toMap requires that
        // column to be unique across all the queried objects.
        DynamicObject[] fields = helper.query("id,name,type,field,isusedbyrule,isusedbyviewsch,perruleobj.number,number", new QFilter[] {new QFilter("perruleobj", "in", modifyObjIds)});
        Map<String, DynamicObject> fieldDbMap = Arrays.stream(fields).collect(Collectors.toMap(object -> {
            return object.getString("field");
        }, object -> object));
        for (Map.Entry<Long, List<Map<String, Object>>> fieldDataEntry : fieldDataMap.entrySet()) {
            List<Map<String, Object>> modifyFieldCfgs = fieldDataEntry.getValue();
            for (Map<String, Object> modifyFieldCfg : modifyFieldCfgs) {
                String groupNumber = (String)modifyFieldCfg.get("field");
                String number = (String)modifyFieldCfg.get("number");
                // Each cached row is matched to its database record by field, and name, number,
                // the two flags, field and object are copied onto it before it is queued for
                // saving.
                DynamicObject instance = fieldDbMap.get(groupNumber);
                instance.set("name", modifyFieldCfg.get("name"));
                instance.set("number", number);
                instance.set("isusedbyrule", modifyFieldCfg.get("isusedbyrule"));
                instance.set("isusedbyviewsch", modifyFieldCfg.get("isusedbyviewsch"));
                instance.set("field", modifyFieldCfg.get("field"));
                instance.set("perruleobj", modifyFieldCfg.get("perruleobj"));
                if (Boolean.parseBoolean(modifyFieldCfg.get("isusedbyviewsch").toString())) {
                    newFileds.add(groupNumber);
                }
                saveFiledConfigs.add(instance);
            }
        }
        DynamicObject[] dbFieldsObjs = helper.query("number,perruleobj.number,field", new QFilter[] {new QFilter("perruleobj", "in", modifyObjIds), new QFilter("isusedbyviewsch", "=", Boolean.TRUE)});
        Set<String> dbFileds = Arrays.stream(dbFieldsObjs).map(object -> {
            return object.getString("field");
        }).collect(Collectors.toSet());
        dbFileds.removeAll(newFileds);
        // The save runs in a new transaction; on any exception it is marked for rollback, logged
        // and rethrown, and the handle is always closed.
        TXHandle txHandle = TX.requiresNew();
        try {
            helper.save(saveFiledConfigs.toArray(new DynamicObject[0]));
        } catch (Exception e) {
            txHandle.markRollback();
            logger.error(e);
            throw e;
        } finally {
            txHandle.close();
        }
        // Clearing the edits after a successful save stops refresh and close from asking for
        // confirmation; the grid keeps showing the saved values.
        this.removeChangeData();
        this.getView().showSuccessNotification(ResManager.loadKDString("保存成功。", "CalListFiledConfigPlugin_11", "swc-hsbs-formplugin", new Object[0]));
    }

    public void confirmCallBack(MessageBoxClosedEvent messageBoxClosedEvent) {
        // The result is compared as the string "Yes", and the callback ids match those created in
        // itemClick.
        String result = messageBoxClosedEvent.getResult().toString();
        String callBackId = messageBoxClosedEvent.getCallBackId();
        switch (callBackId) {
            case "confirmToSave":
                if (result.equals("Yes")) {
                    this.saveFileds(true);
                }
                break;
            case "confirmToRefresh":
                if (result.equals("Yes")) {
                    this.initTreeNode();
                }
                break;
            case "confirmToClose":
                if (result.equals("Yes")) {
                    this.getView().close();
                }
                break;
            default:
                break;
        }
    }

    /**
     * 字段配置变化后事件
     * 
     * @param args 变化的字段
     */
    @Override
    public void propertyChanged(PropertyChangedArgs args) {
        // Only changes to the two flag columns are cached; the whole current grid is written under
        // "currentObj", so one toggled cell stores every row of that node.
        String name = args.getProperty().getName();
        switch (name) {
            case "isusedbyrule":
            case "isusedbyviewsch":
                String focusNodeId = getPageCache().get("currentObj");
                this.putFieldDataToCache(focusNodeId);
                break;
            default:
                break;
        }
    }

    /**
     * Releases the edit mutex only when this page acquired it and the app cache still names this
     * page as the lock holder.
     */
    public void pageRelease(EventObject object) {
        String isLocked = getPageCache().get("isLocked");
        if (SWCStringUtils.isNotEmpty(isLocked) && Boolean.parseBoolean(isLocked)) {
            ISWCAppCache appCache = SWCAppCache.get("/UHLXNRR9KPZ");
            String lockedPageId = appCache.get("hsbs_callistfieldcfglock", String.class);
            if (SWCStringUtils.equals(lockedPageId, this.getView().getPageId())) {
                MutexHelper.release("hsbs_callistfieldcfg", "edit", String.valueOf(0L));
            }
        }
    }

    /**
     * Builds a new list on every call; entries use the "objectnumber.fieldnumber" form that
     * setDisableField compares against.
     */
    public List<String> getDisableFieldKeyList() {
        List<String> disableFieldNameSet = new ArrayList<>(16);
        disableFieldNameSet.add("hsas_salaryfile.number");
        disableFieldNameSet.add("hsbs_employee.name");
        disableFieldNameSet.add("hsbs_employee.empnumber");
        return disableFieldNameSet;
    }

}
