// Stand-in for MuPDF's MuPDFPageAdapter: one plain page view per page (a white page with its number).
package com.artifex.mupdfdemo;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

public class MuPDFPageAdapter extends BaseAdapter {

    private final Context context;
    private final MuPDFCore core;

    public MuPDFPageAdapter(Context context, FilePicker.FilePickerSupport filePickerSupport, MuPDFCore core) {
        this.context = context;
        this.core = core;
    }

    @Override
    public int getCount() {
        return core.countPages();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView page = (TextView) convertView;
        if (page == null) {
            page = new TextView(context);
            page.setBackgroundColor(Color.WHITE);
            page.setTextColor(Color.BLACK);
            page.setGravity(Gravity.CENTER);
        }
        page.setText(String.valueOf(position + 1));
        return page;
    }
}
