/*
 * Exercises enable, disable, move_up and move_down on member trees. Disable spreads to enabled
 * children, and on the entity tree it closes the last change record and appends a new one. Enable
 * needs an enabled parent. Moves swap dseq with the neighbour, and are refused at edges, across
 * levels, on roots and on missing members. The helpers reload each member, so every check reads
 * stored state.
 */
package kd.epm.emr.opplugin.model;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.List;
import java.util.Set;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.epm.emr.opplugin.model.member.validator.MemberMoveValidator;

class MemberEnableMoveOperationTest extends OperationTestBase {

    private static String enable(long memberId) {
        return load("epbs_membertree", memberId).getString("enable");
    }

    private static int dseq(long memberId) {
        return load("epbs_membertree", memberId).getInt("dseq");
    }

    /**
     * Compares the changetype id, effdate, expdate and seq of one record; passing null for a date
     * means that no date is expected.
     */
    private static void assertRecord(DynamicObject record, long changeTypeId, Object effDate, Object expDate, int seq) {
        assertEquals(changeTypeId, record.getLong("changetype_id"));
        assertEquals(effDate, record.get("effdate"));
        assertEquals(expDate, record.get("expdate"));
        assertEquals(seq, record.getInt("seq"));
    }

    @Test
    void disableTakesEnabledChildrenAlongAndRecordsTheChange() {
        assertSucceeded(execute("emr_entitymembertree", "disable", 302L));

        assertEquals("0", enable(302L));
        assertEquals("0", enable(305L));
        // 303, a sibling of 302, keeps enable 1.
        assertEquals("1", enable(303L));
        List<DynamicObject> records = load("emr_entitymembertree", 302L).getDynamicObjectCollection("bizchangerds");
        assertEquals(2, records.size());
        // 302's earlier record now ends at day(-1), and the new 502 record starts today at seq 2
        // with no expdate.
        assertEquals(day(-1), records.get(0).get("expdate"));
        assertRecord(records.get(1), 502L, day(0), null, 2);
        DynamicObjectCollection childRecords = load("emr_entitymembertree", 305L).getDynamicObjectCollection("bizchangerds");
        // The change is also recorded on child 305. Its seq 1 record ends today, and its new seq 2
        // record starts at day(1).
        assertRecord(childRecords.get(0), 502L, day(0), day(0), 1);
        assertRecord(childRecords.get(1), 502L, day(1), null, 2);
    }

    @Test
    void enableNeedsAnEnabledParentOrOneEnabledEarlierInTheBatch() {
        assertRefused(execute("emr_entitymembertree", "enable", 307L), "上级成员为禁用状态，不允许启用。");
        assertEquals("0", enable(307L));

        assertSucceeded(execute("emr_entitymembertree", "enable", 304L));
        assertEquals("1", enable(304L));
        // Enabling 304 leaves 307 disabled, but after that 307 can be enabled.
        assertEquals("0", enable(307L));
        DynamicObjectCollection records = load("emr_entitymembertree", 304L).getDynamicObjectCollection("bizchangerds");
        assertEquals(1, records.size());
        // 304 has a single record: type 501, effective and ending today, seq 1.
        assertRecord(records.get(0), 501L, day(0), day(0), 1);

        assertSucceeded(execute("emr_entitymembertree", "enable", 307L));
        assertEquals("1", enable(307L));
    }

    @Test
    void closesOnlyTheLastChangeRecordWhenTheChangeRepeatsLater() {
        assertSucceeded(execute("emr_entitymembertree", "disable", 305L));
        assertSucceeded(execute("emr_entitymembertree", "enable", 305L));

        DynamicObjectCollection records = load("emr_entitymembertree", 305L).getDynamicObjectCollection("bizchangerds");
        // After the disable and the enable, seq 2 runs from day(1) to day(1) and seq 3 starts at
        // day(2) with no end. Seq 1 keeps its own dates.
        assertEquals(3, records.size());
        assertRecord(records.get(0), 502L, day(0), day(0), 1);
        assertRecord(records.get(1), 502L, day(1), day(1), 2);
        assertRecord(records.get(2), 501L, day(2), null, 3);

        assertSucceeded(execute("emr_entitymembertree", "enable", 306L));
        records = load("emr_entitymembertree", 306L).getDynamicObjectCollection("bizchangerds");
        assertEquals(3, records.size());
        // For 306, the second record gets expdate day(-1), and the new 501 record starts today at
        // seq 3.
        assertEquals(day(-1), records.get(1).get("expdate"));
        assertRecord(records.get(2), 501L, day(0), null, 3);
    }

    @Test
    void enableOfAnEnabledMemberAndRecordsOfOtherDimensionsStayUntouched() {
        assertSucceeded(execute("emr_entitymembertree", "enable", 303L));
        assertSucceeded(execute("epbs_membertree", "disable", 332L));

        assertEquals("1", enable(303L));
        assertEquals("0", enable(334L));
        // No record is added when an already enabled member is enabled. Disabling 332 on
        // epbs_membertree also disables 334 but writes no change record.
        assertEquals(0, load("emr_entitymembertree", 303L).getDynamicObjectCollection("bizchangerds").size());
        assertEquals(0, load("epbs_membertree", 332L).getDynamicObjectCollection("bizchangerds").size());
    }

    @Test
    void moveUpAndDownSwapWithTheNeighbour() {
        MemberMoveValidator.getOpDysMap("emr_entitymembertree", Set.of(302L));
        assertSucceeded(execute("emr_entitymembertree", "move_up", 303L));
        // move_up swaps 303 with its upper neighbour 302, so their dseq values 2 and 1 become 1
        // and 2.
        assertEquals(1, dseq(303L));
        assertEquals(2, dseq(302L));

        assertSucceeded(execute("emr_entitymembertree", "move_down", 303L));
        assertEquals(2, dseq(303L));
        assertEquals(1, dseq(302L));
        // move_down swaps them back, and 304 keeps dseq 3.
        assertEquals(3, dseq(304L));
    }

    @Test
    void moveRefusesEdgesLevelsAndRoots() {
        assertRefused(execute("emr_entitymembertree", "move_up", 302L), "选择行包含该层次第一行。");
        assertRefused(execute("emr_entitymembertree", "move_down", 304L), "选择行包含该层次最后一行。");
        // 303 and 305 sit on different levels, so the batch is refused.
        assertRefused(execute("emr_entitymembertree", "move_up", 303L, 305L), "不允许跨层级操作。");
        assertRefused(execute("emr_entitymembertree", "move_up", 301L), "不允许上移根节点。");
        assertRefused(execute("emr_entitymembertree", "move_down", 999L), "成员已被删除。");
        // The refusals leave the dseq values unchanged, and member 999 is absent from the store.
        assertEquals(1, dseq(302L));
        assertEquals(2, dseq(303L));
        assertNull(load("epbs_membertree", 999L));
    }
}
