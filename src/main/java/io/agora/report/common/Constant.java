/*
 * App-wide settings kept as public mutable static strings: the update-check address, an app id,
 * the shared-preferences file name, the root of the bundled web pages, and the server endpoints.
 * Most endpoints are built by appending a path to one of two base URLs or to Config.BASEURL. Many
 * end in "?" so callers can append query parameters directly. The derived values are computed
 * once, when the class is initialized, so changing a base field later does not change them.
 */
package io.agora.report.common;

import com.branezo.asnic.Config;

/**
 * Static fields initialize in the order they are written, so each base URL must be declared above
 * every field that concatenates it.
 */
public class Constant {

    public static String VERSION_URL = "http://app.company.example/appserives/Services.aspx";  //版本更新地址URL
    public static String APPID = "YOUR_APP_ID";  //应用ID

    public static String SpFileName = "ScenicReport"; //sp文件名称

    public static String WEB_URL = "file:///android_asset/web/";

    /**
     * Base for the scenic, parking and monitoring endpoints; WXY_URL below is the base for login,
     * meetings and password editing.
     */
    public static String HXG_URL = "https://data.company.example";
    public static String WXY_URL = "https://data.company.example/meeting";

    public static String IMAGE_URL = "";


    //登录
    public static String LOGIN_URL = WXY_URL + "/login?";

    //获取token
    public static String LOGIN_CODEURL = "https://data.company.example/scenic/getCodeByUserKey?";

    //首页地址
    public static String INDEX_NUM_URL = HXG_URL + "/scenic/index/num?";

    //三碑拉取数据
    public static String SCENIC_DATA_URL = HXG_URL + "/getScenicBySpapers?";

    //三碑上报
    public static String REPORT_SCENIC_URL = HXG_URL + "/saveNewspapers?";

    //三碑上报2
    public static String REPORT_SCENIC_OTHERURL = Config.BASEURL+"DataCenter/api/saveRealTimePeopleData";

    //上报二级车辆
    public static String REPORT_SCENIC_CHE = Config.BASEURL+"DataCenter/api/saveParkingLotData";

    //上报景区紧急联系人相关信息
    public static String REPORT_SCENIC_PEOPLE = Config.BASEURL+"DataCenter/emergency/saveEmergencyContact";

    //上报最大承载量，二级停车场位置信息
    public static String REPORT_MaxChe = Config.BASEURL+"DataCenter/api/updateMaxBearingAndCheWei";

    //三碑首页数据
    public static String SCENIC_STATISTICS_URL = HXG_URL + "/scenic/statistics?";

    //停车场管理首页数据
    public static String PARK_DATA_URL = HXG_URL + "/parking/get?";

    //停车场管理首页 三碑上报按钮上的统计数据
    public static String PARK_STATISTICS_URL = HXG_URL + "/parking/statistics?";

    //停车场管理上报
    public static String REPORT_PARK_URL = HXG_URL + "/parking/save?";

    //设备监控
    public static String MONITOR_URL = HXG_URL + "/monitoring/get/status?";

    //会议直播列表
    public static String MEET_LIST_URL = WXY_URL + "/meeting?";

    //进入会议
    public static String ENTERMEETING_URL = WXY_URL + "/enterMeeting?";

    //离开会议
    public static String LEAVELMEETING_URL = WXY_URL + "/leaveMeeting?";

    //上报实时停车数量
    public static String SAVE_PARK_NUM_URL = HXG_URL + "/scenic/parking/saveNum?";

    //获取最大承载量
    public static String PARK_MAX_URL = HXG_URL + "/scenic/parking/get?";
    /**
     * This fetch shares the heading of PARK_MAX_URL above but reads the scenic number path,
     * matching SAVE_SCENIC_NUM_URL for saving.
     */
    public static String SCENIC_MAX_URL = HXG_URL + "/scenic/number/get?";

    //上报实时人数
    public static String SAVE_SCENIC_NUM_URL = HXG_URL + "/scenic/number/saveNum?";

    //保存紧急联系人
    public static String SAVE_CONTACT_URL = HXG_URL + "/scenic/emergencies/save?";
    //获取紧急联系人
    public static String CONTACT_DATA_URL = HXG_URL + "/scenic/concat/get?";

    //点击修改密码跳转的url
    public static String EDIT_PWD_URL = WXY_URL + "/editPassword?";

}
