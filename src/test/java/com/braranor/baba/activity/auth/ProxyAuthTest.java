package com.braranor.baba.activity.auth;

import static com.braranor.baba.AppDriver.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Parcel;
import android.webkit.WebView;

import com.braranor.baba.AppDriver;
import com.braranor.baba.R;
import com.braranor.baba.TestBabaApplication;
import com.braranor.cocovoice.dao.LoginedUserManager;
import com.braranor.somasdk.AccessToken;
import com.braranor.somasdk.login.LoginClient;
import com.braranor.somasdk.proto.NativeProto;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Method;

import standin.server.StandinState;

/**
 * Signing in to another app with this one: the other app (through the SDK's request) opens the
 * app's sign-in page; the page's button asks the server to sign the user in to that app; the app
 * hands the access token back to the other app. An app the server does not know is refused.
 * Each test ends its session (AppDriver.endSession: logged out through the app's own path, its
 * screens closed), so they share a JVM.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestBabaApplication.class)
public class ProxyAuthTest {

    private static final long APP_ID = 4001L;

    private AppDriver d;

    @Before
    public void setUp() throws Exception {
        d = new AppDriver();
    }

    @After
    public void tearDown() throws Exception {
        try {
            d.endSession();
        } finally {
            d.stop();
        }
    }

    /** The other app asks to sign in: the SDK's request intent, as the system resolves it. */
    private ProxyAuth signInRequestedBy(long appId) {
        Parcel parcel = Parcel.obtain();
        parcel.writeString(String.valueOf(appId));
        parcel.setDataPosition(0);
        LoginClient.Request request = LoginClient.Request.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        Intent intent = NativeProto.createRequestActivityIntent(request);
        ResolveInfo target = d.app.getPackageManager().resolveActivity(intent, 0);
        assertNotNull("the app answers the SDK's request", target);
        intent.setComponent(new ComponentName(target.activityInfo.packageName, target.activityInfo.name));
        return d.open(ProxyAuth.class, intent);
    }

    /** The sign-in page's button, through the page's bridge to the app. */
    private static void tapSignIn(ProxyAuth page, long appId) throws Exception {
        WebView web = (WebView) page.findViewById(R.id.webview);
        Object bridge = shadowOf(web).getJavascriptInterface("local_obj");
        Method signIn = bridge.getClass().getMethod("thirdPartyLogin", long.class);
        signIn.setAccessible(true);
        signIn.invoke(bridge, appId);
    }

    @Test
    public void userSignsInToAnotherAppWhichGetsAToken() throws Exception {
        d.activateNewUser("6505550221", "Ada");
        long uid = LoginedUserManager.getCurrentUser().getUserId();
        StandinState state = d.server.getState();
        synchronized (state) {
            state.thirdPartyApps.put(APP_ID, "games.example");
        }
        ProxyAuth page = signInRequestedBy(APP_ID);
        String loaded = shadowOf((WebView) page.findViewById(R.id.webview)).getLastLoadedUrl();
        assertTrue(loaded, loaded.contains("login-via-app?appId=" + APP_ID));

        tapSignIn(page, APP_ID);
        await(() -> page.isFinishing() ? true : null, "the sign-in page returns to the other app");
        assertEquals(Activity.RESULT_OK, shadowOf(page).getResultCode());
        LoginClient.Result result = shadowOf(page).getResultIntent().getParcelableExtra("com.soma.Login:Result");
        // What the other app reads from the result, as it crosses to its process.
        Parcel parcel = Parcel.obtain();
        result.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        assertEquals("SUCCESS", parcel.readString());
        AccessToken token = parcel.readParcelable(AccessToken.class.getClassLoader());
        parcel.recycle();
        String[] login = state.thirdPartyLogins.get(APP_ID + ":" + uid);
        assertNotNull("the server signed the user in to the app", login);
        assertEquals(login[0], token.getOpen_id());
        assertEquals(login[1], token.getToken());
        assertEquals(String.valueOf(APP_ID), token.getApplicationId());
    }

    @Test
    public void anAppTheServerDoesNotKnowGetsNoToken() throws Exception {
        d.activateNewUser("6505550222", "Bea");
        ProxyAuth page = signInRequestedBy(APP_ID + 1);
        tapSignIn(page, APP_ID + 1);
        await(() -> ShadowToast.getTextOfLatestToast() != null
                && ShadowToast.getTextOfLatestToast().contains("22702") ? true : null, "the page says the sign-in failed");
        assertFalse("the page stays, handing nothing back", page.isFinishing());
        assertTrue(d.server.getState().thirdPartyLogins.isEmpty());
    }
}
