// Stand-in for the platform's application metadata: there is one application here.
package kd.bos.entity;

public class AppMetadataCache {
    static final String APP_ID = "epm";

    public static AppInfo getAppInfo(String appId) {
        return new AppInfo(appId);
    }

    public static class AppInfo {
        private final String id;

        AppInfo(String id) {
            this.id = id;
        }

        public String getId() {
            return id;
        }
    }
}
