/*
 * Drives MainActivity's bottom navigation, list style toggle, back handling, and Follow and Mine
 * tabs, against a server started fresh before each test. Activities are built through startMain,
 * which keeps the controllers so that tearDown can destroy them. Lists are read through
 * filledList, which waits until a list is found, shown, has child views and has a non-empty
 * adapter. Most tests sign in first, because the follow and play-record data belong to the
 * signed-in user.
 */
package com.melrevo.qingquvideo.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.melrevo.base.util.PrefUtils;
import com.melrevo.qingquvideo.R;
import com.melrevo.qingquvideo.TestSupport;
import com.melrevo.qingquvideo.api.RequestService;
import com.melrevo.qingquvideo.bean.UserIdolVO;
import com.melrevo.qingquvideo.ui.LoginActivity;
import com.melrevo.qingquvideo.ui.MainActivity;
import com.melrevo.qingquvideo.ui.UserVideoUpdateActivity;

import java.util.ArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** The main screen: its tabs, the list style, leaving by back, and the Follow and Mine tabs. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    private final ArrayList<ActivityController<MainActivity>> started = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        TestSupport.startServer();
    }

    @After
    public void tearDown() {
        for (ActivityController<MainActivity> controller : started) controller.pause().stop().destroy();
    }

    private MainActivity startMain() {
        started.add(Robolectric.buildActivity(MainActivity.class).setup());
        return started.get(started.size() - 1).get();
    }

    private static RecyclerView filledList(MainActivity main, int id) {
        RecyclerView[] list = {null};
        // findViewById is repeated on each pass because a tab's list may not be inflated yet; the
        // one-slot array lets the lambda hand back the list it found.
        TestSupport.await(() -> (list[0] = main.findViewById(id)) != null && list[0].isShown() && list[0].getChildCount() > 0
                && !((BaseQuickAdapter<?, ?>) list[0].getAdapter()).getData().isEmpty());
        return list[0];
    }

    @Test
    public void tabsSwitchAndReTapReloadsHomeAndFollow() throws Exception {
        TestSupport.signIn("lin");
        MainActivity main = startMain();
        RecyclerView home = filledList(main, R.id.home_video_list);
        main.findViewById(R.id.navigation_follow).performClick();
        // The Follow tab starts with two followed users for this identity.
        RecyclerView follow = filledList(main, R.id.follow_user_list);
        assertFalse(home.isShown());
        assertEquals(2, follow.getAdapter().getItemCount());

        boolean[] followed = {false};
        RequestService.Companion.getInstance().followUser(4).subscribe(reply -> followed[0] = true);
        TestSupport.await(() -> followed[0]);
        // After user 4 is followed on the server, tapping the already selected tab must reload the
        // list, giving three.
        main.findViewById(R.id.navigation_follow).performClick();
        TestSupport.await(() -> follow.getAdapter().getItemCount() == 3);

        main.findViewById(R.id.navigation_home).performClick();
        TestSupport.await(home::isShown);
        ((BaseQuickAdapter<?, ?>) home.getAdapter()).setNewData(null);
        main.findViewById(R.id.navigation_home).performClick();
        filledList(main, R.id.home_video_list);
    }

    @Test
    public void homeRowFollowButtonShowsFollowThenUnfollow() throws Exception {
        TestSupport.signIn("lin");
        RecyclerView home = filledList(startMain(), R.id.home_video_list);
        TestSupport.await(() -> TestSupport.visibleTexts(home).contains("猫咪第一次见到雪"));
        TextView follow = home.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.video_list_follow);
        // Each tap must flip this row's follow text once the server has replied.
        follow.performClick();
        TestSupport.await(() -> follow.getText().toString().equals("已关注"));
        follow.performClick();
        TestSupport.await(() -> follow.getText().toString().equals("关注"));
    }

    @Test
    public void followedUserOpensTheUsersUpdates() throws Exception {
        TestSupport.signIn("lin");
        MainActivity main = startMain();
        main.findViewById(R.id.navigation_follow).performClick();
        RecyclerView follow = filledList(main, R.id.follow_user_list);
        assertTrue(TestSupport.visibleTexts(follow).contains("周末去哪儿"));
        follow.getChildAt(0).performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(UserVideoUpdateActivity.class.getName(), next.getComponent().getClassName());
        // The row passes a UserIdolVO parcelable whose uid is 2.
        assertEquals(2, ((UserIdolVO) next.getParcelableExtra("user")).getUid());
    }

    @Test
    public void listStyleToggleIsStoredAndUsedByANewMainScreen() {
        MainActivity main = startMain();
        filledList(main, R.id.home_video_list);
        // The toggle switches to the staggered grid and stores false under LIST_ARRANGE_SINGLE;
        // the default of true passed to getBoolean makes the check fail if nothing was written.
        main.findViewById(R.id.home_list_style_toggle).performClick();
        assertEquals(MainActivity.STAGGERED_GRID, main.getVideoListStyle());
        assertFalse(PrefUtils.getBoolean(main, "LIST_ARRANGE_SINGLE", true));
        RecyclerView grid = filledList(main, R.id.home_video_list);
        assertTrue(grid.getLayoutManager() instanceof StaggeredGridLayoutManager);

        // A second MainActivity reads the stored preference and starts as a grid; toggling back
        // stores true, which is checked against a default of false.
        MainActivity again = startMain();
        assertEquals(MainActivity.STAGGERED_GRID, again.getVideoListStyle());
        assertTrue(filledList(again, R.id.home_video_list).getLayoutManager() instanceof StaggeredGridLayoutManager);
        again.findViewById(R.id.home_list_style_toggle).performClick();
        assertTrue(PrefUtils.getBoolean(again, "LIST_ARRANGE_SINGLE", false));
        assertFalse(filledList(again, R.id.home_video_list).getLayoutManager() instanceof StaggeredGridLayoutManager);
    }

    @Test
    public void backTwiceWithinTwoSecondsLeaves() throws Exception {
        MainActivity main = startMain();
        // The first press only toasts. After more than two seconds, the next press counts as a
        // first press again, and only a press within two seconds of it finishes.
        main.onBackPressed();
        assertEquals("再按一次退出", ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        Thread.sleep(2100);
        // Resetting makes the next assertion see a fresh toast rather than the earlier one.
        ShadowToast.reset();
        main.onBackPressed();
        assertEquals("再按一次退出", ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    @Test
    public void mineShowsTheUserAndPlayRecordsThenSignsOut() throws Exception {
        TestSupport.signIn("lin");
        boolean[] recorded = {false};
        // One play record for video 3 is created before MainActivity starts, so the Mine tab lists
        // exactly one item.
        RequestService.Companion.getInstance().addVideoPlayRecord(3).subscribe(reply -> recorded[0] = true);
        TestSupport.await(() -> recorded[0]);
        MainActivity main = startMain();
        main.findViewById(R.id.navigation_mine).performClick();
        RecyclerView records = filledList(main, R.id.mine_record_list);
        assertEquals("林小溪", ((TextView) main.findViewById(R.id.mine_nick)).getText().toString());
        assertEquals(1, records.getAdapter().getItemCount());
        assertTrue(TestSupport.visibleTexts(records).contains("三分钟学会番茄炒蛋"));

        // Sign-out must reset the nick text, hide the button and empty the records with no wait.
        // Tapping the user area afterwards opens LoginActivity.
        main.findViewById(R.id.mine_logout).performClick();
        assertEquals("点击登录", ((TextView) main.findViewById(R.id.mine_nick)).getText().toString());
        assertEquals(View.GONE, main.findViewById(R.id.mine_logout).getVisibility());
        assertEquals(0, records.getAdapter().getItemCount());
        main.findViewById(R.id.mine_user_layout).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }
}
