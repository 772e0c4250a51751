/*
 * List plugin that hides toolbar item baritemap1 on history version lists and, unless direct tax
 * connection is enabled, filters out the record numbered 102001_S.
 */
package kd.swc.hsbs.formplugin.web.basedata.trdtaxfield;

import java.util.EventObject;

import kd.bos.form.events.SetFilterEvent;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.bos.orm.query.QFilter;
import kd.swc.hsbp.business.historynew.BaseDataHisHelper;
import kd.swc.hsbp.business.taxservice.TaxDirectServiceHelper;

/**
 * description: 第三方税务接口映射设置列表
 */
public final class TrdTaxFieldMapList extends AbstractListPlugin {

    @Override
    public void afterBindData(EventObject e) {
        // 历史版本隐藏按钮
        boolean isHisList = BaseDataHisHelper.isHisList(this.getView());
        if(isHisList){
            this.getView().setVisible(Boolean.FALSE,new String[]{"baritemap1"});
        }
    }

    @Override
    public void setFilter(SetFilterEvent e) {
        super.setFilter(e);
        Boolean isOpenDirect = TaxDirectServiceHelper.getTaxDirectEnableStatus();
        // A null status counts as disabled here and the record is filtered out.
        if (isOpenDirect == null || !isOpenDirect){
            QFilter filter = new QFilter("number","!=","102001_S");
            e.getQFilters().add(filter);
        }
    }
}
