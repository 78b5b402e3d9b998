/*
 * Robolectric tests cover VideoDetailActivity and the video request and play-record helpers behind
 * it, checked against the server started before each test. Each activity opened through open is
 * kept in started, so tearDown destroys all of them. openById waits until the empty-video layout
 * is gone, which is how a test knows the details have loaded. choose clicks a row in the latest
 * dialog by its text, and fetch subscribes to a RequestService call and waits for its data. Most
 * tests then check the server's own state through fetch, not only what the page shows.
 */
package com.melrevo.qingquvideo.video;

import static com.melrevo.qingquvideo.TestSupport.await;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.melrevo.player.PlayConfigurations;
import com.melrevo.qingquvideo.R;
import com.melrevo.qingquvideo.TestSupport;
import com.melrevo.qingquvideo.api.RequestService;
import com.melrevo.qingquvideo.bean.VideoBean;
import com.melrevo.qingquvideo.common.BrowseVideo;
import com.melrevo.qingquvideo.common.VideoUtilKt;
import com.melrevo.qingquvideo.common.sqlite.MyDatabaseOpenHelper;
import com.melrevo.qingquvideo.event.video.VideoFavoriteEvent;
import com.melrevo.qingquvideo.http.BaseResponse;
import com.melrevo.qingquvideo.ui.LoginActivity;
import com.melrevo.qingquvideo.ui.VideoDetailActivity;
import com.shuyu.gsyvideoplayer.GSYVideoManager;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import rx.Observable;
import server.StandInServer;

/** The video detail page and the video functions behind it, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class VideoDetailTest {
    /**
     * Controllers in opening order; the last element is the most recently opened page, which open
     * and the rotation test both read.
     */
    private final List<ActivityController<?>> started = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        TestSupport.startServer();
        // Robolectric's network is not Wi-Fi: allowed as the app's prompt does
        PlayConfigurations.setAllow4G(true);
    }

    @After
    public void tearDown() {
        for (ActivityController<?> c : started) c.pause().stop().destroy();
    }

    private VideoDetailActivity open(Intent intent) {
        started.add(Robolectric.buildActivity(VideoDetailActivity.class, intent).setup());
        // Returns the activity of the controller that was just appended.
        return (VideoDetailActivity) started.get(started.size() - 1).get();
    }

    private VideoDetailActivity openById(int videoId) {
        VideoDetailActivity page = open(new Intent().putExtra("videoId", videoId).putExtra("userId", -1));
        // The empty-video layout turning GONE marks the video details as loaded.
        await(() -> page.findViewById(R.id.empty_video_layout).getVisibility() == View.GONE);
        return page;
    }

    private static String text(VideoDetailActivity page, int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }

    /**
     * Depth-first search for the first TextView whose whole text equals text, checking each view
     * before its children; returns null if none matches.
     */
    private static View find(View view, String text) {
        if (view instanceof TextView && ((TextView) view).getText().toString().equals(text)) return view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) return found;
        }
        return null;
    }

    /** Clicks the row of the latest dialog that shows text, once it is there. */
    private static void choose(String text) {
        // The row can appear only after later main-thread work, so this waits for it first and
        // then searches again to click it.
        await(() -> find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), text) != null);
        find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), text).performClick();
    }

    @SuppressWarnings("unchecked")
    private static <T> T fetch(Observable<BaseResponse<T>> call) {
        // A one-element array lets the lambda store the reply; data that stays null is never taken
        // as arrived.
        Object[] data = new Object[1];
        call.subscribe(reply -> data[0] = reply.getData());
        await(() -> data[0] != null);
        return (T) data[0];
    }

    @Test
    public void opensByIdByBeanAndNotWithoutEither() {
        VideoDetailActivity page = openById(3);
        assertEquals("三分钟学会番茄炒蛋", text(page, R.id.video_detail_title_text));
        assertTrue(text(page, R.id.video_detail_summary).startsWith("2.3万次观看 · "));
        assertEquals("陈大厨", text(page, R.id.video_detail_nick));
        // The count in the brackets matches the two rows awaited in the list below.
        assertEquals("Ta的其他视频（2）", text(page, R.id.video_detail_other_videos_desc));
        // GSYVideoManager.instance() is one shared player, so isPlaying shows whether the page
        // opened last has started playback.
        assertTrue(GSYVideoManager.instance().isPlaying());
        page.findViewById(R.id.video_detail_wechat_share_icon).performClick(); // the SDK finds no WeChat app here
        assertEquals("您还未安装微信客户端！", ShadowToast.getTextOfLatestToast());
        RecyclerView others = page.findViewById(R.id.video_detail_list);
        await(() -> others.getChildCount() == 2);
        others.getChildAt(0).performClick();
        // Clicking another video's row finishes this page and starts a new one for that video.
        assertTrue(page.isFinishing());
        VideoDetailActivity next = open(shadowOf(page).getNextStartedActivity());
        assertEquals("红烧肉的家常做法", text(next, R.id.video_detail_title_text));
        assertTrue(GSYVideoManager.instance().isPlaying());

        // An intent with neither a video id nor a video bean shows a toast and finishes at once.
        VideoDetailActivity none = open(new Intent());
        assertEquals("无法获取视频信息", ShadowToast.getTextOfLatestToast());
        assertTrue(none.isFinishing());
    }

    @Test
    public void favouritesAndUnfavouritesOnlyWhenSignedIn() throws Exception {
        StandInServer.stop(); // the page opened by id has no video yet
        VideoDetailActivity loading = open(new Intent().putExtra("videoId", 3).putExtra("userId", -1));
        // A favourite event is posted while the page still has no video; the bean comes from {},
        // so all its fields are defaults.
        EventBus.getDefault().post(new VideoFavoriteEvent(1, 3, new Gson().fromJson("{}", VideoBean.class)));
        Configuration turned = new Configuration(loading.getResources().getConfiguration());
        turned.orientation = Configuration.ORIENTATION_LANDSCAPE;
        started.get(started.size() - 1).configurationChange(turned); // the phone turned while it loads
        // EventBus logs under this tag, for example when a subscriber throws, so an empty log
        // means neither the early event nor the rotation broke a subscriber.
        assertTrue(ShadowLog.getLogsForTag("EventBus").isEmpty());
        // Restarted for the rest of the test after the stop above.
        TestSupport.startServer();
        VideoDetailActivity guest = openById(3);
        // Signed out, the favourite icon opens LoginActivity instead of changing anything.
        guest.findViewById(R.id.video_detail_favorite_icon).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(guest).getNextStartedActivity().getComponent().getClassName());

        TestSupport.signIn("lin");
        VideoDetailActivity page = openById(3);
        ImageView icon = page.findViewById(R.id.video_detail_favorite_icon);
        icon.performClick();
        // Each click moves the count between 1200 and 1201 and switches the icon between
        // icon_video_collect and icon_video_collect_n; the server's favourites list is checked
        // after each click.
        await(() -> text(page, R.id.video_detail_wechat_favorite_count).equals("1201"));
        assertEquals(R.mipmap.icon_video_collect, shadowOf(icon.getDrawable()).getCreatedFromResId());
        assertEquals(3, fetch(RequestService.Companion.getInstance().getFavoriteVideos(0L, 20)).get(0).getId());
        icon.performClick();
        await(() -> text(page, R.id.video_detail_wechat_favorite_count).equals("1200"));
        assertEquals(R.mipmap.icon_video_collect_n, shadowOf(icon.getDrawable()).getCreatedFromResId());
        assertTrue(fetch(RequestService.Companion.getInstance().getFavoriteVideos(0L, 20)).isEmpty());
    }

    @Test
    public void followsAndUnfollowsTheAuthor() throws Exception {
        TestSupport.signIn("lin");
        // Video 6's author is user 4, whose homepage header reports whether the signed-in user
        // follows them.
        VideoDetailActivity page = openById(6);
        page.findViewById(R.id.video_detail_follow).performClick();
        // The button text toggles between 已关注 and 关注, and the server's followed flag must change
        // with it.
        await(() -> text(page, R.id.video_detail_follow).equals("已关注"));
        assertTrue(fetch(RequestService.Companion.getInstance().getHomepagehead(4)).getFollowed());
        page.findViewById(R.id.video_detail_follow).performClick();
        await(() -> text(page, R.id.video_detail_follow).equals("关注"));
        assertFalse(fetch(RequestService.Companion.getInstance().getHomepagehead(4)).getFollowed());
    }

    @Test
    public void reportsWithAReasonOrAWrittenOne() {
        VideoDetailActivity page = openById(3);
        // The share icon opens a dialog whose report row leads to a list of reasons; choose waits
        // for each dialog in turn.
        page.findViewById(R.id.video_detail_share_icon).performClick();
        choose("举报");
        choose("色情低俗");
        await(() -> "举报成功".equals(ShadowToast.getTextOfLatestToast()));

        page.findViewById(R.id.video_detail_share_icon).performClick();
        choose("举报");
        // 其他 opens an input dialog; submitting it empty shows a toast and keeps the dialog open.
        choose("其他");
        Dialog input = ShadowDialog.getLatestDialog();
        input.findViewById(R.id.edit_submit).performClick();
        assertEquals("请输入举报理由", ShadowToast.getTextOfLatestToast());
        assertTrue(input.isShowing());
        ((EditText) input.findViewById(R.id.edit_report)).setText("盗用他人作品");
        input.findViewById(R.id.edit_submit).performClick();
        await(() -> "举报成功".equals(ShadowToast.getTextOfLatestToast()));
        // the server counts the two reports before this one
        assertEquals(3, (int) fetch(RequestService.Companion.getInstance().reportVideo(3, "test")));
    }

    @Test
    public void openingAVideoAddsItToThePlayRecords() throws Exception {
        TestSupport.signIn("zhou");
        openById(6);
        // await keeps asking the server until video 6 appears in the signed-in user's play
        // records.
        await(() -> fetch(RequestService.Companion.getInstance().getVideoPlayRecordList(20, 0L)).stream().anyMatch(v -> v.getId() == 6));
    }

    private static String rowsAfter(SQLiteDatabase db, long id) {
        // The rows after id, oldest first, as videoId:reportStatus joined by commas; null when
        // there are none.
        return DatabaseUtils.stringForQuery(db, "SELECT group_concat(videoId || ':' || reportStatus) FROM "
                + "(SELECT * FROM BrowseVideoTable WHERE _id > ? ORDER BY _id)", new String[]{String.valueOf(id)});
    }

    @Test
    public void browseRowsAreReportedOrFailedThenDeletedOrReset() {
        Context ctx = RuntimeEnvironment.getApplication();
        SQLiteDatabase db = MyDatabaseOpenHelper.Companion.getInstance(ctx).getWritableDatabase();
        // The highest id before this test, so only the rows this test adds are compared, whatever
        // the table already holds.
        long start = DatabaseUtils.longForQuery(db, "SELECT ifnull(max(_id), 0) FROM BrowseVideoTable", null);
        VideoUtilKt.addVideo2Report(ctx, asList(new BrowseVideo(7), new BrowseVideo(8)));
        // New rows start at status 0.
        assertEquals("7:0,8:0", rowsAfter(db, start));
        VideoUtilKt.reportUnReportVideos(ctx);
        // A successful report marks both rows 1.
        await(() -> rowsAfter(db, start).equals("7:1,8:1"));
        assertTrue(fetch(RequestService.Companion.getInstance().getVideoBeanById(7, -1)).getPlayCount() > 45000);

        VideoUtilKt.addVideo2Report(ctx, asList(new BrowseVideo(9)));
        // With the server stopped, reporting row 9 fails and marks it 2, while the already
        // reported 7 and 8 stay at 1.
        StandInServer.stop();
        VideoUtilKt.reportUnReportVideos(ctx);
        await(() -> rowsAfter(db, start).equals("7:1,8:1,9:2"));
        VideoUtilKt.deleteReportedVideos(ctx);
        VideoUtilKt.resetReportFailVideoStatus(ctx);
        // deleteReportedVideos removes the status-1 rows and resetReportFailVideoStatus sets the
        // failed row back to 0, leaving 9:0.
        assertEquals("9:0", rowsAfter(db, start));
    }
}
