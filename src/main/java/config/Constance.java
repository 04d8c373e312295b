/*
 * Holds the fixed web addresses the app reaches, as public static final String constants. Being
 * compile-time constants, their values are copied into every class that reads them, so changing
 * one means recompiling those callers too.
 */
package config;

public class Constance {
    public static final String BANDOCBDICHHAI_URL = "https://www.farmmap.example/portal/public/show/showmapcanhbaodichhai.html";
    /**
     * This address and BANDOXUONGGIONGLUA_URL name an explicit port, unlike the other entries.
     */
    public static final String CHAT_SERVER_URL = "https://www.farmmap.example:8123/";
    /**
     * CHAT_SERVER_IMAGE and CHAT_SERVER_EXCEL end with a slash, so they work as bases that a
     * relative path can be appended to.
     */
    public static final String CHAT_SERVER_IMAGE = "https://www.farmmap.example/portal/public/";
    public static final String CHAT_SERVER_EXCEL = "https://www.farmmap.example/excel/";
    public static final String BANDODICHHAI_URL = "https://www.farmmap.example/portal/public/show/showmapdichhai.html";
    public static final String BANDOHTCT_URL = "https://www.farmmap.example/portal/public/show/showmaphientrangcaytrong.html";
    public static final String BANDOTDSX_URL = "https://www.farmmap.example/portal/public/show/showmaptdsx.html";
    public static final String BANDOXUONGGIONGLUA_URL = "https://www.farmmap.example:8123/show/showmapxuonggiong.html";
}
