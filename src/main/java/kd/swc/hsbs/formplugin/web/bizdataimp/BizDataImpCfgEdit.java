/*
 * Drives the general data import configuration form. Before a save, it copies the chosen import
 * entity and the header's audit fields onto every field configuration row so they are saved with
 * the record. After a successful save, it points every hsbs_bizdataimpfield record for that import
 * entity at this configuration's id and refreshes the fieldentryentity grid. It also handles
 * hyperlink clicks in the extension configuration entry by opening the list page of the entity
 * named by that row. The order matters: the fill must run before persistence, and the bind must
 * run after, once a real primary key exists.
 */
package kd.swc.hsbs.formplugin.web.bizdataimp;

import java.util.EventObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.form.ShowType;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.HyperLinkClickEvent;
import kd.bos.form.events.HyperLinkClickListener;
import kd.bos.form.operate.FormOperate;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.list.ListShowParameter;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;

/**
 * 《通用数据导入》配置页面 动态表单
 */
public class BizDataImpCfgEdit extends AbstractFormPlugin implements HyperLinkClickListener {

    private static final Log log = LogFactory.getLog(BizDataImpCfgEdit.class);

    /**
     * 扩展配置分录
     */
    private static final String KEY_ENTRY_EXTCFG = "extcfgentryentity";

    /**
     * 扩展配置
     */
    private static final String KEY_EXTCFG = "extcfg";

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        // 扩展配置 字段注册点击事件
        addClickListeners(KEY_EXTCFG);
        // 扩展配置分录 超链接注册点击事件
        EntryGrid entryGrid = (EntryGrid) getView().getControl(KEY_ENTRY_EXTCFG);
        // Registration lets hyperLinkClick below receive clicks from the extension configuration
        // grid. The cast assumes the control under extcfgentryentity is an EntryGrid.
        entryGrid.addHyperClickListener(this);
    }

    @Override
    public void afterCreateNewData(EventObject e) {
        super.afterCreateNewData(e);
        // 创建新配置时，回刷字段配置的 bizdataimpcfg 字段
        bindFieldConfigToCfg();
    }
    @Override
    public void afterDoOperation(AfterDoOperationEventArgs e) {
        super.afterDoOperation(e);
        String operateKey = e.getOperateKey();
        // Binding waits for a successful save, so the id written into the field configurations is
        // the one just persisted. A failed save leaves them untouched.
        if ("save".equals(operateKey) && e.getOperationResult().isSuccess()) {
            // 保存成功后回刷字段配置
            bindFieldConfigToCfg();
        }
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs e) {
        super.beforeDoOperation(e);
        // The cast assumes the event source is a FormOperate. The fill has to happen here, before
        // the save executes, so the stamped values are part of what gets saved.
        String operateKey = ((FormOperate) e.getSource()).getOperateKey();
        if ("save".equals(operateKey)) {
            // 保存前将 importentity 写入字段配置分录的导入元数据字段
            fillImportEntityToEntry();
        }
    }

    @Override
    public void hyperLinkClick(HyperLinkClickEvent hyperLinkClickEvent) {
        EntryGrid entryGrid = (EntryGrid) hyperLinkClickEvent.getSource();
        String fieldName = hyperLinkClickEvent.getFieldName();
        int rowIndex = hyperLinkClickEvent.getRowIndex();
        // 扩展配置分录 超链接点击事件，都跳转到实体的列表页面
        openExtcfgListPage(entryGrid.getEntryKey(), fieldName, rowIndex);
    }

    /**
     * 将 importentity 及创建、修改信息写入字段配置分录的导入元数据字段
     */
    private void fillImportEntityToEntry() {
        DynamicObject dataEntity = this.getModel().getDataEntity(true);
        Object importEntityValue = dataEntity.get("importentity");
        if (importEntityValue == null) {
            return;
        }
        Object creator = dataEntity.get("creator");
        Object createtime = dataEntity.get("createtime");
        Object modifier = dataEntity.get("modifier");
        Object modifytime = dataEntity.get("modifytime");
        DynamicObjectCollection entryCollection = dataEntity.getDynamicObjectCollection("fieldentryentity");
        if (entryCollection == null || entryCollection.isEmpty()) {
            return;
        }
        // Every row gets the same five values. After a save, each field configuration row records
        // the header's import entity, creator, creation time, modifier and modification time.
        for (DynamicObject entryRow : entryCollection) {
            entryRow.set("importfieldentity", importEntityValue);
            entryRow.set("importcreator", creator);
            entryRow.set("importcreatetime", createtime);
            entryRow.set("importmodifier", modifier);
            entryRow.set("importmodifytime", modifytime);
        }
    }

    /**
     * 将当前 bizdataimpcfg 的 id 写入字段配置的 bizdataimpcfg 字段
     */
    private void bindFieldConfigToCfg() {
        DynamicObject dataEntity = this.getModel().getDataEntity();
        Object pkValue = dataEntity.getPkValue();
        // A null or Long 0 primary key means the record has no id yet, so there is nothing to
        // bind.
        if (pkValue == null || Long.valueOf(0L).equals(pkValue)) {
            return;
        }
        // 获取当前 importentity
        DynamicObject importEntityObj = (DynamicObject) this.getModel().getValue("importentity");
        if (importEntityObj == null) {
            return;
        }
        String importEntityId = importEntityObj.getString("id");
        if (importEntityId == null || importEntityId.isEmpty()) {
            return;
        }
        long cfgId = dataEntity.getLong("id");
        // 根据 importentity 查询对应的字段配置
        QFilter entityFilter = new QFilter("importentity", "=", importEntityId);
        // Loads only id and bizdataimpcfg for every hsbs_bizdataimpfield whose importentity
        // matches. For example, three field configs for the same import entity all receive this
        // configuration's id, overwriting whatever configuration they pointed at before.
        DynamicObject[] fieldConfigs = BusinessDataServiceHelper.load("hsbs_bizdataimpfield",
                "id,bizdataimpcfg", new QFilter[] { entityFilter });
        if (fieldConfigs == null || fieldConfigs.length == 0) {
            return;
        }
        // 将 bizdataimpcfg 设置为当前配置的 id
        for (DynamicObject fieldConfig : fieldConfigs) {
            fieldConfig.set("bizdataimpcfg", cfgId);
        }
        // Writes the whole array back with one update call, then refreshes the grid so it shows
        // the new link.
        SaveServiceHelper.update(fieldConfigs);
        log.info("bindFieldConfigToCfg: 已更新 {} 条字段配置的 bizdataimpcfg 为 {}", fieldConfigs.length, cfgId);
        // 刷新 fieldentryentity 分录显示
        getView().updateView("fieldentryentity");
    }

    /**
     * 打开扩展配置对应实体的列表页面
     *
     * @param entryKey 分录 key
     * @param fieldName 字段名
     * @param rowIndex 行索引
     */
    private void openExtcfgListPage(String entryKey, String fieldName, int rowIndex) {
        // A negative index and an index past the end of the entry are both ignored without any
        // message.
        if (rowIndex < 0) {
            return;
        }
        // 获取扩展配置分录行
        DynamicObjectCollection dynamicObjectCollection = this.getModel().getDataEntity(true).getDynamicObjectCollection(entryKey);
        if (dynamicObjectCollection.size() > rowIndex) {
            DynamicObject dynamicObject = dynamicObjectCollection.get(rowIndex);
            // extcfg holds a basedata object whose number names the entity to list. A null value
            // stops here silently, and a blank number stops with a warning.
            DynamicObject extcfgObj = (DynamicObject) dynamicObject.get(KEY_EXTCFG);
            if (extcfgObj == null) {
                return;
            }
            // 获取实体 number
            String entityNumber = extcfgObj.getString("number");
            if (entityNumber == null || entityNumber.isEmpty()) {
                log.warn("openExtcfgListPage: extcfg 基础资料 number 为空，rowIndex={}", rowIndex);
                return;
            }
            log.info("openExtcfgListPage: 跳转到实体列表，entityNumber={}", entityNumber);
            // 打开实体列表页面
            ListShowParameter showParameter = new ListShowParameter();
            showParameter.setBillFormId(entityNumber);
            showParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
            getView().showForm(showParameter);
        }
    }
}
