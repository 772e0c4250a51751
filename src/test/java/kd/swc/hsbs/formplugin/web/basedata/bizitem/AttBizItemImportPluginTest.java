/*
 * The attendance import's data type lookup: the LONG type is excluded before any filters the
 * import already has; other reference fields keep theirs.
 */
package kd.swc.hsbs.formplugin.web.basedata.bizitem;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Arrays;

import org.junit.jupiter.api.Test;

import kd.bos.orm.query.QFilter;
import kd.hr.impt.common.plugin.BeforeQueryRefBdEventArgs;

class AttBizItemImportPluginTest {

    @Test
    void dataTypeLookupExcludesLongBeforeTheGivenFilters() {
        QFilter given = new QFilter("number", "=", "num");
        BeforeQueryRefBdEventArgs dataType = new BeforeQueryRefBdEventArgs("datatype", "hsbs_datatype", new QFilter[]{given});
        BeforeQueryRefBdEventArgs currency = new BeforeQueryRefBdEventArgs("currency", "bd_currency", new QFilter[]{given});
        AttBizItemImportPlugin plugin = new AttBizItemImportPlugin();
        plugin.beforeQueryRefBd(dataType);
        plugin.beforeQueryRefBd(currency);
        assertEquals("[id != 1080, number = 'num']", Arrays.toString(dataType.getFilters()));
        assertEquals("[number = 'num']", Arrays.toString(currency.getFilters()));
    }
}
