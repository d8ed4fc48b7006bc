/*
 * Callback for reporting that a named page loaded or failed.
 */
package app.data;

public interface PageListener {

    void onPageLoaded(String pageName);

    void onPageError(String pageName);

}
