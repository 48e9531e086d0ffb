/*
 * Displays a bundled HTML page in a WebView and turns two custom-scheme links in it into shortcuts
 * to system screens. onCreate reads the raw resource into a string, loads it and installs a
 * WebViewClient whose overrides route navigations through handleUrl. Matched links open the data
 * usage or battery usage screen, and all other links fall through to the default handling.
 */
package com.welvetix.dns.android.app;

import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.welvetix.dns.free.R;

import org.apache.commons.io.IOUtils;

import java.io.IOException;
import java.io.InputStream;

public class KeepCalmActivity extends AppCompatActivity {

    @BindView(R.id.html)
    WebView mHtml;

    private void openDataUsageSettings () {
        Intent intent = new Intent();
        // Targets the settings app's data usage screen by explicit component name, so it depends
        // on that class existing on the device.
        intent.setComponent(new ComponentName("com.android.settings", "com.android.settings.Settings$DataUsageSummaryActivity"));
        startActivity(intent);
    }

    private void openBatteryUsage () {
        startActivity(new Intent(Intent.ACTION_POWER_USAGE_SUMMARY));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_keep_calm);
        ButterKnife.bind(this);

        setSupportActionBar(findViewById(R.id.toolbar));
        ActionBar actionBar;
        if ((actionBar = getSupportActionBar()) != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        final String mimeType = "text/html; charset=utf-8";
        final String encoding = "UTF-8";
        InputStream raw = getResources().openRawResource(R.raw.keep_calm);

        try {
            // The whole stream is read first, so a failed read skips both loading and the client
            // setup, leaving only the stack trace.
            String html = IOUtils.toString(raw);

            mHtml.loadData(html, mimeType, encoding);

            // Transparent, so the layout's own background shows behind the page.
            mHtml.setBackgroundColor(Color.TRANSPARENT);
            mHtml.setWebViewClient (new WebViewClient () {
                // intercepts the special links which open the settings app
                private boolean handleUrl(String url) {
                    boolean handled = false;

                    if (url.equals("welvetix://data_usage")) {
                        openDataUsageSettings();

                        handled = true;
                    } else if (url.equals("welvetix://battery_consumption")) {
                        openBatteryUsage();

                        handled = true;
                    }

                    return handled;
                }

                // There are two overloads because older Android versions call the string form and
                // newer ones the request form. Both share handleUrl and return true for a matched
                // link, which stops the WebView from loading it.
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    return handleUrl(url) || super.shouldOverrideUrlLoading(view, url);
                }

                @Override
                public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                    return handleUrl(request.getUrl().toString()) || super.shouldOverrideUrlLoading(view, request);
                }
            });
        } catch(IOException e) {
            e.printStackTrace();
        }


        // Placed after the try, so the stream is closed after both a successful read and a caught
        // IOException.
        IOUtils.closeQuietly(raw);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        boolean handled = true;

        // The toolbar's up arrow simply finishes this screen.
        if (id == android.R.id.home) {
            this.finish();
        } else {
            handled = super.onOptionsItemSelected(item);
        }

        return handled;
    }
}
