/*
 * Asks for the password of a compressed item. The input view is set up in onCreate with a
 * 32-character limit and the keyboard raised. The right button hides the keyboard and hands the
 * typed text to a PasswordInputDialogListener, and helpers set the item name and show or hide an
 * error note.
 */
package com.zenribex.airdiskhdd.view;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dm.xunlei.udisk.Network.View.EditTextButtonView;
import com.zenribex.airdiskhdd.R;

public class DecompressionPasswordInputDialog extends UDiskBaseDialog
{
	EditTextButtonView etbv_dialog_password;

	TextView dialog_btn_right;

	public DecompressionPasswordInputDialog(Context context)
	{
		super(context);
		super.initView(TYPE_TWO_BUTTON, R.layout.dialog_decompression_password);
		setCancelable(true);

	}

	/**
	 * Views are wired here rather than in the constructor, so etbv_dialog_password and
	 * dialog_btn_right stay null until the dialog is first created.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		initView();
	}

	private void initView()
	{
		etbv_dialog_password = (EditTextButtonView) getCustomView().findViewById(R.id.etbv_dialog_password);
		etbv_dialog_password.setStyle(EditTextButtonView.OptionalPasswordStyle);
		etbv_dialog_password.getEditTextView().requestFocus();
		etbv_dialog_password.pullUpKeyboard();
		// LengthFilter stops input at 32 characters.
		etbv_dialog_password.getEditTextView().setFilters(new InputFilter[] { new InputFilter.LengthFilter(32) });

		dialog_btn_right = getRightBtn();
		etbv_dialog_password.setOnEditTextContentListener(new EditTextButtonView.onEditTextContentListener()
		{
			@Override
			public void onChange(String curContent)
			{
			}
		});

		// Hides the keyboard however the dialog closes, including a cancel.
		setOnDismissListener(new OnDismissListener()
		{

			@Override
			public void onDismiss(DialogInterface dialog)
			{
				etbv_dialog_password.hideKeyboard();
			}
		});
	}

	public void setCompressContent(String name)
	{
		TextView tv_compress_content = (TextView) getCustomView().findViewById(R.id.tv_compress_content);
		// Null-checked, so a layout without this view is skipped silently.
		if (tv_compress_content != null)
			tv_compress_content.setText(name);
	}

	public void showErrorNote(boolean isShow)
	{
		LinearLayout ll_errornote = (LinearLayout) getCustomView().findViewById(R.id.ll_errornote);
		if (ll_errornote != null)
			ll_errornote.setVisibility(isShow ? View.VISIBLE : View.INVISIBLE);
	}

	public void setRightBtn(CharSequence text, final PasswordInputDialogListener listener)
	{
		// The click handler reads etbv_dialog_password only when the click happens. This can
		// therefore be called before onCreate, as long as the click comes after it.
		setRightBtn(text, new OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				etbv_dialog_password.hideKeyboard();
				if (listener != null)
				{
					listener.onclick(etbv_dialog_password.getContentText());
				}
			}
		});
	}

	/**
	 * 校验，当输入框的值为空或者小于8位是点击Ok按钮不可点，输入正确的值后，点击确定按钮
	 *
	 */
	private void validate(String nameContent)
	{
		if ((nameContent != null && nameContent.length() == 0) || nameContent.length() < 8)
		{
			dialog_btn_right.setEnabled(false);
		} else
		{
			dialog_btn_right.setEnabled(true);
		}
	}

	/**
	 * 显示密码输入框确定按钮回调接口
	 */
	public interface PasswordInputDialogListener
	{
		/**
		 * Receives the text typed into the password field.
		 */
		public void onclick(String newName);
	}
}
