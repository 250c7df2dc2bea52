package com.zenribex.airdiskhdd.view.passwordview;

/**
 * Password types.
 */
public enum PasswordType {
    /**
     * Numeric password.
     */
    NUMBER,
    /**
     * Alphanumeric password.
     */
    TEXT,
    /**
     * Visible alphanumeric password.
     */
    TEXTVISIBLE,
    /**
     * Constants are ordered; inserting one earlier shifts later ordinal() values.
     */
    TEXTWEB
}
