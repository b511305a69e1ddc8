/*
 * Opens a web page full-screen: onCreate reads the title and uri extras from the starting intent,
 * makes a new WebView the whole content view and loads the uri into it.
 */
package com.fendezo.soccerpredictions;

import android.os.Bundle;
import android.webkit.WebView;

import androidx.appcompat.app.AppCompatActivity;

/** Shows the page at the "uri" extra in a WebView, under the "title" extra. */
public class LoadUrl extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(getIntent().getStringExtra("title"));
        WebView webView = new WebView(this);
        setContentView(webView);
        webView.loadUrl(getIntent().getStringExtra("uri"));
    }
}
