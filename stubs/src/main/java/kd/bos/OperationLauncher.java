// Stand-in for the platform's list page: starts one operation on an entity, as the page does.
// Usage: OperationLauncher [--data file.sql]... <entity> <operation> <item>...
// --data runs an SQL script first. An item is a primary key (the stored object) or field=value,field=value (a new
// object; a reference field takes the referenced id and holds the referenced object, as a form's field does;
// id=<key> loads the stored object first).
package kd.bos;

import java.io.FileReader;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import java.util.List;

import org.h2.tools.RunScript;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.DB;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.OperationServiceHelper;

public class OperationLauncher {

    public static void main(String[] args) throws IOException, SQLException {
        int i = 0;
        // Unlike a list page, the launcher first runs each --data SQL script, in the order given,
        // on the stub's one shared connection.
        while (i + 1 < args.length && "--data".equals(args[i])) {
            try (FileReader reader = new FileReader(args[i + 1], StandardCharsets.UTF_8)) {
                RunScript.execute(DB.getConnection(), reader);
            }
            i += 2;
        }
        if (args.length - i < 3) {
            System.err.println("usage: OperationLauncher [--data file.sql]... <entity> <operation> <item>...");
            System.exit(2);
        }
        String entity = args[i];
        String operation = args[i + 1];
        MainEntityType type = EntityMetadataCache.getDataEntityType(entity);
        List<Object> items = new ArrayList<>();
        for (int k = i + 2; k < args.length; k++) {
            items.add(toItem(type, args[k]));
        }
        OperationResult result = OperationServiceHelper.executeOperate(operation, entity, items.toArray(), OperateOption.create());
        System.out.println(entity + " " + operation + ": " + (result.isSuccess() ? "success" : "failure"));
        for (String message : result.getErrorMessages()) {
            System.out.println("  " + message);
        }
        if (result.getMessage() != null) {
            System.out.println("  " + result.getMessage());
        }
        // Unlike a page, it ends the JVM: status 0 on success, 1 on failure, and 2 for bad usage.
        System.exit(result.isSuccess() ? 0 : 1);
    }

    private static Object toItem(MainEntityType type, String item) {
        if (item.matches("\\d+")) {
            return Long.valueOf(item);
        }
        DynamicObject object = new DynamicObject(type);
        for (String pair : item.split(",")) {
            String[] parts = pair.split("=", 2);
            if ("id".equalsIgnoreCase(parts[0].trim())) {
                object = BusinessDataServiceHelper.loadSingle(Long.valueOf(parts[1].trim()), type.getName());
            }
        }
        for (String pair : item.split(",")) {
            String[] parts = pair.split("=", 2);
            MainEntityType.Field field = type.getField(parts[0].trim());
            if (field == null) {
                throw new IllegalArgumentException("No field " + parts[0] + " in " + type.getName());
            }
            Object value = toValue(field.sqlType, parts.length > 1 ? parts[1].trim() : "");
            if (field.refEntity != null && value instanceof Number && ((Number) value).longValue() != 0) {
                value = DynamicObject.reference(EntityMetadataCache.getDataEntityType(field.refEntity), value);
            }
            object.set(field.name, value);
        }
        return object;
    }

    private static Object toValue(int sqlType, String text) {
        switch (sqlType) {
            case Types.BIGINT:
                return Long.valueOf(text);
            case Types.INTEGER:
                return Integer.valueOf(text);
            case Types.BOOLEAN:
                return Boolean.valueOf(text);
            case Types.TIMESTAMP:
                return Timestamp.valueOf(text.length() == 10 ? text + " 00:00:00" : text);
            default:
                return text;
        }
    }
}
