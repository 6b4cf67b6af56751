/*
 * Callbacks that deliver scanned text, or report a cancellation or an error without details.
 */
package com.welrovo.MoForMobile.Registration;

public interface IQRReaderListener {
    public void onTextScanned(String text);
    public void onCancelled();
    public void onError();
}
