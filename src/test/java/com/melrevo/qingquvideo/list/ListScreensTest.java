/*
 * Exercises the favorites, play-record, user-updates, user-page and recommend-user screens against
 * a freshly started server, plus the helpers that group videos into day rows. Activities are built
 * through start, which keeps their controllers so that tearDown can pause, stop and destroy them
 * and switch real drawing back off. List screens are checked through loadedAll. It waits for the
 * first page, scrolls to the end so that load more runs, compares the video ids in order, then
 * scrolls back so that row can find laid-out holders. Server calls made by the test go through
 * call, which blocks until a reply is delivered.
 */
package com.melrevo.qingquvideo.list;

import static com.melrevo.qingquvideo.TestSupport.await;
import static com.melrevo.qingquvideo.TestSupport.visibleTexts;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.google.gson.Gson;
import com.melrevo.base.view.swipetoload.SwipeToLoadLayout;
import com.melrevo.qingquvideo.R;
import com.melrevo.qingquvideo.TestSupport;
import com.melrevo.qingquvideo.api.RequestService;
import com.melrevo.qingquvideo.bean.UserIdolVO;
import com.melrevo.qingquvideo.bean.VideoBean;
import com.melrevo.qingquvideo.bean.VideoListTimeItem;
import com.melrevo.qingquvideo.common.VideoListWrapperKt;
import com.melrevo.qingquvideo.common.VideoUtilKt;
import com.melrevo.qingquvideo.ui.FavoriteActivity;
import com.melrevo.qingquvideo.ui.RecommendUserActivity;
import com.melrevo.qingquvideo.ui.UserMainPageActivity;
import com.melrevo.qingquvideo.ui.UserVideoUpdateActivity;
import com.melrevo.qingquvideo.ui.VideoDetailActivity;
import com.melrevo.qingquvideo.ui.VideoRecordListActivity;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowView;

import rx.Observable;
import server.StandInServer;

/** The five list screens against the stand-in server, and the day rows they rest on. */
@RunWith(RobolectricTestRunner.class)
public class ListScreensTest {
    /**
     * Controllers for every activity a test starts, all torn down after it.
     */
    private final List<ActivityController<?>> started = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        TestSupport.startServer();
    }

    @After
    public void tearDown() {
        for (ActivityController<?> c : started) c.pause().stop().destroy();
        // Real drawing is static ShadowView state, so it is reset here for later tests.
        realDrawing(false);
    }

    /**
     * Turns real draw traversals and view animations on or off together; tests whose behaviour
     * depends on drawing turn them on before starting the activity.
     */
    private static void realDrawing(boolean on) {
        ShadowView.setUseRealDrawTraversals(on);
        ShadowView.setUseRealViewAnimations(on);
    }

    private <T extends Activity> T start(Class<T> type, Intent intent) {
        started.add(Robolectric.buildActivity(type, intent).setup());
        return type.cast(started.get(started.size() - 1).get());
    }

    private static RequestService server() {
        return RequestService.Companion.getInstance();
    }

    /**
     * Subscribes with only an onNext handler and waits for it to run, so nothing but a delivered
     * reply ends the wait.
     */
    private static void call(Observable<?> request) {
        boolean[] done = {false};
        request.subscribe(reply -> done[0] = true);
        await(() -> done[0]);
    }

    private static List<Integer> ids(BaseQuickAdapter<?, ?> adapter) {
        // Only VideoBean entries count, so day rows and other item types are left out of the
        // compared ids.
        return adapter.getData().stream().filter(o -> o instanceof VideoBean).map(o -> ((VideoBean) o).getId()).collect(Collectors.toList());
    }

    /** Waits for the first page, scrolls to its end for load more to find no next page. */
    private static BaseQuickAdapter<?, ?> loadedAll(Activity a, int listId, List<Integer> ids) {
        BaseQuickAdapter<?, ?> adapter = (BaseQuickAdapter<?, ?>) ((RecyclerView) a.findViewById(listId)).getAdapter();
        await(() -> ids(adapter).size() > 0);
        // Scrolling to the last item brings the load-more footer into view, which sends the next
        // page request.
        adapter.getRecyclerView().scrollToPosition(adapter.getItemCount() - 1);
        // Ends when the adapter has no rows beyond its data, or when the footer shows 没有更多了;
        // either way, no further page is expected.
        await(() -> adapter.getItemCount() == adapter.getData().size() || visibleTexts(adapter.getRecyclerView()).contains("没有更多了"));
        // The complete id list across all pages must match the expected ids, in order.
        assertEquals(ids, ids(adapter));
        adapter.getRecyclerView().scrollToPosition(0);
        // Back at the top, the first holder must be laid out before row is called on visible
        // items.
        await(() -> adapter.getRecyclerView().findViewHolderForAdapterPosition(0) != null);
        return adapter;
    }

    /**
     * Walks adapter positions past non-video items to the video with this id and returns its item
     * view. The row has to be laid out, as the top rows are right after loadedAll.
     */
    private static View row(BaseQuickAdapter<?, ?> adapter, int videoId) {
        int i = 0;
        while (!(adapter.getItem(i) instanceof VideoBean) || ((VideoBean) adapter.getItem(i)).getId() != videoId) i++;
        return adapter.getRecyclerView().findViewHolderForAdapterPosition(i).itemView;
    }

    private static VideoBean bean(String json) {
        return new Gson().fromJson(json, VideoBean.class);
    }

    /**
     * Builds a bean with only its creation time and last-play time set, in milliseconds, as input
     * for the day-grouping helpers.
     */
    private static VideoBean bean(long gmtCreate, long lastTimestamp) {
        return bean("{\"gmtCreate\":" + gmtCreate + ",\"lastTimestamp\":" + lastTimestamp + "}");
    }

    /** A day row's text, "v" for a video. */
    private static List<String> rows(List<?> rows) {
        return rows.stream().map(o -> o instanceof VideoListTimeItem ? ((VideoListTimeItem) o).getTimeDesc() : "v").collect(Collectors.toList());
    }

    @Test
    public void favoritesPageOpenEventsAndEmpty() throws Exception {
        TestSupport.signIn("lin");
        // Favorites 3 and then 6 are added on the server, and the screen is expected to list them
        // as 6, 3.
        for (int id : new int[] {3, 6}) call(server().favoriteVideo(id));
        FavoriteActivity a = start(FavoriteActivity.class, new Intent());
        BaseQuickAdapter<?, ?> adapter = loadedAll(a, R.id.favorite_list, asList(6, 3));
        row(adapter, 6).performClick();
        assertEquals(VideoDetailActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());

        // Favoriting through VideoUtilKt reaches the open screen without a reload, with 7 placed
        // first.
        VideoUtilKt.favoriteVideo(7, bean("{\"id\":7}"));
        await(() -> ids(adapter).equals(asList(7, 6, 3)));
        // Removing all three favorites leaves the list empty, so its empty-view text must appear.
        for (int id : new int[] {6, 7, 3}) VideoUtilKt.unFavoriteVideo(id, bean("{}"));
        await(() -> visibleTexts(adapter.getRecyclerView()).contains("还没有收藏过视频"));
    }

    @Test
    public void playRecordsByDayPinnedRedrawnAndRefreshed() throws Exception {
        realDrawing(true); // the refresh spinner's animation, and the sticky header, run as the list is drawn
        TestSupport.signIn("lin");
        // Three play records are expected under a single day row: one header followed by 8, 5, 2.
        for (int id : new int[] {2, 5, 8}) call(server().addVideoPlayRecord(id));
        VideoRecordListActivity a = start(VideoRecordListActivity.class, new Intent());
        BaseQuickAdapter<?, ?> adapter = loadedAll(a, R.id.swipe_target, asList(8, 5, 2));
        // The sticky header container turns visible once StickyItemDecoration pins the top row's
        // day, and that happens only during a real draw.
        await(() -> a.findViewById(R.id.video_list_shc).getVisibility() == View.VISIBLE);
        assertEquals("今天", ((TextView) a.findViewById(R.id.item_divider_text_text)).getText().toString());

        // The row's favorite count starts at the seeded 9 and must update in place after
        // favoriting.
        TextView favourites = row(adapter, 2).findViewById(R.id.video_grid_favorite_count);
        assertEquals("9", favourites.getText().toString());
        VideoUtilKt.favoriteVideo(2, bean("{}"));
        await(() -> favourites.getText().toString().equals("10"));

        // A new record on the server appears only after a pull to refresh; a data size of 5 means
        // all four videos stay under one day row.
        call(server().addVideoPlayRecord(11));
        SwipeToLoadLayout refresh = a.findViewById(R.id.refresh);
        pull(refresh);
        await(() -> ids(adapter).equals(asList(11, 8, 5, 2)) && adapter.getData().size() == 5);
        // A refresh with the server down must toast and also stop the spinner.
        StandInServer.stop();
        pull(refresh);
        await(() -> "网络异常，请稍后重试～".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(refresh.isRefreshing());
    }

    /**
     * Sends down, two moves and up at x 100, with y going from 10 to 800 px and one shared event
     * time. It then runs the looper for a second so that the release and the refresh start can
     * complete.
     */
    private static void pull(View refresh) {
        long t = SystemClock.uptimeMillis();
        for (int[] e : new int[][] {{MotionEvent.ACTION_DOWN, 10}, {MotionEvent.ACTION_MOVE, 200}, {MotionEvent.ACTION_MOVE, 800}, {MotionEvent.ACTION_UP, 800}}) {
            refresh.dispatchTouchEvent(MotionEvent.obtain(t, t, e[0], 100, e[1], 0));
        }
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
    }

    @Test
    public void userUpdatesByDayFollowRedrawsMissingUserLeaves() throws Exception {
        // Without a user extra, the screen finishes and toasts at once.
        assertTrue(start(UserVideoUpdateActivity.class, new Intent()).isFinishing());
        assertEquals("用户不存在", ShadowToast.getTextOfLatestToast());

        realDrawing(true); // for the pull to refresh below
        TestSupport.signIn("lin");
        // The user is passed as a parcelable extra built from JSON, with uid 3.
        UserIdolVO chen = new Gson().fromJson("{\"uid\":3,\"nickName\":\"陈大厨\"}", UserIdolVO.class);
        UserVideoUpdateActivity a = start(UserVideoUpdateActivity.class, new Intent().putExtra("user", chen));
        BaseQuickAdapter<?, ?> adapter = loadedAll(a, R.id.swipe_target, asList(3, 4, 5));
        List<String> days = rows(adapter.getData());
        // The first row must be a day row, and videos must follow; once the videos are removed, no
        // day text may repeat.
        assertTrue(!"v".equals(days.remove(0)) && days.removeIf("v"::equals));
        assertEquals(days.size(), days.stream().distinct().count());

        assertTrue(visibleTexts(adapter.getRecyclerView()).contains("已关注"));
        // Tapping follow on a row of this already-followed user must remove the followed text from
        // the visible rows.
        row(adapter, 3).findViewById(R.id.video_list_follow).performClick();
        await(() -> !visibleTexts(adapter.getRecyclerView()).contains("已关注"));

        StandInServer.stop(); // a backend that answers a user with no videos with data null
        // A bare HttpServer takes port 18080 and answers every path with a success envelope whose
        // data is null.
        HttpServer noVideos = HttpServer.create(new InetSocketAddress(18080), 0);
        noVideos.createContext("/", ex -> {
            byte[] body = "{\"code\":200,\"message\":\"success\",\"data\":null}".getBytes();
            ex.sendResponseHeaders(200, body.length);
            ex.getResponseBody().write(body);
            ex.close();
        });
        noVideos.start();
        // Resetting first lets the final null check prove that the refresh raised no toast at all.
        ShadowToast.reset();
        try {
            pull(a.findViewById(R.id.refresh));
            await(() -> adapter.getData().isEmpty());
        } finally {
            // The port is released even if the wait times out, so later tests can bind it again.
            noVideos.stop(0);
        }
        assertNull(ShadowToast.getTextOfLatestToast()); // an empty list, not 网络异常
    }

    @Test
    public void userPageSortReloadsFollowEmptyRow() throws Exception {
        // Without targetUid, the page finishes with a toast.
        assertTrue(start(UserMainPageActivity.class, new Intent()).isFinishing());
        assertEquals("用户Id异常", ShadowToast.getTextOfLatestToast());

        // A newly signed-in identity has no videos, so its page must show the empty row's text.
        int newcomer = TestSupport.signIn("new").getUid();
        UserMainPageActivity empty = start(UserMainPageActivity.class, new Intent().putExtra("targetUid", newcomer));
        await(() -> visibleTexts(empty.findViewById(R.id.user_page_list)).contains("还没有发布视频"));

        TestSupport.signIn("lin");
        UserMainPageActivity a = start(UserMainPageActivity.class, new Intent().putExtra("targetUid", 4));
        BaseQuickAdapter<?, ?> adapter = loadedAll(a, R.id.user_page_list, asList(6, 8, 7, 12));
        RecyclerView list = adapter.getRecyclerView();
        // The default order is 6, 8, 7, 12; the sort control reloads the list as 6, 7, 8, 12, and
        // load more is then checked again on the new order.
        list.findViewById(R.id.all_video_sort_text).performClick();
        await(() -> ids(adapter).equals(asList(6, 7, 8, 12)));
        loadedAll(a, R.id.user_page_list, asList(6, 7, 8, 12));
        await(() -> visibleTexts(list).contains("最新 ▾"));

        list.findViewById(R.id.user_header_follow).performClick();
        await(() -> visibleTexts(list).contains("已关注"));

        a.findViewById(R.id.user_page_share).performClick(); // share -> save: the cover image into Pictures
        // The share menu is the latest dialog; its four options are compared in view-tree order.
        View menu = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        assertEquals(asList("微信好友", "朋友圈", "保存图片", "取消"), visibleTexts(menu));
        clickText(menu, "保存图片");
        await(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("图片已保存到 "));
        // The toast carries the saved path after a seven-character prefix, and the file there must
        // be non-empty.
        assertTrue(new File(ShadowToast.getTextOfLatestToast().substring(7)).length() > 0);
    }

    /**
     * Clicks every TextView under the view whose text equals the given text, searching depth
     * first.
     */
    private static void clickText(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) view.performClick();
        else if (view instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) clickText(((ViewGroup) view).getChildAt(i), text);
    }

    @Test
    public void recommendTagsAndPagesInStepServerDownToasts() throws Exception {
        // With the server stopped, the first instance must toast the network text.
        StandInServer.stop();
        start(RecommendUserActivity.class, new Intent());
        await(() -> "网络异常，请稍后重试～".equals(ShadowToast.getTextOfLatestToast()));

        TestSupport.startServer();
        RecommendUserActivity a = start(RecommendUserActivity.class, new Intent());
        RecyclerView tags = a.findViewById(R.id.recommend_user_tag_list);
        await(() -> visibleTexts(tags).equals(asList("美食", "旅行", "萌宠")));
        ViewPager pager = a.findViewById(R.id.recommend_user_view_pager);
        // Tapping the third tag moves the pager at once; moving the pager to page 1 must then
        // recolor the second tag green.
        tags.getChildAt(2).performClick();
        assertEquals(2, pager.getCurrentItem());
        pager.setCurrentItem(1);
        await(() -> ((TextView) tags.getChildAt(1)).getCurrentTextColor() == a.getResources().getColor(R.color.green));

        // FragmentPagerAdapter tags its pages as android:switcher:<pager id>:<position>, so this
        // finds the fragment for page 1, whose root view is the user list.
        RecyclerView users = (RecyclerView) a.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.recommend_user_view_pager + ":1").getView();
        await(() -> users.getChildCount() == 2);
        users.getChildAt(0).performClick();
        // The first user row opens a page for uid 2.
        assertEquals(2, shadowOf(a).getNextStartedActivity().getIntExtra("targetUid", -1));
    }

    @Test
    public void dayRowsContinueAcrossPages() {
        // GregorianCalendar months start at 0, so 2 is the third month, and t is 10:00 local time.
        // t minus 2 hours falls on the same day, so the first page gets one day row.
        long hour = 3600_000L, t = new GregorianCalendar(2020, 2, 1, 10, 0).getTimeInMillis();
        List<MultiItemEntity> shown = VideoListWrapperKt.wrapperVideoListData(new ArrayList<>(), asList(bean(t, 0), bean(t - 2 * hour, 0)));
        assertEquals(asList("2020年3月1日", "v", "v"), rows(shown));
        // The second page continues the list: minus 3 hours stays in the last day and needs no
        // row, while minus 11 hours, at 23:00, falls on the day before and gets its own row.
        assertEquals(asList("v", "2020年2月29日", "v"),
                rows(VideoListWrapperKt.wrapperVideoListData(shown, asList(bean(t - 3 * hour, 0), bean(t - 11 * hour, 0)))));

        // Record grouping goes by lastTimestamp relative to now: now is today, and now minus 24
        // hours is yesterday. Appending the yesterday video again to a list that already ends in
        // that day adds no day row.
        long now = System.currentTimeMillis();
        List<VideoBean> played = asList(bean(t, now), bean(t, now - 24 * hour));
        List<MultiItemEntity> records = VideoListWrapperKt.wrapperVideoRecordListData(new ArrayList<>(), played);
        assertEquals(asList("今天", "v", "昨天", "v"), rows(records));
        assertEquals(asList("v"), rows(VideoListWrapperKt.wrapperVideoRecordListData(records, played.subList(1, 2))));
    }
}
