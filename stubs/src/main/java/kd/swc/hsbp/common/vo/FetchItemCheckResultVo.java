/*
 * Stand-in for the salary layer's result of a fetch item check: a result code and the names of
 * the fetch items it concerns.
 */
package kd.swc.hsbp.common.vo;

import java.util.ArrayList;
import java.util.List;

public class FetchItemCheckResultVo {

    private String result;

    private List<String> fetchItemList = new ArrayList<>();

    public String getResult() {
        return result;
    }

    public void setResult(String result) {
        this.result = result;
    }

    public List<String> getFetchItemList() {
        return fetchItemList;
    }

    public void setFetchItemList(List<String> fetchItemList) {
        this.fetchItemList = fetchItemList;
    }
}
