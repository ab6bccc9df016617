/*
 * Robolectric tests of device registration, login, config loading and the VIP prompt, run against
 * a local account server on the port of the SERVER_URL meta-data. Network state is faked through
 * the ConnectivityManager shadow, and background requests are awaited by polling. The server and
 * its request counter are static and shared, so tests compare counts before and after.
 */
package com.dravetix.battery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;

import com.dravetix.battery.event.AutoLoginEvent;
import com.dravetix.battery.net.net.CacheUtils;
import com.dravetix.battery.net.net.LoginData;
import com.dravetix.battery.net.net.constants.FeatureEnum;
import com.dravetix.battery.pay.WelecomeInterface;
import com.dravetix.battery.utils.PublicUtil;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.net.URI;
import java.util.function.BooleanSupplier;

import stubserver.AccountServer;

/** Device account and VIP prompt, against the account server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {
    private static AccountServer server;
    private int logins;

    @Before
    public void setUp() throws Exception {
        if (server == null) {
            server = new AccountServer(URI.create(PublicUtil.metadata("SERVER_URL")).getPort()).start();
        }
        // Every test starts online; tests that need no network switch it off themselves.
        network(true);
    }

    static void network(boolean on) {
        ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Null clears the active network, which NetUtils.isNetworkConnected reports as offline.
        shadowOf(manager).setActiveNetworkInfo(on ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
    }

    /** Runs the main thread until the background requests have brought what is waited for. */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // At most 100 rounds of 50 ms, about five seconds, before the final assert fails the test.
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
            MainActivityTest.idle();
        }
        assertTrue(condition.getAsBoolean());
    }

    private static boolean configsLoaded() {
        // wxappId marks configs merged by loadConfigs; the empty default keeps this false until
        // then.
        return !CacheUtils.getLoginData().getConfig("wxappId", "").isEmpty();
    }

    /** Starts the app, waits for the VIP prompt where one is expected and closes the app again. */
    private static DialogFragment startAndPrompt(boolean expected) throws InterruptedException {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        FragmentManager manager = controller.get().getSupportFragmentManager();
        // A prompt is awaited only when expected; otherwise whatever is present after one idle
        // pass is returned.
        if (expected) waitFor(() -> manager.findFragmentByTag("VipTipDialog") != null);
        MainActivityTest.idle();
        DialogFragment dialog = (DialogFragment) manager.findFragmentByTag("VipTipDialog");
        controller.pause().stop().destroy();
        return dialog;
    }

    @Test
    public void firstStartRegistersThenEachStartLogsInAndPromptsForVip() throws Exception {
        // The first start shows no prompt; the test then waits for a stored account and loaded
        // configs, whose needPay must be true.
        assertNull(startAndPrompt(false));
        waitFor(() -> CacheUtils.isLogin() && configsLoaded());
        assertTrue(CacheUtils.isNeedPay());
        // Each of the first OPEN_APP_TIME starts must prompt without arguments and leave the open
        // counter equal to its number, e.g. 1 after the first; the next start must give the type
        // "2" variant.
        for (int time = 1; time <= BaseApplication.OPEN_APP_TIME; time++) {
            assertNull(startAndPrompt(true).getArguments());
            assertEquals(time, CacheUtils.getIntValueByKey(CacheUtils.OPEN_APP_TIME));
        }
        assertEquals("2", startAndPrompt(true).getArguments().getString("type"));
    }

    @Test
    public void withoutNetworkTellsSoAndSendsNoRequest() throws Exception {
        network(false);
        int before = server.requests.get();
        startAndPrompt(false);
        assertEquals("无可用网络", ShadowToast.getTextOfLatestToast());
        WelecomeInterface.loadConfigs();
        waitFor(AccountTest::configsLoaded);
        // Exactly one more request, from loadConfigs itself, shows the offline start sent none.
        assertEquals(before + 1, server.requests.get());
    }

    @Subscribe
    public void onLogin(AutoLoginEvent event) {
        logins++;
    }

    @Test
    public void refusedLoginCachesAndPostsNothing() throws Exception {
        EventBus.getDefault().register(this);
        try {
            // Both tasks share WelecomeInterface's single worker, so once configs have loaded, the
            // earlier login has already finished.
            WelecomeInterface.login("nobody", "wrong");
            WelecomeInterface.loadConfigs();
            waitFor(AccountTest::configsLoaded);
            // A refused login must leave no features in the cache and post no event, while configs
            // are still merged.
            assertFalse(CacheUtils.getLoginData().toString().contains("features"));
            assertEquals(0, logins);
        } finally {
            EventBus.getDefault().unregister(this);
        }
    }

    @Test
    public void onlyAnUnpaidFeatureWherePayIsNeededIsPrompted() {
        network(false);
        long now = System.currentTimeMillis();
        String paid = "{\"configs\":{\"needPay\":\"true\"},\"features\":[{\"feature\":\"BATTERY_GUARD\",\"endTime\":%d}]}";
        // Three cases: BATTERY_GUARD paid until a minute from now, paid until a minute ago, and no
        // features with empty configs; the arrays hold the expected canUse result and prompt for
        // each.
        String[] data = {String.format(paid, now + 60000), String.format(paid, now - 60000), "{\"configs\":{}}"};
        boolean[] usable = {true, false, false};
        boolean[] prompted = {false, true, false};
        for (int i = 0; i < data.length; i++) {
            CacheUtils.setLoginData(new LoginData(data[i]));
            assertEquals(usable[i], CacheUtils.canUse(FeatureEnum.BATTERY_GUARD));
            ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
            EventBus.getDefault().post(new AutoLoginEvent());
            MainActivityTest.idle();
            // Only the expired case prompts, with needPay true and no valid feature; a valid
            // feature, or needPay false, shows nothing.
            assertEquals(prompted[i], controller.get().getSupportFragmentManager().findFragmentByTag("VipTipDialog") != null);
            controller.pause().stop().destroy();
        }
        // The last round left configs without needPay, which reads as the default false.
        assertFalse(CacheUtils.isNeedPay());
    }
}
