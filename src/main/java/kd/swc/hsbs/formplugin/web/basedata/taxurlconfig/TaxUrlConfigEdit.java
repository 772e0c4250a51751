/*
 * After a save, drops the cached taxCloudUrl entry from the hsbs_tax_direct_param cache so the
 * next read loads the edited address instead of the old value.
 */
package kd.swc.hsbs.formplugin.web.basedata.taxurlconfig;

import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.swc.hsbp.common.cache.ISWCAppCache;
import kd.swc.hsbp.common.cache.SWCAppCache;
import kd.swc.hsbp.formplugin.web.SWCDataBaseEdit;

public class TaxUrlConfigEdit extends SWCDataBaseEdit {

  @Override
  public void afterDoOperation(AfterDoOperationEventArgs args) {
    String operateKey = args.getOperateKey();
    if ("save".equals(operateKey)) {
      //使修改地址立即生效
      ISWCAppCache appCache = SWCAppCache.get("hsbs_tax_direct_param");
      appCache.remove("taxCloudUrl");
    }
  }
}
