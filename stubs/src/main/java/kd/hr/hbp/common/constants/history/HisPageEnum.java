/*
 * Stand-in for the HR layer's kinds of history page, passed to a form as its "hisPage" parameter.
 */
package kd.hr.hbp.common.constants.history;

public enum HisPageEnum {
    CHANGE_PAGE("changePage"), VERSION_LIST_PAGE("versionListPage");

    private final String page;

    HisPageEnum(String page) {
        this.page = page;
    }

    public String getPage() {
        return page;
    }
}
