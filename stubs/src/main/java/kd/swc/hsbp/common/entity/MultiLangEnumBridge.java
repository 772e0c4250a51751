/*
 * Stand-in for the salary layer's multi-language text: the text, its resource id and project, given
 * through the resource manager.
 */
package kd.swc.hsbp.common.entity;

import kd.bos.dataentity.resource.ResManager;

public class MultiLangEnumBridge {

    private final String description;

    private final String resourceID;

    private final String systemType;

    public MultiLangEnumBridge(String description, String resourceID, String systemType) {
        this.description = description;
        this.resourceID = resourceID;
        this.systemType = systemType;
    }

    public String loadKDString() {
        return ResManager.loadKDString(description, resourceID, systemType);
    }
}
