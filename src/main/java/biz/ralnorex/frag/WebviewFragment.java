/*
 * Shows either a web address or a given HTML string in a WebView, with a progress bar while pages
 * load. The factories store their parameters in fields and in the arguments, and onCreate reads
 * them back from the arguments. Before loading, the view sets a cookie for the address's host. A
 * popup menu opens the address in another app or copies it. canGoBack and goBack let the host
 * route back presses through the page history once the view exists.
 */
package biz.ralnorex.frag;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.ProgressBar;

import biz.ralnorex.R;
import biz.ralnorex.frag.base.BaseFragment;

import java.net.URI;
import java.net.URISyntaxException;

public class WebviewFragment extends BaseFragment {

    private String url;
    private String content;
    private boolean showMenu = false;
    private boolean autoShowHideBack = false;

    private WebView webView;

    /**
     * Empty content means the address itself is loaded; autoShowHideBack keeps its default false.
     */
    public static WebviewFragment newInstance(String url) {
        WebviewFragment fragment = new WebviewFragment();
        fragment.url = url;
        fragment.content = "";
        fragment.showMenu = false;
        return withArguments(fragment);
    }

    public static WebviewFragment newInstance(String url, boolean autoShowHideBack) {
        WebviewFragment fragment = new WebviewFragment();
        fragment.url = url;
        fragment.content = "";
        fragment.autoShowHideBack = autoShowHideBack;
        fragment.showMenu = false;
        return withArguments(fragment);
    }

    /**
     * Non-empty content is shown instead of loading the address, which is still used for the
     * cookie and the menu.
     */
    public static WebviewFragment newInstance(String url, String content, boolean showMenu, boolean autoShowHideBack) {
        WebviewFragment fragment = new WebviewFragment();
        fragment.url = url;
        fragment.content = content;
        fragment.showMenu = showMenu;
        fragment.autoShowHideBack = autoShowHideBack;
        return withArguments(fragment);
    }

    /**
     * Keeps the fields in the arguments, from which onCreate sets them again when the fragment is
     * recreated through the empty constructor.
     */
    private static WebviewFragment withArguments(WebviewFragment fragment) {
        Bundle args = new Bundle();
        args.putString("url", fragment.url);
        args.putString("content", fragment.content);
        args.putBoolean("showMenu", fragment.showMenu);
        args.putBoolean("autoShowHideBack", fragment.autoShowHideBack);
        fragment.setArguments(args);
        return fragment;
    }

    public WebviewFragment() {}

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Expects arguments set by a factory; a fragment built only through the empty constructor
        // has none.
        url = getArguments().getString("url");
        content = getArguments().getString("content");
        showMenu = getArguments().getBoolean("showMenu");
        autoShowHideBack = getArguments().getBoolean("autoShowHideBack");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_webview, container,
                false);
        this.initTitleBar(rootView);

        ImageView ivBack = (ImageView) rootView.findViewById(R.id.iv_back);
        final ProgressBar progressBar = (ProgressBar) rootView.findViewById(R.id.progressBar);

        webView = (WebView) rootView.findViewById(R.id.webView);
        try {
            // A syntax error in the address is printed and loading continues without the cookie.
            setupCookies();
        } catch (URISyntaxException e) {
            e.printStackTrace();
        }

        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setBuiltInZoomControls(true);

        settings.setDisplayZoomControls(false);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            // Only called on API 16 and up, where this setting exists.
            settings.setAllowFileAccessFromFileURLs(true);
        }
        // Hidden until the first page finishes, so only the progress bar shows meanwhile.
        webView.setVisibility(View.GONE);
        webView.setWebViewClient(new WebViewClient(){
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Runs after every finished page, including links followed inside the view.
                webView.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.GONE);
                // When enabled, the back icon shows only while the history has an earlier page,
                // and any exception there is ignored.
                if (autoShowHideBack) {
                    try {
                        if (webView.canGoBack()) {
                            ivBack.setVisibility(View.VISIBLE);
                        } else {
                            ivBack.setVisibility(View.GONE);
                        }
                    } catch (Exception e) {

                    }
                }
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                progressBar.setVisibility(View.VISIBLE);
            }

        });
        // content.getBytes uses the platform charset, which on Android is UTF-8 and matches the
        // declared charset. The bytes are passed as Base64 and marked so, rather than as raw
        // markup.
        if (content.isEmpty()) {
            webView.loadUrl(url);
        } else {
            String encodedHtml = Base64.encodeToString(content.getBytes(),
                    Base64.NO_PADDING);
            webView.loadData(encodedHtml, "text/html; charset=utf-8", "base64");
        }

        return rootView;
    }

    /**
     * Lets the host decide whether to offer showMenu for this page.
     */
    public boolean isShowMenu() {
        return showMenu;
    }

    public void showMenu(View view) {
        PopupMenu popup = new PopupMenu(getActivity(), view);
        MenuInflater inflater = popup.getMenuInflater();
        inflater.inflate(R.menu.popup_menu, popup.getMenu());

        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            public boolean onMenuItemClick(MenuItem item) {
                // The open-browser item sends the address in an ACTION_VIEW intent, and every
                // other item copies it to the clipboard as plain text.
                if(item.getItemId() == R.id.menu_openbrowser) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    startActivity(intent);
                } else {
                    ClipboardManager clipboard = (ClipboardManager)
                            getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
                    ClipData clip = ClipData.newPlainText("Copied Text", url);
                    clipboard.setPrimaryClip(clip);
                }
                return true;
            }
        });

        popup.show();
    }

    /**
     * Only valid after onCreateView has assigned webView.
     */
    public boolean canGoBack() {
        return webView.canGoBack();
    }

    public void goBack() {
        webView.goBack();
    }


    private void setupCookies() throws URISyntaxException {
        // The sync manager is created before the cookie manager is used, and sync at the end
        // pushes the new cookie. Session cookies are removed before it is added.
        CookieSyncManager cookieSyncMngr = CookieSyncManager.createInstance(getActivity());
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        cookieManager.removeSessionCookie();

        //Set up the cookie
        URI domainUri = new URI(url);
        String domain = domainUri.getHost();

        // Just in case remove "www."
        domain = domain.startsWith("www.") ? domain.substring(4) : domain;

        // Path "/" and a far-future expiry make the cookie go with every request to that domain.
        cookieManager.setCookie(url, "TERMINAL=MAPL;domain=" +
                domain +
                ";path=/;expires=Fri, 31 Dec 9999 23:59:59 GMT;");
        cookieSyncMngr.sync();
    }
}
