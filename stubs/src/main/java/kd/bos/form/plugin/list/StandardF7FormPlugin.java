/*
 * Stand-in for the platform's base of plug-ins of a standard F7 (picker) list.
 */
package kd.bos.form.plugin.list;

import kd.bos.list.plugin.AbstractListPlugin;

public class StandardF7FormPlugin extends AbstractListPlugin {
}
