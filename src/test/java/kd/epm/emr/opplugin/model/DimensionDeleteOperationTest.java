/*
 * Checks the delete operation of epbs_dimension. It covers what the delete removes along with the
 * dimension, the refusals for preset and referenced dimensions, and the valid option that turns
 * those checks off.
 */
package kd.epm.emr.opplugin.model;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import kd.bos.orm.query.QFilter;

class DimensionDeleteOperationTest extends OperationTestBase {

    @Test
    void deletesEntityDimensionWithItsViewsFromDimensionAndRouteViews() {
        assertSucceeded(execute("epbs_dimension", "delete", 109L));

        // Deleting 109 also removes dimension 110, views 291, 292, 281, 282 and 223, and
        // member-tree row 391. View 221 stays.
        assertFalse(exists("epbs_dimension", new QFilter("id", "in", new Long[]{109L, 110L})));
        assertFalse(exists("epbs_struct_view", new QFilter("id", "in", new Long[]{291L, 292L, 281L, 282L, 223L})));
        assertFalse(exists("epbs_membertree", new QFilter("id", "=", 391L)));
        assertTrue(exists("epbs_struct_view", new QFilter("id", "=", 221L)));
    }

    @Test
    void refusesPresetSystemDimensionsAndReferencedDimensions() {
        assertRefused(execute("epbs_dimension", "delete", 105L), "预置过程维度，不允许删除。");
        assertRefused(execute("epbs_dimension", "delete", 104L), "预置币种维度，不允许删除。");
        assertRefused(execute("epbs_dimension", "delete", 103L), "不可删除预置主体路径维度。");
        assertRefused(execute("epbs_dimension", "delete", 102L), "不可删除预置来源主体维度。");
        assertRefused(execute("epbs_dimension", "delete", 106L), "维度已被业务模型“D01 报表域”引用，不允许删除。");

        // Each refusal leaves its dimension in place.
        assertTrue(exists("epbs_dimension", new QFilter("id", "in", new Long[]{102L, 103L, 104L, 105L, 106L})));
    }

    @Test
    void validOptionZeroSkipsTheChecks() {
        // executeNotValid sets valid to 0, so preset dimension 105, which was refused in the
        // previous test, is deleted here together with its views.
        assertSucceeded(executeNotValid("epbs_dimension", "delete", 105L));

        assertFalse(exists("epbs_dimension", new QFilter("id", "=", 105L)));
        assertFalse(exists("epbs_struct_view", new QFilter("dimension", "=", 105L)));
    }
}
