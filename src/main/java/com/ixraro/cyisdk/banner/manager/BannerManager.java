package com.ixraro.cyisdk.banner.manager;

import android.content.Context;
import android.content.SharedPreferences;

import com.ixraro.cyisdk.banner.entity.Banner;
import com.ixraro.cyisdk.banner.entity.BannerDialog;
import com.ixraro.cyisdk.banner.util.JSONUtil;
import com.ixraro.cyisdk.core.callback.ISDKMsgCallback;
import com.ixraro.cyisdk.core.utils.AppInfoUtil;
import com.ixraro.cyisdk.core.utils.HttpUtil;
import com.ixraro.cyisdk.core.utils.LogUtil;
import com.ixraro.cyisdk.core.utils.SystemUtils;
import com.loopj.android.http.AsyncHttpResponseHandler;

import org.apache.http.Header;

/**
 * 轮播图管理：从服务器取banner列表并显示BannerDialog
 */
public class BannerManager {

    private static BannerManager instance = new BannerManager();

    public static BannerManager getInstance() {
        return instance;
    }

    /**
     * Shows nothing when the player ticked "don't show" on the last banner today (the day of month
     * BannerDialog saves in "show_Banner"), when the request fails, or when the list is empty.
     * Call it on a thread with a Looper: the dialog opens on that thread.
     */
    public void show(final Context context, final ISDKMsgCallback callback) {
        SharedPreferences sp = context.getSharedPreferences("show_Banner", Context.MODE_PRIVATE);
        if (sp.getBoolean("show", false) && sp.getInt("date", 0) == SystemUtils.getDate()) {
            LogUtil.d("banner is not shown today");
            return;
        }
        HttpUtil.get(context, AppInfoUtil.getBannerUrl(), new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] bytes) {
                Banner[] banners = JSONUtil.getBanners(bytes);
                if (banners == null || banners.length == 0) {
                    LogUtil.d("no banner to show");
                    return;
                }
                new BannerDialog(context, banners, callback);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] bytes, Throwable throwable) {
                LogUtil.d("get banner list failed: " + statusCode);
            }
        });
    }
}
