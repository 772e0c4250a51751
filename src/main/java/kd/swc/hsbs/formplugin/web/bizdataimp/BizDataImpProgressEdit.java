/*
 * Reuses BizImportProgressEdit's progress page behavior unchanged, adding no members.
 */
package kd.swc.hsbs.formplugin.web.bizdataimp;

import kd.swc.hsbp.formplugin.web.customimport.BizImportProgressEdit;

public final class BizDataImpProgressEdit extends BizImportProgressEdit {
}
