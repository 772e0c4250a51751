package kd.swc.hsbs.formplugin.web.basedata.bizitem;

import kd.swc.hsbp.formplugin.web.SWCDataBaseEdit;

/**
 * 业务项目类别编辑页面插件
 *
 */
public final class BizItemCatagoryEdit extends SWCDataBaseEdit {
}
