/*
 * Shows a locally stored PDF, named by its factory arguments, inside a MuPDF reader view, with an
 * optional scrolling title. The factory puts the file name and title into the arguments, and
 * onCreate reads them back. onCreateView resolves the file under Constant.getLocalDir, opens it
 * into the shared core field, and attaches the reader view and a search task. The core is released
 * in onDestroy, and any running search is stopped in onPause.
 */
package biz.ralnorex.frag;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import biz.ralnorex.R;
import biz.ralnorex.frag.base.BaseFragment;
import biz.ralnorex.util.Constant;

import com.artifex.mupdfdemo.FilePicker;
import com.artifex.mupdfdemo.MuPDFCore;
import com.artifex.mupdfdemo.MuPDFPageAdapter;
import com.artifex.mupdfdemo.MuPDFReaderView;
import com.artifex.mupdfdemo.SearchTask;
import com.artifex.mupdfdemo.SearchTaskResult;

import java.io.File;

public class PdfviewFragment extends BaseFragment {

    /**
     * Without a title, name stays null, so onCreateView leaves the title text and the v_title view
     * as the layout defines them.
     */
    public static PdfviewFragment newInstance(String filename) {
        return newInstance(filename, null);
    }

    public static PdfviewFragment newInstance(String filename, String title) {
        PdfviewFragment fragment = new PdfviewFragment();
        fragment.filename = filename;
        fragment.name = title;
        // Kept in the arguments too, from which onCreate sets both again when the fragment is
        // recreated.
        Bundle args = new Bundle();
        args.putString("filename", filename);
        args.putString("name", title);
        fragment.setArguments(args);
        return fragment;
    }

    public PdfviewFragment() {

    }

    private String filename;
    private String name;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // Requires arguments set by newInstance; a fragment made with the bare constructor alone
        // has no arguments to read here.
        filename = getArguments().getString("filename");
        name = getArguments().getString("name");

    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(
                R.layout.fragment_pdfview, container, false);
        initTitleBar(view);

        TextView tvTitle = (TextView) view.findViewById(R.id.tv_title);
        if (name != null) {
            tvTitle.setText(name);
            // The selected state is what lets a marquee-style TextView scroll a title too long to
            // fit.
            tvTitle.setSelected(true);
            view.findViewById(R.id.v_title).setVisibility(View.VISIBLE);
        }

        Log.i("====loading pdf======", Constant.getLocalDir(getActivity()) + "/" + filename);
        File pdfFile = new File(Constant.getLocalDir(getActivity()) + "/" + filename);
        if(pdfFile.exists()) {
            RelativeLayout layout = (RelativeLayout) view.findViewById(R.id.pdflayout);
            // A view built again opens the document again, so the one opened for the earlier view is
            // released first. openFile also assigns core itself and returns null if the document
            // cannot be opened.
            if (core != null)
                core.onDestroy();
            core = openFile(Constant.getLocalDir(getActivity()) + "/" + filename);
            // A document with zero pages is treated like one that failed to open: core becomes
            // null, so no reader view is built and the toast below is shown.
            if(core != null && core.countPages() == 0)
            {
                core = null;
            }
            if(core == null || core.countPages() == 0 || core.countPages() == -1)
            {
                Toast.makeText(getActivity(), getString(R.string.msg_pdf_error),
                        Toast.LENGTH_SHORT).show();
            }

            if (core != null) {

                // The override drops page-change callbacks once core is null, so the view stops
                // reaching into a document released by onDestroy.
                mDocView = new MuPDFReaderView(getActivity()) {
                    @Override
                    protected void onMoveToChild(int i) {
                        if (core == null) {
                            return;
                        }
                        super.onMoveToChild(i);
                    }

                };


                // Picking requests are ignored, because performPickFor does nothing.
                FilePicker.FilePickerSupport pickerSupport = new FilePicker.FilePickerSupport() {
                    @Override
                    public void performPickFor(FilePicker filePicker) {
                    }
                };
                mDocView.setAdapter(new MuPDFPageAdapter(getActivity(), pickerSupport, core));

                // The reader opens on the last page; for a 10-page file the index is 9.
                mDocView.setDisplayedViewIndex(core.countPages() - 1);

                layout.addView(mDocView);
            }

            mSearchTask = new SearchTask(getActivity(), core) {
                @Override
                protected void onTextFound(SearchTaskResult result) {
                    // The match is stored in SearchTaskResult's shared slot before the jump to
                    // result.pageNumber, and resetupChildren rebuilds the child page views
                    // afterwards.
                    SearchTaskResult.set(result);

                    mDocView.setDisplayedViewIndex(result.pageNumber);
                    mDocView.resetupChildren();
                }

            };
        }else {
            Toast.makeText(getActivity(), getString(R.string.msg_pdf_error),
                    Toast.LENGTH_SHORT).show();
        }
        return view;

    }
    private SearchTask mSearchTask;
    private MuPDFCore core;
    private MuPDFReaderView mDocView;
    private MuPDFCore openFile(String filename)
    {
        try {
            // Assigns the field as well as returning it, so core holds the new document either
            // way; any exception from opening is logged and becomes a null result.
            core =  new MuPDFCore(getActivity(), filename);
            return core;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    public void onDestroy() {
        // Nulling core after releasing it is what makes the onMoveToChild override stop
        // forwarding.
        if (core != null)
            core.onDestroy();
        core = null;
        super.onDestroy();
    }
    @Override
    public void onPause() {
        super.onPause();
        // mSearchTask is only assigned when the file existed, hence the null check.
        if(mSearchTask != null)
            mSearchTask.stop();
    }
}
