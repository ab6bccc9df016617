/*
 * Starts the real app under Robolectric with native graphics, for a person to look at. It takes
 * each battery extra, the current, the brightness, the network flag and the power profile values
 * from -D system properties, each with a default. It then starts the account server on the port in
 * the manifest's SERVER_URL, launches the launcher activity and gives it about a second of real
 * and looper time. Finally it prints every visible non-empty text and draws the decor view into
 * target/screen.png.
 */
package com.dravetix.battery;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.BatteryManager;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dravetix.battery.utils.PublicUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.net.URI;

import stubserver.AccountServer;

/**
 * The start command, left out of the test run: the host's part of starting the app under
 * Robolectric on the device given with -D, with the account server stand-in running. Prints the
 * texts shown and writes target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        String[] names = {"level", "scale", "status", "plugged", "temperature", "voltage", "health"};
        // These defaults line up with names by index. Temperature 300 is tenths of a degree, so
        // 30.0°C.
        int[] values = {50, 100, BatteryManager.BATTERY_STATUS_DISCHARGING, 0, 300, 3850, BatteryManager.BATTERY_HEALTH_GOOD};
        Intent battery = new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("technology", System.getProperty("technology", "Li-ion"));
        for (int i = 0; i < names.length; i++) {
            // Integer.getInteger reads the system property of that name and falls back to the
            // default when it is missing or not a number.
            battery.putExtra(names[i], Integer.getInteger(names[i], values[i]));
        }
        app.sendStickyBroadcast(battery);
        shadowOf((BatteryManager) app.getSystemService(Context.BATTERY_SERVICE))
                .setIntProperty(BatteryManager.BATTERY_PROPERTY_CURRENT_NOW, Integer.getInteger("current", 400000));
        Settings.System.putInt(app.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, Integer.getInteger("brightness", 255));
        // The network stays on unless -Dnetwork=false is given.
        AccountTest.network(!"false".equals(System.getProperty("network")));
        ShadowPowerProfile.capacity = Integer.getInteger("capacity", 3000);
        ShadowPowerProfile.screenOn = Integer.getInteger("screen.on", 100);
        ShadowPowerProfile.screenFull = Integer.getInteger("screen.full", 200);

        // SERVER_URL must carry an explicit port, because URI.getPort gives -1 without one and
        // InetSocketAddress rejects that.
        new AccountServer(URI.create(PublicUtil.metadata("SERVER_URL")).getPort()).start();
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        View screen = Robolectric.buildActivity(MainActivity.class, launcher).setup().get().getWindow().getDecorView();
        // Each round sleeps 50 ms of real time so that network replies can arrive, then drains the
        // main looper so their callbacks run.
        for (int i = 0; i < 20; i++) {
            Thread.sleep(50);
            MainActivityTest.idle();
        }
        print(screen);
        // The decor view has already been laid out by setup, so its width and height are the
        // window size.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        try (FileOutputStream png = new FileOutputStream("target/screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
        }
    }

    private static void print(View view) {
        // A hidden view cuts off its whole subtree, so texts on hidden tabs are not printed.
        if (!view.isShown()) return;
        if (view instanceof TextView && ((TextView) view).length() > 0) {
            System.out.println(((TextView) view).getText());
        }
        // For a view that is not a ViewGroup the condition fails at once, so leaves recurse no
        // further. Children are visited depth-first in child order.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            print(((ViewGroup) view).getChildAt(i));
        }
    }
}
