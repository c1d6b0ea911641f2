/*
 * Checks save and delete of epbs_propertydefined. It covers number uniqueness within a dimension,
 * and the fields and values that may not change while members use the property. It also covers
 * deletion together with its values, and the refusal to delete a property that members use.
 */
package kd.epm.emr.opplugin.model;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;

class PropertyOperationTest extends OperationTestBase {

    @Test
    void savesNewPropertyWithANumberUniqueInItsDimension() {
        DynamicObject property = newObject("epbs_propertydefined", "number", "P04", "name", "规模", "model", 1L, "dimension", 106L, "datatype", "1");
        assertSucceeded(execute("epbs_propertydefined", "save", property));
        assertEquals("规模", load("epbs_propertydefined", property.getLong("id")).getString("name"));

        DynamicObject duplicate = newObject("epbs_propertydefined", "number", "P01", "name", "行业二", "model", 1L, "dimension", 106L, "datatype", "1");
        // P01 already exists in dimension 106, so a second P01 there is refused.
        assertRefused(execute("epbs_propertydefined", "save", duplicate), "维度内已存在编码为P01的属性。");
        DynamicObject otherDimension = newObject("epbs_propertydefined", "number", "P01", "name", "行业", "model", 1L, "dimension", 101L, "datatype", "1");
        // The same number in dimension 101 is accepted, because uniqueness is per dimension.
        assertSucceeded(execute("epbs_propertydefined", "save", otherDimension));
    }

    @Test
    void propertyInUseKeepsItsTypeDimensionAndUsedOptions() {
        DynamicObject property = load("epbs_propertydefined", 901L);
        property.set("datatype", "1");
        assertRefused(execute("epbs_propertydefined", "save", property), "行业已经被成员引用，不允许修改属性类别。");

        // Each attempt reloads 901, so it carries only the one change under test.
        property = load("epbs_propertydefined", 901L);
        property.getDynamicObjectCollection("propvalues").remove(0);
        // Value 0 is used by members, so removing it is refused.
        assertRefused(execute("epbs_propertydefined", "save", property), "制造已经被成员引用，不允许删除。");

        property = load("epbs_propertydefined", 903L);
        property.set("refdimension", 106L);
        assertRefused(execute("epbs_propertydefined", "save", property), "币种已经被成员引用，不允许修改维度。");

        property = load("epbs_propertydefined", 903L);
        property.set("name", "结算币种");
        // 903 is in use, but renaming it alone is allowed.
        assertSucceeded(execute("epbs_propertydefined", "save", property));
        assertEquals("结算币种", load("epbs_propertydefined", 903L).getString("name"));

        property = load("epbs_propertydefined", 904L);
        property.set("timetype", "2");
        // 904 is in use, so its timetype may not change.
        assertRefused(execute("epbs_propertydefined", "save", property), "成立日期已经被成员引用，不允许修改时间类型。");

        property = load("epbs_propertydefined", 901L);
        // Value 1 is not used by members, so removing it together with a rename succeeds and
        // leaves one value.
        property.getDynamicObjectCollection("propvalues").remove(1);
        property.set("name", "所属行业");
        assertSucceeded(execute("epbs_propertydefined", "save", property));
        assertEquals(1, load("epbs_propertydefined", 901L).getDynamicObjectCollection("propvalues").size());
    }

    @Test
    void deletesPropertyWithItsValues() {
        assertSucceeded(execute("epbs_propertydefined", "delete", 902L));

        assertFalse(exists("epbs_propertydefined", new QFilter("id", "=", 902L)));
        // The property's epbs_propertydefinedvalue rows are deleted with it, and 901 is left
        // untouched.
        assertFalse(exists("epbs_propertydefinedvalue", new QFilter("property", "=", 902L)));
        assertTrue(exists("epbs_propertydefined", new QFilter("id", "=", 901L)));
    }

    @Test
    void refusesDeletingPropertiesThatMembersUse() {
        assertRefused(execute("epbs_propertydefined", "delete", 901L), "P01 行业 已被成员“A01 收入”引用，不允许删除。");
        assertRefused(execute("epbs_propertydefined", "delete", 903L), "“P03 币种”已经被成员“A01 收入”引用，不允许删除。");

        // Both properties are used by member A01, so both stay in place.
        assertTrue(exists("epbs_propertydefined", new QFilter("id", "in", new Long[]{901L, 903L})));
    }
}
