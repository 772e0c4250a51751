/*
 * Stand-in for the salary layer's base of tips settings forms; a subclass supplies the tips.
 */
package kd.swc.hsbp.formplugin.web.tips;

import java.util.List;

import kd.bos.form.plugin.AbstractFormPlugin;
import kd.swc.hsbp.business.tips.TipsInfo;

public abstract class AbstratSetTipsPlugin extends AbstractFormPlugin {

    protected abstract List<TipsInfo> getAllTipsInfo();
}
