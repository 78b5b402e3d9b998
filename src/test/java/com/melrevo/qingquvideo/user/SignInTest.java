/*
 * Robolectric tests cover signing in through WeChat's reply, signing out, the checkLogin gate, and
 * the login screen's hidden build line and agreement link. setUp starts the server and clears the
 * stored user, so no test depends on another's sign-in. weChatReply uses the WeChat SDK's own
 * sender to build the reply intent, then takes it from the application's shadow. The tests build
 * WXEntryActivity from that intent and wait for it to finish. The two codes used lead, by the
 * assertions, to a signed-in user or to a failure toast.
 */
package com.melrevo.qingquvideo.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ContextWrapper;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.melrevo.qingquvideo.R;
import com.melrevo.qingquvideo.TestSupport;
import com.melrevo.qingquvideo.common.LoginUtilKt;
import com.melrevo.qingquvideo.database.dao.UserDao;
import com.melrevo.qingquvideo.ui.CommonWebViewActivity;
import com.melrevo.qingquvideo.ui.LoginActivity;
import com.melrevo.qingquvideo.wxapi.WXEntryActivity;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

/** Signing in through WeChat's reply, signing out, and the sign-in gate. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // the sandbox of EditUserInfoTest, which holds the server
public class SignInTest {
    /**
     * startActivity calls that reach the application are recorded by its shadow, which is where
     * weChatReply picks up the reply.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        TestSupport.startServer();
        // Clears any user that an earlier test in the same process left signed in.
        UserDao.clearCurrentUser();
    }

    /** The intent WeChat sends back after the user allowed the sign-in, built by the SDK's own sender. */
    private Intent weChatReply(String code) {
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.code = code;
        resp.state = "app_wechat";
        Bundle bundle = new Bundle();
        resp.toBundle(bundle);
        bundle.putString(ConstantsAPI.Token.WX_TOKEN_KEY, ConstantsAPI.Token.WX_TOKEN_VALUE_MSG);
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = app.getPackageName();
        args.targetClassName = WXEntryActivity.class.getName();
        args.content = "weixin://sendresp?appid=YOUR_WECHAT_APP_ID";
        args.bundle = bundle;
        // The SDK's send puts the context's package name into the intent as the sender, so
        // reporting WeChat's package makes the reply appear to come from WeChat.
        MMessageActV2.send(new ContextWrapper(app) {
            @Override
            public String getPackageName() {
                return ConstantsAPI.WXApp.WXAPP_PACKAGE_NAME;
            }
        }, args);
        // getNextStartedActivity returns the recorded intent and removes it from the shadow's
        // queue.
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void weChatReplySignsInAndClosesTheLoginScreen() {
        ActivityController<LoginActivity> login = Robolectric.buildActivity(LoginActivity.class).setup();
        login.get().findViewById(R.id.login_button).performClick();
        // Without a WeChat app, the login button shows this toast; the reply is then fed in
        // directly, as WeChat would send it.
        assertEquals("您还未安装微信客户端！", ShadowToast.getTextOfLatestToast());

        ActivityController<WXEntryActivity> entry = Robolectric.buildActivity(WXEntryActivity.class, weChatReply("code-o_lin")).setup();
        // The login screen must close once sign-in succeeds, even though WXEntryActivity, not the
        // login screen, received the reply.
        TestSupport.await(() -> login.get().isFinishing());
        assertTrue(entry.get().isFinishing());
        assertTrue(LoginUtilKt.isLogin());
        assertEquals("林小溪", UserDao.getCurrentUser().getNickName());
        // LoginUtilKt's current user and the stored user must carry the same access token.
        assertEquals(LoginUtilKt.getCurrentUser().getAccessToken(), UserDao.getCurrentUser().getAccessToken());
        login.pause().stop().destroy();
        entry.pause().stop().destroy();
    }

    @Test
    public void unknownCodeDoesNotSignIn() {
        ActivityController<WXEntryActivity> entry = Robolectric.buildActivity(WXEntryActivity.class, weChatReply("code-nobody")).setup();
        TestSupport.await(() -> entry.get().isFinishing());
        // A code that does not sign anyone in still finishes the entry screen, but with the retry
        // toast and no stored user.
        assertEquals("登录失败，请重试～", ShadowToast.getTextOfLatestToast());
        assertFalse(LoginUtilKt.isLogin());
        assertNull(UserDao.getCurrentUser());
        entry.pause().stop().destroy();
    }

    @Test
    public void signOutClearsTheUserAndCheckLoginThenOpensLogin() throws Exception {
        TestSupport.signIn("lin");
        // A plain Activity is enough to act as the screen that checkLogin starts the login screen
        // from.
        ActivityController<Activity> screen = Robolectric.buildActivity(Activity.class).setup();
        assertTrue(LoginUtilKt.checkLogin(screen.get()));
        // While signed in, checkLogin returns true and starts nothing.
        assertNull(shadowOf(screen.get()).getNextStartedActivity());

        LoginUtilKt.logout();
        assertFalse(LoginUtilKt.isLogin());
        assertNull(UserDao.getCurrentUser());
        assertFalse(LoginUtilKt.checkLogin(screen.get()));
        // After logout it returns false and opens LoginActivity from the given screen.
        assertEquals(LoginActivity.class.getName(), shadowOf(screen.get()).getNextStartedActivity().getComponent().getClassName());
        screen.pause().stop().destroy();
    }

    @Test
    public void logoDoubleTapShowsTheBuildLineAgreementOpensTheWebPage() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        View logo = login.findViewById(R.id.login_logo_image);
        View info = login.findViewById(R.id.app_base_info_text);
        // Two taps start 150 ms apart, and each lasts 50 ms from down to up; the build line stays
        // hidden after the first tap and shows after the second, so they count as a double tap.
        for (long t : new long[] {0, 150}) {
            logo.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
            logo.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 5, 5, 0));
            assertEquals(t > 0, info.isShown());
        }
        assertEquals("v1.0.0 - official - release", ((TextView) info).getText().toString());
        login.findViewById(R.id.protocol_text).performClick();
        // Tapping the agreement text opens CommonWebViewActivity.
        assertEquals(CommonWebViewActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
    }
}
