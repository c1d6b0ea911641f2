/*
 * Runs save and delete operations on structure and period views through OperationTestBase and
 * checks both the returned OperationResult and the rows left in storage afterwards. Saving a new
 * view is expected to create its member-tree root, plus a CNY member for the currency dimension.
 * Saving a view group marked as consolidation is expected to add a dimension reference in one
 * business domain only. Deleting is expected to remove views together with their members, or to
 * refuse with the exact messages asserted. The numeric ids refer to rows that must already be
 * stored for these tests to pass.
 */
package kd.epm.emr.opplugin.model;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

class ViewOperationTest extends OperationTestBase {

    /**
     * Builds an unsaved structure view whose number also serves as its name; dimension and parent
     * (the view group) are passed as ids.
     */
    private static DynamicObject newView(String number, long dimension, long group) {
        return newObject("epbs_struct_view", "number", number, "name", number, "dimension", dimension, "parent", group);
    }

    @Test
    void newCurrencyViewGetsItsRootAndCny() {
        DynamicObject view = newView("CV02", 104L, 231L);
        assertSucceeded(execute("epbs_struct_view", "save", view));

        // Sorted by level, so the root comes first and the CNY member second.
        DynamicObjectCollection members = QueryServiceHelper.query("epbs_membertree", "id,number,longnumber,parent,model,viewgp",
                new QFilter("view", "=", view.getLong("id")).toArray(), "level", -1);
        assertEquals(2, members.size());
        assertEquals("Currency", members.get(0).getString("longnumber"));
        // The root takes model 1 and the view's group as viewgp; the saved view itself must also
        // end up with model 1.
        assertEquals(1L, members.get(0).getLong("model"));
        assertEquals(231L, members.get(0).getLong("viewgp"));
        assertEquals("Currency!CNY", members.get(1).getString("longnumber"));
        // CNY hangs directly under the new root.
        assertEquals(members.get(0).getLong("id"), members.get(1).getLong("parent"));
        assertEquals(1L, load("epbs_struct_view", view.getLong("id")).getLong("model_id"));
    }

    @Test
    void newPeriodViewGetsItsRootOnly() {
        DynamicObject view = newObject("epbs_periodview", "number", "TV02", "name", "期间视图二", "dimension", 107L, "parent", 261L);
        assertSucceeded(execute("epbs_periodview", "save", view));

        DynamicObjectCollection members = QueryServiceHelper.query("epbs_periodmembertree", "longnumber",
                new QFilter("view", "=", view.getLong("id")).toArray());
        // Only the root: unlike the currency view, no default member is added.
        assertEquals(1, members.size());
        assertEquals("Period", members.get(0).getString("longnumber"));
    }

    @Test
    void consolidatingEntityViewGroupAddsInternalCompanyToItsDomain() {
        // Only isconsolidation changes on stored group 201, so this save updates an existing
        // group.
        DynamicObject group = load("epbs_struct_view", 201L);
        group.set("isconsolidation", true);
        assertSucceeded(execute("epbs_struct_view", "save", group));

        // The reference must land in domain 603 for dimension 108 with view 272 among its dimviews
        // rows, while domain 601 must get none for that dimension.
        assertTrue(exists("epbs_dimmodelref", new QFilter("businessdomain", "=", 603L).and("dimension", "=", 108L).and("dimviews.view", "=", 272L)));
        assertFalse(exists("epbs_dimmodelref", new QFilter("businessdomain", "=", 601L).and("dimension", "=", 108L)));
    }

    @Test
    void refusesDuplicateNumberAndEntityDimensionWithoutViewGroup() {
        // EV01 already exists under dimension 101, so the clash is refused; the last save shows
        // the same number is accepted under dimension 106.
        assertRefused(execute("epbs_struct_view", "save", newView("EV01", 101L, 201L)), "维度已存在编码为EV01的视图。");
        DynamicObject view = newView("FV09", 102L, 211L);
        view.set("refentitydim", 101L);
        assertRefused(execute("epbs_struct_view", "save", view), "请选择关联主体视图组。");
        assertSucceeded(execute("epbs_struct_view", "save", newView("EV01", 106L, 251L)));
    }

    @Test
    void deletesViewWithItsMembersAndEmptyViewGroup() {
        // View 254 and group 204 are deleted together in one call.
        assertSucceeded(execute("epbs_struct_view", "delete", 254L, 204L));

        assertFalse(exists("epbs_struct_view", new QFilter("id", "in", new Long[]{254L, 204L})));
        assertFalse(exists("epbs_membertree", new QFilter("view", "=", 254L)));
        // Members of view 253 must survive, so only the deleted view's members go.
        assertTrue(exists("epbs_membertree", new QFilter("view", "=", 253L)));
    }

    @Test
    void refusesPresetLastUsedAndSharedViews() {
        // Each id hits one refusal rule: preset view, preset group, group still holding views,
        // only group, only view, members shared by another view, and a view of the path, source or
        // process dimension.
        assertRefused(execute("epbs_struct_view", "delete", 202L), "不允许删除预置视图。");
        assertRefused(execute("epbs_struct_view", "delete", 201L), "不允许删除预置视图组。");
        assertRefused(execute("epbs_struct_view", "delete", 255L), "视图组下存在视图，请删除视图后再删除视图组。");
        assertRefused(execute("epbs_struct_view", "delete", 261L), "不允许删除唯一视图组。");
        assertRefused(execute("epbs_struct_view", "delete", 262L), "不允许删除唯一视图。");
        assertRefused(execute("epbs_struct_view", "delete", 253L), "视图存在成员被”AV03 科目视图三“视图共享，不允许删除。");
        assertRefused(execute("epbs_struct_view", "delete", 243L), "不可删除主体路径、来源主体、过程维度的视图。");
        // One delete can report several reasons; both references to view 203 must appear in its
        // messages.
        OperationResult referenced = execute("epbs_struct_view", "delete", 203L);
        assertRefused(referenced, "视图被业务模型“D03 合并域”引用，不允许删除。");
        assertRefused(referenced, "视图被模型“BM01 报表模型“的字段“F01 组织字段“引用，不允许删除。");

        // Refused deletes must leave every one of these views stored.
        assertTrue(exists("epbs_struct_view", new QFilter("id", "in", new Long[]{202L, 201L, 255L, 261L, 262L, 253L, 243L, 203L})));
    }

    @Test
    void validOptionZeroDeletesPresetViewWithAllItsMembers() {
        // Through executeNotValid, the delete of preset view 202 refused above succeeds and takes
        // all its members with it.
        assertSucceeded(executeNotValid("epbs_struct_view", "delete", 202L));

        assertFalse(exists("epbs_struct_view", new QFilter("id", "=", 202L)));
        assertFalse(exists("epbs_membertree", new QFilter("view", "=", 202L)));
    }
}
