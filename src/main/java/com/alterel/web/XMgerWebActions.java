/*
 * Declares the web actions an implementer supplies: loading a URL, opening a new window from
 * arbitrary arguments, and filtering requests.
 */
package com.alterel.web;

public interface XMgerWebActions {

    /**
     * Load this url
     * @param loadUrl The URL for loading resource
     */
    void loadUrl(String loadUrl);

    /**
     * Open a new window for loading a url
     */
    void openNewWindow(Object... objects);

    /**
     * Filter request when loading a webpage
     */
    void filter();

}
