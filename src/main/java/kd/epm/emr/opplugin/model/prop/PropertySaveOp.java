/*
 * Save operation plug-in whose only added behaviour is registering PropertySaveValidator, which
 * checks code uniqueness and changes to referenced properties.
 */
package kd.epm.emr.opplugin.model.prop;

import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.epm.emr.opplugin.model.prop.validator.PropertySaveValidator;

public class PropertySaveOp extends AbstractOperationServicePlugIn {

    @Override
    public void onAddValidators(AddValidatorsEventArgs e) {
        super.onAddValidators(e);
        e.addValidator(new PropertySaveValidator());
    }
}
