// Stand-in for the EPM base library's accounting hub service: that service can't be had here, so it does nothing.
package kd.epm.epbs.business.model.bizmodel.fah;

import kd.epm.epbs.common.model.bean.BizModelBean;

public class FahService {
    private static final FahService INSTANCE = new FahService();

    public static FahService getInstance() {
        return INSTANCE;
    }

    public void dropVlaAccount(BizModelBean bizModel) {
    }
}
