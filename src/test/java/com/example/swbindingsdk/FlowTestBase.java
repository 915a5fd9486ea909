package com.example.swbindingsdk;

import static java.util.concurrent.TimeUnit.MILLISECONDS;
import static org.junit.Assert.fail;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.view.View;
import android.widget.EditText;

import binding.HttpClientHolder;
import binding.OaidHelper;

import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import example.GameActivity;
import gateway.GatewayStandIn;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import static org.robolectric.Shadows.shadowOf;

/**
 * A game as it joins the SDK: GameActivity calls init, the backend stand-in answers in this JVM
 * through the proxy properties (https through its tunnel, under the certificate it makes), and the main looper runs while real time passes.
 */
public abstract class FlowTestBase {
    static final String ADULT_ID = "11010519491231002X";
    static final String MINOR_ID = "110105201501010017";

    protected GatewayStandIn gateway;
    private MockWebServer server;
    private MockWebServer tls;
    protected ActivityController<GameActivity> game;
    private final List<String> requests = new ArrayList<>();

    @Before
    public void startGateway() throws Exception {
        for (Class<?> type : new Class<?>[]{SwAuthBindingManager.class, SwAuthManager.class,
                SwBindingManager.class, SwGameUpdateManager.class, HttpClientHolder.class}) {
            for (Field field : type.getDeclaredFields()) {
                if (field.getType() == type && Modifier.isStatic(field.getModifiers())) {
                    field.setAccessible(true);
                    field.set(null, null);
                }
            }
        }
        OaidHelper.oaid = null;
        ShadowBuild.setManufacturer("HUAWEI");
        gateway = new GatewayStandIn("stubs/server/gateway.json");
        server = gateway.start(0);
        tls = gateway.startTls(0, "target/gateway-trust.p12");
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getPort()));
        System.setProperty("https.proxyHost", "127.0.0.1");
        System.setProperty("https.proxyPort", String.valueOf(tls.getPort()));
        System.setProperty("javax.net.ssl.trustStore", "target/gateway-trust.p12");
        System.setProperty("javax.net.ssl.trustStorePassword", "changeit");
    }

    @After
    public void stopGateway() throws IOException {
        for (String name : new String[]{"http.proxyHost", "http.proxyPort", "https.proxyHost", "https.proxyPort",
                "javax.net.ssl.trustStore", "javax.net.ssl.trustStorePassword"}) {
            System.clearProperty(name);
        }
        server.shutdown();
        tls.shutdown();
    }

    protected static void install(String packageName) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    protected Activity launch(int mode, String appId) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GameActivity.class)
                .putExtra("mode", mode).putExtra("game_id", 1001).putExtra("app_id", appId);
        game = Robolectric.buildActivity(GameActivity.class, intent).setup();
        return game.get();
    }

    /** Runs the main looper while real time passes, until the condition holds (10 s at most). */
    protected static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200; i++) {
            ShadowLooper.idleMainLooper(100, MILLISECONDS);
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(50);
        }
        fail("timed out");
    }

    /**
     * Each request the stand-in got so far: "https" when it came through TLS, method, path with
     * query, and body.
     */
    private List<String> requests() throws InterruptedException {
        for (MockWebServer each : new MockWebServer[]{server, tls}) {
            RecordedRequest request;
            while ((request = each.takeRequest(0, MILLISECONDS)) != null) {
                String target = request.getRequestLine().split(" ")[1];
                if (!"CONNECT".equals(request.getMethod())) {
                    String path = target.substring(target.startsWith("/") ? 0 : target.indexOf('/', "http://".length()));
                    requests.add((request.getHandshake() != null ? "https " : "") + request.getMethod() + " " + path
                            + " " + request.getBody().readUtf8());
                }
            }
        }
        return requests;
    }

    /** How many requests so far contain this part. */
    protected int count(String part) {
        try {
            return (int) requests().stream().filter(request -> request.contains(part)).count();
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
    }

    protected boolean requested(String part) {
        return count(part) > 0;
    }

    protected static View view(Dialog dialog, String tag) {
        return dialog.getWindow().getDecorView().findViewWithTag(tag);
    }

    /** The newest showing dialog with a view of this tag, once one shows. */
    protected static Dialog dialogWith(String tag) throws InterruptedException {
        Dialog[] found = new Dialog[1];
        waitFor(() -> {
            found[0] = ShadowDialog.getLatestDialog();
            return found[0] != null && found[0].isShowing() && view(found[0], tag) != null;
        });
        return found[0];
    }

    protected static void submit(Dialog edit, String name, String idNumber) {
        ((EditText) view(edit, "et_name")).setText(name);
        ((EditText) view(edit, "ev_identity")).setText(idNumber);
        view(edit, "tv_commit").performClick();
    }
}
