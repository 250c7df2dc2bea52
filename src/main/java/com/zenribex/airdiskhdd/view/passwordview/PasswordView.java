package com.zenribex.airdiskhdd.view.passwordview;

/**
 * Password view.
 */
interface PasswordView {
    /**
     * Set the current password.
     *
     * @param password the current password to set.
     */
    void setPassword(String password);

    /**
     * Get the current password.
     *
     * @return the current password.
     */
    String getPassWord();

    /**
     * Clear the current password.
     */
    void clearPassword();

    /**
     * Set the password visibility.
     *
     * @param passwordVisibility the flag to indicate the password is displayed as text or encrypted.
     */
    void setPasswordVisibility(boolean passwordVisibility);

    /**
     * Toggle the password visibility.
     */
    void togglePasswordVisibility();

    /**
     * Set callback for password change.
     *
     * @param onPasswordChangedListener the callback.
     */
    void setOnPasswordChangedListener(GridPasswordView.OnPasswordChangedListener onPasswordChangedListener);

    /**
     * Set password mask type.
     *
     * @param passwordType the password type, can be {@link PasswordType#NUMBER}
     *                     or {@link PasswordType#TEXT} or {@link PasswordType#TEXTVISIBLE}.
     */
    void setPasswordType(PasswordType passwordType);
}
