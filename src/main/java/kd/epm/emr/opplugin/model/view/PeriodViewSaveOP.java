/*
 * Inherits every step of the view save plug-in without overriding any of them.
 */
package kd.epm.emr.opplugin.model.view;

public class PeriodViewSaveOP extends ViewSaveOP {


}
