/*
 * Wraps one single-line EditText that fills this layout and caps input at PASSWORD_LENGTH
 * characters; a TextWatcher forwards the full text after each edit to the registered listener. The
 * type and visible flags together decide the keyboard class and whether characters are masked, and
 * applyType works out both again whenever either flag changes. setPasswordType resets visibility
 * to match the new type, so a later setPasswordVisibility overrides it.
 */
package com.zenribex.airdiskhdd.view.passwordview;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.EditText;
import android.widget.LinearLayout;

/**
 * A fixed-length code entry: at most PASSWORD_LENGTH characters, reported on every change and
 * once more when all of them are typed. Starts as TEXTVISIBLE (the code is shown).
 */
public class GridPasswordView extends LinearLayout implements PasswordView {

    public static final int PASSWORD_LENGTH = 16;

    private final EditText input;
    private OnPasswordChangedListener listener;
    private PasswordType type = PasswordType.TEXTVISIBLE;
    /**
     * This is kept apart from type so that toggling masks or unmasks the text without changing the
     * keyboard.
     */
    private boolean visible = true;

    public interface OnPasswordChangedListener {
        void onTextChanged(String psw);

        void onInputFinish(String psw);
    }

    public GridPasswordView(Context context) {
        this(context, null);
    }

    public GridPasswordView(Context context, AttributeSet attrs) {
        super(context, attrs);
        input = new EditText(context);
        // The filter also truncates text passed to setPassword: a 20-character string keeps only
        // its first 16.
        input.setFilters(new InputFilter[]{new InputFilter.LengthFilter(PASSWORD_LENGTH)});
        input.setSingleLine(true);
        input.setGravity(Gravity.CENTER);
        addView(input, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        input.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // With no listener, edits are not reported, and a listener set later receives
                // nothing about text already typed.
                if (listener != null) {
                    String psw = s.toString();
                    listener.onTextChanged(psw);
                    // This fires on every edit that leaves exactly 16 characters, so deleting and
                    // retyping the last one fires it again; the filter stops input past 16.
                    if (psw.length() == PASSWORD_LENGTH) {
                        listener.onInputFinish(psw);
                    }
                }
            }
        });
        // Applies the starting TEXTVISIBLE type with visible true: a text keyboard with the
        // visible-password variation and no masking.
        applyType();
    }

    @Override
    public void setPassword(String password) {
        input.setText(password);
        // Moves the cursor to the end of the new text.
        input.setSelection(input.length());
    }

    @Override
    public String getPassWord() {
        return input.getText().toString();
    }

    @Override
    public void clearPassword() {
        input.setText("");
    }

    @Override
    public void setPasswordVisibility(boolean passwordVisibility) {
        visible = passwordVisibility;
        applyType();
    }

    @Override
    public void togglePasswordVisibility() {
        setPasswordVisibility(!visible);
    }

    @Override
    public void setOnPasswordChangedListener(OnPasswordChangedListener onPasswordChangedListener) {
        listener = onPasswordChangedListener;
    }

    @Override
    public void setPasswordType(PasswordType passwordType) {
        type = passwordType;
        // Only TEXTVISIBLE starts unmasked; every other type, NUMBER included, starts masked.
        visible = passwordType == PasswordType.TEXTVISIBLE;
        applyType();
    }

    private void applyType() {
        if (type == PasswordType.NUMBER) {
            input.setInputType(InputType.TYPE_CLASS_NUMBER);
        } else {
            // TEXTWEB picks the web-password variation; any other type that is not NUMBER picks
            // the visible-password variation.
            input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS
                    | (type == PasswordType.TEXTWEB ? InputType.TYPE_TEXT_VARIATION_WEB_PASSWORD
                    : InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD));
        }
        // setInputType may change the transformation method, so this comes after it; a null method
        // shows the characters as typed.
        input.setTransformationMethod(visible ? null : PasswordTransformationMethod.getInstance());
    }
}
