/*
 * Stand-in for the platform's control that can show tips.
 */
package kd.bos.form;

import kd.bos.entity.Tips;

public interface TipsSupport {

    void addTips(Tips tips);
}
