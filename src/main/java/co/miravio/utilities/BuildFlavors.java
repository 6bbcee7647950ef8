/*
 * Names the four build flavors and maps a flavor string to one of them.
 */
package co.miravio.utilities;

public enum BuildFlavors {
    LOCAL, PRODUCTION, LOCAL_CHINA, PRODUCTION_CHINA;

    /**
     * Matches "local", "production", "localChina" and "productionChina" exactly; any other string
     * falls back to PRODUCTION.
     */
    public static BuildFlavors getFlavor(String buildFlavor) {
        return (buildFlavor.equals("local")) ? BuildFlavors.LOCAL : (buildFlavor.equals("production")) ? BuildFlavors.PRODUCTION : (buildFlavor.equals("localChina")) ? BuildFlavors.LOCAL_CHINA : (buildFlavor.equals("productionChina")) ? BuildFlavors.PRODUCTION_CHINA : BuildFlavors.PRODUCTION;
    }

    /**
     * Counts only LOCAL_CHINA and PRODUCTION_CHINA as China flavors, resolving the flavor from the
     * fixed string "production".
     */
    public static boolean isChinaFlavor() {
        BuildFlavors buildFlavor = getFlavor("production");
        if (buildFlavor == BuildFlavors.LOCAL_CHINA || buildFlavor == BuildFlavors.PRODUCTION_CHINA) {
            return true;
        }
        return false;
    }

}
