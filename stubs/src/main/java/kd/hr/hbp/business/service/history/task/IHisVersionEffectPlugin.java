/*
 * Stand-in for the HR history task's plug-in of a version effect run: before and after the
 * transaction, and before and after the effect itself.
 */
package kd.hr.hbp.business.service.history.task;

import kd.hr.hbp.common.model.history.task.HisEffectAfterDoEffectArgs;
import kd.hr.hbp.common.model.history.task.HisEffectAfterTransactionArgs;
import kd.hr.hbp.common.model.history.task.HisEffectBeforeDoEffectArgs;
import kd.hr.hbp.common.model.history.task.HisEffectBeforeTransactionArgs;

public interface IHisVersionEffectPlugin {

    void beforeTransaction(HisEffectBeforeTransactionArgs args);

    void beforeDoEffect(HisEffectBeforeDoEffectArgs args);

    void afterDoEffect(HisEffectAfterDoEffectArgs args);

    void afterTransaction(HisEffectAfterTransactionArgs args);
}
