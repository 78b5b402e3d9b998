/*
 * The user tab of the search results. Each row shows the avatar, nick and a FollowButton whose
 * child clicks call followUser or unFollowUser once checkLogin passes. Tapping a row opens the
 * user's page. The fragment is registered on EventBus from onCreate to onDestroy. A
 * FollowUserEvent sets the followed flag on matching rows and rebinds them, and that is the only
 * place the button's state changes.
 */
package com.melrevo.qingquvideo.ui.main.search.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.melrevo.qingquvideo.R;
import com.melrevo.qingquvideo.bean.VideoCreatorBean;
import com.melrevo.qingquvideo.common.LoginUtilKt;
import com.melrevo.qingquvideo.common.VideoUtilKt;
import com.melrevo.qingquvideo.event.user.FollowUserEvent;
import com.melrevo.qingquvideo.ui.UserMainPageActivity;
import com.melrevo.qingquvideo.view.FollowButton;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import imageloader.libin.com.images.loader.ImageLoader;

/** Matching users: a tap opens the user's page, the button follows or unfollows. */
public class SearchUserFragment extends BaseSearchResultFragment<VideoCreatorBean> {

    @Override
    protected BaseQuickAdapter<VideoCreatorBean, BaseViewHolder> createAdapter() {
        // Built during construction, so it reads no field of this class.
        BaseQuickAdapter<VideoCreatorBean, BaseViewHolder> userAdapter = new BaseQuickAdapter<VideoCreatorBean, BaseViewHolder>(R.layout.layout_item_search_user) {
            @Override
            protected void convert(BaseViewHolder helper, VideoCreatorBean item) {
                ImageLoader.with(helper.itemView.getContext()).asCircle().placeHolder(R.mipmap.pic_personage)
                        .url(item.getAvatarUrl()).into(helper.getView(R.id.search_user_avatar));
                helper.setText(R.id.search_user_nick, item.getNickName());
                ((FollowButton) helper.getView(R.id.search_user_follow)).setFollowStatus(item.getFollowed());
                // Registers the button for child clicks, so its taps go to the item child click
                // listener instead of the row click.
                helper.addOnClickListener(R.id.search_user_follow);
            }
        };
        userAdapter.setOnItemClickListener((adapter, view, position) ->
                UserMainPageActivity.Companion.launchActivity(view.getContext(), ((VideoCreatorBean) adapter.getItem(position)).getUid()));
        userAdapter.setOnItemChildClickListener((adapter, view, position) -> {
            VideoCreatorBean user = (VideoCreatorBean) adapter.getItem(position);
            // getItem returns null for a position outside the data, and checkLogin must pass
            // before anything is sent.
            if (user != null && LoginUtilKt.checkLogin(view.getContext())) {
                // The current flag decides unfollow or follow. The row is not changed here;
                // onFollowUserEvent updates it.
                if (user.getFollowed()) {
                    VideoUtilKt.unFollowUser(user.getUid());
                } else {
                    VideoUtilKt.followUser(user.getUid());
                }
            }
        });
        return userAdapter;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered for the fragment's whole life, so data updates even while there is no view;
        // the adapter exists from construction.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * MAIN mode because notifyItemChanged touches the list.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onFollowUserEvent(FollowUserEvent event) {
        for (int i = 0; i < adapter.getData().size(); i++) {
            VideoCreatorBean user = adapter.getData().get(i);
            // Every row with the event's uid is updated: type 1 means followed, and any other type
            // means not followed.
            if (user.getUid() == event.getUserId()) {
                user.setFollowed(event.getType() == 1);
                adapter.notifyItemChanged(i);
            }
        }
    }
}
