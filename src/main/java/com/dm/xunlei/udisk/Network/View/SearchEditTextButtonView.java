/*
 * Builds a compound input row: an inflated layout with an EditText and a side button (ib_selected
 * inside rl_selected) that acts either as a clear button or as a show/hide-password toggle,
 * depending on curStyle. setStyle picks the input type and icon, the focus and text listeners
 * decide when the button is visible, and clicks go through selectButtonClick with the current
 * style. A global-layout listener on the activity's content view compares the visible frame with
 * the screen height to keep isKeyBoardShowing current. hideKeyboard reads that flag before
 * toggling the soft input.
 */
package com.dm.xunlei.udisk.Network.View;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Rect;
import android.os.Build;
import android.os.Handler;
import android.os.SystemClock;
import android.text.Editable;
import android.text.InputType;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.style.RelativeSizeSpan;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dm.NetWork.android.utils.ViewUtils;
import com.dm.xunlei.udisk.wificonnect.R;

public class SearchEditTextButtonView extends LinearLayout {
	
	public static final int ExpresslyPasswordStyle = 0;
	public static final int OptionalPasswordStyle = 1;
	public static final int EditTextStyle = 2;
	/**
	 * Starts as EditTextStyle, the value initView applies; only setStyle writes it, while the text
	 * watcher and both click handlers read it at event time.
	 */
	private int curStyle = 2; //默认
	
	private Context mContext;
	private EditText et_input;
	private ImageButton ib_selected; 
	private RelativeLayout rl_selected;
	/**
	 * Used only in OptionalPasswordStyle, where it is true while the text is shown unmasked.
	 */
	private boolean isShowPassword = false;
	private onEditTextContentListener contentListener;

	/**
	 * These field initializers run after the LinearLayout super constructor returns and before
	 * each constructor body, so the system bar heights and the content root are fixed once per
	 * instance.
	 */
	int statusBarResId = getResources().getIdentifier("status_bar_height", "dimen", "android");
	int statusBarHeight = getResources().getDimensionPixelSize(statusBarResId);
	int navigationBarResId = getResources().getIdentifier("navigation_bar_height", "dimen", "android"); // 导航栏高度
	int navigationBarHeight = getResources().getDimensionPixelSize(navigationBarResId);
	/**
	 * The cast requires the view's context to be an Activity. This field must stay above listener,
	 * because the listener's own fields read activityRootView when the listener is created.
	 */
	ViewGroup activityRootView = (ViewGroup) ((Activity)getContext()).findViewById(android.R.id.content);
	ViewTreeObserver.OnGlobalLayoutListener listener = new ViewTreeObserver.OnGlobalLayoutListener() {

		private final int DefaultKeyboardDP = 100;
		// On Lollipop and above add the height of the button bar (48dp)
		private final int EstimatedKeyboardDP = DefaultKeyboardDP + (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ? 48 : 0);


		// Reused on every layout pass to receive the visible window frame.
		Rect r = new Rect();

		// The screen height is read once, when the listener is built. estimatedKeyboardHeight
		// converts 148 dp (100 + 48 on Lollipop and later, otherwise 100 dp) to pixels, which
		// gives 444 px at density 3.0.
		int heightPixels = Resources.getSystem().getDisplayMetrics().heightPixels;
		int estimatedKeyboardHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, EstimatedKeyboardDP,
				activityRootView.getResources().getDisplayMetrics());

		@Override
		public void onGlobalLayout() {
			//r will be populated with the coordinates of your view that area still visible.
			activityRootView.getWindowVisibleDisplayFrame(r);
			// Any part of the screen, minus both system bars, that is not in the visible frame
			// counts as keyboard. Example: a 1920 px screen with a 72 px status bar and a 144 px
			// nav bar; a 1704 px frame gives diff 0, so false, while a 900 px frame gives diff
			// 804, which is at least 444, so true.
			int heightDiff = heightPixels- statusBarHeight- navigationBarHeight - (r.bottom - r.top);
			isKeyBoardShowing = heightDiff >= estimatedKeyboardHeight;
		}
	};

	/**
	 * Volatile because the layout callback writes it and the synchronized hideKeyboard reads it.
	 */
	volatile boolean isKeyBoardShowing = false;
	private InputMethodManager imm;

	/**
	 * All three constructors fetch the input method manager that hideKeyboard uses, then build the
	 * children through initView.
	 */
	public SearchEditTextButtonView(Context context) {
		super(context);
		mContext = context;
		imm = (InputMethodManager)mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
		initView(context);
	}
	
	public SearchEditTextButtonView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		imm = (InputMethodManager)mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
		initView(context);
	}
	
	public SearchEditTextButtonView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs);
		mContext = context;
		imm = (InputMethodManager)mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
		initView(context);
	}
	
	//接口回调获取EditText输入的内容
	public void setOnEditTextContentListener(onEditTextContentListener listener){
		contentListener = listener;
	}
	
	/**
	 * Receives the full current text after every change, including changes made by setContentText
	 * and by the clear button.
	 */
	public interface onEditTextContentListener{
		public void onChange(String contentStr);
	}
	
	/**
	 * Unregisters the root-view layout listener when the children are detached.
	 * onDetachedFromWindow removes the same listener.
	 */
	@Override
	protected void detachAllViewsFromParent() {
		super.detachAllViewsFromParent();
		//RemoveListener
		if(activityRootView!=null){
			activityRootView.getViewTreeObserver().removeGlobalOnLayoutListener(listener);
		}
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		if(activityRootView!=null){
			// Removing before adding keeps a single registration, since initView has already added
			// the same listener when the view was built.
			activityRootView.getViewTreeObserver().removeGlobalOnLayoutListener(listener);
			activityRootView.getViewTreeObserver().addOnGlobalLayoutListener(listener);
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		if(activityRootView!=null){
			activityRootView.getViewTreeObserver().removeGlobalOnLayoutListener(listener);
		}
	}

	/**
	 * Inflates the layout, wires the clicks and the text watcher, adds the inflated tree to fill
	 * this layout, then applies curStyle; the layout listener is registered last.
	 */
	private void initView(Context context){		
		
		View mView = ViewUtils.getLayoutFromRes(
				context, R.layout.dm_lib_wifi_search_edittext_button_layout);
		
		et_input = (EditText) mView.findViewById(R.id.et_input);
		et_input.setFocusable(true);
		et_input.setFocusableInTouchMode(true);
		rl_selected = (RelativeLayout) mView.findViewById(R.id.rl_selected);
		ib_selected = (ImageButton) mView.findViewById(R.id.ib_selected);
		
		initButtonClick();
		
		EditTextWatcher watcher = new EditTextWatcher();
		et_input.addTextChangedListener(watcher);

		final LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		addView(mView, params);
		// Gaining focus shows the side button whatever the style or text, and losing focus hides
		// it and its container; the text watcher can later switch the button to INVISIBLE when the
		// text is empty.
		et_input.setOnFocusChangeListener(new OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				Log.d("onFocusChange", "hasFocus = "+hasFocus);
				if(hasFocus){
					rl_selected.setVisibility(View.VISIBLE);
					ib_selected.setVisibility(View.VISIBLE);
				}else{
					rl_selected.setVisibility(View.GONE);
					ib_selected.setVisibility(View.GONE);
				}
			}
		});
		//设置初始类型
		setStyle(curStyle);

		activityRootView.getViewTreeObserver().addOnGlobalLayoutListener(listener);
	}
	
	/**
	 * Converts dp to pixels with the context's display density; for example, 48 dp at density 2.0
	 * gives 96 px.
	 */
	public static float dpToPx(Context context, float valueInDp) {
	    DisplayMetrics metrics = context.getResources().getDisplayMetrics();
	    return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, valueInDp, metrics);
	}
	
	private void initButtonClick(){
		// The container and the button share one behaviour, so a tap on either area does the same
		// thing.
		rl_selected.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View view) {
				selectButtonClick(curStyle);
			}
		});
		
		ib_selected.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View view) {
				selectButtonClick(curStyle);
			}
		});
	}
	
	/**
	 * 设置EditText的样式
	 * @param style
	 */
	public void setStyle(int style){
		curStyle = style;
		switch(style){
		case ExpresslyPasswordStyle:{
			//明显密码
			et_input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
			// Moves the cursor to the end after the input type change.
			et_input.setSelection(et_input.getText().length());
			ib_selected.setBackgroundDrawable(getResources().getDrawable(R.drawable.dm_lib_wifi_btn_clear));
			//设置显示的
			rl_selected.setVisibility(View.GONE);
			ib_selected.setVisibility(View.GONE);
			
			break;
		}
		case OptionalPasswordStyle:{
			//可选密码
			et_input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
			// Starts with the unselected icon and masked text; the visibility of rl_selected is
			// left as it was.
			ib_selected.setBackgroundDrawable(getResources().getDrawable(R.drawable.dm_lib_wifi_unselected_image));
			//设置显示的
			ib_selected.setVisibility(View.VISIBLE);
			break;
		}
		// Only the icon and the visibility change here; the input type stays as the layout or a
		// previous style set it.
		case EditTextStyle:{
			//普通编辑框
			ib_selected.setBackgroundDrawable(getResources().getDrawable(R.drawable.dm_lib_wifi_btn_clear));
			//设置显示的
			rl_selected.setVisibility(View.GONE);
			ib_selected.setVisibility(View.GONE);
			break;
		}		
		}	
		
	}
	
	/**
	 * 设置EditText hint
	 * @param strHint
	 */
	public void setEditTextHint(String strHint){
		SpannableString s = new SpannableString(strHint);
		// Shrinks the hint to 80% of the field's text size across the whole string; an empty hint
		// yields an empty span.
		s.setSpan(new RelativeSizeSpan(0.8f), 0, strHint.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		et_input.setHint(s);//设置hint
	}
	
	/**
	 * 设置EditText对应的键盘
	 * @param imeOptions 键盘的样式
	 */
	public void setKeyboardStyle(int imeOptions){
		et_input.setImeOptions(imeOptions);
	}
	
	public void setEditHintTextColor(int color){
		et_input.setHintTextColor(color);
	}
	
	public void setEditTextColor(int color){
		et_input.setTextColor(color);
	}
	
	public void setOnEditorActionListener(TextView.OnEditorActionListener listener){
		et_input.setOnEditorActionListener(listener);
	}
	
	/**
	 * Only onTextChanged does work, and it runs for every edit, programmatic ones included.
	 */
	private class EditTextWatcher implements TextWatcher{

		@Override
		public void afterTextChanged(Editable editable) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			String password = s.toString();
			switch (curStyle) {
			// In both clearable styles an empty text makes the button INVISIBLE rather than GONE,
			// so it keeps its layout space; OptionalPasswordStyle falls to default and never hides
			// its toggle here.
			case ExpresslyPasswordStyle:{
				//有内容时才显示清除按钮
				if (password.equals("")) { // 没有输入
					ib_selected.setVisibility(View.INVISIBLE);
				} else {
					ib_selected.setVisibility(View.VISIBLE);
				}
				break;
			}
			case EditTextStyle:{
				//有内容时才显示清除按钮
				if (password.equals("")) { // 没有输入
					ib_selected.setVisibility(View.INVISIBLE);
				} else {
					ib_selected.setVisibility(View.VISIBLE);
				}
				break;
			}
				
			default:break;
			}
			if(contentListener != null){
				//内容变化即触发接口
				contentListener.onChange(password);
			}
			
		}
		
	}
	
	/**
	 * Acts on the style passed in, which both click handlers read from curStyle at click time.
	 */
	private void selectButtonClick(int style){
		switch (style) {
		case OptionalPasswordStyle:
			// Each tap flips isShowPassword, swaps the icon, switches between visible and masked
			// password input, then puts the cursor back at the end.
			if (!isShowPassword) {
				isShowPassword = true;
				ib_selected.setBackgroundDrawable(getResources().getDrawable(R.drawable.dm_lib_wifi_selected_image));
				et_input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
				et_input.setSelection(et_input.getText().length());
			} else {
				isShowPassword = false;
				ib_selected.setBackgroundDrawable(getResources().getDrawable(R.drawable.dm_lib_wifi_unselected_image));
				// Masking is restored whether or not the field is empty.
				et_input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
				et_input.setSelection(et_input.getText().length());
			}
			break;
		case ExpresslyPasswordStyle:
			// Clearing fires onTextChanged with an empty string, which hides the button and
			// notifies contentListener.
			et_input.setText("");
			break;
		case EditTextStyle:
			et_input.setText("");
			break;
		default:
			break;
		}

	}
	/**
	 * 为EditText设置输入内容
	 */
	public void setContentText(String str){
		// Passes through the text watcher like typed input, so the listener and the button
		// visibility update.
		et_input.setText(str);
	}
	
	/**
	 * 获取EditText输入的内容，只是一个编辑控件不能保证获取到的一定是正确的
	 * @return
	 */
	public String getContentText(){
		return et_input.getText().toString();
	}
	
	/**
	 * 获取当前的EditText样式
	 * @return
	 */
	public int getCurStyle(){
		return curStyle;
	}

	/**
	 * 聚焦
	 */
	public void beFocus(){
		et_input.requestFocus();
	}

	/**
	 * 调起键盘
	 */
	public void pullUpKeyboard(){
		// new Handler() binds to the calling thread's Looper, so call this from the UI thread.
		// After 200 ms, a synthetic down and up at (0, 0) make the EditText react as to a tap,
		// which focuses it and can open the keyboard.
		new android.os.Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						//弹起键盘
						et_input.dispatchTouchEvent(MotionEvent.obtain(SystemClock
										.uptimeMillis(), SystemClock.uptimeMillis(),
								MotionEvent.ACTION_DOWN, 0, 0, 0));
						et_input.dispatchTouchEvent(MotionEvent.obtain(SystemClock
										.uptimeMillis(), SystemClock.uptimeMillis(),
								MotionEvent.ACTION_UP, 0, 0, 0));
						// Puts the cursor after the last character.
						et_input.setSelection(et_input.getText().toString().length());
					}
				}
				, 200);
	}

	/**
	 * The layout listener stays registered, so isKeyBoardShowing keeps being updated after this
	 * call. The toggle runs only when the listener last saw the keyboard open, because toggling
	 * otherwise would open it.
	 */
	public synchronized void hideKeyboard(){
		if (isKeyBoardShowing) {
			imm.toggleSoftInput(InputMethodManager.HIDE_NOT_ALWAYS, 0);
			// Cleared at once, so a second call before the next layout pass does not toggle the
			// keyboard back open.
			isKeyBoardShowing = false;
		}
	}

	/**
	 * Exposes the inner EditText; changes made directly through it are not reflected in curStyle.
	 */
	public EditText getEditTextView() {
		return et_input;
	}
}
