/*
 * Base for operation tests on an H2 database. Before each test it drops all objects and runs
 * schema.sql and then fixture.sql, so no test sees another test's changes. The helpers run
 * platform operations by entity and operation name, read rows back, build unsaved objects, and
 * give dates at day precision for comparison.
 */
package kd.epm.emr.opplugin.model;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.sql.Timestamp;
import java.time.LocalDate;
import java.util.Date;

import org.h2.tools.RunScript;
import org.junit.jupiter.api.BeforeEach;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.DB;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.OperationServiceHelper;

/**
 * Each test runs on a fresh database holding schema.sql and fixture.sql.
 */
abstract class OperationTestBase {

    @BeforeEach
    void loadFixture() throws Exception {
        DB.execute(null, "drop all objects");
        // schema.sql runs first because fixture.sql fills its tables. If a resource is missing,
        // getResourceAsStream returns null and the reader constructor throws.
        for (String script : new String[]{"/schema.sql", "/fixture.sql"}) {
            try (Reader reader = new InputStreamReader(getClass().getResourceAsStream(script), StandardCharsets.UTF_8)) {
                RunScript.execute(DB.getConnection(), reader);
            }
        }
    }

    static OperationResult execute(String entity, String operation, Object... items) {
        return OperationServiceHelper.executeOperate(operation, entity, items, OperateOption.create());
    }

    static OperationResult executeNotValid(String entity, String operation, Object... items) {
        OperateOption option = OperateOption.create();
        // Setting valid to "0" asks the operation to skip its checks; DimensionDeleteOperationTest
        // relies on this.
        option.setVariableValue("valid", "0");
        return OperationServiceHelper.executeOperate(operation, entity, items, option);
    }

    static DynamicObject load(String entity, long id) {
        return BusinessDataServiceHelper.loadSingle(id, entity);
    }

    static boolean exists(String entity, QFilter filter) {
        return QueryServiceHelper.exists(entity, filter.toArray());
    }

    /**
     * A new object of the entity with these field values, given as name, value, name, value...
     */
    static DynamicObject newObject(String entity, Object... fieldValues) {
        DynamicObject object = new DynamicObject(EntityMetadataCache.getDataEntityType(entity));
        // The arguments are read as name, value pairs. An odd count throws
        // ArrayIndexOutOfBoundsException on the last name, and a name that is not a String throws
        // ClassCastException.
        for (int i = 0; i < fieldValues.length; i += 2) {
            object.set((String) fieldValues[i], fieldValues[i + 1]);
        }
        return object;
    }

    static Date day(int daysFromToday) {
        // Returns the start of today plus the offset as a Timestamp, so it equals date-only
        // fields; day(-1) is yesterday's start.
        return Timestamp.valueOf(LocalDate.now().plusDays(daysFromToday).atStartOfDay());
    }

    static void assertSucceeded(OperationResult result) {
        // The failure message is built only when the assertion fails.
        assertTrue(result.isSuccess(), () -> result.getErrorMessages() + " " + result.getMessage());
    }

    static void assertRefused(OperationResult result, String message) {
        assertFalse(result.isSuccess());
        // The expected text may appear among the error messages or be the result's main message.
        assertTrue(result.getErrorMessages().contains(message) || message.equals(result.getMessage()),
                () -> result.getErrorMessages() + " " + result.getMessage());
    }
}
