/*
 * Stand-in for the salary layer's base of list plug-ins.
 */
package kd.swc.hsbp.formplugin.web;

import kd.bos.list.plugin.AbstractListPlugin;

public class SWCDataBaseList extends AbstractListPlugin {
}
