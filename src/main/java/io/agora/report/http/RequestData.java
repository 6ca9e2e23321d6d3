/*
 * Builds and sends the app's HTTP calls to its reporting server through the xUtils library. Each
 * public method first calls initData with an endpoint URL, which replaces the shared static params
 * with a fresh RequestParams. It then adds named body parameters and hands the request to x.http()
 * with the caller's callback, which receives the response as a String. Login, reports,
 * verification codes, password change and contact people go out by POST, while the queries and
 * saveScenicMax, saveParkMax and saveContact use GET. Because every method writes into the one
 * static field, a request's parameters must all be added before any other method here runs
 * initData again.
 */
package io.agora.report.http;

import com.branezo.asnic.Config;

import io.agora.report.common.Constant;
import io.agora.report.common.Log;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * 公共获取数据类，项目中的各种请求，参数，请求方式都由此类处理
 */
public class RequestData {
    /**
     * Holds the request currently being built; it is reassigned on every call through initData, so
     * it never carries parameters over from a previous request, and it stays null until the first
     * call.
     */
    public static RequestParams params;

    /**
     * Posts the credentials under the keys username and pwd, plus a fixed jsonxml=json, to
     * Constant.LOGIN_URL.
     */
    public static void login(String username, String password, Callback.CacheCallback<String> cacheCallback) {
        initData(Constant.LOGIN_URL);
        params.addBodyParameter("username", username);
        params.addBodyParameter("pwd", password);
        params.addBodyParameter("jsonxml", "json");
        x.http().post(params, cacheCallback);
    }

    /**
     * 景区数据上报
     *
     * @param key
     * @param newSpapersTime
     * @param newSpapersNum
     * @param callback
     */
    public static void saveScenicReport(String key, String newSpapersTime, String newSpapersNum, Callback.CacheCallback<String> callback) {
        // Time and count go out under the keys newSpapersTime and newSpapersNum with a capital S,
        // while saveParkReport uses lowercase keys, so the two methods cannot share one parameter
        // builder without changing what is sent.
        initData(Constant.REPORT_SCENIC_URL);
        params.addBodyParameter("key", key);
        params.addBodyParameter("newSpapersTime", newSpapersTime);
        params.addBodyParameter("newSpapersNum", newSpapersNum);
        x.http().post(params, callback);
    }

    /**
     * 增加客流
     *
     * @param name
     * @param resourcecode
     * @param realpeopleInto
     * @param realpeople
     * @param capacity
     * @param source
     * @param isCover
     * @param time
     * @param callback
     */
    public static void saveScenicReportOther(String name, String resourcecode, String realpeopleInto, String realpeople, String capacity, String source, String isCover, String time, Callback.CacheCallback<String> callback) {
        // All eight values are sent as the caller formatted them; numeric fields such as
        // realpeople and capacity are neither checked nor converted here.
        initData(Constant.REPORT_SCENIC_OTHERURL);
        params.addBodyParameter("name", name);
        params.addBodyParameter("resourcecode", resourcecode);
        params.addBodyParameter("realpeopleInto", realpeopleInto);
        params.addBodyParameter("realpeople", realpeople);
        params.addBodyParameter("capacity", capacity);
        params.addBodyParameter("time", time);
        params.addBodyParameter("source", source);
        params.addBodyParameter("isCover", isCover);
        Log.e("---------------------------------------------");
        x.http().post(params, callback);
    }

    /**
     * 停车场数据上报
     *
     * @param key
     * @param newSpapersTime
     * @param newSpapersNum
     * @param callback
     */
    public static void saveParkReport(String key, String newSpapersTime, String newSpapersNum, Callback.CacheCallback<String> callback) {
        // Same payload shape as saveScenicReport, but sent to REPORT_PARK_URL with the keys
        // newspapersTime and newspapersNum in lowercase.
        initData(Constant.REPORT_PARK_URL);
        params.addBodyParameter("key", key);
        params.addBodyParameter("newspapersTime", newSpapersTime);
        params.addBodyParameter("newspapersNum", newSpapersNum);
        x.http().post(params, callback);
    }

    /**
     * 最大容量
     *
     * @param resourcecode
     * @param capacity
     * @param chewei
     * @param callback
     */
    public static void saveMaxnum(String resourcecode, String capacity, String chewei, Callback.CacheCallback<String> callback) {
        // The resource code goes out as resourceCode with a capital C, unlike the resourcecode key
        // used by the other report methods; capacity and chewei are sent unchanged.
        initData(Constant.REPORT_MaxChe);
        params.addBodyParameter("resourceCode", resourcecode);
        params.addBodyParameter("capacity", capacity);
        params.addBodyParameter("chewei", chewei);
        x.http().post(params, callback);
    }

    /**
     * 增加停车
     *
     * @param name
     * @param time
     * @param resourcecode
     * @param used
     * @param total
     * @param source
     * @param callback
     */
    public static void saveCheReportOther(String name, String time, String resourcecode, String used, String total, String source, Callback.CacheCallback<String> callback) {
        // Posts a parking record with used and total passed through as given, alongside name,
        // time, resourcecode and source.
        initData(Constant.REPORT_SCENIC_CHE);
        params.addBodyParameter("name", name);
        params.addBodyParameter("time", time);
        params.addBodyParameter("resourcecode", resourcecode);
        params.addBodyParameter("used", used);
        params.addBodyParameter("total", total);
        params.addBodyParameter("source", source);
        x.http().post(params, callback);
    }

    /**
     * 获取物联网传感器数据
     *
     * @param key
     * @param type
     * @param callback
     */
    public static void getMonitor(String key, String type, Callback.CacheCallback<String> callback) {
        // Sensor readings are fetched with GET, and type is passed through without any check.
        initData(Constant.MONITOR_URL);
        params.addBodyParameter("key", key);
        params.addBodyParameter("type", type);
        x.http().get(params, callback);
    }

    /**
     * 会议
     *
     * @param id
     * @param state
     * @param callback
     */
    public static void findMeetingList(String id,String state, String userkey, Callback.CacheCallback<String> callback) {
        // The Java parameter is userkey, but on the wire it is sent as userKey.
        initData(Constant.MEET_LIST_URL);
        params.addBodyParameter("id", id);
        params.addBodyParameter("state", state);
        params.addBodyParameter("userKey",userkey);
        x.http().get(params, callback);
    }

    /**
     * 进入会议
     *  @param id
     * @param callback
     */
    public static void enterMeeting(String id, String userKey, Callback.CacheCallback<String> callback) {
        // The meeting id is sent as meetingId; enterMeeting and leaveMeeting send the same two
        // parameters and differ only in their endpoint.
        initData(Constant.ENTERMEETING_URL);
        params.addBodyParameter("meetingId", id);
        params.addBodyParameter("userKey", userKey);
        x.http().get(params, callback);
    }

    /**
     * 离开会议
     *
     * @param id
     * @param callback
     */
    public static void leaveMeeting(String id, String userKey, Callback.CacheCallback<String> callback) {
        initData(Constant.LEAVELMEETING_URL);
        params.addBodyParameter("meetingId", id);
        params.addBodyParameter("userKey", userKey);
        x.http().get(params, callback);
    }

    /**
     * 获取智慧云图总量
     *
     * @param callback
     */
    public static void indexNum(String key, Callback.CacheCallback<String> callback) {
        initData(Constant.INDEX_NUM_URL);
        params.addBodyParameter("key", key);
        x.http().get(params, callback);
    }

    /**
     * 获取景区最大容量
     *
     * @param url
     * @param key
     * @param callback
     */
    public static void getMaxData(String url, String key, Callback.CacheCallback<String> callback) {
        // The only method whose endpoint comes from the caller rather than Constant, so the caller
        // decides which max-capacity URL is queried.
        initData(url);
        params.addBodyParameter("key", key);
        x.http().get(params, callback);
    }

    /**
     * 获取景区停车场数据
     *
     * @param key
     * @param callback
     */
    public static void getParkData(String key, Callback.CacheCallback<String> callback) {
        initData(Constant.PARK_DATA_URL);
        params.addBodyParameter("key", key);
        x.http().get(params, callback);
    }

    /**
     * 获取景区数据
     *
     * @param key
     * @param callback
     */
    public static void getScenicData(String key, Callback.CacheCallback<String> callback) {
        initData(Constant.SCENIC_DATA_URL);
        params.addBodyParameter("key", key);
        x.http().get(params, callback);
    }

    /**
     * 获取是否更新版本
     *
     * @param versionCode
     * @param callback
     */
    public static void checkVersion(String versionCode, Callback.CacheCallback<String> callback) {
        // Besides versionCode, every field is fixed: AppId from Config.APPID, Method set to
        // AppVersion and AppType set to 1.
        initData(Constant.VERSION_URL);
        params.addBodyParameter("AppId", Config.APPID);
        params.addBodyParameter("Method", "AppVersion");
        params.addBodyParameter("token", "YOUR_API_TOKEN");
        params.addBodyParameter("AppType", "1");
        params.addBodyParameter("VersionCode", versionCode);
        x.http().get(params, callback);
    }

    /**
     * 获取验证码
     *
     * @param phone
     * @param callback
     */
    public static void getCode(String phone, Callback.CacheCallback<String> callback) {
        // The phone number is sent under the parameter name key, not phone.
        initData(Constant.LOGIN_CODEURL);
        params.addBodyParameter("key", phone);
        x.http().post(params, callback);
    }

    /**
     * 修改密码
     */
    public static void editPwd(String username, String oldPassword, String userKey, String password, Callback.CacheCallback<String> callback) {
        // The new password goes out as newPassword next to oldPassword and userKey, and nothing
        // here compares the two passwords.
        initData(Constant.EDIT_PWD_URL);
        params.addBodyParameter("username", username);
        params.addBodyParameter("oldPassword", oldPassword);
        params.addBodyParameter("userKey", userKey);
        params.addBodyParameter("newPassword", password);
        x.http().post(params, callback);
    }

    /**
     * 保存景区最大容量
     *
     * @param peopleNum
     * @param key
     * @param callback
     */
    public static void saveScenicMax(String peopleNum, String key, Callback.CacheCallback<String> callback) {
        initData(Constant.SAVE_SCENIC_NUM_URL);
        params.addBodyParameter("peopleNum", peopleNum);
        params.addBodyParameter("key", key);
        x.http().get(params, callback);
    }

    /**
     * Parking counterpart of saveScenicMax, sending parkingNum and key with GET to
     * SAVE_PARK_NUM_URL.
     */
    public static void saveParkMax(String parkingNum, String key, Callback.CacheCallback<String> callback) {
        initData(Constant.SAVE_PARK_NUM_URL);
        params.addBodyParameter("parkingNum", parkingNum);
        params.addBodyParameter("key", key);
        x.http().get(params, callback);
    }

    public static void saveContact(String contact, String phone, String key, Callback.CacheCallback<String> callback) {
        initData(Constant.SAVE_CONTACT_URL);
        params.addBodyParameter("contact", contact);
        params.addBodyParameter("phone", phone);
        params.addBodyParameter("key", key);
        x.http().get(params, callback);
    }

    public static void savePeople(String resourcecode, String name, String cellphone, Callback.CacheCallback<String> callback) {
        // The mobile number is sent as cellphone, while the telephone field is always sent with a
        // fixed value instead of one from the caller.
        initData(Constant.REPORT_SCENIC_PEOPLE);
        params.addBodyParameter("resourcecode", resourcecode);
        params.addBodyParameter("name", name);
        params.addBodyParameter("telephone", "");
        params.addBodyParameter("cellphone", cellphone);
        x.http().post(params, callback);
    }

    /**
     * Must run first in every request method: it drops the previous RequestParams and binds a new
     * one to url, so parameters added before this call are lost.
     */
    public static void initData(String url) {
        params = new RequestParams(url);
    }
}
