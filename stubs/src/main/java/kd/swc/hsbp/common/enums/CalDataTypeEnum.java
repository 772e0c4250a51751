/*
 * Stand-in for the salary layer's calculation data types: the type code that fetch conditions and
 * items carry, and the ids of the hsbs_datatype rows of that kind (numeric 1010 and amount 1020,
 * text 1030, date 1050, long 1080).
 */
package kd.swc.hsbp.common.enums;

import java.util.HashSet;
import java.util.Set;

public enum CalDataTypeEnum {

    STRING("String", Set.of(1030L)),

    BIGDECIMAL("BigDecimal", Set.of(1010L, 1020L)),

    DATE("Date", Set.of(1050L)),

    LONG("Long", Set.of(1080L));

    private final String code;

    private final Set<Long> matchTypeIdSet;

    CalDataTypeEnum(String code, Set<Long> matchTypeIdSet) {
        this.code = code;
        this.matchTypeIdSet = matchTypeIdSet;
    }

    public String getCode() {
        return code;
    }

    /** The ids of the data types that fit this type, in a set of its own. */
    public Set<Long> getMatchTypeIdSet() {
        return new HashSet<>(matchTypeIdSet);
    }
}
