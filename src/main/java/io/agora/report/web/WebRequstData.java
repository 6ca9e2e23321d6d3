/*
 * Two wrappers around RequestData.getMaxData, each passing its own fixed statistics URL with the
 * caller's key and callback.
 */
package io.agora.report.web;

import io.agora.report.common.Constant;
import io.agora.report.http.RequestData;

import org.xutils.common.Callback;

/**
 * 网页图表所需数据的请求
 */
public class WebRequstData {

    /**
     * 景区人数最近上报统计
     */
    public static void scenicStatistics(String key, Callback.CacheCallback<String> callback) {
        RequestData.getMaxData(Constant.SCENIC_STATISTICS_URL, key, callback);
    }

    /**
     * 剩余车位最近上报统计
     */
    public static void parkStatistics(String key, Callback.CacheCallback<String> callback) {
        RequestData.getMaxData(Constant.PARK_STATISTICS_URL, key, callback);
    }
}
