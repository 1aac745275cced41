/*
 * Gives loopj's file-writing handler a name in the app's own package; the constructor only passes
 * the target file on.
 */
package com.alterel.http;

import java.io.File;

/**
 * Response handler that writes the body to a file: loopj's.
 */
public class FileAsyncHttpResponseHandler extends com.loopj.android.http.FileAsyncHttpResponseHandler {

    public FileAsyncHttpResponseHandler(File file) {
        super(file);
    }
}
