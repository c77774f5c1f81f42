/*
 * Hosts every SDK screen in one activity. onCreate reads the key extra and builds one of four
 * views: a wall list, a full-screen ad, an app detail view or a WebView. The built view is kept in
 * its field, so onResume can reset the wall and onDestroy can tell whichever view was built that
 * it closed, passing the open time to the wall and the detail view. A browser screen is told
 * nothing. The activity is itself the BackListener handed to the wall.
 */
package com.norvania.dianju.sdk;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.norvania.dianju.sdk.other.AdInfo;
import com.norvania.dianju.sdk.other.AdListPage;
import com.norvania.dianju.sdk.other.AppDetailView;
import com.norvania.dianju.sdk.other.BackListener;
import com.norvania.dianju.sdk.other.FullScreenAdView;

/**
 * The one activity of the SDK. The extra com.norvania.dianju.intent.action.key picks the screen:
 * wall, fullscreen, detail or browser. An unknown value finishes at once.
 */
public class DianJuActivity extends Activity implements BackListener {

    /**
     * Prefix shared by the extra's name and every screen value, so the extra is ACTION + "key" and
     * the wall value is ACTION + "wall".
     */
    private static final String ACTION = "com.norvania.dianju.intent.action.";

    private AdListPage wallPage;
    private FullScreenAdView fullScreenView;
    private AppDetailView detailView;
    private long openTime;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Taken before any view is built; onDestroy passes it to onClosed or onDetailClosed.
        openTime = System.currentTimeMillis();

        String action = getIntent().getStringExtra(ACTION + "key");
        View view;
        if ((ACTION + "wall").equals(action)) {
            wallPage = new AdListPage(this, this);
            view = wallPage;
        } else if ((ACTION + "fullscreen").equals(action)) {
            fullScreenView = new FullScreenAdView(this);
            // A missing extra hands setAdDetail null; an extra of another Serializable type makes
            // the cast throw ClassCastException.
            fullScreenView.setAdDetail((AdInfo) getIntent().getSerializableExtra("com.norvania.dianju.extra.adDetailInfo"));
            view = fullScreenView;
        } else if ((ACTION + "detail").equals(action)) {
            detailView = new AppDetailView(this);
            detailView.loadAppDetail(getIntent().getStringExtra("com.norvania.dianju.ad.key.app"),
                    getIntent().getStringExtra("com.norvania.dianju.ad.key.ad"));
            view = detailView;
        } else if ((ACTION + "browser").equals(action)) {
            AdInfo ad = (AdInfo) getIntent().getSerializableExtra("com.norvania.dianju.extra.adDetailInfo");
            WebView webView = new WebView(this);
            // Links open inside this WebView instead of an outside browser.
            webView.setWebViewClient(new WebViewClient());
            // This screen uses only the ad's clickUrl; none of the view fields is set, so
            // onDestroy reports nothing for it.
            webView.loadUrl(ad.clickUrl);
            view = webView;
        } else {
            // An unknown or missing key ends the activity before setContentView; every field stays
            // null, so onResume and onDestroy do nothing extra.
            finish();
            return;
        }
        setContentView(view);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, including the first one right after onCreate.
        if (wallPage != null) {
            wallPage.reset();
        }
    }

    @Override
    protected void onDestroy() {
        // At most one of the three fields is set, so this chain calls exactly one close hook, or
        // none for the browser screen.
        if (wallPage != null) {
            wallPage.onClosed(openTime);
        } else if (fullScreenView != null) {
            fullScreenView.onClose();
        } else if (detailView != null) {
            detailView.onDetailClosed(openTime);
        }
        super.onDestroy();
    }

    /**
     * Back on the wall's featured page closes the wall.
     */
    @Override
    public void onBack() {
        finish();
    }
}
