/*
 * Callback interface with one method for successful initialisation and one carrying a failure
 * message.
 */
package nativesdk.ad.common;

public interface IAdSdkListener {

    void onInitSuccess();

    void onInitFailed(String error);

}
