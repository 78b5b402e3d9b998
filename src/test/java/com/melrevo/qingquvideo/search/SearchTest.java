/*
 * Robolectric tests drive SearchActivity through its keyword box, result tabs and search history,
 * and check how CommonWebViewActivity picks its title. Each test gets a newly built search screen
 * from setUp, after the server is started, and tearDown takes that screen down again. The helpers
 * read tab labels, click through the main looper, and submit a keyword the way the keyboard's
 * search key does. After a search, the first tab label carries a result count, such as 视频(4). That
 * count is what the tests wait on to know that results have arrived.
 */
package com.melrevo.qingquvideo.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.support.design.widget.TabLayout;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.melrevo.qingquvideo.R;
import com.melrevo.qingquvideo.TestSupport;
import com.melrevo.qingquvideo.ui.CommonWebViewActivity;
import com.melrevo.qingquvideo.ui.main.search.SearchActivity;

import java.util.Arrays;
import java.util.Collections;
import java.util.concurrent.TimeUnit;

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

/** Searching, the search history, and the web page screen's title. */
@RunWith(RobolectricTestRunner.class)
public class SearchTest {
    /**
     * Rebuilt in every setUp, so no search state carries over from one test to the next.
     */
    private ActivityController<SearchActivity> controller;
    private SearchActivity search;
    private EditText input;

    @Before
    public void setUp() throws Exception {
        TestSupport.startServer();
        // setup() takes the activity through create, start and resume to a visible state, so views
        // can be found and clicked at once.
        controller = Robolectric.buildActivity(SearchActivity.class).setup();
        search = controller.get();
        input = search.findViewById(R.id.edit_search);
    }

    @After
    public void tearDown() {
        // Unwinds the lifecycle in reverse order, so the activity's pause, stop and destroy
        // handlers run before the next test.
        controller.pause().stop().destroy();
    }

    private String tab(int index) {
        // getTabAt gives null for an index outside the tabs, so a wrong index fails here with a
        // NullPointerException rather than an assertion.
        return String.valueOf(((TabLayout) search.findViewById(R.id.search_category_tab_layout)).getTabAt(index).getText());
    }

    /** ButterKnife drops clicks until the main looper runs its re-enable task. */
    private void click(int id) {
        search.findViewById(id).performClick();
        ShadowLooper.idleMainLooper();
    }

    private void searchFor(String keyword, String videoTab) {
        input.setText(keyword);
        // Goes through the editor-action path, so no typing delay is involved.
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // The first tab's label changes to the count only once results are shown, so a wrong
        // keyword or count makes this wait fail.
        TestSupport.await(() -> tab(0).equals(videoTab));
    }

    @Test
    public void typingSearchesOnceAndFillsBothTabs() {
        input.setText("雪");
        // The first keyword is replaced after 500 ms of clock time and the second is left for a
        // full second; the assertions then accept only results for 猫, so the earlier keyword must
        // not have produced the final results.
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        input.setText("猫");
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        View pager = search.findViewById(R.id.search_result_viewpager);
        TestSupport.await(() -> tab(0).equals("视频(4)") && TestSupport.visibleTexts(pager).contains("橘猫的一天"));
        assertEquals("用户(1)", tab(1));
        // the author of the four video rows, and the one user row
        assertEquals(5, Collections.frequency(TestSupport.visibleTexts(pager), "猫咪日记"));
        // Clearing the keyword resets both tab labels to bare names and shows the history, which
        // must hold the keyword that was searched by typing.
        click(R.id.btn_clear_keyword);
        assertEquals("视频 用户", tab(0) + " " + tab(1));
        assertEquals(Arrays.asList("猫"), TestSupport.visibleTexts(search.findViewById(R.id.search_record_flow_layout)));
    }

    @Test
    public void emptyKeywordShowsAToast() {
        // Submits with the box still empty.
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertEquals("搜索内容不能为空哦~", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void historyIsKeptOnceNewestFirstAndClearedOnConfirm() {
        View history = search.findViewById(R.id.search_record_layout);
        // Hidden before any search, and expected to be hidden again after the confirmed delete at
        // the end.
        assertFalse(history.isShown());
        searchFor("猫", "视频(4)");
        searchFor("雪", "视频(1)");
        // Searching 猫 again must not add a second tag but move the existing one to the front,
        // giving 猫, 雪.
        searchFor("猫", "视频(4)");
        click(R.id.btn_clear_keyword);
        View tags = search.findViewById(R.id.search_record_flow_layout);
        assertEquals(Arrays.asList("猫", "雪"), TestSupport.visibleTexts(tags));

        // Deleting asks in a dialog; the history goes away only after its confirm button is
        // clicked.
        click(R.id.search_record_delete_button);
        TextView confirm = ShadowDialog.getLatestDialog().findViewById(R.id.dialog_confirm_button);
        assertEquals("是", confirm.getText().toString());
        confirm.performClick();
        assertFalse(history.isShown());
    }

    @Test
    public void webPageShowsThePageTitleUnlessOneIsGiven() {
        String url = "http://127.0.0.1:18080/media/agreement.png";
        // An empty given title lets the page's reported title through; a non-empty one is kept
        // instead.
        for (String given : new String[]{"", "用户协议"}) {
            CommonWebViewActivity.Companion.launchActivity(search, given, url);
            ActivityController<CommonWebViewActivity> page = Robolectric.buildActivity(CommonWebViewActivity.class,
                    shadowOf(search).getNextStartedActivity()).setup();
            WebView web = page.get().findViewById(R.id.webview);
            assertEquals(url, shadowOf(web).getLastLoadedUrl());
            // The engine reports the loaded page's title.
            shadowOf(web).getWebChromeClient().onReceivedTitle(web, "页面标题");
            TextView title = page.get().findViewById(R.id.title_text);
            assertEquals(given.isEmpty() ? "页面标题" : given, title.getText().toString());
            // Each page is torn down inside the loop, because tearDown only handles the search
            // screen.
            page.pause().stop().destroy();
        }
    }
}
