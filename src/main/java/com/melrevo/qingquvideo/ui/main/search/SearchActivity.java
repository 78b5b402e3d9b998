/*
 * Runs the search screen: a text box whose typing triggers a delayed search, a pane of past and
 * recommended keywords shown while no search is active, and two result pages (video, then user) in
 * a tabbed pager. Each search path (keyboard search action, one-second pause in typing, tag tap)
 * ends in search(), which skips a keyword equal to currentSearchKeyword, saves it to
 * SearchRecordDao and requests combined results that setSearchResult splits across the two
 * fragments. Clearing the text or pressing the clear button resets currentSearchKeyword, restores
 * the plain tab titles and shows the keyword pane again. searchHandler holds the one pending
 * delayed search, and every new input cancels it first.
 */
package com.melrevo.qingquvideo.ui.main.search;

import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.melrevo.base.util.KeyBoardUtils;
import com.melrevo.base.util.Utils;
import com.melrevo.base.view.CommonTipsDialog;
import com.melrevo.base.view.TabFragmentAdapter;
import com.melrevo.qingquvideo.R;
import com.melrevo.qingquvideo.api.RequestService;
import com.melrevo.qingquvideo.base.BaseActivity;
import com.melrevo.qingquvideo.bean.SearchAllResultBean;
import com.melrevo.qingquvideo.database.dao.SearchRecordDao;
import com.melrevo.qingquvideo.database.model.SearchRecordModel;
import com.melrevo.qingquvideo.http.BaseResponseSubscriber;
import com.melrevo.qingquvideo.ui.main.search.fragment.BaseSearchResultFragment;
import com.melrevo.qingquvideo.ui.main.search.fragment.SearchUserFragment;
import com.melrevo.qingquvideo.ui.main.search.fragment.SearchVideoFragment;
import com.melrevo.qingquvideo.util.TextWatcherAdapter;
import com.melrevo.qingquvideo.util.ToastUtil;
import com.zhy.view.flowlayout.FlowLayout;
import com.zhy.view.flowlayout.TagAdapter;
import com.zhy.view.flowlayout.TagFlowLayout;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import org.jetbrains.annotations.Nullable;

import rx.Observable;

/**
 * 搜索页面
 */

public class SearchActivity extends BaseActivity {


    @BindView(R.id.btn_cancel)
    TextView btnCancle;
    @BindView(com.melrevo.upxon.R.id.edit_search)
    EditText editSearch;
    @BindView(R.id.btn_clear_keyword)
    ImageView btnClearKeyword;
    @BindView(R.id.search_edit_layout)
    RelativeLayout searchEditLayout;
    @BindView(R.id.search_category_tab_layout)
    TabLayout searchCategoryTabLayout;
    @BindView(R.id.search_result_viewpager)
    ViewPager searchResultViewpager;
    @BindView(R.id.search_record_delete_button)
    TextView searchRecordDeleteButton;
    @BindView(R.id.search_record_flow_layout)
    TagFlowLayout searchRecordFlowLayout;
    @BindView(R.id.search_record_layout)
    RelativeLayout searchRecordLayout;
    @BindView(R.id.search_recommend_layout)
    LinearLayout searchRecommendLayout;
    @BindView(R.id.search_init_layout)
    LinearLayout searchInitLayout;
    @BindView(R.id.search_recommend_flow_layout)
    TagFlowLayout searchRecommendFlowLayout;

    /**
     * Recommended keywords for the initial pane; setInitLayout hides the recommend section while
     * this list is empty.
     */
    private List<String> recommendSearchKeywords = new ArrayList<>();
    String[] titles;
    /**
     * Index 0 must be the SearchVideoFragment and index 1 the SearchUserFragment, because
     * setSearchResult casts by position; titles uses the same order.
     */
    Fragment[] fragments;
    /**
     * Last keyword sent to the server; search() drops a call with an equal keyword, and
     * clearSearchResults sets it to "" so the same word can be searched again.
     */
    private String currentSearchKeyword;
    /**
     * Carries the one-second typing delay; callers clear all its messages before posting, so at
     * most one search is pending.
     */
    private Handler searchHandler = new Handler();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The listeners need the bound views, so this runs after super.onCreate, which is expected
        // to inflate and bind the layout.
        initEditText();
        getRecommendKeywords();
        setUpTabWithViewPager();
    }

    private void getRecommendKeywords() {
        setInitLayout();

    }

    @Override
    public boolean bottomExitAnimation() {
        return true;
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_search;
    }

    private void initEditText() {
        // The keyboard search action trims the text and refuses empty input; returning false lets
        // the editor keep its default handling of the action.
        editSearch.setOnEditorActionListener((textView, actionId, keyEvent) -> {
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                String keyWord = editSearch.getText().toString().trim();
                if (TextUtils.isEmpty(keyWord)) {
                    ToastUtil.showToast("搜索内容不能为空哦~");
                } else {
                    hideKeyboard();
                    search(keyWord.trim());
                }
            }
            return false;
        });
        editSearch.addTextChangedListener(new TextWatcherAdapter() {
            @Override
            public void afterTextChanged(Editable charSequence) {
                // Each change restarts a one-second timer: typing "c", "ca", "cat" within a second
                // posts three delayed searches, and each post cancels the one before, so only
                // search("cat") runs.
                if (editSearch.getText().toString().length() > 0) {
                    // The untrimmed text is captured now, so the delayed search uses the text as
                    // it was at this change, not at the time it fires.
                    final String currentInput = editSearch.getText().toString();
                    btnClearKeyword.setVisibility(View.VISIBLE);
                    searchHandler.removeCallbacksAndMessages(null);
                    searchHandler.postDelayed(() -> search(currentInput), 1000);
                } else {
                    // With the box emptied, any pending search is cancelled and the screen returns
                    // to the keyword pane with empty results.
                    searchHandler.removeCallbacksAndMessages(null);
                    btnClearKeyword.setVisibility(View.GONE);
                    setInitLayout();
                    KeyBoardUtils.openKeybord(editSearch, SearchActivity.this);
                    clearSearchResults();
                }
            }
        });
    }

    /**
     * Shows the keyword pane: saved records are read from SearchRecordDao at once, reduced to
     * their keyword strings and shown as tags, and each section is hidden when it has nothing to
     * show.
     */
    private void setInitLayout() {
        searchInitLayout.setVisibility(View.VISIBLE);
        Observable.just(SearchRecordDao.getSearchRecords())
                .map((List<SearchRecordModel> searchRecordModels) -> {
                    List<String> searchRecords = new ArrayList<>();
                    for (SearchRecordModel searchRecordModel : searchRecordModels) {
                        searchRecords.add(searchRecordModel.getKeyword());
                    }
                    return searchRecords;
                })
                .subscribe(strings -> {
                    if (Utils.listNotEmpty(strings)) {
                        searchRecordLayout.setVisibility(View.VISIBLE);
                        searchRecordFlowLayout.setAdapter(new SearchTagLayoutAdapter(strings));
                    } else {
                        searchRecordLayout.setVisibility(View.GONE);
                    }
                });

        if (Utils.listNotEmpty(recommendSearchKeywords)) {
            searchRecommendLayout.setVisibility(View.VISIBLE);
            searchRecommendFlowLayout.setAdapter(new SearchTagLayoutAdapter(recommendSearchKeywords));
        } else {
            searchRecommendLayout.setVisibility(View.GONE);
        }
    }

    /**
     * An empty keyword only shows a toast; a repeat of currentSearchKeyword does nothing, so a tag
     * tap followed by its own delayed text-change search sends one request.
     */
    private void search(String keyword) {
        if (TextUtils.isEmpty(keyword)) {
            ToastUtil.showToast("搜索内容不能为空哦~");
        } else if (!keyword.equals(currentSearchKeyword)) {
            //没有搜索过这个词 去搜索
            searchHandler.removeCallbacksAndMessages(null);
            // The keyword is stored before the request returns, so another call with it while the
            // first is loading is skipped too.
            currentSearchKeyword = keyword;
            SearchRecordDao.saveSearchRecordModel(keyword);
            searchInitLayout.setVisibility(View.GONE);
            // The Rx manager is reset before the new subscription is added, and the response is
            // handed to setSearchResult together with the keyword it was made for.
            getMRxManager().reset();
            getMRxManager().add(RequestService.Companion.getInstance().searchKeyword(keyword).subscribe(new BaseResponseSubscriber<SearchAllResultBean>() {
                @Override
                protected void responseOnNext(SearchAllResultBean searchAllResultBean) {
                    setSearchResult(searchAllResultBean, keyword);
                }
            }));
        }
    }

    /**
     * Passes each section of the combined result to its fragment and writes its count into the tab
     * title, e.g. a video count of 12 gives the video tab text "<video title>(12)"; Locale.CHINA
     * fixes how the number is formatted.
     */
    public void setSearchResult(SearchAllResultBean searchAllResultBean, String keywords) {
        //设置每个fragment的搜索结果
        SearchVideoFragment searchVideoFragment = (SearchVideoFragment) fragments[0];
        searchVideoFragment.setSearchResultData(searchAllResultBean.getVideos(), searchAllResultBean.getVideos().getCount(), keywords);
        setTabCount(0, String.format(Locale.CHINA, "%s(%d)", getString(R.string.search_tab_video), searchAllResultBean.getVideos().getCount()));

        SearchUserFragment searchUserFragment = (SearchUserFragment) fragments[1];
        searchUserFragment.setSearchResultData(searchAllResultBean.getUser(), searchAllResultBean.getUser().getCount(), keywords);
        setTabCount(1, String.format(Locale.CHINA, "%s(%d)", getString(R.string.search_tab_user), searchAllResultBean.getUser().getCount()));
    }


    /**
     * Builds the two fragments and their titles, attaches them to the pager and ties the tab bar
     * to it; selecting or reselecting a tab closes the keyboard.
     */
    private void setUpTabWithViewPager() {
        titles = new String[]{getString(R.string.search_tab_video), getString(R.string.search_tab_user)};
        fragments = new Fragment[]{new SearchVideoFragment(), new SearchUserFragment()};
        searchResultViewpager.setAdapter(new TabFragmentAdapter(Arrays.asList(fragments), Arrays.asList(titles),
                getSupportFragmentManager(), this));
        // A limit equal to the page count keeps both result fragments alive, so setSearchResult
        // and clearSearchResults can reach a page that is not on screen.
        searchResultViewpager.setOffscreenPageLimit(fragments.length);
        searchCategoryTabLayout.setupWithViewPager(searchResultViewpager);
        searchCategoryTabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                Utils.updateTabTextView(tab, true);
                hideKeyboard();
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                Utils.updateTabTextView(tab, false);
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                hideKeyboard();
            }
        });

    }

    /**
     * Sets the text of the tab at index, doing nothing when the tab bar or that tab is absent.
     */
    private void setTabCount(int index, String tabContent) {
        if (searchCategoryTabLayout != null) {
            TabLayout.Tab tab = searchCategoryTabLayout.getTabAt(index);
            if (tab != null) {
                tab.setText(tabContent);
            }
        }
    }

    public void hideKeyboard() {
        KeyBoardUtils.closeKeybord(editSearch, this);
    }

    /**
     * Every entry of fragments must extend BaseSearchResultFragment for this cast; each page is
     * emptied and its tab title goes back to the plain title without a count.
     */
    private void clearSearchResults() {
        currentSearchKeyword = "";
        if (fragments != null) {
            for (int i = 0; i < fragments.length; i++) {
                BaseSearchResultFragment baseSearchResultFragment = (BaseSearchResultFragment) fragments[i];
                baseSearchResultFragment.clearSearchResultData();
                setTabCount(i, titles[i]);
            }
        }
    }

    @OnClick({R.id.btn_cancel, R.id.btn_clear_keyword, R.id.search_record_delete_button, R.id.search_init_layout})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_cancel:
                hideKeyboard();
                finish();
                break;
            case R.id.btn_clear_keyword:
                // Emptying the text also runs the text watcher's empty branch, which cancels any
                // pending delayed search.
                editSearch.setText("");
                setInitLayout();
                KeyBoardUtils.openKeybord(editSearch, this);
                clearSearchResults();
                break;
            case R.id.search_record_delete_button:
                //删除搜索记录
                new CommonTipsDialog(this).setContent("是否删除本地搜索记录?").setConfirm("是", () -> {
                    SearchRecordDao.clearRecords();
                    setInitLayout();
                }).setCancel("否", () -> {
                }).show();
                break;
        }
    }

    @Override
    public void onFirstResume() {
        KeyBoardUtils.openKeybord(editSearch, this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // a search still waiting on the typing debounce does not run for a closed screen
        searchHandler.removeCallbacksAndMessages(null);
    }

    /**
     * Turns each keyword into a clickable tag for both flow layouts; a tap searches that keyword
     * and copies it into the search box.
     */
    private class SearchTagLayoutAdapter extends TagAdapter<String> {


        public SearchTagLayoutAdapter(List<String> datas) {
            super(datas);
        }

        @Override
        public View getView(FlowLayout parent, int position, String s) {
            // A new tag view is inflated for each position with no parent, so its layout params
            // come from the flow layout when it is added.
            TextView tagTextView = (TextView) LayoutInflater.from(SearchActivity.this).inflate(R.layout.layout_item_search_tag, null);
            tagTextView.setText(s);
            tagTextView.setOnClickListener(v -> {
                if (!TextUtils.isEmpty(s)) {
                    //搜索这个keyword
                    search(s);
                    editSearch.setText(s);
                    // Puts the cursor after the copied keyword.
                    editSearch.setSelection(s.length());
                    hideKeyboard();
                }
            });
            return tagTextView;
        }
    }
}
