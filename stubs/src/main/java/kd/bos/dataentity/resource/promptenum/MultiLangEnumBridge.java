/*
 * Stand-in for the platform's multi-language text of an enum or message: its text, resource id
 * and project, loaded through ResManager.
 */
package kd.bos.dataentity.resource.promptenum;

import kd.bos.dataentity.entity.LocaleString;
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

    public LocaleString getLocaleString() {
        return new LocaleString(loadKDString());
    }

    @Override
    public String toString() {
        return loadKDString();
    }
}
