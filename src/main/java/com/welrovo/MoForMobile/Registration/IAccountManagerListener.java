/*
 * Callbacks reporting an account request's success, or its failure with a message.
 */
package com.welrovo.MoForMobile.Registration;

public interface IAccountManagerListener {
    public void onAccountSuccess();
    public void onAccountFailed(String errorMessage);
}
