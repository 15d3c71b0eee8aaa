/*
 * Parses the server's JSON configuration text into one ServerConfig that holds connection
 * endpoints for XMPP, SIP, STUN/TURN, the app server, cloud storage, the MCU and other services,
 * along with enterprise, product, feature and start page settings. Callers use the static loads
 * method. It reads each JSON section in a fixed order, fills the fields through the setters, and
 * marks the result effective only when every step completes. Several getters return defaults for
 * fields that were never filled, and getmJCTBaseUrl builds its URL from a host field and a port
 * field. Separately, static discover URL and port values are shared by every instance, and parsing
 * never sets or reads them.
 */
package app.im.module;

import ak.im.utils.ActivityUtils;
import ak.im.utils.Logger;

import ak.qiniu.upload.QiniuUploadHost;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.util.concurrent.atomic.AtomicReference;

/**
 * Description: 服务器JSON中的数据
 */
public class ServerConfig {
    /**
     * A null host or a -1 port here means loads never got through the xmpp section, which is the
     * first object it reads.
     */
    private String xmppIP = null;
    private int xmppPort = -1;
    private String xmppDomain = null;

    /**
     * loads never fills this field; only an outside call to setResolvedXmppIP does.
     */
    private String resolvedXmppIP;//xmpp域名解析出来的IP


    private String sipHost = null;
    private int sipPort = -1;
    private String sipDomain = null;
    /**
     * Stays 0 when the sip section has no tls_port, unlike sipPort, whose unset value is -1.
     */
    private int tlsPort;

    /**
     * Keeps "tcp" unless the xmpp object carries a "protocol" key, which then replaces it.
     */
    private String akSmackProtocol = "tcp";

    private String stunHost = null;
    private int stunPort = -1;
    /**
     * loads sets this to true when sip has no use_stun key, so the false default shows only if
     * parsing stopped before that step.
     */
    private boolean useStun;
    private int sipTurnServerPort;
    private String sipTurnServerHost;


    private String appSrvHost = null;
    private int appSrvPort = -1;
    private String svrUrltype = null;

    private String qiniuDumps;
    private String qiniuDumpBucketName;
    private String qiniuFileBucketName;
    private String qiniuPublicHtml;
    private String qiniuOta;
    private String qiniuFile;

    /**
     * Remains 0 when the appserver object has no http_port key.
     */
    private int appSrvHttpPort;
    private String qiniuUploadUrlPrefix;

    private String qiniuDownloadUrlPrefix;

    /**
     * Holds "qiniu" when cloudfstype is exactly that value, and "seaweedfs" for any other value,
     * including a missing type; it stays null when the JSON has no cloudfs section.
     */
    private String cloudFS;

    private String mcuIP;
    private String mcuDomain;
    /**
     * Kept as a String, unlike the other ports; loads copies it from either the "port" key or the
     * "prot" key.
     */
    private String mcuPort;
    private String mcuTurnServerHost;
    private int mcuTurnServerPort;
    private int mcuTLSPort;

    private String enterpriseId;
    private String enterpriseName;
    private String enterpriseDes;
    private String enterpriseLogo;

    /**
     * Comes from serverinfo.area and starts as "main"; it is separate from the top-level area
     * field below.
     */
    private String networkArea = "main";
    private boolean supportSmsMsg;
    private boolean supportPushMsg;
    private boolean videoMcu;
    private String videoProvider;
    private boolean supportLdap;
    /**
     * Becomes true only when functioninfo's token-login value equals one fixed string; any other
     * value sets it false.
     */
    private boolean zhongRuanYunPingTai = false;
    private boolean supportRegisterUser;


    private String threeTeeAccessKey;
    private String threeTeeSecretKey;
    private String threeTeeIP;
    private String threeTeeDomain;
    private int threeTeePort;

    private String agreementUrl;
    private String providerName;
    private String providerShortName;
    private String howToUseUrl;
    private String productName;
    private String productType;
    private String officialUrl;

    private String startupPageUrl;
    /**
     * Starts true and changes only when a startuppage section is parsed.
     */
    private boolean autoSwitchUI=true;

    private String loginPageUrl;

    private String publicKey;

    /**
     * May stay null; getArea turns null or empty into "main" when read.
     */
    private String area;

    /**
     * Raw text handed to loads, stored before parsing so it is kept even when parsing fails or the
     * text is empty.
     */
    private String severData;

    private String redPacketBaseUrl;

    private String interalStoreUrl;

    /**
     * These statics are shared by all instances and untouched by loads; AtomicReference makes each
     * get and set atomic and visible to other threads.
     */
    private static AtomicReference<String> discoverUrl = new AtomicReference<>();
    private static AtomicReference<String> discoverPort = new AtomicReference<>();
    /**
     * Plain statics with no atomic wrapper, set and read only through their own static accessors.
     */
    private static String tmpDiscoverPort;
    private static String tmpDiscoverUrl;
    /**
     * False until loads reaches its last step, so a partly filled object reads as not effective.
     */
    private boolean effective=false;
    private String mJCTBaseUrl;
    private String mJCTHomePageUrl;
    private String jctPublicKey;
    /**
     * 0 means getmJCTBaseUrl appends no port; loads leaves it 0 when api_server_port is missing.
     */
    private int mJCTApiServerPort;


    public static String getDiscoverUrl() {
        return discoverUrl.get();
    }

    public static String getTmpDiscoverUrl(){
        return tmpDiscoverUrl;
    }

    public static void setTmpDiscoverPort(String port){
        ServerConfig.tmpDiscoverPort = port;
    }

    public static void setTmpDiscoverUrl(String url){
        ServerConfig.tmpDiscoverUrl=url;
    }

    public static String getTmpDiscoverPort(){
        return tmpDiscoverPort;
    }


    public static String getDiscoverPort() {
        return discoverPort.get();
    }

    public static void setDiscoverUrl(String d) {
        discoverUrl.set(d);
    }

    public static void setDiscoverPort(String d) {
        discoverPort.set(d);
    }

    /**
     * Appends a trailing slash only when one is missing: "abc" becomes "abc/" and "abc/" is
     * returned unchanged; a null url throws, because endsWith is called on it.
     */
    public static String formatUrl(String url){
        if(!url.endsWith("/")){
            url+="/";
        }
        return url;
    }

    /**
     * Returns null only when LDAP is enabled but the top-level public_key key is missing; in every
     * other case it returns an instance, whose isEffective is true only if no exception was thrown
     * along the way.
     */
    public static ServerConfig loads(String data) {
        ServerConfig sc = new ServerConfig();
        // Stored first so getSeverData keeps the input even on the empty and failure paths below.
        sc.setSeverData(data);
        try {
            // Empty or null input returns an instance with every default in place and effective
            // still false.
            if (TextUtils.isEmpty(data)) {
                Logger.w("Server", "json is null");
                return sc;
            }
            JSONObject json = JSON.parseObject(data);
            // The xmpp object is required: if it is missing, xmpp is null, the next call throws,
            // and the catch marks the result not effective.
            JSONObject xmpp = json.getJSONObject("xmpp");
            sc.setXmppIP(xmpp.getString("ip"));
            sc.setXmppDomain(xmpp.getString("domain"));
            // getInteger gives an Integer, and the setter unboxes it, so a missing port throws
            // instead of storing -1.
            sc.setXmppPort(xmpp.getInteger("port"));
            if (xmpp.containsKey("protocol"))
                sc.setAkSmackProtocol(xmpp.getString("protocol"));

            // The sip object, its domain and its port are required in the same way; the STUN, TURN
            // and tls_port keys are each read only when present.
            JSONObject sipJson = json.getJSONObject("sip");
            sc.setSipHost(sipJson.getString("ip"));
            if (sipJson.containsKey("stunserver_ip"))
                sc.setStunHost(sipJson.getString("stunserver_ip"));
            if (sipJson.containsKey("stunserver_port"))
                sc.setStunPort(sipJson.getInteger("stunserver_port"));
            if (sipJson.containsKey("turnserver_ip"))
                sc.setSipTurnServerHost(sipJson.getString("turnserver_ip"));
            if (sipJson.containsKey("turnserver_port"))
                sc.setSipTurnServerPort(sipJson.getInteger("turnserver_port"));
            sc.setSipDomain(sipJson.getString("domain"));
            sc.setSipPort(sipJson.getInteger("port"));
            if (sipJson.containsKey("tls_port"))
                sc.setTlsPort(sipJson.getInteger("tls_port"));

            // A missing use_stun key turns STUN on.
            if (sipJson.containsKey("use_stun"))
                sc.setUseStun(sipJson.getBoolean("use_stun"));
            else
                sc.setUseStun(true);


            // The appserver object with its ip and port is required; http_port is optional.
            JSONObject appserver = json.getJSONObject("appserver");
            sc.setAppSrvHost(appserver.getString("ip"));
            sc.setAppSrvPort(appserver.getInteger("port"));
            sc.setSvrUrltype("https://");
            if(appserver.containsKey("http_port")){
                sc.setAppSrvHttpPort(appserver.getInteger("http_port"));
            }

            // The object is fetched before the containsKey check, so it is null when the section
            // is absent, but it is used only inside the guarded branch.
            JSONObject cloudfs = json.getJSONObject("cloudfs");
            if (json.containsKey("cloudfs")) {
                String type = cloudfs.getString("cloudfstype");
                if ("qiniu".equals(type)) {
                    sc.setQiniuDumps(cloudfs.getString("dumps"));
                    sc.setQiniuDumpBucketName(cloudfs.getString("dump_bucket_name"));
                    sc.setQiniuFileBucketName(cloudfs.getString("file_bucket_name"));
                    sc.setQiniuPublicHtml(cloudfs.getString("public_html"));
                    sc.setQiniuFile(cloudfs.getString("file"));
                    sc.setQiniuOta(cloudfs.getString("ota"));
                    sc.setQiniuUploadUrlPrefix(cloudfs.getString("upload_url"));
                    // Writes a static field outside this class, so it must follow
                    // setQiniuUploadUrlPrefix, which fills the value read here; the write stays in
                    // place even if a later step throws.
                    QiniuUploadHost.uploadHost=sc.qiniuUploadUrlPrefix;
                    Logger.w("Server", "we set qi niu upload host");
                    // formatUrl needs a non-null download_url_prefix; a missing key throws there
                    // and ends parsing as not effective.
                    sc.setQiniuDownloadUrlPrefix(formatUrl((cloudfs.getString("download_url_prefix"))));
                    sc.setCloudFS(type);
                } else {
                    // Any non-qiniu type, including a missing cloudfstype, only sets the download
                    // prefix and records "seaweedfs".
                    sc.setQiniuDownloadUrlPrefix(formatUrl(cloudfs.getString("download_url_prefix")));
                    sc.setCloudFS("seaweedfs");
                }
            }

            if (json.containsKey("mcu")) {
                JSONObject mcuServer = json.getJSONObject("mcu");
                sc.setMcuIP(mcuServer.getString("ip"));
                sc.setMcuDomain(mcuServer.getString("domain"));

                if (mcuServer.containsKey("port")) {
                    sc.setMcuPort(mcuServer.getString("port"));
                }
                // Checked after "port", so when both keys exist the "prot" value is the one kept.
                if (mcuServer.containsKey("prot")) {
                    sc.setMcuPort(mcuServer.getString("prot"));
                }
                if (mcuServer.containsKey("turnserver_port")) {
                    sc.setMcuTurnServerPort(mcuServer.getInteger("turnserver_port"));
                }
                if (mcuServer.containsKey("turnserver_ip")) {
                    sc.setMcuTurnServerHost(mcuServer.getString("turnserver_ip"));
                }
                if (mcuServer.containsKey("tls_port")) {
                    // getIntValue returns a primitive int, so the value is stored without unboxing
                    // an Integer.
                    sc.setMcuTLSPort(mcuServer.getIntValue("tls_port"));
                }
            }

            if (json.containsKey("serverinfo")) {
                JSONObject serverInfoJSON = json.getJSONObject("serverinfo");
                // The null check covers the case where the key exists but its value is JSON null.
                if (serverInfoJSON != null) {
                    sc.setEnterpriseId(serverInfoJSON.getString("id"));
                    sc.setEnterpriseName(serverInfoJSON.getString("name"));
                    sc.setEnterpriseDes(serverInfoJSON.getString("description"));
                    sc.setEnterpriseLogo(serverInfoJSON.getString("logo_url"));
                    if(serverInfoJSON.containsKey("area")) {
                        String areaVal = serverInfoJSON.getString("area");
                        sc.setNetworkArea(areaVal);
                    }
                }
            }

            if (json.containsKey("functioninfo")) {
                JSONObject functionJSON = json.getJSONObject("functioninfo");

                if (functionJSON != null) {
                    // smsmessage and pushmessage are required: a missing one makes getBoolean
                    // return null, the unboxing throws, and the result is marked not effective.
                    boolean status = functionJSON.getBoolean("smsmessage");
                    sc.setSupportSmsMsg(status);
                    status = functionJSON.getBoolean("pushmessage");
                    sc.setSupportPushMsg(status);
                    if(functionJSON.containsKey("videomcu")){
                        status = functionJSON.getBoolean("videomcu");
                        sc.setVideoMcu(status);
                    }
                    if(functionJSON.containsKey("videomcu_provider")){
                        sc.setVideoProvider(functionJSON.getString("videomcu_provider"));
                    }

                    if (functionJSON.containsKey("ldap")) {
                        status = functionJSON.getBoolean("ldap");
                        sc.setSupportLdap(status);
                    }

                    // Only the presence of the key decides whether the flag is written; the
                    // comparison itself yields false for any other string, including null.
                    if(functionJSON.containsKey("token-login")){
                        sc.setZhongRuanYunPingTai("zhongruanyunpingtai".equals(functionJSON.getString("token-login")));
                    }

                    // Registration counts as supported unless functioninfo explicitly carries
                    // register_user.
                    boolean support = true;
                    if(functionJSON.containsKey("register_user")){
                        support = functionJSON.getBoolean("register_user");
                    }
                    sc.setSupportRegisterUser(support);
                }

            }

            // Every key in this section is optional and copied only when present; missing ones
            // leave the fields null or 0.
            if(json.containsKey("three")){
                JSONObject threeJSON=json.getJSONObject("three");
                if(threeJSON.containsKey("ka")){
                    sc.setThreeTeeAccessKey(threeJSON.getString("ka"));
                }
                if(threeJSON.containsKey("ks")){
                    sc.setThreeTeeSecretKey(threeJSON.getString("ks"));
                }
                if(threeJSON.containsKey("ip")){
                    sc.setThreeTeeIP(threeJSON.getString("ip"));
                }
                if(threeJSON.containsKey("domain")){
                    sc.setThreeTeeDomain(threeJSON.getString("domain"));
                }
                if(threeJSON.containsKey("port")){
                    sc.setThreeTeePort(threeJSON.getInteger("port"));
                }
            }

            if (json.containsKey("product_info")) {
                JSONObject productJSON = json.getJSONObject("product_info");
                if (productJSON != null) {
                    sc.setAgreementUrl(productJSON.getString("agreement_url"));
                    sc.setProviderName(productJSON.getString("provider_name"));
                    sc.setProviderShortName(productJSON.getString("provider_shortname"));
                    sc.setHowToUseUrl(productJSON.getString("android_how_to_use_url"));
                    sc.setProductName(productJSON.getString("product_name"));
                    sc.setProductType(productJSON.getString("product_type"));
                    sc.setOfficialUrl(productJSON.getString("official_url"));
                }
            }

            if (json.containsKey("startuppage")) {
                JSONObject startupPageJSON = json.getJSONObject("startuppage");
                if (startupPageJSON != null) {
                    sc.setStartupPageUrl(startupPageJSON.getString("startup_url"));
                    // automatic_switch must be present once startuppage exists, since a null
                    // Boolean unboxed into the setter throws.
                    sc.setAutoSwitchUI(startupPageJSON.getBoolean("automatic_switch"));
                    sc.setLoginPageUrl(startupPageJSON.getString("login_in_url"));
                }
            }

            // LDAP servers must provide a public key
            if(!json.containsKey("public_key")){
                // This check depends on functioninfo having been parsed earlier, which fills
                // supportLdap; moving it above that block would let LDAP configurations through
                // without a key, and callers must handle the null returned here.
                if(sc.supportLdap) {
                    ActivityUtils.logException(new Exception("illegal public key load server failed"));
                    return null;
                }
            }
            // When the key is absent and LDAP is off, getString returns null, so publicKey stays
            // null.
            sc.setPublicKey(json.getString("public_key"));

            // A present but empty area becomes "main"; when the key is absent the field stays null
            // and getArea still reports "main".
            if(json.containsKey("area")){
                String a = json.getString("area");
                if(TextUtils.isEmpty(a)){
                    a = "main";
                }
                sc.setArea(a);
            }

            // Both URLs are optional inside this section; getRedPacketBaseUrl and
            // getInteralStoreUrl supply fallbacks for missing ones.
            if (json.containsKey("yilian")) {
                JSONObject productJSON = json.getJSONObject("yilian");
                if (productJSON != null) {
                    String redpacketurl = productJSON.getString("red_evenlope_base_url");
                    sc.setRedPacketBaseUrl(redpacketurl);
                    sc.setInteralStoreUrl(productJSON.getString("integral_store_url"));
                }
            }

            if (json.containsKey("jct")) {
                JSONObject jctJSON = json.getJSONObject("jct");
                if (jctJSON != null) {
                    String redpacketurl = jctJSON.getString("api_server_host");
                    sc.setmJCTBaseUrl(redpacketurl);
                    // getIntValue yields 0 for a missing api_server_port, which getmJCTBaseUrl
                    // reads as no port.
                    sc.setmJCTApiServerPort(jctJSON.getIntValue("api_server_port"));
                    sc.setmJCTHomePageUrl(jctJSON.getString("mobile_web_url"));
                    sc.setJctPublicKey(jctJSON.getString("public_key"));
                }
            }

            // Reached only when every step above has finished without throwing.
            sc.setEffective(true);
            Logger.i("Server", "server json data loaded");

        } catch (Exception e) {
            e.printStackTrace();
            sc.setEffective(false);
        }
        return sc;
    }

    /**
     * Callers should check this before trusting the fields, since a failed parse still returns a
     * partly filled object.
     */
    public boolean isEffective() {
        return effective;
    }

    public String getStartupPageUrl() {
        return startupPageUrl;
    }
    public boolean isAutoSwitchUI(){
        return autoSwitchUI;
    }

    public void setStartupPageUrl(String startupPageUrl) {
        this.startupPageUrl = startupPageUrl;
    }



    public void setAutoSwitchUI(boolean b){
        this.autoSwitchUI=b;
    }


    public String getOfficialUrl() {
        return officialUrl;
    }

    public void setOfficialUrl(String officialUrl) {
        this.officialUrl = officialUrl;
    }

    public String getProductType() {
        return productType;
    }

    public void setProductType(String productType) {
        this.productType = productType;
    }

    public String getQiniuDownloadUrlPrefix() {
        return qiniuDownloadUrlPrefix;
    }

    public void setQiniuDownloadUrlPrefix(String qiniuDownloadUrlPrefix) {
        this.qiniuDownloadUrlPrefix = qiniuDownloadUrlPrefix;
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public String getAgreementUrl() {
        return agreementUrl;
    }

    public void setAgreementUrl(String agreementUrl) {
        this.agreementUrl = agreementUrl;
    }

    public String getProviderName() {
        return providerName;
    }

    public void setProviderName(String providerName) {
        this.providerName = providerName;
    }

    public String getProviderShortName() {
        return providerShortName;
    }

    public void setProviderShortName(String providerShortName) {
        this.providerShortName = providerShortName;
    }

    public String getHowToUseUrl() {
        return howToUseUrl;
    }

    public void setHowToUseUrl(String howToUseUrl) {
        this.howToUseUrl = howToUseUrl;
    }

    public String getQiniuUploadUrlPrefix() {
        return qiniuUploadUrlPrefix;
    }

    public void setQiniuUploadUrlPrefix(String qiniuUploadUrlPrefix) {
        this.qiniuUploadUrlPrefix = qiniuUploadUrlPrefix;
    }

    public String getQiniuOta() {
        return qiniuOta;
    }

    public void setQiniuOta(String qiniuOta) {
        this.qiniuOta = qiniuOta;
    }

    public String getQiniuFile() {
        return qiniuFile;
    }

    public void setQiniuFile(String qiniuFile) {
        this.qiniuFile = qiniuFile;
    }

    public String getQiniuPublicHtml() {
        return qiniuPublicHtml;
    }

    public void setQiniuPublicHtml(String qiniuPublicHtml) {
        this.qiniuPublicHtml = qiniuPublicHtml;
    }

    public String getQiniuFileBucketName() {
        return qiniuFileBucketName;
    }

    public void setQiniuFileBucketName(String qiniuFileBucketName) {
        this.qiniuFileBucketName = qiniuFileBucketName;
    }

    public String getQiniuDumpBucketName() {
        return qiniuDumpBucketName;
    }

    public void setQiniuDumpBucketName(String qiniuDumpBucketName) {
        this.qiniuDumpBucketName = qiniuDumpBucketName;
    }

    public String getQiniuDumps() {

        return qiniuDumps;
    }

    public void setQiniuDumps(String qiniuDumps) {
        this.qiniuDumps = qiniuDumps;
    }

    public String getXmppIP() {
        return xmppIP;
    }

    public void setXmppIP(String xmppIP) {
        this.xmppIP = xmppIP;
    }

    public String getXmppDomain() {
        return xmppDomain;
    }

    public void setXmppDomain(String xmppDomain) {
        this.xmppDomain = xmppDomain;
    }

    public int getXmppPort() {
        return xmppPort;
    }

    /**
     * Takes an Integer and unboxes it on assignment, so passing null throws.
     */
    public void setXmppPort(Integer xmppPort) {
        this.xmppPort = xmppPort;
    }




    public String getSipDomain() {
        return sipDomain;
    }

    public void setSipDomain(String sipDomain) {
        this.sipDomain = sipDomain;
    }

    public String getSipHost() {
        return sipHost;
    }

    public void setSipHost(String sipHost) {
        this.sipHost = sipHost;
    }

    public int getSipPort() {
        return sipPort;
    }

    public void setSipPort(Integer sipPort) {
        this.sipPort = sipPort;
    }

    public String getStunHost() {
        return stunHost;
    }

    public void setStunHost(String stunHost) {
        this.stunHost = stunHost;
    }

    public int getStunPort() {
        return stunPort;
    }

    /**
     * Takes a primitive int, so loads unboxes the Integer from getInteger at the call site.
     */
    public void setStunPort(int stunPort) {
        this.stunPort = stunPort;
    }

    public String getAppSrvHost() {
        return appSrvHost;
    }

    public void setAppSrvHost(String appSrvHost) {
        this.appSrvHost = appSrvHost;
    }

    public int getAppSrvPort() {
        return appSrvPort;
    }

    public void setAppSrvPort(Integer appSrvPort) {
        this.appSrvPort = appSrvPort;
    }

    public String getSvrUrltype() {
        return svrUrltype;
    }

    public void setSvrUrltype(String svrUrltype) {
        this.svrUrltype = svrUrltype;
    }

    public String getResolvedXmppIP() {
        return resolvedXmppIP;
    }

    public void setResolvedXmppIP(String resolvedXmppIP) {
        this.resolvedXmppIP = resolvedXmppIP;
    }

    public int getAppSrvHttpPort() {
        return appSrvHttpPort;
    }

    public void setAppSrvHttpPort(Integer appSrvHttpPort) {
        this.appSrvHttpPort = appSrvHttpPort;
    }

    public void setCloudFS(String cloudFS) {
        this.cloudFS = cloudFS;
    }

    public String getCloudFS() {
        return cloudFS;
    }


    public String getMcuIP() {
        return mcuIP;
    }

    public String getMcuDomain() {
        return mcuDomain;
    }

    public void setMcuIP(String mcuIP) {
        this.mcuIP = mcuIP;
    }

    public void setMcuDomain(String mcuDomain) {
        this.mcuDomain = mcuDomain;
    }

    /**
     * loads may call this twice when both "port" and "prot" exist, and the second call wins.
     */
    public void setMcuPort(String mcuPort) {
        this.mcuPort = mcuPort;
    }

    public String getMcuPort() {
        return mcuPort;
    }





    public String getMcuTurnServerHost() {
        return mcuTurnServerHost;
    }

    public void setMcuTurnServerHost(String mcuTurnServerHost) {
        this.mcuTurnServerHost = mcuTurnServerHost;
    }

    public int getMcuTurnServerPort() {
        return mcuTurnServerPort;
    }

    public void setMcuTurnServerPort(int mcuTurnServerPort) {
        this.mcuTurnServerPort = mcuTurnServerPort;
    }
    public void setEnterpriseName(String enterpriseName) {
        this.enterpriseName = enterpriseName;
    }

    public String getEnterpriseName() {
        return enterpriseName;
    }

    public void setEnterpriseDes(String enterpriseDes) {
        this.enterpriseDes = enterpriseDes;
    }

    public String getEnterpriseDes() {
        return enterpriseDes;
    }

    public void setEnterpriseLogo(String enterpriseLogo) {
        this.enterpriseLogo = enterpriseLogo;
    }

    public String getEnterpriseLogo() {
        return enterpriseLogo;
    }

    public void setSupportSmsMsg(boolean status) {
        this.supportSmsMsg = status;
    }

    public boolean isSupportSmsMsg() {
        return supportSmsMsg;
    }

    public void setSupportPushMsg(boolean status) {
        this.supportPushMsg = status;
    }

    public boolean isSupportPushMsg() {
        return supportPushMsg;
    }

    public boolean isVideoMcu() {
        return videoMcu;
    }

    public void setVideoMcu(boolean videoMcu) {
        this.videoMcu = videoMcu;
    }

    /**
     * Can return null when serverinfo.area exists with a null value, because that value overwrites
     * the "main" default.
     */
    public String getNetworkArea() {
        return networkArea;
    }

    public void setNetworkArea(String networkArea) {
        this.networkArea = networkArea;
    }

    public String getAkSmackProtocol() {
        return akSmackProtocol;
    }

    public void setAkSmackProtocol(String akSmackProtocol) {
        this.akSmackProtocol = akSmackProtocol;
    }

    public boolean isUseStun() {
        return useStun;
    }

    public void setUseStun(boolean useStun) {
        this.useStun = useStun;
    }

    public int getSipTurnServerPort() {
        return sipTurnServerPort;
    }

    public void setSipTurnServerPort(int sipTurnServerPort) {
        this.sipTurnServerPort = sipTurnServerPort;
    }

    public String getSipTurnServerHost() {
        return sipTurnServerHost;
    }

    public void setSipTurnServerHost(String sipTurnServerHost) {
        this.sipTurnServerHost = sipTurnServerHost;
    }

    public int getTlsPort() {
        return tlsPort;
    }

    public void setTlsPort(Integer tlsPort) {
        this.tlsPort = tlsPort;
    }

    public int getMcuTLSPort() {
        return mcuTLSPort;
    }

    public void setMcuTLSPort(int mcuTLSPort) {
        this.mcuTLSPort = mcuTLSPort;
    }

    public String getEnterpriseId() {
        return enterpriseId;
    }

    public void setEnterpriseId(String enterpriseId) {
        this.enterpriseId = enterpriseId;
    }

    public boolean isZhongRuanYunPingTai() {
        return zhongRuanYunPingTai;
    }

    public void setZhongRuanYunPingTai(boolean zhongRuanYunPingTai) {
        this.zhongRuanYunPingTai = zhongRuanYunPingTai;
    }

    public boolean isSupportLdap() {
        return supportLdap;
    }

    public void setSupportLdap(boolean support) {
        this.supportLdap = support;
    }

    public String getThreeTeeAccessKey() {
        return threeTeeAccessKey;
    }

    public void setThreeTeeAccessKey(String threeTeeAccessKey) {
        this.threeTeeAccessKey = threeTeeAccessKey;
    }

    public String getThreeTeeSecretKey() {
        return threeTeeSecretKey;
    }

    public void setThreeTeeSecretKey(String threeTeeSecretKey) {
        this.threeTeeSecretKey = threeTeeSecretKey;
    }

    public String getThreeTeeIP() {
        return threeTeeIP;
    }

    public void setThreeTeeIP(String threeTeeIP) {
        this.threeTeeIP = threeTeeIP;
    }

    public String getThreeTeeDomain() {
        return threeTeeDomain;
    }

    public void setThreeTeeDomain(String threeTeeDomain) {
        this.threeTeeDomain = threeTeeDomain;
    }
    public int getThreeTeePort() {
        return threeTeePort;
    }

    public void setThreeTeePort( int threeTeePort) {
        this.threeTeePort = threeTeePort;
    }

    public boolean isSupportRegisterUser() {
        return supportRegisterUser;
    }

    public void setSupportRegisterUser(boolean supportRegisterUser) {
        this.supportRegisterUser = supportRegisterUser;
    }

    public String getLoginPageUrl() {
        return loginPageUrl;
    }

    public void setLoginPageUrl(String loginPageUrl) {
        this.loginPageUrl = loginPageUrl;
    }

    public String getPublicKey() {
        return publicKey;
    }

    public void setPublicKey(String publicKey) {
        this.publicKey = publicKey;
    }


    /**
     * Turns a null or empty area into "main", so callers never get an empty region name.
     */
    public String getArea() {
        if(TextUtils.isEmpty(area)){
            return "main";
        }
        return area;
    }

    public void setArea(String area) {
        this.area = area;
    }

    public String getVideoProvider() {
        return videoProvider;
    }

    public void setVideoProvider(String videoProvider) {
        this.videoProvider = videoProvider;
    }

    public String getSeverData() {
        return severData;
    }

    public void setSeverData(String severData) {
        this.severData = severData;
    }


    /**
     * Falls back to a fixed built-in base URL when the stored value is null or empty.
     */
    public String getRedPacketBaseUrl() {
        if(TextUtils.isEmpty(redPacketBaseUrl)){
            return "http://api.im.vendor.example/";
        }
        return redPacketBaseUrl;
    }

    public void setRedPacketBaseUrl(String redPacketBaseUrl) {
        this.redPacketBaseUrl = redPacketBaseUrl;
    }




    /**
     * Only null becomes ""; a stored empty string is returned as it is.
     */
    public String getInteralStoreUrl() {
        if(interalStoreUrl==null){
            return "";
        }
        return interalStoreUrl;
    }

    public void setInteralStoreUrl(String interalStoreUrl) {
        this.interalStoreUrl = interalStoreUrl;
    }




    /**
     * Trace: host "abc/" with port 8443 loses its slash, becomes "abc:8443" and then gets a
     * trailing slash, giving "abc:8443/"; with port 0 the input "abc" just becomes "abc/".
     */
    public String getmJCTBaseUrl() {
        String baseUrl = mJCTBaseUrl;
        if(TextUtils.isEmpty(baseUrl)){
            // The fixed fallback is returned as written, without the port or slash handling
            // applied to a configured host.
            baseUrl=  "http://203.0.113.6:41007/";
        }else {
            if(mJCTApiServerPort!=0){
                // The trailing slash is removed first so the ":port" suffix attaches directly to
                // the host text, not after a slash.
                if(baseUrl.endsWith("/")){
                    baseUrl=baseUrl.substring(0, baseUrl.length()-1);
                }
                baseUrl+=":"+ mJCTApiServerPort;
            }
            if(!baseUrl.endsWith("/")){
                baseUrl+="/";
            }
        }
        return baseUrl;
    }

    public void setmJCTBaseUrl(String mJCTBaseUrl) {
        this.mJCTBaseUrl = mJCTBaseUrl;
    }

    public String getmJCTHomePageUrl() {
        return mJCTHomePageUrl;
    }

    public void setmJCTHomePageUrl(String mJCTHomePageUrl) {
        this.mJCTHomePageUrl = mJCTHomePageUrl;
    }

    public void setmJCTApiServerPort(int mJCTApiServerPort) {
        this.mJCTApiServerPort = mJCTApiServerPort;
    }

    public int getmJCTApiServerPort() {

        return mJCTApiServerPort;
    }

    /**
     * Only null falls back to the built-in key; an empty string from the JSON is returned
     * unchanged.
     */
    public String getJctPublicKey() {
        if(jctPublicKey!=null){
            return jctPublicKey;
        }
        return "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAmWNbHXgIn3YfSaB/w5lmN3VEI0PvpgoHextwuFblSx7pWCB7jR/UAoEN5S9vvzHhAloTjZFSe5RbTqg6vu8U62Bal8GfAKW+GpbOI7+aDUIpZhz2/pDFxi5S96l2RvtuqpOQzSbUwHTjb/R5KtWQtL+lSCT57NwWiOL57C+dOarxv88px1V2zUpQ1V9HHkmPScV1OmcwAqXycP2152bl5iSzIUwXUo0+0RwVL9Gu5B+8kIYXspTFKQRf3tzwMf53hISF3nQ+ZVtN3V/2bKo2VFRyKcuiNjjJ2Wa9jDKA5Hcsme4SOEYsblSMav4izmm3qXjjx6mmzy3DpvWLlTlXxQIDAQAB";
    }

    public void setJctPublicKey(String jctPublicKey) {
        this.jctPublicKey = jctPublicKey;
    }

    /**
     * Public so that code outside loads can change the effective state.
     */
    public void setEffective(boolean effective) {
        this.effective = effective;
    }
}
