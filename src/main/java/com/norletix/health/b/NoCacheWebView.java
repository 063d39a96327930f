/*
 * WebView that clears its cache, disk files included, then loads the URL passed at construction.
 */
package com.norletix.health.b;

import android.content.Context;
import android.webkit.WebView;

public class NoCacheWebView extends WebView
{

    public NoCacheWebView(Context context, String url)
    {
        super(context);
        clearCache(true);
        loadUrl(url);
    }
}
