/*
 * Stand-in for the salary layer's frequency lookup filter: the frequencies of a country, or with
 * 0 those of no country.
 */
package kd.swc.hsbp.business.cal.helper;

import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.orm.query.QFilter;

public class CalFrequencyFilterHelper {

    public static void setCalFrequencyFilter(BeforeF7SelectEvent evt, Long countryId) {
        evt.addCustomQFilter(countryId == 0L ? new QFilter("country", "is null", null) : new QFilter("country.id", "=", countryId));
    }
}
