/*
 * Shows a swipeable pager of four images, one per device model, with a row of four tappable labels
 * kept in step with the pager. Swiping to a page and tapping a label both end in selectModle,
 * which marks one label as selected and moves the pager to that model's index. The field label
 * remembers the last model chosen. initViews uses every bound view at once, so binding must be
 * done before initData runs, and page start and end are reported to the analytics agent in
 * onResume and onPause.
 */
package com.zenribex.airdiskhdd.ui;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.zenribex.airdiskhdd.R;
import com.zenribex.airdiskhdd.adapter.QRBannerAdapter;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import me.yokeyword.fragmentation.SupportFragment;

public class QRBcCodePositionShow extends SupportFragment {
    @BindView(R.id.titlebar_left)
    ImageView titlebar_left;
    @BindView(R.id.titlebar_title)
    TextView titlebar_title;
    @BindView(R.id.pager)
    ViewPager pager;
    @BindView(R.id.llyt_label_q1)
    LinearLayout llyt_label_q1;
    @BindView(R.id.llyt_label_q3s)
    LinearLayout llyt_label_q3s;
    @BindView(R.id.llyt_label_q3c)
    LinearLayout llyt_label_q3c;
    @BindView(R.id.llyt_label_t2)
    LinearLayout llyt_label_t2;
    /**
     * Drawable ids in page order; pages map to models by index, so this order must match the
     * CurSelectModel ids.
     */
    List<Integer> data = new ArrayList<>();
    QRBannerAdapter mAdapter;

    // Each model's id is its page index in the pager
    public enum CurSelectModel {
        /**
         * Each id equals the constant's ordinal, and onPageSelected indexes values() by page
         * position, so reordering constants or changing ids breaks the mapping: page 2 must give
         * T2.
         */
        Q3S(0), Q3C(1), T2(2), Q1(3);
        public int id;

        private CurSelectModel(int id) {
            this.id = id;
        }
    }

    /**
     * Starting model, so the first page shown is Q3S at index 0.
     */
    CurSelectModel label = CurSelectModel.Q3S;

    public static QRBcCodePositionShow newInstance(Bundle bundle) {
        QRBcCodePositionShow fragment = new QRBcCodePositionShow();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        initViews();
    }

    private void initViews() {
        titlebar_left.setImageResource(R.drawable.dm_lib_wifi_back_btn_bg_selector);
        titlebar_title.setText(R.string.DM_Lanch_QR_Scan_My_Qr);
        // The order of these calls fixes the pages: 0 is q3s, 1 is q3c, 2 is t2 and 3 is q1,
        // matching the enum ids.
        data.add(R.drawable.qr_position_q3s);
        data.add(R.drawable.qr_position_q3c_s_x);
        data.add(R.drawable.qr_position_t2);
        data.add(R.drawable.qr_position_q1);
        mAdapter = new QRBannerAdapter(getActivity(), data);
        pager.setAdapter(mAdapter);
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Position runs from 0 to 3 and indexes values() directly, e.g. a swipe to page 3
                // selects Q1.
                selectModle(label = CurSelectModel.values()[position]);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        // Syncs the labels with the default model; without this call no label is highlighted until
        // the first swipe or tap.
        selectModle(label);
    }

    /**
     * Each case sets all four labels so that only the chosen one stays selected. When this is
     * reached from a label tap, moving the pager can fire onPageSelected, which calls back here
     * with the same model.
     */
    private void selectModle(CurSelectModel current) {
        switch (current) {
            case Q1:
                llyt_label_q3c.setSelected(false);
                llyt_label_q1.setSelected(true);
                llyt_label_t2.setSelected(false);
                llyt_label_q3s.setSelected(false);
                break;
            case Q3C:
                llyt_label_q3c.setSelected(true);
                llyt_label_q1.setSelected(false);
                llyt_label_t2.setSelected(false);
                llyt_label_q3s.setSelected(false);
                break;
            case T2:
                llyt_label_q3c.setSelected(false);
                llyt_label_q1.setSelected(false);
                llyt_label_t2.setSelected(true);
                llyt_label_q3s.setSelected(false);
                break;
            case Q3S:
                llyt_label_q3c.setSelected(false);
                llyt_label_q1.setSelected(false);
                llyt_label_t2.setSelected(false);
                llyt_label_q3s.setSelected(true);
                break;
        }
        // Page index comes from the enum id, e.g. T2 moves to page 2.
        pager.setCurrentItem(current.id);
    }


    @Override
    public int getLayoutId() {
        return R.layout.fragment_qr_position_show;
    }

    @Override
    public Object newP() {
        return null;
    }

    /**
     * The back layout pops this fragment; each label tap records and shows its model.
     */
    @OnClick({R.id.layout_back, R.id.llyt_label_q3s, R.id.llyt_label_q3c, R.id.llyt_label_t2, R.id.llyt_label_q1})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.layout_back:
                pop();
                break;
            case R.id.llyt_label_q3s:
                selectModle(label = CurSelectModel.Q3S);
                break;
            case R.id.llyt_label_q3c:
                selectModle(label = CurSelectModel.Q3C);
                break;
            case R.id.llyt_label_t2:
                selectModle(label = CurSelectModel.T2);
                break;
            case R.id.llyt_label_q1:
                selectModle(label = CurSelectModel.Q1);
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Paired with onPageEnd in onPause, so the analytics agent times this screen only while it
        // is visible.
        MobclickAgent.onPageStart("QRBcCodePositionScreen");
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("QRBcCodePositionScreen");
    }
}
