/*
 * Stand-in for the salary layer's multi-language text: the text, its resource id and project, given
 * through the resource manager as the platform's MultiLangEnumBridge gives it.
 */
package kd.swc.hsbp.common.entity;

public class MultiLangEnumBridge extends kd.bos.dataentity.resource.promptenum.MultiLangEnumBridge {

    public MultiLangEnumBridge(String description, String resourceID, String systemType) {
        super(description, resourceID, systemType);
    }
}
