// Stand-in for MuPDF's SearchTask: no text is searched in plain pages, so no result is ever found.
package com.artifex.mupdfdemo;

import android.content.Context;

public abstract class SearchTask {

    public SearchTask(Context context, MuPDFCore core) {
    }

    /** Called with a page where the searched text was found. */
    protected abstract void onTextFound(SearchTaskResult result);

    /** Stops a running search; none runs. */
    public void stop() {
    }
}
