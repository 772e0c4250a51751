/*
 * Links payroll-item records to their law entities once a history-version effect transaction has
 * finished. The framework calls the four hooks in turn, and only afterTransaction does any work.
 * It collects the business-object ids from the task parameter and, for the hsbs_paysubject entity
 * only, loads the matching version rows and passes them to PaySubjectLawHelper. Any failure there
 * is logged and raised again as a KDBizException.
 */
package kd.swc.hsbs.formplugin.web.basedata.paysubject;

import java.util.List;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.util.CollectionUtils;
import kd.hr.hbp.business.service.history.task.IHisVersionEffectPlugin;
import kd.hr.hbp.common.model.history.task.HisEffectAfterDoEffectArgs;
import kd.hr.hbp.common.model.history.task.HisEffectAfterTransactionArgs;
import kd.hr.hbp.common.model.history.task.HisEffectBeforeDoEffectArgs;
import kd.hr.hbp.common.model.history.task.HisEffectBeforeTransactionArgs;
import kd.hr.hbp.common.model.history.task.HisVersionEffectTaskParam;
import kd.swc.hsbp.business.historynew.BaseDataHisHelper;
import kd.swc.hsbp.business.paysubject.PaySubjectLawHelper;
import kd.swc.hsbp.business.servicehelper.SWCDataServiceHelper;

import org.apache.commons.lang.exception.ExceptionUtils;

public class PaySubjectHisVersionEffectPlugin implements IHisVersionEffectPlugin {
	private static final Log LOGGER = LogFactory.getLog(PaySubjectHisVersionEffectPlugin.class);
	@Override
	public void beforeTransaction(HisEffectBeforeTransactionArgs args) {
	}

	@Override
	public void beforeDoEffect(HisEffectBeforeDoEffectArgs args) {
	}

	@Override
	public void afterDoEffect(HisEffectAfterDoEffectArgs args) {
	}

	/**
	 * Runs after the transaction, so the rows queried below already reflect the versions that just
	 * took effect.
	 */
	@Override
	public void afterTransaction(HisEffectAfterTransactionArgs args) {
		HisVersionEffectTaskParam param = args.getTaskParam();
		// A missing parameter or an empty data list ends the call before any query is built.
		if (param == null || CollectionUtils.isEmpty(param.getBoDataList())) {
			return;
		}
		// Each entry's "id" is used as a boid in the query below, so these ids identify business
		// objects rather than version rows.
		List<Long> boIdList = param.getBoDataList().stream()
				.map(dy -> dy.getLong("id")).collect(Collectors.toList());
		// The plugin may be registered for other entities, but linking happens only for
		// hsbs_paysubject; any other entity number does nothing.
		if ("hsbs_paysubject".equals(param.getEntityNumber())) {
			relLawEntity(boIdList);
		}
	}

	private void relLawEntity(List<Long> boIds) {
		if (kd.bos.orm.util.CollectionUtils.isEmpty(boIds)) {
			return;
		}
		SWCDataServiceHelper helper = new SWCDataServiceHelper("hsbs_paysubject");
		// Selects rows of the given business objects with datastatus "1", further narrowed by
		// BaseDataHisHelper's history-version filter.
		QFilter filter = new QFilter("boid", "in", boIds);
		filter.and("datastatus", "=", "1");
		BaseDataHisHelper.addHisVerFilter(filter);
		// Only these five fields are loaded, so the helper must not read any other property from
		// these objects.
		DynamicObject[] paySubjects = helper.query("lawentity,boid,sourcevid,bsed,bsled", new QFilter[] { filter });
		try {
			PaySubjectLawHelper.relLawEntityAfterHis(paySubjects, boIds);
		} catch (Exception ex) {
			LOGGER.error("PaySubjectHisVersionEffectPlugin_relLawEntity_error", ex);
			// The full stack trace becomes the exception message, so the import or effect task
			// shows the complete cause.
			throw new KDBizException(ExceptionUtils.getFullStackTrace(ex));
		}
	}
}
