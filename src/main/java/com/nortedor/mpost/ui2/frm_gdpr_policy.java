package com.nortedor.mpost.ui2;

import app.sync.FormSyncHelper;
import app.model4.GdprPolicy;
import app.bus.MPostHelper;
import app.util.ServiceLocator;
import app.util.StringUtils;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

import com.nortedor.mpost.R;

import java.util.Locale;

/**
 * Screen to show the GDPR policy rich text HTML
 * content in one of the supported locales with
 * fallback to English.
 */
public class frm_gdpr_policy extends Activity {

    @Override
    public final void onCreate(Bundle savedState) {
        setContentView(R.layout.gdpr_policy_page);
        super.onCreate(savedState);
        // Determine the active locale
        String localeCode = ServiceLocator.preferences.readString(this, "LAST_USED_LOCALE");
        // With no saved locale, a code is built from the device default locale's language and
        // country.
        if (StringUtils.isBlank(localeCode)) {
            Locale locale = Locale.getDefault();
            String countryCode = locale.getCountry();
            localeCode = StringUtils.join(locale.getLanguage(), countryCode, "-");
        }
        // Get the active GDPR content
        GdprPolicy policy = FormSyncHelper.findTerminalByCode(localeCode);
        // English is the only fallback. If neither policy exists, html is null and the screen
        // closes.
        if (policy == null) {
            // Default to English
            policy = MPostHelper.findGdprPolicy("en", null);
        }
        // Decompress into HTML text
        String html = policy != null ? StringUtils.decompress(StringUtils.decodeBase64(policy.compressedHtml)) : null;
        // Show the HTML
        if (!StringUtils.isBlank(html)) {
            WebView display = (WebView)findViewById(R.id.WebView);
            // Pinch zoom is enabled, while the on-screen zoom buttons stay hidden.
            display.getSettings().setBuiltInZoomControls(true);
            display.getSettings().setDisplayZoomControls(false);
            // A null base URL means the HTML has no base for relative links.
            display.loadDataWithBaseURL(null, html, "text/html", "UTF-8", null);
        }
        else {
            finish();
        }
    }
}
