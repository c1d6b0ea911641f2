// Stand-in for the EPM base library's rules for member numbers.
package kd.epm.epbs.business.model.view.valid;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.KDBizException;
import kd.bos.util.StringUtils;

public class MemberSaveValidUtil {
    /**
     * Numbers that members may not take, compared without case.
     */
    private static final String[] RESERVED_NUMBERS = new String[]{"All", "None", "Default"};

    /**
     * The number must be filled and hold no blank and no "!", the separator of long numbers.
     */
    public static void checkBaseNumber(String number) {
        if (StringUtils.isEmpty(number)) {
            throw new KDBizException(ResManager.loadKDString("编码不能为空。", "MemberSaveValidUtil_1", "epm-epbs-business"));
        }
        if (number.chars().anyMatch(Character::isWhitespace)) {
            throw new KDBizException(String.format(ResManager.loadKDString("编码“%s”不能包含空格。", "MemberSaveValidUtil_2", "epm-epbs-business"), number));
        }
        if (number.contains("!")) {
            throw new KDBizException(String.format(ResManager.loadKDString("编码“%s”不能包含“!”。", "MemberSaveValidUtil_3", "epm-epbs-business"), number));
        }
    }

    public static void checkNumber(String number) {
        for (String reserved : RESERVED_NUMBERS) {
            if (reserved.equalsIgnoreCase(number)) {
                throw new KDBizException(String.format(ResManager.loadKDString("“%s”是系统保留编码，不允许使用。", "MemberSaveValidUtil_4", "epm-epbs-business"), number));
            }
        }
    }
}
