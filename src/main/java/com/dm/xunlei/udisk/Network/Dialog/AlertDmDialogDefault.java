/*
 * Builds and shows modal dialogs for prompts, free-text input, single-choice lists, Wi-Fi password
 * entry and adding a network, and returns each one already shown. Prompt, password and add-network
 * dialogs inflate custom layouts that hold one-, two- and three-button rows; only the row that is
 * wanted is made visible, and its clicks are forwarded to the caller's listener interfaces. The
 * AlertDialog-based builders use the framework's own buttons instead. Static fields keep the last
 * context, input method manager and password or SSID views, so every build overwrites what the
 * previous one stored. Custom-layout button clicks never dismiss anything, so callers must keep
 * the returned Dialog in order to close it.
 */
package com.dm.xunlei.udisk.Network.Dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dm.xunlei.udisk.Network.View.EditTextButtonView;
import com.dm.xunlei.udisk.wificonnect.R;

public class AlertDmDialogDefault {

	/**
	 * Assigned only by the popPasswordWindos variants; popPasswordWindos reads it straight back to
	 * resolve its title string.
	 */
	private static Context mContext;

	/**
	 * Shared by every dialog built here. Most click handlers read it at click time, so they see the
	 * field of the most recently built dialog, not necessarily their own.
	 */
	private static EditTextButtonView etbv_dialog_password;

	/**
	 * Assigned only by popAddNetWorkWindos, which also focuses it after showing.
	 */
	private static EditTextButtonView etbv_dialog_ssid;

	private static RelativeLayout rl_dialog_password;

	private static boolean isShowPassword = false;

	private static InputMethodManager imm;


	public interface OnTipsListener {

		void onTips(LinearLayout llyt_login_failed, LinearLayout llyt_wifi_off,
				TextView tv_tip, TextView tv_setting, TextView tv_title);

	}

	/**
	 * Negative is wired to the cancel button in every button mode, Positive to the ok button in
	 * the two- and three-button modes, and Mid only to the three-button middle "forget" button.
	 */
	public interface OnPromptListener {
		void onPromptPositive();

		void onPromptMid();

		void onPromptNegative();
	}

	/**
	 * In the two input overloads the dialog argument is the AlertDialog itself; the password
	 * windows pass null, so there the caller must dismiss through the returned Dialog.
	 */
	public interface OnInputListener {
		void onInputPositive(DialogInterface dialog, String content);

		void onInputNegative(DialogInterface dialog);
	}

	/**
	 * Used by popAddNetWorkWindos, which passes the SSID and then the password, with a null
	 * dialog.
	 */
	public interface OnInputListener2 {

		void onInputPositive(DialogInterface dialog, String SSID, String content);


		void onInputNegative(DialogInterface dialog);
	}

	public static Dialog prompt(Context context, String title, String message,
								final OnPromptListener mOnPromptListener, String[] buttonContent, int buttonNum) {
		// Delegates to the full overload with a null view.
		return prompt(context, title, message, mOnPromptListener, buttonContent, buttonNum, null);
	}

	public static Dialog prompt(Context context, String title, String message,
								final OnPromptListener mOnPromptListener, String[] buttonContent, int buttonNum,
								View view) {
		// buttonNum picks the visible row: 1 shows a single cancel button, 2 shows cancel and ok,
		// and 3 shows cancel, forget and ok. Any other value leaves the layout's default
		// visibility and attaches no click handlers.
		LayoutInflater inflater = LayoutInflater.from(context);
		View layout1 = inflater.inflate(R.layout.dm_lib_wifi_password_alertdialog, null);
		TextView tv_dialog = layout1.findViewById(R.id.tv_dialog);
		tv_dialog.setText(title);
		TextView dialogTitle = layout1.findViewById(R.id.dialog_title);
		// The title bar always shows the fixed prompt string, while the caller's title argument
		// goes into the body text view set just above.
		dialogTitle.setText(context.getString(R.string.DM_SetUI_Dialog_Title_Prompt));
		etbv_dialog_password = layout1.findViewById(R.id.etbv_dialog_password);
		// Prompts hide the password field, but the static field still points at this hidden view
		// until another dialog is built.
		etbv_dialog_password.setVisibility(View.GONE);
		if (buttonNum == 1) {

			((LinearLayout) layout1.findViewById(R.id.ll_twobutton))
					.setVisibility(View.GONE);
			((LinearLayout) layout1.findViewById(R.id.ll_onebutton))
					.setVisibility(View.VISIBLE);
			((LinearLayout) layout1.findViewById(R.id.ll_threebutton))
					.setVisibility(View.GONE);
			Button dialog_cancel_one = (Button) layout1
					.findViewById(R.id.dialog_cancel_one);
			// Labels are applied only when buttonContent has at least buttonNum entries. For
			// example, buttonNum 2 with {"No"} keeps both layout default labels rather than
			// renaming just one.
			if (buttonContent != null && buttonContent.length >= buttonNum) {
				dialog_cancel_one.setText(buttonContent[0]);
			}
			dialog_cancel_one.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					// The one-button mode reports through onPromptNegative, so a single
					// acknowledge button looks like a cancel to the listener.
					mOnPromptListener.onPromptNegative();
				}
			});
		} else if (buttonNum == 2) {
			((LinearLayout) layout1.findViewById(R.id.ll_twobutton))
					.setVisibility(View.VISIBLE);
			((LinearLayout) layout1.findViewById(R.id.ll_onebutton))
					.setVisibility(View.GONE);
			Button dialog_cancel_two = (Button) layout1
					.findViewById(R.id.dialog_cancel_two);
			((LinearLayout) layout1.findViewById(R.id.ll_threebutton))
					.setVisibility(View.GONE);
			Button dialog_ok_two = (Button) layout1
					.findViewById(R.id.dialog_ok_two);
			if (buttonContent != null && buttonContent.length >= buttonNum) {
				dialog_cancel_two.setText(buttonContent[0]);
				dialog_ok_two.setText(buttonContent[1]);
			}
			dialog_cancel_two.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					mOnPromptListener.onPromptNegative();
				}
			});
			dialog_ok_two.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					mOnPromptListener.onPromptPositive();
				}
			});
		} else if (buttonNum == 3) {
			((LinearLayout) layout1.findViewById(R.id.ll_twobutton))
					.setVisibility(View.GONE);
			((LinearLayout) layout1.findViewById(R.id.ll_onebutton))
					.setVisibility(View.GONE);
			((LinearLayout) layout1.findViewById(R.id.ll_threebutton))
					.setVisibility(View.VISIBLE);
			Button dialog_cancel_three = (Button) layout1
					.findViewById(R.id.dialog_cancel_three);
			Button dialog_forget_three = (Button) layout1
					.findViewById(R.id.dialog_forget_three);
			Button dialog_ok_three = (Button) layout1
					.findViewById(R.id.dialog_ok_three);
			if (buttonContent != null && buttonContent.length >= buttonNum) {
				dialog_cancel_three.setText(buttonContent[0]);
				dialog_forget_three.setText(buttonContent[1]);
				dialog_ok_three.setText(buttonContent[2]);
			}
			dialog_cancel_three.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					mOnPromptListener.onPromptNegative();
				}
			});
			dialog_ok_three.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					mOnPromptListener.onPromptPositive();
				}
			});
			dialog_forget_three.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					mOnPromptListener.onPromptMid();
				}
			});
		}
		// This dialog keeps the default cancelable settings. Back or an outside tap closes it
		// without calling any listener method, unlike the password dialogs, which turn cancelling
		// off.
		Dialog mDialog = new Dialog(context, R.style.dm_lib_wifi_Dialog);
		mDialog.setContentView(layout1);
		mDialog.show();
		return mDialog;
	}

	/**
	 * A null title falls back to the generic input title. Builder buttons dismiss the AlertDialog
	 * on their own after their listener runs.
	 */
	public static AlertDialog input(Context context, String title,
									String content, final OnInputListener mOnInputListener) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setIcon(android.R.drawable.ic_dialog_info);
		if (title != null) {
			builder.setTitle(title);
		} else {
			builder.setTitle(R.string.DM_SetUI_Dialog_Title_Input);
		}
		final EditText mEditText = new EditText(context);
		mEditText.setText(content);
		builder.setView(mEditText);
		builder.setPositiveButton(R.string.DM_SetUI_Dialog_Button_Sure,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Reads the text at click time, so the listener gets the edited value and
						// not the initial content.
						mOnInputListener.onInputPositive(dialog, mEditText
								.getText().toString());
					}
				});
		builder.setNegativeButton(R.string.DM_SetUI_Dialog_Button_Cancel,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						mOnInputListener.onInputNegative(dialog);
					}
				});
		AlertDialog mAlertDialog = builder.create();
		mAlertDialog.show();
		return mAlertDialog;
	}

	/**
	 * 带有输入类型的输入框
	 *
	 * @param isPassword 是否是密码
	 */
	public static AlertDialog input(Context context, String title,
									String content, boolean isPassword,
									final OnInputListener mOnInputListener) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setIcon(android.R.drawable.ic_dialog_info);
		if (title != null) {
			builder.setTitle(title);
		} else {
			builder.setTitle(R.string.DM_SetUI_Dialog_Title_Input);
		}
		final EditText mEditText = new EditText(context);
		mEditText.setText(content);
		// Only the display is masked; the positive callback still receives the plain text.
		if (isPassword) {
			mEditText
					.setTransformationMethod(PasswordTransformationMethod
							.getInstance());
		}
		builder.setView(mEditText);
		builder.setPositiveButton(R.string.DM_SetUI_Dialog_Button_Sure,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						mOnInputListener.onInputPositive(dialog, mEditText
								.getText().toString());
					}
				});
		builder.setNegativeButton(R.string.DM_SetUI_Dialog_Button_Cancel,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						mOnInputListener.onInputNegative(dialog);
					}
				});
		AlertDialog mAlertDialog = builder.create();
		mAlertDialog.show();
		return mAlertDialog;
	}

	/**
	 * index is the item that starts out checked. Item taps go straight to the caller's listener
	 * without closing the dialog, while the cancel button has no listener and only dismisses.
	 */
	public static AlertDialog singleChoiceItems(Context context, String title,
												String[] items, int index,
												DialogInterface.OnClickListener mItemOnClickListener) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setIcon(android.R.drawable.ic_dialog_info);
		if (title != null) {
			builder.setTitle(title);
		} else {
			builder.setTitle(R.string.DM_SetUI_Dialog_Title_Pleasepick);
		}
		builder.setSingleChoiceItems(items, index, mItemOnClickListener);
		builder.setNegativeButton(R.string.DM_SetUI_Dialog_Button_Cancel, null);
		AlertDialog mAlertDialog = builder.create();
		mAlertDialog.show();
		return mAlertDialog;
	}


	/**
	 * 输入密码对话框
	 */
	public static Dialog popPasswordWindos(Context mcontext, String title,
										   final OnInputListener mOnInputListener, View view) {
		// Stores the context and input method manager in the shared statics before building,
		// overwriting those of any earlier password dialog.
		imm = (InputMethodManager) mcontext
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		Log.d("passwordDiaog", "popPasswordWindos");
		mContext = mcontext;
		LayoutInflater inflater = LayoutInflater.from(mcontext);
		View layout1 = inflater.inflate(R.layout.dm_lib_wifi_password_alertdialog, null);
		TextView dialogTitle = layout1.findViewById(R.id.dialog_title);
		// Reads mContext right after it was assigned, so it resolves against this call's context.
		dialogTitle.setText(mContext.getString(R.string.DM_SetUI_Dialog_Title_Prompt));
		// Forces the two-button row, because the ok and cancel handlers below are attached only to
		// the two-button ids.
		initDialogView(layout1);
		etbv_dialog_password = layout1
				.findViewById(R.id.etbv_dialog_password);
		etbv_dialog_password.setStyle(EditTextButtonView.OptionalPasswordStyle);
		AlertDialog.Builder builder = new AlertDialog.Builder(mcontext).setView(layout1);
		TextView tv_dialog = layout1
				.findViewById(R.id.tv_dialog);
		// As in prompt, the title argument fills the body text while the title bar keeps the fixed
		// prompt string.
		tv_dialog.setText(title);
		Button button_ok = (Button) layout1
				.findViewById(R.id.dialog_ok_two);
		Button button_cancel = (Button) layout1
				.findViewById(R.id.dialog_cancel_two);

		// Copied into a final local so the click handler reads this dialog's own password view,
		// even after a later call replaces the static field.
		final EditTextButtonView passwordView = etbv_dialog_password;
		button_ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The text is read at click time and passed with a null dialog; nothing here
				// dismisses the window.
				mOnInputListener.onInputPositive(null, passwordView
						.getContentText().toString());
			}
		});
		button_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mOnInputListener.onInputNegative(null);
			}
		});

		// The anonymous subclass turns cancelling off in onCreate, which runs on the first show.
		// Back and outside taps are then ignored, so only the two buttons, and through them the
		// listener, can end the interaction.
		Dialog mPasswordtDialog = new Dialog(mcontext,
				R.style.dm_lib_wifi_Dialog) {
			@Override
			protected void onCreate(Bundle savedInstanceState) {
				super.onCreate(savedInstanceState);
				setCanceledOnTouchOutside(false);
				setCancelable(false);
			}

		};
		mPasswordtDialog.setContentView(layout1);
		mPasswordtDialog.show();
		// Focus is requested after show, once the view is attached to the dialog window.
		etbv_dialog_password.getEditTextView().requestFocus();
		return mPasswordtDialog;
	}

	/**
	 * Works the same as popPasswordWindos but uses the second layout. Here the title argument goes
	 * into the title bar and the body text view is hidden.
	 */
	public static Dialog popPasswordWindos2(Context mcontext, String title,
											final OnInputListener mOnInputListener, View view) {
		imm = (InputMethodManager) mcontext
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		Log.d("passwordDiaog", "popPasswordWindos");
		mContext = mcontext;
		LayoutInflater inflater = LayoutInflater.from(mcontext);
		View layout1 = inflater.inflate(R.layout.dm_lib_wifi_password_alertdialog2, null);
		initDialogView(layout1);
		etbv_dialog_password = layout1
				.findViewById(R.id.etbv_dialog_password);
		etbv_dialog_password.setStyle(EditTextButtonView.OptionalPasswordStyle);
		AlertDialog.Builder builder = new AlertDialog.Builder(mcontext).setView(layout1);
		TextView dialogTitle = layout1.findViewById(R.id.dialog_title);
		dialogTitle.setText(title);
		TextView tv_dialog = layout1
				.findViewById(R.id.tv_dialog);
		tv_dialog.setVisibility(View.GONE);
		Button button_ok = (Button) layout1
				.findViewById(R.id.dialog_ok_two);
		Button button_cancel = (Button) layout1
				.findViewById(R.id.dialog_cancel_two);

		final EditTextButtonView passwordView = etbv_dialog_password;
		button_ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mOnInputListener.onInputPositive(null, passwordView
						.getContentText().toString());
			}
		});
		button_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mOnInputListener.onInputNegative(null);
			}
		});

		Dialog mPasswordtDialog = new Dialog(mcontext,
				R.style.dm_lib_wifi_Dialog) {
			@Override
			protected void onCreate(Bundle savedInstanceState) {
				super.onCreate(savedInstanceState);
				setCanceledOnTouchOutside(false);
				setCancelable(false);
			}

		};
		mPasswordtDialog.setContentView(layout1);
		mPasswordtDialog.show();
		etbv_dialog_password.getEditTextView().requestFocus();
		return mPasswordtDialog;
	}

	/**
	 * Works the same as popPasswordWindos2 but uses the third layout and hides the
	 * remember-password row.
	 */
	public static Dialog popPasswordWindos3(Context mcontext, String title,
											final OnInputListener mOnInputListener, View view, final OnTipsListener OnTipsListener) {
		imm = (InputMethodManager) mcontext
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		Log.d("passwordDiaog", "popPasswordWindos");
		mContext = mcontext;
		LayoutInflater inflater = LayoutInflater.from(mcontext);
		View layout1 = inflater.inflate(R.layout.dm_lib_wifi_password_alertdialog3, null);
		initDialogView(layout1);
		etbv_dialog_password = layout1
				.findViewById(R.id.etbv_dialog_password);
		etbv_dialog_password.setStyle(EditTextButtonView.OptionalPasswordStyle);
		TextView dialogTitle = layout1.findViewById(R.id.dialog_title);
		dialogTitle.setText(title);
		LinearLayout llyt_remeber_password = (LinearLayout) layout1.findViewById(R.id.llyt_remeber_password);
		llyt_remeber_password.setVisibility(View.GONE);
		Button button_ok = (Button) layout1
				.findViewById(R.id.dialog_ok_two);
		Button button_cancel = (Button) layout1
				.findViewById(R.id.dialog_cancel_two);

		final EditTextButtonView passwordView = etbv_dialog_password;
		button_ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mOnInputListener.onInputPositive(null, passwordView
						.getContentText().toString());
			}
		});
		button_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mOnInputListener.onInputNegative(null);
			}
		});

		Dialog mPasswordtDialog = new Dialog(mcontext,
				R.style.dm_lib_wifi_Dialog) {
			@Override
			protected void onCreate(Bundle savedInstanceState) {
				super.onCreate(savedInstanceState);
				setCanceledOnTouchOutside(false);
				setCancelable(false);
			}

		};
		mPasswordtDialog.setContentView(layout1);
		mPasswordtDialog.show();
		etbv_dialog_password.getEditTextView().requestFocus();
		return mPasswordtDialog;
	}


	/**
	 * 添加新WiFi窗口
	 */
	public static Dialog popAddNetWorkWindos(Context mcontext,
											 final OnInputListener2 mOnInputListener, String defaultSsid) {
		// Unlike the password windows, this leaves the mContext and imm statics untouched and
		// overwrites only the two view fields.
		LayoutInflater inflater = LayoutInflater.from(mcontext);
		View layout1 = inflater.inflate(R.layout.dm_lib_wifi_add_network_alertdialog2, null);
		initDialogView(layout1);
		etbv_dialog_password = layout1
				.findViewById(R.id.etbv_dialog_password);
		etbv_dialog_password.setStyle(EditTextButtonView.OptionalPasswordStyle);
		etbv_dialog_ssid = layout1
				.findViewById(R.id.etbv_dialog_ssid);
		etbv_dialog_ssid.setStyle(EditTextButtonView.EditTextStyle);
		// Pre-fills the SSID so the user can accept or edit the suggested name.
		etbv_dialog_ssid.getEditTextView().setText(defaultSsid);
		TextView dialogTitle = layout1.findViewById(R.id.dialog_title);
		dialogTitle.setText(mcontext.getString(R.string.DM_SetUI_Dialog_Title_Add_NetWork));
		Button button_ok = (Button) layout1
				.findViewById(R.id.dialog_ok_two);
		Button button_cancel = (Button) layout1
				.findViewById(R.id.dialog_cancel_two);

		final EditTextButtonView ssidView = etbv_dialog_ssid;
		final EditTextButtonView passwordView = etbv_dialog_password;
		button_ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Both fields are read at click time, SSID first, in the order OnInputListener2
				// declares.
				mOnInputListener.onInputPositive(null, ssidView
						.getContentText().toString(), passwordView
						.getContentText().toString()
				);
			}
		});
		button_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mOnInputListener.onInputNegative(null);
			}
		});

		Dialog mAddNetWorkDialog = new Dialog(mcontext,
				R.style.dm_lib_wifi_Dialog) {
			@Override
			protected void onCreate(Bundle savedInstanceState) {
				super.onCreate(savedInstanceState);
				setCanceledOnTouchOutside(false);
				setCancelable(false);
			}

		};
		mAddNetWorkDialog.setContentView(layout1);
		mAddNetWorkDialog.show();
		// Focus starts on the SSID field rather than on the password field.
		etbv_dialog_ssid.getEditTextView().requestFocus();
		return mAddNetWorkDialog;
	}

	/**
	 * Shows only the two-button row, because every caller wires its handlers to the dialog_ok_two
	 * and dialog_cancel_two buttons.
	 */
	private static void initDialogView(View view) {
		((LinearLayout) view.findViewById(R.id.ll_twobutton))
				.setVisibility(View.VISIBLE);
		LinearLayout one_button = (LinearLayout) view
				.findViewById(R.id.ll_onebutton);
		one_button.setVisibility(View.GONE);
		Button button = (Button) view
				.findViewById(R.id.dialog_cancel_two);
		LinearLayout three_button = (LinearLayout) view
				.findViewById(R.id.ll_threebutton);
		three_button.setVisibility(View.GONE);
	}

}
