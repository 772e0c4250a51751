/*
 * The outcome of a wage policy data update: the divisions handled, how many succeeded and
 * failed, and one message for each failure.
 */
package kd.swc.hsbs.common.vo;

import java.util.ArrayList;
import java.util.List;

/**
 * 同步政策数据（工资类）结果
 */
public class SyncPolicyWageDataResult {

    private int total;

    private int success;

    private int fail;

    private final List<String> detailMsg = new ArrayList<>(10);

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public int getSuccess() {
        return success;
    }

    public int getFail() {
        return fail;
    }

    public List<String> getDetailMsg() {
        return detailMsg;
    }

    public void addSuccess() {
        success++;
    }

    public void addFail(String msg) {
        fail++;
        detailMsg.add(msg);
    }
}
