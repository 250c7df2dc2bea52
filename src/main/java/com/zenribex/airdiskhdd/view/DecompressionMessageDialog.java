/*
 * Shows the result of a decompression in the dialog_decompression_message layout, with setters for
 * the success text, destination path, failure text and failure text colour.
 */
package com.zenribex.airdiskhdd.view;

import android.content.Context;
import android.graphics.Color;
import android.text.method.ScrollingMovementMethod;
import android.widget.TextView;

import com.zenribex.airdiskhdd.R;

public class DecompressionMessageDialog extends UDiskBaseDialog
{
	public DecompressionMessageDialog(Context context)
	{
		// Defaults to the two-button type; the dialog can be cancelled, but a touch outside it
		// does not cancel it.
		super(context);
		super.initView(TYPE_TWO_BUTTON, R.layout.dialog_decompression_message);
		setCancelable(true);
		setCanceledOnTouchOutside(false);
	}

	public DecompressionMessageDialog(Context context, int type)
	{
		super(context);
		super.initView(type, R.layout.dialog_decompression_message);
		setCancelable(true);
		setCanceledOnTouchOutside(false);

	}

	public void setSuccessMsg(CharSequence text)
	{

		TextView msgView = (TextView) getCustomView().findViewById(R.id.dialog_success_msg);
		msgView.setText(text);
	}

	public void setDesPathMsg(CharSequence text)
	{

		// Each setter looks its TextView up again on every call. The scrolling movement method
		// lets a long path scroll inside the view.
		TextView msgView = (TextView) getCustomView().findViewById(R.id.dialog_des_path_msg);
		msgView.setText(text);
		msgView.setMovementMethod(ScrollingMovementMethod.getInstance());
	}

	public void setFailedMsg(CharSequence text)
	{

		TextView msgView = (TextView) getCustomView().findViewById(R.id.dialog_failed_msg);
		msgView.setText(text);
		msgView.setMovementMethod(ScrollingMovementMethod.getInstance());
	}

	public void setFailedMsgColor(String color)
	{
		TextView msgView = (TextView) getCustomView().findViewById(R.id.dialog_failed_msg);
		// Color.parseColor accepts forms such as "#RRGGBB" or "#AARRGGBB", for example "#FF0000"
		// for red. It throws IllegalArgumentException on an unrecognised string.
		msgView.setTextColor(Color.parseColor(color));
	}

}
