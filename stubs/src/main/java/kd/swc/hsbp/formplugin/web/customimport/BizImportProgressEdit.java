/*
 * Stand-in for the salary layer's progress form of a custom data import.
 */
package kd.swc.hsbp.formplugin.web.customimport;

import kd.bos.form.plugin.AbstractFormPlugin;

public class BizImportProgressEdit extends AbstractFormPlugin {
}
