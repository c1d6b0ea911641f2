/*
 * Builds and saves preset members of a view's member tree. createRoot takes the number and name
 * from the view's dimension. newPresetMember fills in the fields a preset member carries, and save
 * runs the member tree's save operation, raising an exception when the result fails.
 * MemberPresetFactory reuses the two package-level methods for other preset members.
 */
package kd.epm.emr.business.model.member.preset;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.servicehelper.operation.OperationServiceHelper;
import kd.epm.epbs.common.enums.model.MemberRefTypeEnum;
import kd.epm.epbs.common.enums.model.MemberSourceTypeEnum;
import kd.epm.epbs.common.model.bean.DimTypeBean;
import kd.epm.epbs.common.util.DynamicObjectUtils;
import kd.epm.epbs.common.util.GlobalIdUtil;
import kd.epm.epbs.common.util.OperationResultUtil;

/**
 * 视图根成员预置：根成员的编码、名称取自视图所属维度
 */
public class RootMemberPreset {

    /**
     * @param view     the saved view, its dimension loaded in full
     * @param parentId 0 for a root of its own
     */
    public DynamicObject createRoot(DynamicObject view, DimTypeBean dimType, long parentId, OperateOption option) {
        DynamicObject dimension = view.getDynamicObject("dimension");
        // The view's dimension must be loaded with its number and name; if it is null, this line
        // throws.
        DynamicObject root = newPresetMember(view, dimType, dimension.getString("number"), dimension.getString("name"), parentId);
        save(dimType, root, option);
        return root;
    }

    /**
     * A preset member of the view with its id, not saved yet.
     */
    static DynamicObject newPresetMember(DynamicObject view, DimTypeBean dimType, String number, String name, long parentId) {
        DynamicObject member = DynamicObjectUtils.newDynamicObject(dimType.getMemberTreemodel());
        // The id is set before saving, so the caller can refer to the member without reloading it,
        // for example as a parent.
        member.set("id", GlobalIdUtil.genGlobalLongId());
        member.set("number", number);
        member.set("name", name);
        member.set("model", view.getDynamicObject("model"));
        member.set("dimension", view.getDynamicObject("dimension"));
        member.set("view", view.getPkValue());
        member.set("viewgp", view.getDynamicObject("parent"));
        member.set("parent", parentId);
        member.set("enable", "1");
        member.set("reftype", MemberRefTypeEnum.ADDNEW.getValue());
        member.set("sourcetype", MemberSourceTypeEnum.PRESET.getValue());
        return member;
    }

    /**
     * Saves through the member tree's save operation, without the checks for new preset members.
     */
    static void save(DimTypeBean dimType, DynamicObject member, OperateOption option) {
        // The option is changed in place, so the caller's option still has validPreset set to 0
        // after the call.
        option.setVariableValue("validPreset", "0");
        OperationResult result = OperationServiceHelper.executeOperate("save", dimType.getMemberTreemodel(), new Object[]{member}, option);
        if (!result.isSuccess()) {
            // A failed save is raised as an exception instead of being returned.
            OperationResultUtil.throwOperationResult(result);
        }
    }
}
