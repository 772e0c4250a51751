/*
 * Handles list operations on the tax URL configuration. Enabling or disabling a record evicts the
 * cached URL, and two manual operations evict the cached token or secret key for one service id.
 * That id comes from the connection-info cache first and otherwise from the hsbs_taxcloudconnect
 * data; an empty id makes the removal do nothing.
 */
package kd.swc.hsbs.formplugin.web.basedata.taxurlconfig;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.swc.hsbp.business.servicehelper.SWCDataServiceHelper;
import kd.swc.hsbp.common.cache.ISWCAppCache;
import kd.swc.hsbp.common.cache.SWCAppCache;
import kd.swc.hsbp.common.util.SWCStringUtils;
import kd.swc.hsbp.formplugin.web.SWCDataBaseList;

public class TaxUrlConfigList extends SWCDataBaseList {
  private static final Log logger = LogFactory.getLog(TaxUrlConfigList.class);
  private static final String OP_REMOVE_CACHE_TOKEN = "removecachetoken";
  private static final String OP_REMOVE_CACHE_SECRETKEY = "removecachesecretkey";
  /**
   * Both caches are keyed by service id, and each branch removes only the entry for the current
   * id, not the whole cache.
   */
  private static final String CACHE_KEY_TOKEN = "SWC_TAX_DIRECT_API_TOKEN"; // token
  private static final String CACHE_KEY_SECRETKEY = "SWC_TAX_DIRECT_API_SECRETKEY"; // secretkey

  @Override
  public void afterDoOperation(AfterDoOperationEventArgs args) {
    String opKey = args.getOperateKey();
    if ("enable".equals(opKey) || "disable".equals(opKey)) {

      //使修改状态立即生效
      ISWCAppCache appCache = SWCAppCache.get("hsbs_tax_direct_param");
      appCache.remove("taxCloudUrl");

    } else if (OP_REMOVE_CACHE_TOKEN.equals(opKey)) {
      // 手动清除token
      String serviceId = getServiceId();
      logger.info("removecachetoken: serviceId={}", serviceId);
      // With no cached id and no connection record the id is empty, so nothing is evicted.
      if (SWCStringUtils.isNotEmpty(serviceId)) {
        ISWCAppCache tokenCache = SWCAppCache.get(CACHE_KEY_TOKEN);
        tokenCache.remove(serviceId);
      }
    } else if (OP_REMOVE_CACHE_SECRETKEY.equals(opKey)) {
      // 手动清除secretkey
      String serviceId = getServiceId();
      logger.info("removecachesecretkey: serviceId={}", serviceId);
      if (SWCStringUtils.isNotEmpty(serviceId)) {
        ISWCAppCache secretKeyCache = SWCAppCache.get(CACHE_KEY_SECRETKEY);
        secretKeyCache.remove(serviceId);
      }
    }
  }

  private String getServiceId() {
    ISWCAppCache cache = SWCAppCache.get("cache_tax_cloud_connect_info");
    String serviceId = cache.get("tax_cloud_connect_appid", String.class);
    if (SWCStringUtils.isNotEmpty(serviceId)) {
      return serviceId;
    }

    // 从表单中取
    SWCDataServiceHelper helper = new SWCDataServiceHelper("hsbs_taxcloudconnect");
    // This filter is always true and sets no condition, so queryOriginalOne returns one of the
    // connection records if any exist.
    QFilter filter = new QFilter("1", "=", 1);
    DynamicObject connectObj = helper.queryOriginalOne("serviceid", filter.toArray());
    // Returns an empty string rather than null, which the callers' isNotEmpty check treats as
    // having no id.
    if (connectObj == null) {
      return "";
    }
    return connectObj.getString("serviceid");
  }
}
