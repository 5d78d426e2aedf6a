/*
 * A WebView that shows either a remote URL or inline HTML during setup. It shows and hides an
 * optional progress bar, consumes long presses, and passes clicked links to other apps through
 * ACTION_VIEW unless links are disabled. Both load methods store the root view, configure the view
 * through init, start the load, then add a pre-draw listener to the root view; only the URL path
 * also arms a 10 second timeout. Load errors and the timeout both go through reportLoadingError,
 * which notifies the listener at most once because it clears it.
 */
package com.garrobex.oobe.views;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.util.Base64;
import android.view.View;
import android.view.ViewTreeObserver;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.garrobex.oobe.utils.OOBELogger;

import java.nio.charset.StandardCharsets;

public class OOBECustomWebView extends WebView {

    /**
     * The text is inserted without escaping, so any markup in inputText is rendered as HTML.
     * Example: "a\nb" with isRtl false gives
     * <html><head><style>…</style></head><body>a<br>b</body></html>.
     */
    public static String convertTxtToHtml(String inputText, boolean isRtl) {
        String htmlText = "";

        // Only LF characters become <br>; in a CRLF pair the CR stays, and HTML treats it as
        // whitespace.
        String bodyText = inputText.replaceAll("[\\n]", "<br>"); // replace \n with <br>

        if (isRtl) {
            htmlText += "<html DIR='RTL'>";
        }
        else {
            htmlText += "<html>";
        }

        htmlText += "<head><style>body{word-break: break-word}</style></head><body>#txt#</body></html>";

        // Uses a literal replace rather than replaceAll, so '$' or '\' in the text is not read as
        // regex replacement syntax.
        htmlText = htmlText.replace("#txt#", bodyText);

        return htmlText;
    }

    /**
     * Receives the errorCode from onReceivedError, or WebViewClient.ERROR_TIMEOUT from the load
     * timer.
     */
    public interface WebViewInteractionListener {
        public void processWebViewLoadingError(int errCode);
    }

    private Context mContext;
    private View mRootView;
    private WebViewInteractionListener mListener;

    public OOBECustomWebView(Context context, WebViewInteractionListener listener) {
        super(context);
        mContext = context;
        mListener = listener;
    }

    /**
     * init installs the WebViewClient before loadUrl runs, so onPageStarted can show the progress
     * bar passed in here. The timer starts just before the load.
     */
    public void loadUrl(String url, View rootView, final ProgressBar progressBar, boolean disableLinks) {
        mRootView = rootView;

        init(progressBar, disableLinks);

        startLoadingTimer();

        loadUrl(url);

        addPreDrawListener();
    }

    /**
     * Loads inline HTML as UTF-8, Base64-encoded so that "#" and "%" in the text stay as they are.
     * No loading timeout is armed on this path.
     */
    public void loadData(String data, View rootView, final ProgressBar progressBar, boolean disableLinks) {
        mRootView = rootView;

        init(progressBar, disableLinks);

        loadData(Base64.encodeToString(data.getBytes(StandardCharsets.UTF_8), Base64.NO_PADDING),
                "text/html; charset=UTF-8", "base64");

        addPreDrawListener();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        addPreDrawListener();
    }

    /**
     * Scrollbars start hidden, and onPageFinished turns the vertical one back on. Each call
     * replaces the long-click listener and the WebViewClient, so the progress bar and disableLinks
     * of the latest load call apply.
     */
    private void init(final ProgressBar progressBar, final boolean disableLinks) {
        this.setVerticalScrollBarEnabled(false);
        this.setHorizontalScrollBarEnabled(false);
        this.setHapticFeedbackEnabled(false);
        this.getSettings().setLoadsImagesAutomatically(true);

        this.setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Returning true consumes the long press, so WebView's own long-press handling
                // does not run.
                return true;
            }
        });

        this.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);

                if (progressBar != null) {
                    progressBar.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);

                OOBECustomWebView.this.setVerticalScrollBarEnabled(true);

                if (progressBar != null) {
                    progressBar.setVisibility(View.GONE);
                }
            }

            @Override
            public void onReceivedError(final WebView view, int errorCode, String description, String failingUrl) {
                OOBELogger.w("errorCode=" + errorCode + ", description=" + description);
                reportLoadingError(errorCode);
            }

            @Override
            public boolean shouldOverrideUrlLoading(final WebView view, final String url) {
                // With disableLinks true, every navigation is cancelled. Otherwise the URL goes to
                // an external activity when one resolves, and the WebView loads it itself only
                // when none can.
                boolean result = disableLinks;

                if (!disableLinks) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    if (intent.resolveActivity(mContext.getPackageManager()) != null) {
                        // an Intent filter was found
                        result = true;
                        mContext.startActivity(intent);
                    }
                }

                return result;
            }
        });
    }

    /**
     * Until this WebView is taller than 10 pixels, the listener returns false, which cancels each
     * draw of the root view. It then removes itself and lets the draw proceed. Each call adds a
     * new listener, including once per configuration change.
     */
    private void addPreDrawListener() {
        if (mRootView != null) {
            mRootView.getViewTreeObserver().addOnPreDrawListener(
                    new ViewTreeObserver.OnPreDrawListener() {
                        @Override
                        public boolean onPreDraw() {
                            if (OOBECustomWebView.this.getHeight() > 10) {
                                // the webview has been laid out
                                mRootView.getViewTreeObserver().removeOnPreDrawListener(this);
                                return true;
                            }
                            return false;
                        }
                    }
            );
        }
    }

    private void startLoadingTimer() {
        // define task to be executed after 10 sec
        Runnable r = new Runnable() {
            @Override
            public void run() {
                // getProgress runs from 0 to 100, so a value of 10 or less after 10 seconds counts
                // as a timeout. If an earlier error already cleared mListener, this only stops
                // loading and reports nothing.
                if (OOBECustomWebView.this.getProgress() <= 10) {
                    // no real progress, something is wrong
                    reportLoadingError(WebViewClient.ERROR_TIMEOUT);
                }
            }
        };

        // The no-argument Handler binds to the calling thread's Looper, so loadUrl must be called
        // on a thread that has one, such as the main thread.
        Handler handler = new Handler();
        handler.postDelayed(r, 10000);
    }

    private void reportLoadingError(int errorCode) {
        // stopLoading runs on every error. The listener callback and the jump to the server_error
        // URI happen only while mListener is set, so at most once per view.
        stopLoading();

        if (mListener != null) {
            mListener.processWebViewLoadingError(errorCode);
            mListener = null;

            // Navigate to default in case of server error
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("oobe://com.garrobex.oobe.agreement/server_error"));
            if (intent.resolveActivity(mContext.getPackageManager()) != null) {
                // an Intent filter was found
                mContext.startActivity(intent);
            }
        }
    }
}
