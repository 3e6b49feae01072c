/*
 * Callback receiving a deleted package's name and the deletion return code.
 */
package app.core;

public interface DeleteCallback {

    void onDeleted(String packageName, int returnCode);
}
