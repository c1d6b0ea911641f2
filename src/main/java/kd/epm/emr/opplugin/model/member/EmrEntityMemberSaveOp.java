/*
 * Adds EmrMemberSaveValidator to the member save operation. After the save transaction ends, it
 * invalidates the entity change cache for the dimension of the first saved entity.
 */
package kd.epm.emr.opplugin.model.member;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.args.EndOperationTransactionArgs;
import kd.epm.emr.common.model.cache.EntityChangeCacheHelper;

/**
 * <pre>
 *     主体成员保存op
 * </pre>
 */
public class EmrEntityMemberSaveOp extends AbstractOperationServicePlugIn {
    @Override
    public void onAddValidators(AddValidatorsEventArgs e) {
        super.onAddValidators(e);
        e.addValidator(new EmrMemberSaveValidator());
    }

    @Override
    public void endOperationTransaction(EndOperationTransactionArgs e) {
        super.endOperationTransaction(e);
        // Only the first entity's dimension_id is invalidated, which covers the batch only when
        // every entity shares it. An empty batch invalidates nothing.
        if (e.getDataEntities().length > 0) {
            DynamicObject dataEntity = e.getDataEntities()[0];
            EntityChangeCacheHelper.invalidate(dataEntity.getLong("dimension_id"));
        }
    }
}
