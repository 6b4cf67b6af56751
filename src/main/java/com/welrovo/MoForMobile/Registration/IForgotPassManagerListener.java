/*
 * Callbacks reporting a forgotten-password request's success, or its failure with a message.
 */
package com.welrovo.MoForMobile.Registration;

public interface IForgotPassManagerListener {
    public void onForgotPassSuccess();
    public void onForgotPassFailed(String errorMessage);
}
