package com.ixraro.cyisdk.mbi;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Looper;

import com.cyou.ywzd.gp.Backend;
import com.ixraro.cyisdk.core.utils.AppInfoUtil;
import com.ixraro.cyisdk.mbi.constant.MBIConstant;
import com.ixraro.cyisdk.mbi.manager.MBILogManager;
import com.ixraro.cyisdk.mbi.manager.MBIServiceManager;
import com.ixraro.cyisdk.mbi.service.MBIService;
import com.ixraro.cyisdk.mbi.util.NetWorkUtils;
import com.ixraro.cyisdk.mbi.util.SPUtils;
import com.ixraro.cyisdk.mbi.util.SystemUtils;
import com.ixraro.cyisdk.mbi.util.UploadUtils;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

/** The MBI jobs: start, game event, the print* lines, offline; the logs reach the stand-in backend. */
@RunWith(RobolectricTestRunner.class)
public class MBIJobsTest {

    private Application app;
    private ServiceController<MBIService> service;
    private String deviceId;

    @Before
    public void setUp() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        app = activity.getApplication();
        // Robolectric binds no service by itself: bindService hands over the binder of this one
        service = Robolectric.buildService(MBIService.class).create();
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, MBIService.class), service.get().onBind(null));
        AppInfoUtil.init(app);
        // as CYISDKPlatform.init starts it
        MBIServiceManager.getInstance().init(activity, "BIName", true,
                AppInfoUtil.getBIAppKey(), AppInfoUtil.getMBIUrl(), null);
        deviceId = SystemUtils.getDeviceId(app);
    }

    @After
    public void tearDown() {
        MBIServiceManager.getInstance().onDestroy();
        service.destroy();
    }

    @Test
    public void startWritesActiveAndStartLogsAndTheTimerUploadsThem() throws Exception {
        shadowOf(Looper.getMainLooper()).idle();   // onServiceConnected -> MBIService.start()
        JSONArray lines = awaitLines("", 2);
        String codes = "";
        for (int i = 0; i < 2; i++) {
            JSONObject line = lines.getJSONObject(i);
            codes += line.getString("file") + ":" + field(line, 11) + " ";
            assertEquals("MBI001", line.getString("project"));
            assertTrue(line.getString("zip").startsWith("MBI001_1550000000001_"));
        }
        assertTrue(codes, codes.contains("active.log:1001") && codes.contains("sdkstart.log:1003"));
        // the uploaded zip is deleted once the backend answers success
        File zips = new File(MBIConstant.DIR.MEMORY_CMBI_GAME_LOG_DIR + "ForZip");
        for (int i = 0; i < 50 && zips.list().length > 0; i++) {
            Thread.sleep(100);
        }
        assertArrayEquals(new String[0], zips.list());
        service.get().start();   // a second start restarts the timer
    }

    @Test
    public void gameEventReachesTheBackend() throws Exception {
        MBILogManager.printGameEventLog(app, "10009");
        awaitPool();
        UploadUtils.sendLog(app);
        JSONObject line = awaitLines("&file=gameevent.log", 1).getJSONObject(0);
        assertEquals("1002", field(line, 11));
        assertEquals("10009", field(line, 15));
    }

    @Test
    public void eachPrintWritesItsFileWithTheCommonFieldsThenItsOwn() throws Exception {
        MBILogManager.printBindLog(app, "facebook", "cy1", "1", "oid1", "name1", "a@b.c", "male", "21-30");
        MBILogManager.printGetTokenLog(app, "cy1");
        MBILogManager.printSwitchLog(app, "googleplus", "cy1", "1");
        MBILogManager.printShareLog(app, "loc1", "twitter", "cy1");
        MBILogManager.printInvitationLog(app, "req1", 3, "cy1", "loc1");
        MBILogManager.printRechargeButLog(app, 1, 6f, "cy1");
        MBILogManager.printPageButLog(app, "bind_email", "submit", "a@b.c", "-1");
        MBILogManager.printBannerClickLog(app, "banner", "cy1", "b1");
        // an install referrer with a piece that is no key=value pair
        SPUtils.setReferrerSP(app, "net=src&gclid&kw=city+builder");
        MBILogManager.printAdwordsLog(app);
        awaitPool();
        assertTrue(read("adactive.log"), read("adactive.log").contains("\u0001search\u0001-1\u0001-1\u0001city builder\u0001"));
        String[] bind = read("bindplatid.log").split("\u0001");
        assertTrue(bind[0].matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
        assertTrue(bind[8].matches("\\d+\\*\\d+"));
        bind[0] = "time";
        bind[8] = "resolution";
        assertArrayEquals(new String[] {"time", "1550000000001", deviceId, "4002", "1.0.0", "-1",
                Build.VERSION.RELEASE, Build.MANUFACTURER + " " + Build.MODEL, "resolution", "MOBILE",
                SystemUtils.getRootAhth() ? "1" : "0", "1008", "v1.83", NetWorkUtils.getLocalIpAddress(app),
                "cy1", "1", "facebook", "oid1", "name1", SystemUtils.getDeviceTimeZone(), "a@b.c", "male", "21-30"},
                bind);
        String[][] codes = {{"gettoken.log", "1007"}, {"changeplatid.log", "1010"}, {"share.log", "1013"},
                {"invitation.log", "1006"}, {"rechargebut.log", "1004"}, {"pagebut.log", "1017"},
                {"bannerbut.log", "1012"}};
        for (String[] c : codes) {
            assertEquals(c[0], c[1], read(c[0]).split("\u0001")[11]);
        }
    }

    @Test
    public void offlineNothingIsSentAndTheLogsWaitForTheNextUpload() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        MBILogManager.printGameEventLog(app, "10010");
        awaitPool();
        UploadUtils.sendLog(app);
        assertFalse(new File(MBIConstant.DIR.MEMORY_CMBI_GAME_LOG_DIR + "ForZip").exists());
        assertTrue(read("gameevent.log").endsWith("\u000110010"));
        shadowOf(cm).setActiveNetworkInfo(online);
        UploadUtils.sendLog(app);
        assertEquals("10010", field(awaitLines("&file=gameevent.log", 1).getJSONObject(0), 15));
    }

    private static void awaitPool() throws Exception {
        MBILogManager.getExecutorService().submit(() -> { }).get(10, TimeUnit.SECONDS);
    }

    private static String read(String file) throws Exception {
        File f = new File(MBIConstant.DIR.MEMORY_CMBI_GAME_LOG_DIR, file);
        return new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8).trim();
    }

    private static String field(JSONObject line, int i) throws Exception {
        return line.getString("line").split("\u0001")[i];
    }

    /** The backend's lines from this test's device, once there are at least n of them. */
    private JSONArray awaitLines(String filter, int n) throws Exception {
        JSONArray lines = new JSONArray();
        for (int i = 0; i < 200 && lines.length() < n; i++) {
            Thread.sleep(100);
            lines = new JSONObject(Backend.get("/stub/mbi/logs?has=" + deviceId + filter)).getJSONArray("lines");
        }
        assertEquals(n, lines.length());
        return lines;
    }
}
