/*
 * Callback receiving an installed package's name and the installation return code.
 */
package app.core;

public interface InstallCallback {

    void onInstalled(String packageName, int returnCode);
}
