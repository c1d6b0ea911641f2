/*
 * Adds preset members to a view. For a currency dimension it creates and saves a CNY member with a
 * localized name under rootId; for every other dimension type it does nothing. The save goes
 * through RootMemberPreset with a fresh option.
 */
package kd.epm.emr.business.model.member.preset;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.epm.epbs.common.enums.model.DimTypeEnum;
import kd.epm.epbs.common.model.bean.DimTypeBean;

/**
 * 视图预置成员：币种视图预置人民币（CNY）
 */
public class MemberPresetFactory {

    public static void doCreatePreset(DynamicObject view, DimTypeBean dimType, long rootId) {
        if (dimType.getDimTypeEnum() == DimTypeEnum.Currency) {
            DynamicObject cny = RootMemberPreset.newPresetMember(view, dimType, "CNY",
                    ResManager.loadKDString("人民币", "MemberPresetFactory_1", "epm-emr-opplugin"), rootId);
            RootMemberPreset.save(dimType, cny, OperateOption.create());
        }
    }
}
