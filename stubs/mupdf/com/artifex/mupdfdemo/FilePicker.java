// Stand-in for MuPDF's FilePicker: only the support interface the page adapter is given.
package com.artifex.mupdfdemo;

public class FilePicker {

    /** Asked to pick a file for a form field; plain pages have none, so it is never called. */
    public interface FilePickerSupport {
        void performPickFor(FilePicker picker);
    }
}
