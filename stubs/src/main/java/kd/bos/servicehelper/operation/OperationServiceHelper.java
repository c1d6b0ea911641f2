// Stand-in for the platform's operation service. It creates the plug-ins registered in operations.properties for
// the entity's operation, runs their validators, drops the objects that got an error, and calls the transaction
// hooks with the rest; only "save" stores the objects itself. The outermost call runs in one transaction, rolled
// back on an exception, and clears the ThreadCache when it returns; nested calls share its transaction.
package kd.bos.servicehelper.operation;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.cache.ThreadCache;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.DB;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.args.BeforeOperationArgs;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.bos.entity.plugin.args.EndOperationTransactionArgs;
import kd.bos.entity.validate.AbstractValidator;
import kd.bos.entity.validate.ValidateContext;
import kd.bos.orm.ORM;

public class OperationServiceHelper {
    private static int depth;

    /**
     * @param items primary keys of stored objects, or objects
     */
    public static OperationResult executeOperate(String operationKey, String entityNumber, Object[] items, OperateOption option) {
        OperationResult result = new OperationResult();
        Connection connection = DB.getConnection();
        boolean outermost = depth++ == 0;
        try {
            if (outermost) {
                connection.setAutoCommit(false);
            }
            run(operationKey, entityNumber, items, option == null ? OperateOption.create() : option, result);
            if (outermost) {
                connection.commit();
            }
        } catch (RuntimeException | ReflectiveOperationException | SQLException e) {
            result.setSuccess(false);
            result.setMessage(e.getMessage() == null ? e.toString() : e.getMessage());
            if (outermost) {
                try {
                    connection.rollback();
                } catch (SQLException rollbackError) {
                    e.addSuppressed(rollbackError);
                }
            }
        } finally {
            depth--;
            if (outermost) {
                ThreadCache.clear();
                try {
                    connection.setAutoCommit(true);
                } catch (SQLException e) {
                    result.setSuccess(false);
                    result.setMessage(e.getMessage());
                }
            }
        }
        return result;
    }

    private static void run(String operationKey, String entityNumber, Object[] items, OperateOption option, OperationResult result)
            throws ReflectiveOperationException {
        MainEntityType type = EntityMetadataCache.getDataEntityType(entityNumber);
        String registration = EntityMetadataCache.getRegistration(entityNumber + "." + operationKey);
        String operationName = operationKey;
        List<AbstractOperationServicePlugIn> plugIns = new ArrayList<>();
        AddValidatorsEventArgs addValidatorsArgs = new AddValidatorsEventArgs();
        if (registration != null) {
            operationName = registration.substring(0, registration.indexOf(':')).trim();
            for (String className : registration.substring(registration.indexOf(':') + 1).split(",")) {
                AbstractOperationServicePlugIn plugIn = (AbstractOperationServicePlugIn) Class.forName(className.trim()).getDeclaredConstructor().newInstance();
                plugIn.setBillEntityType(type);
                plugIn.onAddValidators(addValidatorsArgs);
                plugIns.add(plugIn);
            }
        }
        ExtendedDataEntity[] dataEntities = new ExtendedDataEntity[items.length];
        for (int i = 0; i < items.length; i++) {
            DynamicObject object = items[i] instanceof DynamicObject ? (DynamicObject) items[i] : ORM.loadById(type, items[i]);
            if (object == null) {
                object = new DynamicObject(type);
                object.set("id", items[i]);
            }
            dataEntities[i] = new ExtendedDataEntity(object);
        }
        Set<ExtendedDataEntity> refused = Collections.newSetFromMap(new IdentityHashMap<>());
        for (AbstractValidator validator : addValidatorsArgs.getValidators()) {
            validator.initialize(new ValidateContext(type), operationKey, operationName, option, dataEntities);
            validator.validate();
            for (Map.Entry<ExtendedDataEntity, List<String>> error : validator.getValidateResult().getErrors().entrySet()) {
                refused.add(error.getKey());
                result.getErrorMessages().addAll(error.getValue());
            }
        }
        result.setSuccess(refused.isEmpty());
        List<DynamicObject> passed = new ArrayList<>();
        for (ExtendedDataEntity dataEntity : dataEntities) {
            if (!refused.contains(dataEntity)) {
                passed.add(dataEntity.getDataEntity());
            }
        }
        if (passed.isEmpty()) {
            return;
        }
        DynamicObject[] objects = passed.toArray(new DynamicObject[0]);
        for (AbstractOperationServicePlugIn plugIn : plugIns) {
            plugIn.beforeExecuteOperationTransaction(new BeforeOperationArgs(objects, operationKey));
        }
        for (AbstractOperationServicePlugIn plugIn : plugIns) {
            plugIn.beginOperationTransaction(new BeginOperationTransactionArgs(objects, operationKey));
        }
        // Only "save" writes here; the platform's own operations such as delete, submit and audit
        // also change stored data, while in this stub every other key leaves the database to the
        // plug-ins' hooks.
        if ("save".equals(operationKey)) {
            ORM.save(objects);
        }
        for (AbstractOperationServicePlugIn plugIn : plugIns) {
            plugIn.endOperationTransaction(new EndOperationTransactionArgs(objects, operationKey));
        }
    }
}
