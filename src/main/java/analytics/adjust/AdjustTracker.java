/*
 * Wraps the Adjust SDK behind one lazily created shared instance. initAdjust builds an
 * AdjustConfig from the application and hands it to the SDK, after which trackEvent sends events
 * and getAdjustId reads the id Adjust has assigned to the device.
 */
package analytics.adjust;

import android.app.Application;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustConfig;
import com.adjust.sdk.AdjustEvent;

/**
 * AdjustSdk を処理する
 */
public class AdjustTracker {
    private static AdjustTracker instance;

    public static AdjustTracker getInstance(){
        if(null == instance)
            instance = new AdjustTracker();

        return instance;
    }

    private AdjustTracker(){}

    /**
     * AdjustId を取得する
     */
    public String getAdjustId(){
        return Adjust.getAdid();
    }

    /**
     * 業務ロジック開始前に1回だけ呼び出してください
     * Application#onCreate内に呼び出すのが望ましい
     */
    public void initAdjust(Application application){
        String appToken = "YOUR_ADJUST_APP_TOKEN";//TODO adjust管理システムから取得したAppTokenを入力して下さい

        //application参照を渡す事が必須
        String environment = AdjustConfig.ENVIRONMENT_PRODUCTION;
        // All settings on config are made before Adjust.onCreate, which is the call that hands the
        // config to the SDK.
        AdjustConfig config = new AdjustConfig(application, appToken, environment);

        config.setDelayStart(8); //8秒まで初期化を一時停止する

        Adjust.onCreate(config);
    }

    /**
     * Adjustにイベントを送信する
     */
    public void trackEvent(String eventToken, String paramKey, String paramValue){
        // A callback parameter is attached only when key and value are both non-empty, so passing
        // "" for either sends the bare event token.
        AdjustEvent adjustEvent = new AdjustEvent(eventToken);

        //付加情報が必要の場合
        if(!paramKey.isEmpty() && !paramValue.isEmpty())
            adjustEvent.addCallbackParameter(paramKey, paramValue);

        //イベント送信
        Adjust.trackEvent(adjustEvent);
    }
}
