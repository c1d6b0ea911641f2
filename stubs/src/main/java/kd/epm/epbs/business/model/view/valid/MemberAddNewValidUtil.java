// Stand-in for the EPM base library's rules for adding a child to a member.
package kd.epm.epbs.business.model.view.valid;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.KDBizException;
import kd.epm.epbs.common.enums.model.MemberRefTypeEnum;
import kd.epm.epbs.common.enums.model.MemberSourceTypeEnum;
import kd.epm.epbs.common.model.bean.MemberBean;
import kd.epm.epbs.common.model.cache.EpbsMemberCache;
import kd.epm.epbs.common.model.cache.EpbsModelCache;

public class MemberAddNewValidUtil {

    /**
     * The member, stored or new in the same batch, is to take a new child. A null member passes. A new member
     * without an enable value is stored enabled, so it counts as enabled.
     */
    public static void check(EpbsModelCache modelCache, DynamicObject memberObject, boolean validPreset) {
        if (memberObject == null) {
            return;
        }
        String enable = memberObject.getString("enable");
        check(memberObject.getString("number"), MemberRefTypeEnum.SHARE.getValue().equals(memberObject.getString("reftype")),
                enable == null || "1".equals(enable), memberObject.getString("sourcetype"), memberObject.getInt("level"), validPreset);
    }

    /**
     * The stored member parentId is to take a new child.
     */
    public static void check(EpbsModelCache modelCache, EpbsMemberCache memberCache, long parentId, boolean validPreset) {
        MemberBean member = memberCache.getMember(parentId);
        check(member.getNumber(), member.isShare(), member.isEnable(), member.getSourceType(), member.getLevel(), validPreset);
    }

    private static void check(String number, boolean share, boolean enable, String sourceType, int level, boolean validPreset) {
        if (share) {
            throw new KDBizException(String.format(ResManager.loadKDString("成员“%s”是共享成员，不允许新增下级成员。", "MemberAddNewValidUtil_1", "epm-epbs-business"), number));
        }
        if (!enable) {
            throw new KDBizException(String.format(ResManager.loadKDString("成员“%s”已禁用，不允许新增下级成员。", "MemberAddNewValidUtil_2", "epm-epbs-business"), number));
        }
        if (validPreset && MemberSourceTypeEnum.PRESET.getValue().equals(sourceType) && level > 1) {
            throw new KDBizException(String.format(ResManager.loadKDString("成员“%s”是预置成员，不允许新增下级成员。", "MemberAddNewValidUtil_3", "epm-epbs-business"), number));
        }
    }
}
