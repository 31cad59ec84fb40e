/*
 * Shows a single web page inside an in-app screen with a progress bar and a Done button. A caller
 * uses launch to put the page address and title into the start intent. onCreate then builds the
 * views, wires Done to finish, and hands the intent's address to loadPage, which configures the
 * web view and feeds load progress to the bar. The screen slides in from the bottom on open and
 * back down on close. onDestroy detaches and tears down the web view.
 */
package com.ralratra.sdui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;

import com.ralratra.sdui.internal.comps.model.NavBarTextButtonModel;
import com.ralratra.sdui.internal.comps.style.TitleStyle;
import com.ralratra.sdui.internal.comps.view.PCNavBarTextButtonView;
import com.ralratra.sdui.internal.util.ProgressWebViewClient;

public class WevAct extends AppCompatActivity {

    public static final String EXTRA_URL = "TAG_URL";
    public static final String EXTRA_TITLE = "TAG_TITLE";
    public PCNavBarTextButtonView doneButton;
    public ProgressBar progressBar;
    public WebView webView;

    public static ProgressBar getProgressBar(WevAct mainActivity) {
        return mainActivity.progressBar;
    }

    public void bindDoneButton() {
        this.doneButton.setOnClickListener((View view) -> {
            this.finish();
        });
    }

    /**
     * The Done button is built in code from a model titled "Done" and appended to the title bar,
     * so it must exist before bindDoneButton runs.
     */
    public void initViews() {
        this.progressBar = findViewById(R.id.progressbar);
        this.webView = findViewById(R.id.webview);
        LinearLayout titleBar = findViewById(R.id.title_bar);
        NavBarTextButtonModel doneModel = new NavBarTextButtonModel();
        TitleStyle doneStyle = new TitleStyle();
        doneStyle.setTitle("Done");
        doneModel.setStyle(doneStyle);
        doneButton = doneModel.createView(this);
        titleBar.addView(doneButton);
    }

    /**
     * Because finish is overridden, every close path, Done included, plays the exit slide toward
     * the bottom.
     */
    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.anim_no, R.anim.anim_bottom_exit);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_view);

        initViews();
        bindDoneButton();
        loadUrlFromIntent();
    }

    @Override
    public void onDestroy() {
        // The web view is removed from its parent and its load stopped before destroy, so destroy
        // is called on a detached, idle view.
        if (webView != null) {
            ViewParent parent = webView.getParent();
            if (parent != null) ((ViewGroup) parent).removeView(webView);

            webView.stopLoading();
            webView.getSettings().setJavaScriptEnabled(false);
            webView.clearHistory();
            webView.clearView();
            webView.removeAllViews();
            webView.destroy();
        }
        super.onDestroy();
    }

    public static void launch(Activity activity, String title, String url) {
        Intent myIntent = new Intent(activity, WevAct.class);
        myIntent.putExtra(WevAct.EXTRA_URL, url);
        myIntent.putExtra(WevAct.EXTRA_TITLE, title);
        myIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(myIntent);
        activity.overridePendingTransition(R.anim.anim_bottom_enter, R.anim.anim_no);
    }


    public void loadUrlFromIntent() {
        Intent intent = getIntent();
        String mUrl = intent.getStringExtra(EXTRA_URL);
        // An absent or empty address skips loading entirely and leaves the page blank.
        if (!TextUtils.isEmpty(mUrl)) {
            loadPage(mUrl);
        }
    }

    public final void loadPage(String url) {

        // Scripting, zoom, wide viewport and overview mode are set on every call, before the
        // clients are attached and the load starts.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setSupportZoom(true);
        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setLoadWithOverviewMode(true);

        webView.setWebViewClient(new ProgressWebViewClient(this, progressBar));
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                getProgressBar(WevAct.this).setProgress(newProgress);
                // The bar hides only once progress reaches 100. Earlier values just move it; for
                // example, 40 sets the bar to 40 and keeps it visible.
                if (newProgress == 100) {
                    progressBar.setVisibility(View.GONE);
                }
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {

            }
        });
        webView.loadUrl(url);
    }

}
