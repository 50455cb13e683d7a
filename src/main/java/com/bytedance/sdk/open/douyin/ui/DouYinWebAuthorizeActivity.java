/*
 * Runs authorization in a WebView. onCreate rebuilds the Authorization.Request from the intent
 * extras and loads the authorize page with that request's client key, scope and state. The client
 * watches every navigation: once the page heads to the redirect URL, answer turns its query into
 * an Authorization.Response, and reply sends it to the caller's entry activity and finishes.
 * Pressing back sends a cancel answer by the same path.
 */
package com.bytedance.sdk.open.douyin.ui;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.bytedance.sdk.open.aweme.authorize.model.Authorization;

/**
 * The web page that asks the user to authorize when no host app can: it loads the platform's
 * authorize page and, when the page redirects back, returns its answer to the caller's entry
 * activity.
 */
public class DouYinWebAuthorizeActivity extends Activity {
    public static final String AUTHORIZE_URL = "https://open.douyin.com/platform/oauth/connect/";
    public static final String REDIRECT_URL = "https://open.douyin.com/platform/oauth/redirect/";
    /** The answer's code when the user leaves the page without authorizing. */
    public static final int ERROR_CANCEL = -2;

    private Authorization.Request request;
    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle extras = getIntent().getExtras();
        // Without extras there is no request to answer, so the activity closes without replying.
        if (extras == null) {
            finish();
            return;
        }
        request = new Authorization.Request(extras);
        webView = new WebView(this);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning true keeps the WebView from loading the redirect target; every other
                // URL loads normally.
                if (url != null && url.startsWith(REDIRECT_URL)) {
                    answer(Uri.parse(url));
                    return true;
                }
                return false;
            }
        });
        setContentView(webView);
        // A null scope or state goes out as an empty parameter.
        webView.loadUrl(Uri.parse(AUTHORIZE_URL).buildUpon()
                .appendQueryParameter("client_key", request.clientKey)
                .appendQueryParameter("response_type", "code")
                .appendQueryParameter("scope", request.scope == null ? "" : request.scope)
                .appendQueryParameter("state", request.state == null ? "" : request.state)
                .appendQueryParameter("redirect_uri", REDIRECT_URL)
                .build().toString());
    }

    /**
     * super is not called; reply finishes the activity after it sends the cancel answer.
     */
    @Override
    public void onBackPressed() {
        Authorization.Response response = new Authorization.Response();
        response.errorCode = ERROR_CANCEL;
        response.errorMsg = "cancel";
        reply(response);
    }

    /** The page's redirect: a code, or an error when the user refused. */
    private void answer(Uri redirect) {
        Authorization.Response response = new Authorization.Response();
        response.authCode = redirect.getQueryParameter("code");
        // A redirect with code=abc gives authCode abc and no error. One with only error=denied
        // gives a null authCode, ERROR_CANCEL and the message denied.
        if (TextUtils.isEmpty(response.authCode)) {
            response.errorCode = ERROR_CANCEL;
            response.errorMsg = redirect.getQueryParameter("error");
        }
        reply(response);
    }

    private void reply(Authorization.Response response) {
        response.state = request.state;
        response.openExtraData = request.openExtraData;
        Bundle bundle = new Bundle();
        response.toBundle(bundle);
        // The answer goes by explicit component to the request's callerPackage and
        // callerLocalEntry, carrying the request's state and openExtraData unchanged.
        startActivity(new Intent().setComponent(new ComponentName(request.callerPackage, request.callerLocalEntry))
                .putExtras(bundle));
        finish();
    }
}
