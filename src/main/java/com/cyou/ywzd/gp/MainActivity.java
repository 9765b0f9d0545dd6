package com.cyou.ywzd.gp;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.cylatra.IdealCity.gp.CyiSdkAdapter;
import com.cylatra.simplecropview.MessageEvent;
import com.unity3d.player.UnityPlayer;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import platform.sdk.bridge.SdkUtils;

/**
 * The game's Unity activity and launcher: it shows the Unity player, starts the SDK bridge and
 * hands the activity's events to it. Unity calls the bridge methods on CyiSdkAdapter.getInstance().
 */
public class MainActivity extends Activity {
    private UnityPlayer unityPlayer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        unityPlayer = new UnityPlayer(this);
        setContentView(unityPlayer);
        EventBus.getDefault().register(this);
        CyiSdkAdapter.getInstance().init2(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        CyiSdkAdapter.getInstance().onResume();
    }

    @Override
    protected void onPause() {
        CyiSdkAdapter.getInstance().onPause();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        CyiSdkAdapter.getInstance().onDestroy();
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        CyiSdkAdapter.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        CyiSdkAdapter.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onBackPressed() {
        CyiSdkAdapter.getInstance().showExitDialog();
    }

    /** The head image chosen on the crop screen goes on to Unity. */
    @Subscribe
    public void onMessageEvent(MessageEvent event) {
        SdkUtils.sendToUnity(event.getMessage());
    }
}
