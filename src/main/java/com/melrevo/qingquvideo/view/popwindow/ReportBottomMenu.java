/*
 * Bottom sheet that lists report reasons. The constructor flattens the reason groups into one list
 * of blank separator rows and reason rows and shows it through a two-type adapter. A tapped reason
 * is passed to the caller's listener, and the cancel button dismisses the sheet.
 */
package com.melrevo.qingquvideo.view.popwindow;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.melrevo.base.view.BaseBottomView;
import com.melrevo.qingquvideo.R;
import com.melrevo.qingquvideo.bean.ReportReason;
import com.melrevo.qingquvideo.bean.ReportReasonBlank;
import com.melrevo.qingquvideo.bean.ReportReasonGroup;
import com.melrevo.qingquvideo.util.adapter.BaseMultiItemExpandAdapter;

import java.util.ArrayList;
import java.util.List;

public class ReportBottomMenu extends BaseBottomView {

    private List<MultiItemEntity> reportItems = new ArrayList<>();

    public ReportBottomMenu(Context ctx, List<ReportReasonGroup> reportDatas, MenuClickListener menuClickListener) {
        super(ctx);

        RecyclerView recyclerView = contentView.findViewById(R.id.recyclerview);

        // Each group adds a blank row and then one row per reason, so groups with 2 and 3 reasons
        // give 7 rows: blank, 2 reasons, blank, 3 reasons.
        for (ReportReasonGroup reportGroup : reportDatas) {
            reportItems.add(new ReportReasonBlank());
            for (String s : reportGroup.getReasons()) {
                reportItems.add(new ReportReason(s));
            }
        }

        ReportListAdapter reportListAdapter = new ReportListAdapter(reportItems);
        reportListAdapter.setOnItemClickListener((adapter, view, position) -> {
            // Only type 1 rows react, and the item at that position in reportItems is cast to
            // ReportReason. The reason text reaches the listener as the clicked view's tag.
            if (adapter.getItemViewType(position) == 1) {
                ReportReason reportReason = (ReportReason) reportItems.get(position);
                view.setTag(reportReason.getReason());
                menuClickListener.onClick(view, this);
            }
        });

        contentView.findViewById(R.id.cancel).setOnClickListener(v -> dismiss());

        recyclerView.setAdapter(reportListAdapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(ctx));
    }

    @Override
    public int getLayoutId() {
        return R.layout.layout_note_detail_report_menu;
    }

    private class ReportListAdapter extends BaseMultiItemExpandAdapter<MultiItemEntity, BaseViewHolder> {

        public ReportListAdapter(List<MultiItemEntity> data) {
            super(data);
            addItemType(1, R.layout.layout_note_detail_report_item);
            addItemType(2, R.layout.layout_note_detail_report_item_blank);
        }

        @Override
        protected void convert(BaseViewHolder helper, MultiItemEntity item) {
            // Blank rows need no binding, so the type 2 layout is shown as inflated.
            if (item.getItemType() == 1) {
                helper.setText(R.id.report_text, ((ReportReason) item).getReason());
            }
        }
    }
}
