/*
 * Period member save reuses the generic member save operation unchanged.
 */
package kd.epm.emr.opplugin.model.member;

public class PeriodMemberSaveOp extends MemberSaveOp {
}
