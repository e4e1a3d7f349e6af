/*
 * Runs single sign-on in a WebView and returns its outcome as the activity result. onCreate reads
 * the strategy and closes at once if it is empty. Otherwise cookies are cleared, and
 * cookieCallback then enables JavaScript, exposes SsoBridge to the page as MobileHost, and loads
 * the strategy's mobile auth path under ServerHost. The page reports back through onSsoReply.
 */
package com.nortedor.mpost.ui2;

import app.listeners.StatusBarActivity;
import app.util.ServiceLocator;
import app.util.StringUtils;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.nortedor.mpost.R;

public class frm_signon_sso extends StatusBarActivity
{
    public final static int DEFAULT_INT = 0;

    public WebView webView;
    public String ssoStrategy;

    @Override
    public final void onPopupClick(View view)
    {
        onBackPressed();
    }

    @Override
    public final void onBackPressed()
    {
        CookieManager cookieManager = CookieManager.getInstance();
        // Cookies are cleared on leaving so a later sign-on starts without the abandoned session.
        cookieManager.removeAllCookies(null);

        super.onBackPressed();
    }

    /**
     * Runs once cookie removal completes on a fresh start, or directly on recreation. Either way
     * the page loads only after setup of the bridge and client.
     */
    public final ValueCallback cookieCallback = new ValueCallback()
    {
        public void onReceiveValue(Object value)
        {
            frm_signon_sso activity = frm_signon_sso.this;
            activity.webView.getSettings().setJavaScriptEnabled(true);
            activity.webView.setWebViewClient(new WebViewClient());
            activity.webView.addJavascriptInterface(activity.new SsoBridge(),
                "MobileHost");
            String basePath = ServiceLocator.persistentConfig.readString(activity,
                "ServerHost");
            basePath = StringUtils.joinPath(basePath, "/api/auth/" + activity.ssoStrategy + "/mobile", "/");
            activity.webView.loadUrl(basePath);
        }
    };

    @Override
    public final void onCreate(Bundle savedInstanceState)
    {
        setContentView(R.layout.layout_signon_sso);
        super.onCreate(savedInstanceState);
        setStatusText(null);
        featureFlags.reset();
        featureFlags.urgentTimer = true;

        webView = findViewById(R.id.frm_signon_sso_webview);
        ssoStrategy = ServiceLocator.persistentConfig.readString(this, "SIGNON_SSO_STRATEGY");
        if (StringUtils.isNullOrEmpty(ssoStrategy)) {
            finish();
        } else if (savedInstanceState == null) {
            CookieManager.getInstance().removeAllCookies(cookieCallback);
        } else {
            // On recreation, cookies are not cleared again and the page is reloaded directly.
            cookieCallback.onReceiveValue(null);
        }
    }

    public final class SsoBridge
    {
        /**
         * Called from page JavaScript. It returns the error code and token as RESULT_OK, clearing
         * cookies before closing.
         */
        @JavascriptInterface
        public void onSsoReply(int errorCode, String userToken)
        {
            Intent it = new Intent();
            it.putExtra("SsoErrorCode", errorCode);
            it.putExtra("SsoUserToken", userToken);
            setResult(RESULT_OK, it);
            CookieManager.getInstance().removeAllCookies(null);
            finish();
        }
    }
}
