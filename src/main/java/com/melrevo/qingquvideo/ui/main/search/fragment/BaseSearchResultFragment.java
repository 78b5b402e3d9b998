package com.melrevo.qingquvideo.ui.main.search.fragment;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.melrevo.qingquvideo.R;
import com.melrevo.qingquvideo.bean.SearchAllResultBean;

import java.util.ArrayList;

/**
 * One tab of the search results: a list of the matching items, the keyword marked in their text.
 */
public abstract class BaseSearchResultFragment<T> extends Fragment {

    /** Made with the fragment, so results set before the view exists are kept for it. */
    protected final BaseQuickAdapter<T, BaseViewHolder> adapter = createAdapter();
    private String keyword = "";

    protected abstract BaseQuickAdapter<T, BaseViewHolder> createAdapter();

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        RecyclerView list = (RecyclerView) inflater.inflate(R.layout.fragment_search_result, container, false);
        list.setLayoutManager(new LinearLayoutManager(getContext()));
        adapter.bindToRecyclerView(list);
        adapter.setEmptyView(R.layout.layout_search_result_empty);
        return list;
    }

    public void setSearchResultData(SearchAllResultBean.Result<T> result, int count, String keyword) {
        this.keyword = keyword == null ? "" : keyword;
        adapter.setNewData(result == null || result.getList() == null ? new ArrayList<>() : new ArrayList<>(result.getList()));
    }

    public void clearSearchResultData() {
        keyword = "";
        adapter.setNewData(new ArrayList<>());
    }

    /** The text with each occurrence of the searched keyword in green. */
    protected CharSequence highlight(String text) {
        if (text == null) return "";
        SpannableString spannable = new SpannableString(text);
        if (!TextUtils.isEmpty(keyword)) {
            for (int i = text.indexOf(keyword); i >= 0; i = text.indexOf(keyword, i + keyword.length())) {
                spannable.setSpan(new ForegroundColorSpan(ContextCompat.getColor(requireContext(), R.color.green)), i, i + keyword.length(),
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        return spannable;
    }
}
