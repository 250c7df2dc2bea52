/*
 * An input field with one trailing button whose role follows the current style: in
 * ExpresslyPasswordStyle and EditTextStyle it clears the text, and in OptionalPasswordStyle it
 * toggles showing the password. A text watcher shows the clear button only while there is text and
 * forwards every change to an optional content listener, while a focus listener shows the button
 * area on focus and hides it on blur. A global layout listener on the activity's content view
 * estimates soft keyboard visibility into isKeyBoardShowing, which hideKeyboard checks before
 * toggling the input method.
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

public class EditTextButtonView extends LinearLayout {
	private EditText et_input;
	private ImageButton ib_selected;
	private RelativeLayout rl_selected;
	/**
	 * Style codes for setStyle and curStyle; any other value is still stored in curStyle but
	 * leaves the input and the button as they were.
	 */
	public static final int ExpresslyPasswordStyle = 0;
	public static final int OptionalPasswordStyle = 1;
	public static final int EditTextStyle = 2;
	private int curStyle = EditTextStyle;
	/**
	 * Whether the eye in OptionalPasswordStyle is open; only selectButtonClick reads or changes
	 * it.
	 */
	private boolean isShowPassword = false;
	private Context mContext;
	
	private InputMethodManager imm = null;

	public EditTextButtonView(Context context) {
		super(context);
		mContext = context;
		// imm is fetched before initView, as in every constructor, so hideKeyboard can always use
		// it.
		imm = (InputMethodManager) mContext
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		initView(context);
	}

	public EditTextButtonView(Context context, AttributeSet attr) {
		super(context, attr);
		mContext = context;
		imm = (InputMethodManager) mContext
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		initView(context);
	}

	public EditTextButtonView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs);
		mContext = context;
		imm = (InputMethodManager) mContext
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		initView(context);
	}
	
	private onEditTextContentListener contentListener;
	public interface onEditTextContentListener {
		public void onChange(String newText);
	}
	
	public void setOnEditTextContentListener(onEditTextContentListener l) {
		contentListener = l;
	}

	private class EditTextWatcher implements TextWatcher {

		@Override
		public void afterTextChanged(Editable s) {

		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			String strChange = s.toString();

			// In the two clear-button styles the button appears only while there is text, so
			// deleting the last character hides it; in OptionalPasswordStyle the eye stays as it
			// is.
			switch (curStyle) {
			case ExpresslyPasswordStyle:
				if (strChange.equals("")) {
					ib_selected.setVisibility(View.INVISIBLE);
				} else {
					ib_selected.setVisibility(View.VISIBLE);
				}
				break;
			case OptionalPasswordStyle:

				break;
			case EditTextStyle:
				if (strChange.equals("")) {
					ib_selected.setVisibility(View.INVISIBLE);
				} else {
					ib_selected.setVisibility(View.VISIBLE);
				}
				break;
			}
			
			// Called for every change, including setContentText and the clear button's
			// setText("").
			if(contentListener != null) {
				contentListener.onChange(strChange);
			}
		}
	}
	
	@Override
	protected void detachAllViewsFromParent() {
		// Also drops the keyboard layout listener from the activity's root view.
		super.detachAllViewsFromParent();
		if(activityRootView != null) {
			activityRootView.getViewTreeObserver().removeGlobalOnLayoutListener(listener);
		}
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		if(activityRootView != null) {
			// Removing first keeps the listener registered only once, since initView already added
			// it during construction.
			activityRootView.getViewTreeObserver().removeGlobalOnLayoutListener(listener);
			activityRootView.getViewTreeObserver().addOnGlobalLayoutListener(listener);
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		if(activityRootView != null) {
			activityRootView.getViewTreeObserver().removeGlobalOnLayoutListener(listener);
		}
		super.onDetachedFromWindow();
	}

	/**
	 * Field initializers run after the superclass constructor and before the constructor body, so
	 * these values, the root view and the listener all exist when initView registers the listener.
	 */
	int statusBarResId = getResources().getIdentifier("status_bar_height", "dimen",
	        "android");
	int statusBarHeight = getResources().getDimensionPixelSize(statusBarResId);
	int navigationBarResId = getResources().getIdentifier("navigation_bar_height", "dimen",
	        "android");
	int navigationBarHeight = getResources().getDimensionPixelSize(navigationBarResId);
	/**
	 * Throws ClassCastException if the view is built with a context that is not an Activity.
	 */
	ViewGroup activityRootView = (ViewGroup)((Activity)getContext())
	        .findViewById(android.R.id.content);
	ViewTreeObserver.OnGlobalLayoutListener listener = new ViewTreeObserver.OnGlobalLayoutListener() {
		private final int DefaultKeyboardDP = 100;

		// From Lollipop on, add the height of the button bar (48dp)
		private final int EstimatedKeyboardDP = DefaultKeyboardDP + (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ? 48 : 0);

		Rect r = new Rect();

		// Total height of the screen
		int heightPixels = Resources.getSystem().getDisplayMetrics().heightPixels;
		// Threshold in pixels, 148dp from Lollipop on, which is 444px at density 3.0; both this
		// value and heightPixels are taken once, when the listener is created.
		int estimatedKeyboardHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, EstimatedKeyboardDP, activityRootView.getResources().getDisplayMetrics());

		@Override
		public void onGlobalLayout() {

			//r will be populated with the coordinates of your view that area still visible.
			activityRootView.getWindowVisibleDisplayFrame(r);
			// Example: a screen of 1920, a status bar of 72, a navigation bar of 144 and a visible
			// frame of 904 give 1920-72-144-904 = 800, which is at least 444, so the keyboard
			// counts as shown; a full 1704 frame gives 0.
			int heightDiff = heightPixels - statusBarHeight - navigationBarHeight - (r.bottom - r.top); // without statusBar, navigationBar

			//Determine keyboard visibility
			isKeyBoardShowing = heightDiff >= estimatedKeyboardHeight;
		}
	};
	/**
	 * Written by the layout listener and cleared by hideKeyboard; volatile makes each write
	 * visible to readers on other threads.
	 */
	volatile boolean isKeyBoardShowing = false;
	private void initView(Context context) {
		View mView = ViewUtils.getLayoutFromRes(context,
				R.layout.dm_lib_wifi_edittext_button_layout);
		et_input = (EditText) mView.findViewById(R.id.et_input);
		et_input.setFocusable(true);  
		et_input.setFocusableInTouchMode(true);
		rl_selected = (RelativeLayout) mView.findViewById(R.id.rl_selected);
		ib_selected = (ImageButton) mView.findViewById(R.id.ib_selected);
		// Click handlers are wired before setStyle and read curStyle at click time, so later
		// setStyle calls change what a tap does.
		initButtonClick();
		EditTextWatcher watcher = new EditTextWatcher();
		et_input.addTextChangedListener(watcher);
		addView(mView, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT));
		
		
		//获取输入框焦点时激活眼睛按钮，失去焦点时隐藏眼睛按钮
		et_input.setOnFocusChangeListener(new OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				Log.d("onFocusChange", "hasFocus = " + hasFocus);
				// Focus overrides the text rule, so an empty field still shows its clear button
				// while focused, and losing focus hides the eye in OptionalPasswordStyle too.
				if(hasFocus) {
					rl_selected.setVisibility(View.VISIBLE);
					ib_selected.setVisibility(View.VISIBLE);
				}else {
					rl_selected.setVisibility(View.GONE);
					ib_selected.setVisibility(View.GONE);
				}
			}
		});
		
		//默认编辑框
		setStyle(curStyle);
		
		//开始监听键盘收起事件
		activityRootView.getViewTreeObserver().addOnGlobalLayoutListener(listener);
	}

	/**
	 * Scales by display density, so 48dp at density 2.0 gives 96.0.
	 */
	public static float dpToPx(Context context, float valueInDp) {
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, valueInDp, metrics);
	}
	
	private void initButtonClick() {
		rl_selected.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				selectButtonClick(curStyle);
			}
		});

		ib_selected.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				selectButtonClick(curStyle);
			}
		});
	}

	public void setStyle(int style) {
		// Stored before the switch so the watcher and the click handlers act on the new style at
		// once.
		curStyle = style;
		switch (style) {
		case ExpresslyPasswordStyle:
			et_input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD
					| InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);

			// Puts the cursor after the last character of the existing text once the input type
			// has changed.
			et_input.setSelection(et_input.getText().length());
			ib_selected.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.dm_lib_wifi_btn_clear));
			rl_selected.setVisibility(View.GONE);
			ib_selected.setVisibility(View.GONE);
			break;
		case OptionalPasswordStyle:
			et_input.setInputType(InputType.TYPE_CLASS_TEXT
					| InputType.TYPE_TEXT_VARIATION_PASSWORD);
			ib_selected.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.dm_lib_wifi_unselected_image));
			ib_selected.setVisibility(View.VISIBLE);
			break;
		// Leaves the input type as an earlier style or setter set it.
		case EditTextStyle:
			ib_selected.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.dm_lib_wifi_btn_clear));
			rl_selected.setVisibility(View.GONE);
			ib_selected.setVisibility(View.GONE);
			break;
		default:
			break;
		}
	}
	
	public void setEditTextHint(String strHint){
		// The hint is drawn at 80% of the text size over its full length.
		SpannableString span = new SpannableString(strHint);
		RelativeSizeSpan ss = new RelativeSizeSpan(0.8f);
		span.setSpan(ss, 0, strHint.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		et_input.setHint(span);
		
	}
	
	public void setKeyboardStyle(int imeOptions) {
		et_input.setImeOptions(imeOptions);
	}
	
	public void setEditHintTextColor(int color) {
		et_input.setHintTextColor(color);
	}
	
	public void setEditTextColor(int color) {
      et_input.setTextColor(color);
	}
	
	public void setOnEditorActionListener(TextView.OnEditorActionListener listener) {
		et_input.setOnEditorActionListener(listener);
	}

	/**
	 * Both clear styles only empty the field, and the watcher then hides the button because the
	 * text is now empty.
	 */
	private void selectButtonClick(int style) {
		switch (style) {
		case ExpresslyPasswordStyle:
			et_input.setText("");
			break;
		case OptionalPasswordStyle:
			// isShowPassword tracks the eye state between clicks. When hiding again, the input
			// type is reset.
			if (!isShowPassword) {
				isShowPassword = true;
				ib_selected.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.dm_lib_wifi_selected_image));
				et_input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD
						| InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
				et_input.setSelection(et_input.getText().length());
			} else {
				isShowPassword = false;
				ib_selected.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.dm_lib_wifi_unselected_image));
				et_input.setInputType(InputType.TYPE_CLASS_TEXT
						| InputType.TYPE_TEXT_VARIATION_PASSWORD);
				et_input.setSelection(et_input.getText().length());
			}
			break;
		case EditTextStyle:
			et_input.setText("");
			break;
		default:
			break;
		}
	}

	public void setContentText(String str) {
		et_input.setText(str);
	}

	public String getContentText() {
		return et_input.getText().toString();
	}
	
	public int getCurStyle() {
		return curStyle;
	}
	
	public void beFocus() {
		et_input.requestFocus();
	}
	
	public void pullUpKeyboard() {
		// The Handler binds to the calling thread's Looper, so call this from a thread that has
		// one, normally the UI thread.
		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
			public void run() {
				//点击前端控件
				 MotionEvent motionEvent = MotionEvent.obtain(
                         SystemClock.uptimeMillis(),
                         SystemClock.uptimeMillis(),
                         MotionEvent.ACTION_DOWN, 0, 0, 0);
                 // A synthetic down then up at (0,0), 200ms later, act as a tap on the field, and
                 // the cursor is then put after the last character.
                 et_input.dispatchTouchEvent(motionEvent);

                 motionEvent = MotionEvent.obtain(
                         SystemClock.uptimeMillis(),
                         SystemClock.uptimeMillis(),
                         MotionEvent.ACTION_UP, 0, 0, 0);
                 et_input.dispatchTouchEvent(motionEvent);
                 et_input.setSelection(et_input.getText().toString().length());
			}
		}, 200);
	}
	
	/**
	 * The layout listener stays registered, so isKeyBoardShowing keeps being updated by layout
	 * after this call.
	 */
	public synchronized void hideKeyboard() {
		//当是键盘可弹出时，才会调用toggle出收起键盘
		if(isKeyBoardShowing) {
			// A toggle, so it is sent only while the flag says the keyboard is up; clearing the
			// flag at once makes a second call before the next layout do nothing.
			imm.toggleSoftInput(InputMethodManager.HIDE_NOT_ALWAYS, 0);
			isKeyBoardShowing = false;
		}
	}
	
	public EditText getEditTextView() {
		return et_input;
	}
	
	public void setShowPassword(boolean isShow) {
		// Changes only the input type; isShowPassword and the eye icon stay as they were, so the
		// next eye tap acts on the flag's old value.
		if(isShow) {
			et_input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD
					| InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
			et_input.setSelection(et_input.getText().length());
		}else {
			et_input.setInputType(InputType.TYPE_CLASS_TEXT
					| InputType.TYPE_TEXT_VARIATION_PASSWORD);
			et_input.setSelection(et_input.getText().length());
		}
	}
	
	public void setOptional() {
		// Masks the text without changing curStyle, isShowPassword or the icon.
		et_input.setInputType(InputType.TYPE_CLASS_TEXT
				| InputType.TYPE_TEXT_VARIATION_PASSWORD);
	}
	
	public void setSelectAllOnFocus(boolean selected) {
		et_input.setSelectAllOnFocus(selected);
	}
}
