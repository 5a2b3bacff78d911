// Stand-in for MuPDF's SearchTaskResult: the page of a found text, and the last result set.
package com.artifex.mupdfdemo;

public class SearchTaskResult {

    private static SearchTaskResult singleton;

    public final int pageNumber;

    public SearchTaskResult(int pageNumber) {
        this.pageNumber = pageNumber;
    }

    public static void set(SearchTaskResult result) {
        singleton = result;
    }
}
