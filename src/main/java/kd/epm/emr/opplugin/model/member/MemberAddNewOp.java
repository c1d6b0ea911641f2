/*
 * Attaches MemberAddNewValidator to the member add-new operation so that its checks run on the
 * operated entities. The plugin adds no other behaviour.
 */
package kd.epm.emr.opplugin.model.member;

import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.epm.emr.opplugin.model.member.validator.MemberAddNewValidator;

/**
 * <pre>
 *     成员新增操作插件
 * </pre>
 */
public class MemberAddNewOp extends AbstractOperationServicePlugIn {

    @Override
    public void onAddValidators(AddValidatorsEventArgs e) {
        super.onAddValidators(e);
        e.addValidator(new MemberAddNewValidator());
    }
}
