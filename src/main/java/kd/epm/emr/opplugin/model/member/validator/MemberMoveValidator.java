/*
 * Applies only the base checks: the member must still exist and must not be a root.
 */
package kd.epm.emr.opplugin.model.member.validator;

/**
 * 成员移动校验器
 */
public class MemberMoveValidator extends BaseMemberEditValidator {


    @Override
    public void validate() {
        super.validate();
    }



}
