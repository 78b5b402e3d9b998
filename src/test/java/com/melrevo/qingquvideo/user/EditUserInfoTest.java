/*
 * Robolectric tests cover EditUserInfoActivity for a signed-in user: changing the nickname, and
 * picking, cropping and uploading an avatar. The test object registers itself on the default
 * EventBus in setUp, so onUpdate collects each UserInfoUpdateEvent posted while it is registered;
 * tearDown unregisters it before destroying the activity. After a save, each test checks the local
 * UserDao user and the record that the server returns to plain OkHttp calls. The nickname test
 * also checks the collected events. Native graphics mode lets real PNG bitmaps be written, decoded
 * and cropped.
 */
package com.melrevo.qingquvideo.user;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.support.v4.content.ContextCompat;
import android.widget.EditText;
import android.widget.TextView;

import com.melrevo.qingquvideo.R;
import com.melrevo.qingquvideo.TestSupport;
import com.melrevo.qingquvideo.database.dao.UserDao;
import com.melrevo.qingquvideo.event.user.UserInfoUpdateEvent;
import com.melrevo.qingquvideo.ui.EditUserInfoActivity;
import com.yalantis.ucrop.UCrop;
import com.yalantis.ucrop.UCropActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import okhttp3.OkHttpClient;
import okhttp3.Request;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

/** Editing the signed-in user's nickname and avatar. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EditUserInfoTest {
    private final List<UserInfoUpdateEvent> events = new ArrayList<>();
    private ActivityController<EditUserInfoActivity> controller;

    @Subscribe
    public void onUpdate(UserInfoUpdateEvent event) {
        events.add(event);
    }

    @Before
    public void setUp() throws Exception {
        TestSupport.startServer();
        // Signed in before the activity is built, so the screen opens with this user's details;
        // the 3/20 counter checked below comes from that nickname.
        TestSupport.signIn("lin");
        // Registered before the activity is set up, so no event it posts can be missed.
        EventBus.getDefault().register(this);
        controller = Robolectric.buildActivity(EditUserInfoActivity.class).setup();
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(this);
        controller.pause().stop().destroy();
    }

    private static byte[] get(String url) throws Exception {
        // A blocking GET on the calling thread that reads the whole response body as bytes.
        return new OkHttpClient().newCall(new Request.Builder().url(url).build()).execute().body().bytes();
    }

    private static String userOnServer() throws Exception {
        // The server's record for uid 1 as text, so a test can check that a saved value appears
        // somewhere in it.
        return new String(get("http://127.0.0.1:18080/user/homepageHead?uid=1"), StandardCharsets.UTF_8);
    }

    @Test
    public void saveNeedsAChangedNicknameAndReachesTheServer() throws Exception {
        EditUserInfoActivity edit = controller.get();
        EditText input = edit.findViewById(R.id.edit_nickname_input);
        TextView save = edit.findViewById(R.id.right_text);
        int grey = ContextCompat.getColor(edit, R.color.c_999999);
        assertEquals("3/20", ((TextView) edit.findViewById(R.id.edit_nickname_length_text)).getText().toString());
        // An unchanged nickname leaves save grey, and clicking it, or clicking after the box is
        // emptied, is expected to change nothing.
        assertEquals(grey, save.getCurrentTextColor());
        save.performClick();
        input.setText("");
        assertEquals(grey, save.getCurrentTextColor());
        save.performClick();

        // Twenty-one characters are typed, but the counter reads 20/20 and the saved nickname is
        // the first 20, so input stops at 20 characters.
        input.setText("一二三四五六七八九十一二三四五六七八九十多");
        assertEquals("20/20", ((TextView) edit.findViewById(R.id.edit_nickname_length_text)).getText().toString());
        // Green marks the save button as active once the nickname differs from the stored one.
        assertEquals(ContextCompat.getColor(edit, R.color.green), save.getCurrentTextColor());
        save.performClick();
        TestSupport.await(edit::isFinishing);
        String nickname = "一二三四五六七八九十一二三四五六七八九十";
        assertEquals(nickname, UserDao.getCurrentUser().getNickName());
        // Exactly one update event, so the clicks on the grey button posted none.
        assertEquals(1, events.size());
        assertTrue(userOnServer().contains(nickname));
    }

    @Test
    @Config(shadows = ShadowNumericAddress.class)
    public void pickedImageIsCroppedUploadedAndSaved() throws Exception {
        EditUserInfoActivity edit = controller.get();
        // With the permission already granted, clicking the avatar goes straight to the content
        // picker, as the next assertion expects.
        shadowOf(edit.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        edit.findViewById(R.id.edit_user_avatar).performClick();
        Intent pick = shadowOf(edit).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());

        File picked = new File(edit.getCacheDir(), "picked.png");
        try (FileOutputStream out = new FileOutputStream(picked)) {
            // The source is 300x200; the crop is expected back as 200x200, a square as large as
            // the shorter side.
            Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(edit).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        Intent cropRequest = shadowOf(edit).getNextStartedActivityForResult().intent;
        // The result intent is read right after setup, so the crop activity has finished cropping
        // and set its result by then.
        UCropActivity crop = Robolectric.buildActivity(UCropActivity.class, cropRequest).setup().get();
        Intent cropResult = shadowOf(crop).getResultIntent();
        File cropped = new File(UCrop.getOutput(cropResult).getPath());
        Bitmap square = BitmapFactory.decodeFile(cropped.getPath());
        assertEquals(200, square.getWidth());
        assertEquals(200, square.getHeight());

        // Handing the crop result back to the edit screen starts the upload; its success toast is
        // what the wait looks for.
        shadowOf(edit).receiveResult(cropRequest, shadowOf(crop).getResultCode(), cropResult);
        TestSupport.await(() -> "上传头像成功".equals(ShadowToast.getTextOfLatestToast()));
        TextView save = edit.findViewById(R.id.right_text);
        // A new avatar alone turns save green, even though the nickname is unchanged.
        assertEquals(ContextCompat.getColor(edit, R.color.green), save.getCurrentTextColor());
        save.performClick();
        TestSupport.await(edit::isFinishing);
        String avatarUrl = UserDao.getCurrentUser().getAvatarUrl();
        // The file served at the saved URL must match the cropped file byte for byte.
        assertArrayEquals(Files.readAllBytes(cropped.toPath()), get(avatarUrl));
        assertTrue(userOnServer().contains(avatarUrl));
    }
}
