/*
 * Runs delete operations on business domains and business models and checks which rows remain
 * afterwards.
 */
package kd.epm.emr.opplugin.model;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import kd.bos.orm.query.QFilter;

class BizModelOperationTest extends OperationTestBase {

    @Test
    void deletesBusinessDomainWithItsDimensionRefs() {
        assertSucceeded(execute("epbs_businessdomain", "delete", 601L));

        assertFalse(exists("epbs_businessdomain", new QFilter("id", "=", 601L)));
        // The refs of domain 603 survive, so the delete removes only the refs of the deleted
        // domain.
        assertFalse(exists("epbs_dimmodelref", new QFilter("businessdomain", "=", 601L)));
        assertTrue(exists("epbs_dimmodelref", new QFilter("businessdomain", "=", 603L)));
    }

    @Test
    void refusesDefaultDomainAndDomainHoldingBusinessModels() {
        assertRefused(execute("epbs_businessdomain", "delete", 600L), "不允许删除默认业务模型。");
        assertRefused(execute("epbs_businessdomain", "delete", 602L), "业务模型下存在其他模型，不允许删除。");

        // Neither refused domain is removed.
        assertTrue(exists("epbs_businessdomain", new QFilter("id", "in", new Long[]{600L, 602L})));
    }

    @Test
    void deletesBusinessModelWithItsRelationEntities() {
        assertSucceeded(execute("epbs_bizmodel", "delete", 701L));

        assertFalse(exists("epbs_bizmodel", new QFilter("id", "=", 701L)));
        // The epbs_relationmodelentity rows pointing at model 701 are deleted with it.
        assertFalse(exists("epbs_relationmodelentity", new QFilter("bizmodel", "=", 701L)));
    }

    @Test
    void refusesEnabledBusinessModel() {
        // The refusal message names model 702 as enabled, and the row stays in place.
        assertRefused(execute("epbs_bizmodel", "delete", 702L), "模型”预算模型”已启用，不可删除。");

        assertTrue(exists("epbs_bizmodel", new QFilter("id", "=", 702L)));
    }
}
