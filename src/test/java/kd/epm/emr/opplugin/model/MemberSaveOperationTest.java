/*
 * Checks the save and addnew operations on member trees. It covers fields derived for new members,
 * share copies under shared parents, edits carried to shares and base members, and period dates.
 * It also covers number and parent checks, and the change records and default currency of new
 * entity members. Each test starts from the data loaded by OperationTestBase.
 */
package kd.epm.emr.opplugin.model;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Date;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;

class MemberSaveOperationTest extends OperationTestBase {

    /**
     * Builds an unsaved member of model 1 whose name equals its number, with reftype "1",
     * sourcetype "2" and datatype "1". The dimension, view and parent are given by id.
     */
    private static DynamicObject newMember(String entity, String number, long dimension, long view, long parent) {
        return newObject(entity, "number", number, "name", number, "model", 1L, "dimension", dimension, "view", view,
                "parent", parent, "reftype", "1", "sourcetype", "2", "datatype", "1");
    }

    @Test
    void savesNewMemberUnderItsParentWithABaseMember() {
        DynamicObject member = newMember("epbs_membertree", "A03", 106L, 252L, 331L);
        assertSucceeded(execute("epbs_membertree", "save", member));

        DynamicObject stored = load("epbs_membertree", member.getLong("id"));
        // Saving derives the stored fields: A03 under 331 gets level 2, dseq 3, longnumber
        // Account!A03 and viewgp 251, and a base member with the same number is created.
        assertEquals(2, stored.getInt("level"));
        assertEquals(3, stored.getInt("dseq"));
        assertEquals("Account!A03", stored.getString("longnumber"));
        assertEquals(251L, stored.getLong("viewgp_id"));
        assertEquals("A03", stored.getDynamicObject("member").getString("number"));
    }

    @Test
    void newChildOfASharedParentGetsAShareCopyUnderTheShare() {
        DynamicObject member = newMember("epbs_membertree", "A010101", 106L, 252L, 334L);
        assertSucceeded(execute("epbs_membertree", "save", member));

        // The share copy is found through refmember, which points at the new member's id.
        DynamicObject[] shares = BusinessDataServiceHelper.load("epbs_membertree", "parent,reftype,longnumber,level",
                new QFilter("refmember", "=", member.getLong("id")).toArray());
        assertEquals(1, shares.length);
        assertEquals(335L, shares[0].getLong("parent_id"));
        assertEquals("2", shares[0].getString("reftype"));
        // Parent 334 has share 335, so the new child gets exactly one share under 335, with
        // reftype "2" and longnumber Account!A02!A0101!A010101. Both parents stop being leaves.
        assertEquals("Account!A02!A0101!A010101", shares[0].getString("longnumber"));
        assertFalse(load("epbs_membertree", 335L).getBoolean("isleaf"));
        assertFalse(load("epbs_membertree", 334L).getBoolean("isleaf"));
    }

    @Test
    void editedMemberCarriesItsNameToItsSharesAndBaseMember() {
        DynamicObject member = load("epbs_membertree", 334L);
        member.set("name", "主营业务收入");
        assertSucceeded(execute("epbs_membertree", "save", member));

        DynamicObject share = load("epbs_membertree", 335L);
        // Renaming 334 also renames share 335 and base member 434, and the share's aggoprt is "~".
        assertEquals("主营业务收入", share.getString("name"));
        assertEquals("~", share.getString("aggoprt"));
        assertEquals("主营业务收入", load("epbs_member", 434L).getString("name"));
    }

    @Test
    void savesPeriodMemberWithItsDatesOnTheBaseMember() {
        DynamicObject member = newMember("epbs_periodmembertree", "FY2025", 107L, 262L, 371L);
        member.set("startyear", 2025);
        member.set("startmonth", 1);
        member.set("startday", 1);
        member.set("endyear", 2025);
        member.set("endmonth", 12);
        member.set("endday", 31);
        assertSucceeded(execute("epbs_periodmembertree", "save", member));

        // The start and end year, month and day are copied onto the base member.
        DynamicObject baseMember = load("epbs_periodmembertree", member.getLong("id")).getDynamicObject("member");
        assertEquals(2025, baseMember.getInt("startyear"));
        assertEquals(31, baseMember.getInt("endday"));

        // An end month earlier than the start month of the same year is refused; startday is left
        // unset here.
        DynamicObject backwards = newMember("epbs_periodmembertree", "FY2026", 107L, 262L, 371L);
        backwards.set("startyear", 2026);
        backwards.set("startmonth", 2);
        backwards.set("endyear", 2026);
        backwards.set("endmonth", 1);
        backwards.set("endday", 31);
        assertRefused(execute("epbs_periodmembertree", "save", backwards), "结束日期必须晚于开始日期。");
    }

    @Test
    void refusesBadNumbersAndParentsThatTakeNoChild() {
        // "a01" clashes with the existing A01 because numbers are compared without case. "all" is
        // reserved, "!" may not appear in a number, and disabled member 304 takes no new child.
        assertRefused(execute("epbs_membertree", "save", newMember("epbs_membertree", "a01", 106L, 252L, 331L)),
                "已存在编码(不区分大小写)为“a01”的成员。");
        assertRefused(execute("epbs_membertree", "save", newMember("epbs_membertree", "all", 106L, 252L, 331L)),
                "“all”是系统保留编码，不允许使用。");
        assertRefused(execute("epbs_membertree", "save", newMember("epbs_membertree", "A!9", 106L, 252L, 331L)),
                "编码“A!9”不能包含“!”。");
        assertRefused(execute("emr_entitymembertree", "save", newMember("emr_entitymembertree", "E0302", 101L, 202L, 304L)),
                "成员“E03”已禁用，不允许新增下级成员。");
        // None of the refused members is stored.
        assertFalse(exists("epbs_membertree", new QFilter("number", "in", new String[]{"a01", "all", "A!9", "E0302"})));
    }

    @Test
    void newEntityMemberGetsItsFirstChangeRecordAndCnyAsDefaultCurrency() {
        DynamicObject member = newMember("emr_entitymembertree", "E04", 101L, 202L, 301L);
        assertSucceeded(execute("emr_entitymembertree", "save", member));

        DynamicObject stored = load("emr_entitymembertree", member.getLong("id"));
        DynamicObjectCollection records = stored.getDynamicObjectCollection("bizchangerds");
        assertEquals(1, records.size());
        // The record carries the fields addDefaultChangeType sets: change type 501, effective
        // today, seq 1.
        assertEquals(501L, records.get(0).getLong("changetype_id"));
        assertEquals(day(0), records.get(0).get("effdate"));
        assertEquals(1, records.get(0).getInt("seq"));
        // The base member's default currency is 312, the CNY preset member.
        assertEquals(312L, stored.getDynamicObject("member").getLong("defcurrency_id"));
    }

    @Test
    void refusesChangeRecordsOfAnotherModelOrWithFallingDates() {
        DynamicObject member = load("emr_entitymembertree", 302L);
        // 503 does not belong to the model, and the expected message is the one
        // EntityChangeRdUtil.checkChangeType throws.
        member.getDynamicObjectCollection("bizchangerds").get(0).set("changetype", 503L);
        assertRefused(execute("emr_entitymembertree", "save", member), "变更记录的变更类型不属于当前模型。");

        member = load("emr_entitymembertree", 302L);
        DynamicObject record = member.getDynamicObjectCollection("bizchangerds").addNew();
        record.set("changetype", 502L);
        // new Date(0) falls before the seq 1 record's effdate, so the save is refused with 2 in
        // the message.
        record.set("effdate", new Date(0));
        record.set("seq", 2);
        assertRefused(execute("emr_entitymembertree", "save", member), "第2条变更记录的生效日期早于上一条变更记录。");
        // The refused saves leave 302 with its one stored record.
        assertEquals(1, load("emr_entitymembertree", 302L).getDynamicObjectCollection("bizchangerds").size());
    }

    @Test
    void addNewAcceptsAnOrdinaryMemberAndRefusesShareDisabledAndPresetOnes() {
        // addnew checks the selected parent. Ordinary member 302 passes; a share (335), disabled
        // (304), preset (312) or missing (999) parent is refused.
        assertSucceeded(execute("emr_entitymembertree", "addnew", 302L));
        assertRefused(execute("epbs_membertree", "addnew", 335L), "成员“A0101”是共享成员，不允许新增下级成员。");
        // A single share in the batch is enough for the batch to be refused.
        assertRefused(execute("epbs_membertree", "addnew", 332L, 335L), "成员“A0101”是共享成员，不允许新增下级成员。");
        assertRefused(execute("emr_entitymembertree", "addnew", 304L), "成员“E03”已禁用，不允许新增下级成员。");
        assertRefused(execute("epbs_membertree", "addnew", 312L), "成员“CNY”是预置成员，不允许新增下级成员。");
        assertRefused(execute("epbs_membertree", "addnew", 999L), "成员不存在。");
        assertTrue(exists("epbs_membertree", new QFilter("id", "=", 312L)));
    }
}
