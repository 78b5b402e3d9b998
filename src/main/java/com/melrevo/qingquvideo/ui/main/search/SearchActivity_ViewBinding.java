/*
 * Connects SearchActivity's annotated fields and click handler to the views of its layout, in the
 * ButterKnife binder form. The constructor looks up each required view, assigns it to the matching
 * field, and gives the four clickable views a debouncing listener that forwards to
 * SearchActivity.onClick. The four viewNNNN fields keep those clickable views so unbind can detach
 * their listeners. unbind clears every field and listener and may be called only once.
 */
package com.melrevo.qingquvideo.ui.main.search;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.melrevo.qingquvideo.R;
import com.zhy.view.flowlayout.TagFlowLayout;

public class SearchActivity_ViewBinding implements Unbinder {
  /**
   * Bound activity; set to null by unbind, which is how a second unbind call is detected.
   */
  private SearchActivity target;

  private View view2131230782;

  private View view2131230784;

  private View view2131231090;

  private View view2131231085;

  @UiThread
  public SearchActivity_ViewBinding(SearchActivity target) {
    // Without an explicit root, views are looked up from the activity window's decor view.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public SearchActivity_ViewBinding(SearchActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredView fails with an error naming the field and method when the id is missing from
    // the layout, so a layout change that drops a bound view surfaces here.
    view = Utils.findRequiredView(source, R.id.btn_cancel, "field 'btnCancle' and method 'onClick'");
    target.btnCancle = Utils.castView(view, R.id.btn_cancel, "field 'btnCancle'", TextView.class);
    view2131230782 = view;
    // The debouncing listener filters rapid repeat clicks before calling the activity's single
    // onClick, which switches on the clicked view's id.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClick(clickedView);
      }
    });
    // Views without click handlers are found and type-checked in one call; a view of the wrong
    // class fails here rather than later at use.
    target.editSearch = Utils.findRequiredViewAsType(source, com.melrevo.upxon.R.id.edit_search, "field 'editSearch'", EditText.class);
    view = Utils.findRequiredView(source, R.id.btn_clear_keyword, "field 'btnClearKeyword' and method 'onClick'");
    target.btnClearKeyword = Utils.castView(view, R.id.btn_clear_keyword, "field 'btnClearKeyword'", ImageView.class);
    view2131230784 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClick(clickedView);
      }
    });
    target.searchEditLayout = Utils.findRequiredViewAsType(source, R.id.search_edit_layout, "field 'searchEditLayout'", RelativeLayout.class);
    target.searchCategoryTabLayout = Utils.findRequiredViewAsType(source, R.id.search_category_tab_layout, "field 'searchCategoryTabLayout'", TabLayout.class);
    target.searchResultViewpager = Utils.findRequiredViewAsType(source, R.id.search_result_viewpager, "field 'searchResultViewpager'", ViewPager.class);
    view = Utils.findRequiredView(source, R.id.search_record_delete_button, "field 'searchRecordDeleteButton' and method 'onClick'");
    target.searchRecordDeleteButton = Utils.castView(view, R.id.search_record_delete_button, "field 'searchRecordDeleteButton'", TextView.class);
    view2131231090 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClick(clickedView);
      }
    });
    target.searchRecordFlowLayout = Utils.findRequiredViewAsType(source, R.id.search_record_flow_layout, "field 'searchRecordFlowLayout'", TagFlowLayout.class);
    target.searchRecordLayout = Utils.findRequiredViewAsType(source, R.id.search_record_layout, "field 'searchRecordLayout'", RelativeLayout.class);
    target.searchRecommendLayout = Utils.findRequiredViewAsType(source, R.id.search_recommend_layout, "field 'searchRecommendLayout'", LinearLayout.class);
    view = Utils.findRequiredView(source, R.id.search_init_layout, "field 'searchInitLayout' and method 'onClick'");
    target.searchInitLayout = Utils.castView(view, R.id.search_init_layout, "field 'searchInitLayout'", LinearLayout.class);
    view2131231085 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClick(clickedView);
      }
    });
    target.searchRecommendFlowLayout = Utils.findRequiredViewAsType(source, R.id.search_recommend_flow_layout, "field 'searchRecommendFlowLayout'", TagFlowLayout.class);
  }

  /**
   * Clears the activity's view fields first, then removes the click listeners so the views no
   * longer point back to the activity through them.
   */
  @Override
  @CallSuper
  public void unbind() {
    SearchActivity target = this.target;
    // A second call, or a call after the bindings were already cleared, throws instead of failing
    // on the null fields below.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.btnCancle = null;
    target.editSearch = null;
    target.btnClearKeyword = null;
    target.searchEditLayout = null;
    target.searchCategoryTabLayout = null;
    target.searchResultViewpager = null;
    target.searchRecordDeleteButton = null;
    target.searchRecordFlowLayout = null;
    target.searchRecordLayout = null;
    target.searchRecommendLayout = null;
    target.searchInitLayout = null;
    target.searchRecommendFlowLayout = null;

    view2131230782.setOnClickListener(null);
    view2131230782 = null;
    view2131230784.setOnClickListener(null);
    view2131230784 = null;
    view2131231090.setOnClickListener(null);
    view2131231090 = null;
    view2131231085.setOnClickListener(null);
    view2131231085 = null;
  }
}
