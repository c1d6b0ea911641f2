// Stand-in for the platform's resource manager: one language, so the text is the resource.
package kd.bos.dataentity.resource;

public class ResManager {
    public static String loadKDString(String text, String resourceId, String systemType, Object... params) {
        return text;
    }
}
