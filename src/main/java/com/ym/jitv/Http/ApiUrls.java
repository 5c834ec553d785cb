/*
 * Holds the server URLs and integer request codes the app shares. Every URL is a string
 * concatenation evaluated once at class initialization: baseUrl, then the "/jitvui" prefix
 * (through jitvUiUrl or the private basePath), then an endpoint or page path. Most fields are
 * final, but the five plain static strings can be reassigned at runtime by any class. Request
 * codes come from one running counter, and a few aliases reuse those values instead of taking new
 * ones.
 */
package com.ym.jitv.Http;

public class ApiUrls {

    /**
     * Every URL field below is derived from this value, so changing it moves all endpoints and
     * pages together; the request codes do not depend on it.
     */
    public static final String baseUrl = "https://www.tvportal.example";
    /**
     * Equal in value to baseUrl + basePath, which the page URLs further down use instead; both
     * give the same prefix.
     */
    public static final String jitvUiUrl = baseUrl + "/jitvui";
    public static final String searchPageUrl = jitvUiUrl + "/page/search/search.html";

    public static final String boxListUrl = jitvUiUrl + "/action/mobile/box/list.action";

    public static final String playListUrl = jitvUiUrl + "/action/mobile/play/list.action";

    public static final String tvStartUrl = jitvUiUrl + "/action/appInfo/tv/start.action";

    public static final String validateTokenUrl = jitvUiUrl + "/action/user/validateToken.action";

    public static final String selectCollectUrl = jitvUiUrl + "/action/collect/selectCollect.action";

    /**
     * Unlike its neighbours this is a bare path with no host and no /jitvui prefix, so whoever
     * uses it must supply the front part.
     */
    public static final String appListTestPath = "/applist/test";

    public static final String updateNumberUrl = jitvUiUrl + "/action/appliction/getUpdateNumber.action";

    public static final String gameListUrl = jitvUiUrl + "/action/appliction/getGame.action";

    public static final String updateAppUrl = jitvUiUrl + "/action/appliction/getUpdateAplication.action";

    public static final String updateGameUrl = jitvUiUrl + "/action/appliction/getUpdateGame.action";

    public static final String recommendUrl = jitvUiUrl + "/action/selectNewRecommend.action";

    public static final String deviceRegisterUrl = jitvUiUrl + "/action/DeviceRegister/addOrUpDeviceRegisterByDeviceId.action";

    public static final String feedbackUrl = jitvUiUrl + "/action/feedback/getFeedback.action";

    public static final String installAppUrl = jitvUiUrl + "/action/behavior/installApp.action";

    public static final String recordingUrl = jitvUiUrl + "/action/insertRecording.action";

    /**
     * The two version endpoints sit directly under /version, not under /action like most entries.
     */
    public static final String tvMobileVersionUrl = jitvUiUrl + "/version/selectByTVAndMobile.action";

    public static final String latestVersionUrl = jitvUiUrl + "/version/getLatestVersion.action";

    public static final String updateStatusUrl = jitvUiUrl + "/action/updateStatus.action";

    public static final String useHelpUrl = jitvUiUrl + "/page/deviceConnectionUseHelp/useHelp.html";

    public static final String myRecordUrl = jitvUiUrl + "/page/my/record.html";


    /**
     * Page paths are relative to the /jitvui prefix and start with a slash so plain concatenation
     * after basePath yields a valid path; for example, indexPagePath becomes baseUrl +
     * "/jitvui/index2.html" in indexPageUrl.
     */
    public static final String indexPagePath = "/index2.html";
    public static final String circlePagePath = "/page/circle/circle.html";
    public static final String collPagePath = "/page/Coll/newcoll.html";
    public static final String gamePagePath = "/page/Play/newgame.html";
    public static final String livePagePath = "/page/tv/live.html";

    /**
     * Private, so only the URLs in this class can use it; its value is the same suffix that
     * jitvUiUrl appends.
     */
    private static final String basePath = "/jitvui";
    public static final String pushPageUrl = baseUrl + basePath + "/page/my/push.html";
    public static final String favoritePageUrl = baseUrl + basePath + "/page/my/favorite.html";
    public static final String addPlayUrl = baseUrl + basePath + "/action/mobile/play/addplay.action";

    /**
     * This field and the four after it are not final, so any class may reassign them at runtime;
     * the page URLs start out built from baseUrl, basePath and the page paths above.
     */
    public static String cachedBaseUrl = "";
    public static String indexPageUrl = baseUrl + basePath + indexPagePath;
    public static String gamePageUrl = baseUrl + basePath + gamePagePath;
    /**
     * Already carries a query string, so further parameters must be appended with '&' rather than
     * '?'.
     */
    public static String myPageUrl = baseUrl + basePath + "/page/my/my.html?count=1";
    public static String collPageUrl = baseUrl + basePath + collPagePath;

    /**
     * Static initializers run in source order from count = 0, so typeCode0 through typeCode13 get
     * 0 to 13, typeCodeAppList 14, and count ends at 15. Inserting or moving a line shifts every
     * later code, and count must stay declared above them.
     */
    private static int count = 0;
    public static final int typeCode0 = count++;
    public static final int typeCode1 = count++;
    public static final int typeCode2 = count++;
    public static final int typeCode3 = count++;
    public static final int typeCode4 = count++;
    public static final int typeCode5 = count++;
    public static final int typeCode6 = count++;
    public static final int typeCode7 = count++;
    public static final int typeCode8 = count++;
    public static final int typeCode9 = count++;
    public static final int typeCode10 = count++;
    public static final int typeCode11 = count++;
    public static final int typeCode12 = count++;
    public static final int typeCode13 = count++;
    /**
     * Request code of the box's app list (UninstallActivity).
     */
    public static final int typeCodeAppList = count++;

    /**
     * Request code of the play-list request; JitvAppClass sends it with typeCode1.
     */
    public static final int PLAY_LIST_CODE = typeCode1;
    /**
     * Same value as PLAY_LIST_CODE (typeCode1, i.e. 1), so either name matches the same request.
     */
    public static final int playRequestType = typeCode1;
    /**
     * Request code of the box's app list that the games page asks for (FragmentPlay); the tools
     * page makes the same request with typeCode7.
     */
    public static final int BID_DOWNLOAD_APP = typeCode7;
    /**
     * Request code of the box-list request in SearchDevicesActivity: the hash of the URL it
     * requests.
     */
    public static final int BOX_LIST_CODE = "https://tvbox.example/jitvui/action/mobile/box/list.action".hashCode();

    /**
     * These four are built on jitvUiUrl like the action endpoints above; siftingsUrl and
     * orderPageUrl are pages and the other two are actions.
     */
    public static final String recommendTypeUrl = jitvUiUrl + "/action/tv/recommend/selectRecommendType.action";
    public static final String defaultSearchUrl = jitvUiUrl + "/action/selectLMDefaultSearch.action";
    public static final String siftingsUrl = jitvUiUrl + "/siftings/index.html";
    public static final String orderPageUrl = jitvUiUrl + "/page/order/order.html";

    /**
     * Both point to paths directly under /action, as recordingUrl and updateStatusUrl do.
     */
    public static final String insertNetworkUrl = jitvUiUrl + "/action/insertNetwork.action";
    public static final String updateInfoUrl = jitvUiUrl + "/action/insertUpdateInfo.action";
}
