/*
 * Wraps the server's OpenProxy endpoint, with one public method per server action. Each method
 * builds a parameter map, adds its own fields, and hands the map to one of four helpers: post, the
 * synchronous post, postInputStream or postFiles. Each helper then adds the shared fields
 * (access_token, agenttype, version, actionName, pushtoken) before sending. The shared fields are
 * put last, so on a duplicate key they replace any value the caller set. getAccessToken,
 * getYzmSendCode and getFile instead send a GET with the action and version in the query string
 * and no access token. The results go to the caller's HttpRespInvoker, except for the synchronous
 * post and getFile.
 */
package com.symelio.babyschool.engine;

import android.os.Build;

import com.alibaba.fastjson.JSONObject;
import com.symelio.babyschool.R;
import com.symelio.babyschool.biz.XHDBaseApplication;
import com.symelio.babyschool.http.AsychHttpClient;
import com.symelio.babyschool.http.HttpClientUtil;
import com.symelio.babyschool.http.HttpRespInvoker;
import com.symelio.babyschool.util.Digest;
import com.symelio.babyschool.util.SpUtil;

import java.util.HashMap;
import java.util.Map;

//包装了与服务端OpenProxy对应的方法。
//所有的post都会自动加上每个action都必须包含的参数
public class OpenProxyInvoker {
    /**
     * Static fields are read from the application's resources when the class is first loaded, so
     * XHDBaseApplication.getTheApp() must already return the running application before any member
     * of this class is touched.
     */
    public static final String SERVER_URL = XHDBaseApplication.getTheApp().getResources().getString(R.string.iappserverurl);
    /**
     * Every request goes to this one address, the server base URL plus "/OpenProxy"; the action is
     * chosen by the actionName parameter, not by the path.
     */
    private static String url = XHDBaseApplication.getTheApp().getResources().getString(R.string.iappserverurl)+"/OpenProxy";
    private static String APP_ID = "YOUR_APP_ID";
    private static String APP_SECRET = "YOUR_APP_SECRET";
    public static String agentType = XHDBaseApplication.getTheApp().getResources().getString(R.string.agenttype);
    /**
     * Sent as the version field on every request, POST or GET.
     */
    private static String APP_VERSION = XHDBaseApplication.getVersion();

    /**
     * Changes the caller's map in place, adding the five shared fields, so a map passed in should
     * not be reused for another action without expecting those keys in it.
     */
    protected void post(String actionName,Map<String,String> params,HttpRespInvoker respInvoker) throws Exception {
        // The token is read from SpUtil on every call rather than cached here, so a token stored
        // after login is picked up by the next request.
        params.put("access_token",tryGetAccessToken());
        params.put("agenttype",agentType);
        params.put("version",APP_VERSION);
        params.put("actionName", actionName);
        params.put("pushtoken", SpUtil.getPushToken());
        HttpClientUtil.post(url,params,respInvoker);
    }

    /**
     * Same fields as the callback form, but returns the result of HttpClientUtil.post directly
     * instead of delivering it through a HttpRespInvoker.
     */
    protected String post(String actionName,Map<String,String> params) throws Exception {
        params.put("access_token",tryGetAccessToken());
        params.put("agenttype",agentType);
        params.put("version",APP_VERSION);
        params.put("actionName",actionName);
        params.put("pushtoken", SpUtil.getPushToken());
        return HttpClientUtil.post(url,params);
    }

    /**
     * Used only by upload; actionName is fixed to "upload", and the file name travels as the
     * "file" parameter for HttpClientUtil.postFile to send.
     */
    protected void postInputStream(String file,Map<String,String> params,HttpRespInvoker respInvoker) throws Exception {
        params.put("access_token",tryGetAccessToken());
        params.put("agenttype",agentType);
        params.put("actionName", "upload");
        params.put("version", APP_VERSION);
        params.put("file", file);
        params.put("pushtoken", SpUtil.getPushToken());
        HttpClientUtil.postFile(url,params,respInvoker);
    }

    /**
     * Protected so a subclass can supply the token another way; every post helper goes through
     * this method rather than reading SpUtil itself.
     */
    protected String tryGetAccessToken() throws Exception {
        return SpUtil.getAccess_token();
    }

    /**
     * Static because it runs before a token exists: appid and secret go in the query string of a
     * GET, and no access_token is added. For example, with version 1.0 and agenttype A the tail
     * reads "&actionName=getAccessToken&version=1.0&agenttype=A".
     */
    public static void getAccessToken(HttpRespInvoker respInvoker) throws Exception {
        StringBuffer urlBuffer = new StringBuffer(url);
        urlBuffer.append("?appid=");
        urlBuffer.append(APP_ID);
        urlBuffer.append("&secret=");
        urlBuffer.append(APP_SECRET);
        urlBuffer.append("&actionName=getAccessToken&version=" + APP_VERSION + "&agenttype=" + agentType);
        HttpClientUtil.get(urlBuffer.toString(), respInvoker);
    }

    /**
     * GET rather than POST, so the phone number is appended to the URL as given and no access
     * token or push token is sent.
     */
    public void getYzmSendCode(String phone, HttpRespInvoker respInvoker) throws Exception{
        StringBuffer urlBuffer = new StringBuffer(url);
        urlBuffer.append("?phone=");
        urlBuffer.append(phone);
        urlBuffer.append("&actionName=getRzmSendCode&version=" + APP_VERSION + "&agenttype=" + agentType);
        HttpClientUtil.get(urlBuffer.toString(), respInvoker);
    }
    /**
     * Both SMS-code actions take the same single phone field; only the action name tells the
     * server whether the number must already be registered.
     */
    public void sendYZM4RegedPhone(String phone, HttpRespInvoker respInvoker) throws Exception {
        Map<String,String> params = new HashMap<String,String>();
        params.put("phone",phone);
        post("sendYzm4RegedPhone",params,respInvoker);
    }
    public void sendYZM4UnRegedPhone(String phone, HttpRespInvoker respInvoker) throws Exception {
        Map<String,String> params = new HashMap<String,String>();
        params.put("phone",phone);
        post("sendYzm4UnRegedPhone",params,respInvoker);
    }
    public void checkPhoneReged(String phone, HttpRespInvoker respInvoker) throws Exception {
        Map<String,String> params = new HashMap<String,String>();
        params.put("phone",phone);
        post("checkPhoneReged",params,respInvoker);
    }
    public void getXKM(HttpRespInvoker respInvoker) throws Exception {
        Map<String,String> params = new HashMap<String,String>();
        params.put("sid", SpUtil.getUserId());
        post("getXKM",params,respInvoker);
    }

    /**
     * Sex is fixed to "2" here, and the verification code is passed through Digest.md5, so only
     * its digest is sent, never the typed code.
     */
    public void reg(String phone, String userName, String yzm, HttpRespInvoker respInvoker) throws Exception {
        Map<String,String> params = new HashMap<String,String>();
        params.put("phone", phone);
        params.put("username", userName);
        params.put("sex", "2");
        params.put("yzm", Digest.md5(yzm));
        post("reg",params,respInvoker);
    }

    public void changeUserName(String newUserName, HttpRespInvoker respInvoker) throws Exception {
        Map<String,String> params = new HashMap<String,String>();
        params.put("sid", SpUtil.getUserId());
        params.put("username", newUserName);
        post("changeUserName",params,respInvoker);
    }

    public void getMyProfile(HttpRespInvoker respInvoker) throws Exception {
        Map<String,String> params = new HashMap<String,String>();
        params.put("sid", SpUtil.getUserId());
        post("getMyProfile",params,respInvoker);
    }

    /**
     * When isFirstLogin is false the firstlogin key is left out entirely rather than sent as "0".
     */
    public void loginByYzm(String phone, String yzm, boolean isFirstLogin, String deviceId, HttpRespInvoker respInvoker) throws Exception {
        Map<String,String> params = new HashMap<String,String>();
        params.put("phone", phone);
        params.put("yzm", Digest.md5(yzm));
        if (isFirstLogin)
            params.put("firstlogin", "1");
        params.put("yzm", Digest.md5(yzm));
        params.put("deviceid", deviceId);
        String brand = Build.BRAND;
        String model = Build.MODEL;
        String version = Build.VERSION.RELEASE;
        // Builds the device description from android.os.Build; brand B, model M and release 10
        // give "az#B#M#10".
        String type = "az#" + brand + "#" + model + "#" + version;
        params.put("phonetype", type);
        post("loginByYzm",params,respInvoker);
    }

    public void getUserLogin(HttpRespInvoker respInvoker) throws Exception {
        Map<String,String> params = new HashMap<String,String>();
        params.put("sid", SpUtil.getUserId());
        post("getUserLogin",params,respInvoker);
    }

    /**
     * Synchronous counterpart of getUserLogin(respInvoker), built on the returning post overload.
     */
    public String getUserLogin() throws Exception {
        Map<String,String> params = new HashMap<String,String>();
        params.put("sid", SpUtil.getUserId());
        return post("getUserLogin",params);
    }

    /**
     * The append field is always "1", and the ckr argument is sent under the key bz.
     */
    public void bindChildCard(String childId, String cardId,String clzId, String ckr,HttpRespInvoker respInvoker) throws Exception {
        Map<String,String> params = new HashMap<String,String>();
        params.put("sid", SpUtil.getUserId());
        params.put("childid", childId);
        params.put("cardid", cardId);
        params.put("clzId",clzId);
        params.put("append", "1");
        params.put("bz", ckr);
        post("bindCard", params, respInvoker);
    }

    public void deleteChildCard(String childId, String cardId,HttpRespInvoker respInvoker) throws Exception {
        Map<String,String> params = new HashMap<String,String>();
        params.put("sid", SpUtil.getUserId());
        params.put("childid", childId);
        params.put("cardid", cardId);
        post("deleteCard", params, respInvoker);
    }

    public void listJsCards(String childId, String schId,HttpRespInvoker respInvoker) throws Exception {
        Map<String,String> params = new HashMap<String,String>();
        params.put("sid", SpUtil.getUserId());
        params.put("childid", childId);
        params.put("schid", schId);
        post("listJsCards",params,respInvoker);
    }

    public void listChildren(HttpRespInvoker respInvoker) throws Exception {
        Map<String,String> params = new HashMap<String,String>();
        params.put("sid", SpUtil.getUserId());
        post("listChildren",params,respInvoker);
    }

    /**
     * The int sex is sent as its decimal text, so 1 becomes "1".
     */
    public void addChild(String childName, int sex, String birth, String childId, String classJoinCode, HttpRespInvoker respInvoker) throws Exception {
        Map<String,String> params = new HashMap<String,String>();
        params.put("sid", SpUtil.getUserId());
        params.put("childname", childName);
        params.put("sex", ""+sex);
        params.put("birth", birth);
        params.put("childid", childId);
        params.put("classjoincode", classJoinCode);
        post("addChild",params,respInvoker);
    }

    public void joinClass(String childid, String joincode, HttpRespInvoker respInvoker) throws Exception {
        Map<String,String> params = new HashMap<String,String>();
        params.put("sid", SpUtil.getUserId());
        params.put("childid", childid);
        params.put("joincode", joincode);
        post("joinClass",params,respInvoker);
    }

    public void outClass(String childid, String clzId, HttpRespInvoker respInvoker) throws Exception{
        Map<String,String> params = new HashMap<String,String>();
        params.put("sid", SpUtil.getUserId());
        params.put("childid", childid);
        params.put("clzid", clzId);
        post("outClass", params, respInvoker);
    }

    public void setClassJoinMode(String clzId, int joinMode, HttpRespInvoker respInvoker) throws Exception {
        Map<String,String> params = new HashMap<String,String>();
        params.put("sid", SpUtil.getUserId());
        params.put("clzid", clzId);
        params.put("joinmode", "" + joinMode);
        post("setClassJoinMode",params,respInvoker);
    }

    public void getClassByJoinCode(String joinCode, HttpRespInvoker respInvoker) throws Exception {
        Map<String,String> params = new HashMap<String,String>();
        params.put("sid", SpUtil.getUserId());
        params.put("classjoincode", joinCode);
        post("getClassByJoinCode",params, respInvoker);
    }

    public void checkMsgSoundClosed(String chatId, HttpRespInvoker respInvoker) throws Exception {
        Map<String,String> params = new HashMap<String,String>();
        params.put("sid", SpUtil.getUserId());
        params.put("chatid", chatId);
        post("checkMsgSoundClosed",params, respInvoker);
    }

    /**
     * The boolean becomes "1" when closing and "0" when reopening, so the server always receives
     * an explicit value.
     */
    public void setMsgSound(String chatId, boolean closeIt, HttpRespInvoker respInvoker) throws Exception {
        Map<String, String> params = new HashMap<String, String>();
        params.put("sid", SpUtil.getUserId());
        params.put("chatid", chatId);
        if (closeIt)
            params.put("closed", "1");
        else
            params.put("closed", "0");
        post("setMsgSound", params, respInvoker);
    }

    public void setPhoneType(String type, HttpRespInvoker respInvoker) throws Exception {
        Map<String, String> params = new HashMap<String, String>();
        params.put("sid", SpUtil.getUserId());
        params.put("type", type);
        post("setUserPhoneType", params, respInvoker);
    }

    public void listNewestClassXCES(String clzId, HttpRespInvoker respInvoker) throws Exception {
        Map<String, String> params = new HashMap<String, String>();
        params.put("sid", SpUtil.getUserId());
        params.put("clzid", clzId);
        post("listNewestXCES", params, respInvoker);
    }

    public void pubClassXC(String xcDesc, HttpRespInvoker respInvoker) throws Exception {
        Map<String, String> params = new HashMap<String, String>();
        params.put("sid", SpUtil.getUserId());
        params.put("xcdesc", xcDesc);
        post("pubClassXC", params, respInvoker);
    }

    /**
     * The student count is sent as decimal text, so 30 becomes "30".
     */
    public void setClassStudents(String clzId, int students, HttpRespInvoker respInvoker) throws Exception {
        Map<String, String> params = new HashMap<String, String>();
        params.put("sid", SpUtil.getUserId());
        params.put("clzid", clzId);
        params.put("students", ""+students);
        post("setClassStudents", params, respInvoker);
    }

    public void changePhone(String newPhone, String yzm, HttpRespInvoker respInvoker) throws Exception {
        Map<String, String> params = new HashMap<String, String>();
        params.put("sid", SpUtil.getUserId());
        params.put("newphone", newPhone);
        params.put("yzm", Digest.md5(yzm));
        post("changePhone", params, respInvoker);
    }

    public void changeChildName(String childId, String newName, HttpRespInvoker respInvoker) throws Exception {
        Map<String, String> params = new HashMap<String, String>();
        params.put("sid", SpUtil.getUserId());
        params.put("childid", childId);
        params.put("newname", newName);
        post("changeChildName",params,respInvoker);
    }

    public void removeChild(String childId, HttpRespInvoker respInvoker) throws Exception {
        Map<String, String> params = new HashMap<String, String>();
        params.put("sid", SpUtil.getUserId());
        params.put("childid", childId);
        post("removeChild",params,respInvoker);
    }

    public void setP2S(int p2s, HttpRespInvoker respInvoker) throws Exception {
        Map<String, String> params = new HashMap<String, String>();
        params.put("sid", SpUtil.getUserId());
        params.put("p2s", "" + p2s);
        post("setP2S",params,respInvoker);
    }

    public void deleteParent(String phone, HttpRespInvoker respInvoker) throws Exception {
        Map<String, String> params = new HashMap<String, String>();
        params.put("sid", SpUtil.getUserId());
        params.put("phone", phone);
        post("deleteParent",params,respInvoker);
    }

    public void changeHz(String phone, HttpRespInvoker respInvoker) throws Exception {
        Map<String, String> params = new HashMap<String, String>();
        params.put("sid", SpUtil.getUserId());
        params.put("phone", phone);
        post("changeHz", params, respInvoker);
    }

    public void addOtherParent(String parentPhone, int p2s, String xkm, HttpRespInvoker respInvoker) throws Exception {
        Map<String, String> params = new HashMap<String, String>();
        params.put("sid", SpUtil.getUserId());
        params.put("parentphone", parentPhone);
        params.put("p2s", "" + p2s);
        post("addOtherParent", params, respInvoker);
    }

    /**
     * Text goes in msgcontent, and scratch is always sent empty.
     */
    public void sendMsg(String file, String message, String receivers, HttpRespInvoker respInvoker) throws Exception {
        Map<String, String> params = new HashMap<String, String>();
        params.put("sid", SpUtil.getUserId());
        params.put("msgcontent", message);
        params.put("scratch", "");
        params.put("receivers", receivers);
        // A null or empty file sends a plain post; otherwise the single path is wrapped in a
        // one-element array and sent through postFiles, which adds the files and filelist fields.
        if ("".equals(file) || file == null)
            post("sendMsg", params, respInvoker);
        else
            postFiles("sendMsg", new String[]{file}, params, respInvoker);
    }

    public void sendMsgPics(String[] files, String receivers, HttpRespInvoker respInvoker) throws Exception {
        Map<String, String> params = new HashMap<String, String>();
        params.put("sid", SpUtil.getUserId());
        params.put("scratch", "");
        params.put("receivers", receivers);
        postFiles("sendMsgPics", files, params, respInvoker);
    }

    /**
     * Multi-file sender shared by the message and record actions; it adds the same shared fields
     * as post, but the files go through a new AsychHttpClient.
     */
    protected void postFiles(String actioName, String[] files, Map<String,String> params,HttpRespInvoker respInvoker) throws Exception {
        // Joins the paths with commas and no trailing separator: {"a.jpg","b.jpg"} gives
        // "a.jpg,b.jpg", and an empty array gives "".
        StringBuffer fileList = new StringBuffer();
        for (int i=0; i<files.length; i++) {
            if (fileList.length() > 0)
                fileList.append(",");
            fileList.append(files[i]);
        }
        // The count is sent as text next to the list, so for two paths the server receives
        // files="2".
        params.put("files", ""+files.length);
        params.put("filelist", fileList.toString());

        params.put("access_token",tryGetAccessToken());
        params.put("agenttype",agentType);
        params.put("version",APP_VERSION);
        params.put("actionName", actioName);
        params.put("pushtoken", SpUtil.getPushToken());
        // A fresh client is created for each call; nothing is shared between uploads.
        AsychHttpClient httpClient = new AsychHttpClient();
        httpClient.postFiles(url, params, respInvoker);
    }

    /**
     * Same branching as sendMsg: a null or empty file sends the text alone, and otherwise the file
     * is sent through postFiles under the same action name.
     */
    public void sendRecord(String msg, String file, HttpRespInvoker respInvoker) throws Exception {
        Map<String, String> params = new HashMap<String, String>();
        params.put("sid", SpUtil.getUserId());
        params.put("msgcontent", msg);

        if ("".equals(file) || file == null)
            post("sendRecord", params, respInvoker);
        else
            postFiles("sendRecord", new String[]{file}, params, respInvoker);
    }

    /**
     * The action name sent is sendRecordPics, and the description goes under the key desc.
     */
    public void sendRecPics(String[] files, String desc, HttpRespInvoker respInvoker) throws Exception {
        Map<String, String> params = new HashMap<String, String>();
        params.put("sid", SpUtil.getUserId());
        params.put("desc", desc);

        postFiles("sendRecordPics", files, params, respInvoker);
    }

    /**
     * lastMsgId is sent as lastmsgid and is passed through unchanged.
     */
    public void listNewMsgs(String lastMsgId, HttpRespInvoker respInvoker) throws Exception {
        Map<String, String> params = new HashMap<String, String>();
        params.put("sid", SpUtil.getUserId());
        params.put("lastmsgid", lastMsgId);

        post("listNewMsgs", params, respInvoker);
    }

    /**
     * lastRecId is sent as lastrecid and is passed through unchanged.
     */
    public void listRecords(String lastRecId, HttpRespInvoker respInvoker) throws Exception {
        Map<String, String> params = new HashMap<String, String>();
        params.put("sid", SpUtil.getUserId());
        params.put("lastrecid", lastRecId);

        post("listRecords", params, respInvoker);
    }

    /**
     * Only the user id is added here; postInputStream supplies the fixed upload action and the
     * file parameter.
     */
    public void upload(String fileName, HttpRespInvoker respInvoker) throws Exception {
        Map<String, String> params = new HashMap<String, String>();
        params.put("sid", SpUtil.getUserId());

        postInputStream(fileName, params, respInvoker);
    }

    /**
     * Fetches raw bytes by GET with the action fixed to "file"; the file id is appended to the URL
     * as given, and no access token or push token is sent.
     */
    public byte[] getFile(String fid) throws Exception {
        StringBuffer urlBuffer = new StringBuffer(url);
        urlBuffer.append("?fid=");
        urlBuffer.append(fid);
        urlBuffer.append("&actionName=file");
        urlBuffer.append("&agenttype=" + agentType);
        urlBuffer.append("&version=" + APP_VERSION);
        return HttpClientUtil.getBinary(urlBuffer.toString());
    }

    /**
     * Confirms a web login scanned from a QR code (action returnQRCodeSM).
     */
    public void doQrLogin(String logintoken, HttpRespInvoker respInvoker) throws Exception {
        Map<String,String> params = new HashMap<String,String>();
        params.put("sid", SpUtil.getUserId());
        params.put("logintoken", logintoken);
        post("returnQRCodeSM",params, respInvoker);
    }

    /**
     * The whole JSONObject is serialized into the single yclb field, and the action sent is
     * postDayKQ.
     */
    public void confirmDayClass(JSONObject ccf, HttpRespInvoker respInvoker) throws Exception {
        Map<String,String> params = new HashMap<String,String>();
        params.put("sid", SpUtil.getUserId());
        params.put("yclb", ccf.toJSONString());
        post("postDayKQ",params, respInvoker);
    }

    public void listClassQJS(String clzId, HttpRespInvoker respInvoker) throws Exception {
        Map<String,String> params = new HashMap<String,String>();
        params.put("sid", SpUtil.getUserId());
        params.put("clzid", clzId);
        post("listClassQJS",params, respInvoker);
    }

    /**
     * The jb, jyqk and zzs arguments are used only when type is "2"; for any other type they are
     * ignored and no bz field is sent.
     */
    public void requestQj(String childId, String clzId, String type, String jb, String jyqk, String zzs, int days,
                             HttpRespInvoker respInvoker) throws Exception {
        Map<String,String> params = new HashMap<String,String>();
        params.put("sid", SpUtil.getUserId());
        params.put("childid", childId);
        params.put("clzid", clzId);
        params.put("type", type);
        if ("2".equals(type)) {
            // Packs the three values under short keys, jb, jy and z; for example "a", "b" and "c"
            // give bz={"jb":"a","jy":"b","z":"c"}.
            JSONObject bjInfo = new JSONObject();
            bjInfo.put("jb", jb);
            bjInfo.put("jy", jyqk);
            bjInfo.put("z", zzs);
            params.put("bz", bjInfo.toJSONString());
        }
        // The day count is sent as decimal text, so 3 becomes "3".
        params.put("days", ""+days);
        post("requestQJ",params, respInvoker);
    }

    public void qrLogin(String loginToken, HttpRespInvoker respInvoker) throws Exception {
        Map<String,String> params = new HashMap<String,String>();
        params.put("sid", SpUtil.getUserId());
        params.put("Logintoken", loginToken);
        post("returnQRCodeSM",params, respInvoker);
    }

    public void getXiaoNeiDHB(HttpRespInvoker respInvoker) throws Exception {
        Map<String,String> params = new HashMap<String,String>();
        params.put("sid", SpUtil.getUserId());
        post("getXiaoNeiDHB",params, respInvoker);
    }

    public void checkClassQunClosed(String clzId, HttpRespInvoker respInvoker) throws Exception {
        Map<String,String> params = new HashMap<String,String>();
        params.put("sid", SpUtil.getUserId());
        params.put("clzid", clzId);
        post("checkClassQunClosed",params, respInvoker);
    }

    public void setClassQunStatus(String clzId, boolean bClosed, HttpRespInvoker respInvoker) throws Exception{
        Map<String,String> params = new HashMap<String,String>();
        params.put("sid", SpUtil.getUserId());
        params.put("clzid", clzId);
        // Like setMsgSound, the closed flag is always sent, as "1" or "0".
        params.put("closed", bClosed?"1":"0");
        post("setClassQunStatus",params, respInvoker);
    }

    /**
     * The JSON text is passed through unchanged as the dc field, so the caller is responsible for
     * its format.
     */
    public void sendDC(String dcJson, HttpRespInvoker respInvoker) throws Exception {
        Map<String,String> params = new HashMap<String,String>();
        params.put("sid", SpUtil.getUserId());
        params.put("dc",dcJson);
        post("sendDC",params, respInvoker);
    }

    /**
     * The JSON text is passed through unchanged as the tw field.
     */
    public void publishTW(String twJson, HttpRespInvoker respInvoker) throws Exception {
        Map<String,String> params = new HashMap<String,String>();
        params.put("sid", SpUtil.getUserId());
        params.put("tw",twJson);
        post("publishTW",params, respInvoker);
    }

    /**
     * The host argument is sent under the key ref.
     */
    public void getAppSid(String aid, String host, HttpRespInvoker respInvoker) throws Exception{
        Map<String,String> params = new HashMap<String,String>();
        params.put("sid", SpUtil.getUserId());
        params.put("aid",aid);
        params.put("ref",host);
        post("getAppSid",params, respInvoker);
    }
}
