// Stands in for the platform: the base of the condition form's plug-in.
package kd.bos.designer.botp;

import kd.bos.form.plugin.AbstractFormPlugin;

public class ConditionEdit extends AbstractFormPlugin {
}
