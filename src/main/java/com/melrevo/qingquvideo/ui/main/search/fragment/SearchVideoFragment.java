/*
 * The video tab of the search results. Each row shows the cover, title and author nick; a null
 * cover passes a null URL, and a missing author gives an empty nick. Tapping a row opens the
 * detail screen with that VideoBean.
 */
package com.melrevo.qingquvideo.ui.main.search.fragment;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.melrevo.qingquvideo.R;
import com.melrevo.qingquvideo.bean.VideoBean;
import com.melrevo.qingquvideo.ui.VideoDetailActivity;

import imageloader.libin.com.images.loader.ImageLoader;

public class SearchVideoFragment extends BaseSearchResultFragment<VideoBean> {

    @Override
    protected BaseQuickAdapter<VideoBean, BaseViewHolder> createAdapter() {
        // Built during construction, so it reads no field of this class.
        BaseQuickAdapter<VideoBean, BaseViewHolder> videoAdapter = new BaseQuickAdapter<VideoBean, BaseViewHolder>(R.layout.layout_item_search_video) {
            @Override
            protected void convert(BaseViewHolder helper, VideoBean item) {
                ImageLoader.with(helper.itemView.getContext())
                        .url(item.getCoverImg() == null ? null : item.getCoverImg().getCoverImgPath())
                        .into(helper.getView(R.id.search_video_cover));
                helper.setText(R.id.search_video_title, item.getTitle());
                helper.setText(R.id.search_video_nick, item.getUser() == null ? "" : item.getUser().getNickName());
            }
        };
        // The cast VideoBean comes from getItem, which returns null for a position outside the
        // data.
        videoAdapter.setOnItemClickListener((adapter, view, position) ->
                VideoDetailActivity.Companion.launchActivity(view.getContext(), (VideoBean) adapter.getItem(position)));
        return videoAdapter;
    }
}
