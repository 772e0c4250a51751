/*
 * Stand-in for the platform's mark of a field property (one a form edits), with its caption.
 */
package kd.bos.entity.property;

import kd.bos.dataentity.entity.LocaleString;

public interface IFieldHandle {

    LocaleString getDisplayName();
}
