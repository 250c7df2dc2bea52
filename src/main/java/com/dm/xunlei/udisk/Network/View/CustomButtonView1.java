/*
 * A settings row that inflates one layout and switches between three trailing controls by
 * visibility: a switch (setToToogle), a text-and-image area with a summary and a refresh spinner
 * (setToTextandImage), or a checkbox (setCheckBoxShow). The switch and the checkbox both report to
 * the one onToogleClickListener with the new on/off value. setTextandImageState only works while
 * the text-and-image area is visible and throws otherwise. Title, summary and background are plain
 * setters over the inflated views.
 */
package com.dm.xunlei.udisk.Network.View;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dm.NetWork.android.utils.ViewUtils;
import com.dm.xunlei.udisk.wificonnect.R;

public class CustomButtonView1 extends LinearLayout {
	private TextView mTitle;
	private TextView mSummary;
	private SwitchButton ib_toogle;
	private ImageButton ib_checkbox;
	private ImageView ivGoto;
	private LinearLayout ll_image_tv;
	private TextView tv_summary_mid;
	private RelativeLayout rlyt_common_item;
	/**
	 * Argument values for setTextandImageState; any other value makes it throw.
	 */
	public static final int TYPE_REFRESH = 0;
	public static final int TYPE_SUMMARY = 1 ;
	private Context mContext;
	private ImageView iv_refreshing;
	private ImageView iv_title;
	
	/**
	 * Picks which of three background selector drawables setBackground applies to the row
	 * container.
	 */
	public static enum Style {
		TOP, BOTTOM, FULL
	}

	/**
	 * 监听开关的打开和关闭
	 */
	private onToogleClickListener toogleListener = null;

	public CustomButtonView1(Context context) {
		super(context);
		// Set before initView, which loads the spinner animation from mContext.
		mContext = context;
		initView(context);
	}

	public CustomButtonView1(Context context, AttributeSet attr) {
		super(context, attr);
		mContext = context;
		initView(context);
	}
	
	private Animation circleAnim;
	private boolean enableAutoToogleState = true;
	public void setOnToogleClickListener(onToogleClickListener toogleListener) {
		this.toogleListener = toogleListener;
	}
	
	/**
	 * Reads the switch only; in checkbox mode the state lives in the checkbox's selected flag,
	 * which this does not consult.
	 */
	public boolean isToogle_on() {
		return ib_toogle.isChecked();
	}

	private void initView(Context context) {
		View mView = ViewUtils.getLayoutFromRes(context,	R.layout.dm_lib_wifi_common_item_text_lr_image_r);
		tv_summary_mid = (TextView) mView.findViewById(R.id.tv_summary_mid);
		mTitle = (TextView) mView.findViewById(R.id.tvTitle);
		mSummary = (TextView) mView.findViewById(R.id.tvSummary);
		ib_toogle = (SwitchButton) mView.findViewById(R.id.ib_toogle);
		ib_checkbox = (ImageButton) mView.findViewById(R.id.ib_checkbox);
		circleAnim = AnimationUtils
				.loadAnimation(mContext, R.anim.title_loading_circle_anim);
		
		
		// Every checked change of the switch reaches the listener with the new value, whatever
		// caused it; setToogleState goes through setCheckedNoEvent instead and decides separately
		// whether to notify.
		ib_toogle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (toogleListener != null) {
					toogleListener.onClick(isChecked);
				}
			}
		});
		
		ib_checkbox.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The checkbox's selected flag serves as its on/off state, so a tap on an
				// unselected box selects it and sends true.
				boolean isSelected = ib_checkbox.isSelected();
				ib_checkbox.setSelected(!isSelected);
				if(toogleListener != null) {
					toogleListener.onClick(!isSelected);
				}
			}
		});
		
		ll_image_tv = (LinearLayout) mView.findViewById(R.id.ll_image_tv);
		rlyt_common_item = (RelativeLayout) mView.findViewById(R.id.rlyt_common_item);
		ivGoto = (ImageView) mView.findViewById(R.id.iv_goto);
		iv_refreshing = (ImageView) mView.findViewById(R.id.iv_refreshing);
		iv_title = (ImageView) mView.findViewById(R.id.iv_title);
		addView(mView, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT));
	}

	public void setBackground(Style style) {
		switch (style) {
		case TOP:
			rlyt_common_item.setBackgroundResource(R.drawable.dm_lib_wifi_selector_custom_item_top);
			break;
		case BOTTOM:
			rlyt_common_item.setBackgroundResource(R.drawable.dm_lib_wifi_selector_custom_item_bottom);
			break;
		case FULL:
			rlyt_common_item.setBackgroundResource(R.drawable.dm_lib_wifi_selector_custom_item);
			break;
		default:
			break;
		}
	}

	public void setTitle(String title) {
		mTitle.setText(title);
	}

	public void setSummary(String summary) {
		mSummary.setText(summary);
	}

	public TextView getSummaryMidTV() {
		return tv_summary_mid;
	}

	/**
	 * 
	 * @param type
	 *            {@link CustomButtonView1#TYPE_REFRESH #TYPE_SUMMARY}
	 * @throws Exception
	 */
	public void setTextandImageState(int type) throws Exception {
		// After setToToogle or setCheckBoxShow(true) this area is GONE, so this throws until
		// setToTextandImage is called.
		if (ll_image_tv.getVisibility() != View.VISIBLE) {
			throw new Exception("cur mode is not TextandImage");
		}

		switch (type) {
		case TYPE_REFRESH:
			// INVISIBLE rather than GONE keeps the summary's space, so swapping spinner and
			// summary does not shift the row.
			iv_refreshing.startAnimation(circleAnim);
			iv_refreshing.setVisibility(View.VISIBLE);
			mSummary.setVisibility(View.INVISIBLE);
			break;

		case TYPE_SUMMARY:
			iv_refreshing.clearAnimation();
			iv_refreshing.setVisibility(View.INVISIBLE);
			mSummary.setVisibility(View.VISIBLE);
			break;

		default:
			throw new Exception("para type error: not TYPE_REFRESH or TYPE_SUMMARY");
		}
	}

	public ImageView getTitleIV() {
		return iv_title;
	}

	/**
	 * 转换为开关模式
	 */
	public void setToToogle() {
		// The checkbox's visibility is untouched here; if it was shown, call
		// setCheckBoxShow(false) as well.
		ib_toogle.setVisibility(View.VISIBLE);
		ll_image_tv.setVisibility(View.GONE);
	}
	
	public void setCheckBoxShow(boolean isShow) {
		// Showing the checkbox hides both other controls, but hiding it restores neither, so
		// follow with setToToogle or setToTextandImage to show one.
		if(isShow) {
			ib_checkbox.setVisibility(View.VISIBLE);
			ib_toogle.setVisibility(View.GONE);
			ll_image_tv.setVisibility(View.GONE);
		}else {
			ib_checkbox.setVisibility(View.GONE);
		}
	}
	
	public void setCheckBoxSelected(boolean isSelected) {
		ib_checkbox.setSelected(isSelected);
	}

	/**
	 * 转换为文本+图像模式
	 */
	public void setToTextandImage() {
		ib_toogle.setVisibility(View.GONE);
		ll_image_tv.setVisibility(View.VISIBLE);
	}

	/**
	 * 点击开关是否由默认onClick实现状态翻转
	 * @param enable  默认true
	 */
	public void setEnableAutoToogleState(boolean enable) {
		enableAutoToogleState = enable;
	}
	
	/**
	 * set toogle btn state without calling default onClick listenner
	 * @param open
	 * @param callOnClickListener
	 */
	public void setToogleState(boolean open, boolean callOnClickListener) {
		// The listener is called only when callOnClickListener is true and a listener is set, so
		// (true, false) turns the switch on without notifying anyone.
		ib_toogle.setCheckedNoEvent(open);
		if(callOnClickListener && toogleListener != null) {
			toogleListener.onClick(open);
		}
	}

	/**
	 * One callback shared by the switch and the checkbox; isOpen is the state after the change.
	 */
	public interface onToogleClickListener {
		/**
		 * @param isOpen true: 当前用户点击之后 开关打开  false: 当前用户点击之后 开关关闭
		 */
		public void onClick(boolean isOpen);
	}
}
