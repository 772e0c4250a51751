/*
 * Stand-in for the salary layer's base of edit-form plug-ins.
 */
package kd.swc.hsbp.formplugin.web;

import kd.bos.form.plugin.AbstractFormPlugin;

public class SWCDataBaseEdit extends AbstractFormPlugin {
}
