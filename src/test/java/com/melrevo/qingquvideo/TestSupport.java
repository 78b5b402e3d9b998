/*
 * Sets up and reads app state for the Robolectric tests. The server is restarted on port 18080 and
 * the in-memory user is cleared. A seeded identity can then be signed in over plain HTTP and
 * stored as the current user. Screen state is read by polling a condition while the main looper
 * drains, and by collecting the text of shown TextViews. signIn posts to the same port, so
 * startServer has to run first.
 */
package com.melrevo.qingquvideo;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.melrevo.qingquvideo.common.LoginUtilKt;
import com.melrevo.qingquvideo.database.dao.UserDao;
import com.melrevo.qingquvideo.database.model.UserModel;

import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import server.StandInServer;

/** Starts the stand-in server fresh (port 18080, the app's api_base_url) and waits for replies on the main looper. */
public final class TestSupport {
    private TestSupport() {}

    public static void startServer() throws Exception {
        StandInServer.start(18080);
        // Clearing the current user makes each test start signed out, whatever an earlier test
        // left behind.
        LoginUtilKt.setCurrentUser(null);
    }

    /** Signs a seeded WeChat identity (e.g. "lin" for openid o_lin, unionid u_lin) in at the server and stores it as the app does. */
    public static UserModel signIn(String name) throws Exception {
        // Posts straight to the server with HttpURLConnection rather than through the app's
        // client, so the sign-in does not wait on the main looper. The body is form-encoded; for
        // example, name "new" sends unionid=u_new&openid=o_new.
        HttpURLConnection http = (HttpURLConnection) new URL("http://127.0.0.1:18080/user/login").openConnection();
        http.setRequestMethod("POST");
        http.setDoOutput(true);
        http.getOutputStream().write(("unionid=u_" + name + "&openid=o_" + name).getBytes(StandardCharsets.UTF_8));
        // The reply is the envelope, and only its data member is mapped to UserModel.
        JsonObject reply = new Gson().fromJson(new InputStreamReader(http.getInputStream(), StandardCharsets.UTF_8), JsonObject.class);
        UserModel user = new Gson().fromJson(reply.get("data"), UserModel.class);
        UserDao.updateCurrentUser(user);
        LoginUtilKt.setCurrentUser(user);
        return user;
    }

    /**
     * Each pass checks the condition, then idles the main looper so that posted results are
     * delivered, then sleeps 20 ms so that network threads can progress. Once 15 seconds have
     * passed, it fails with "timed out".
     */
    public static void await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** The texts a user sees on the screen, in view-tree order. */
    public static List<String> visibleTexts(View view) {
        List<String> texts = new ArrayList<>();
        collect(view, texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        // isShown is false when this view or any ancestor is not VISIBLE, or when it is not
        // attached, so a hidden subtree is skipped whole.
        if (!view.isShown()) return;
        // A TextView with empty text adds nothing, so the results hold only text a user could
        // read.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), texts);
        }
    }
}
