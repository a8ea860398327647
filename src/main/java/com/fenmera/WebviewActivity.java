/*
 * Shows a WebView page chosen by phone brand, with a close button that finishes the activity.
 * onCreate inflates the layout and wires the button, then IniteWebView loads a bundled HTML page
 * from the app's assets.
 */
package com.fenmera;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;

import com.fenmera.tools.DeviceInfoHelper;
import com.fenmera.tools.R;

public class WebviewActivity extends Activity {
    WebView mWebView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.webview_page);

        Button close = findViewById(R.id.close);
        close.setOnClickListener(new View.OnClickListener(){
            public void onClick(View view){
                finish();
            }
        });

        IniteWebView();
    }

    private void IniteWebView()
    {
        mWebView = findViewById(R.id.webviewpage);
        String url = "file:///android_asset/PushWeb/";
        // Brands are checked in this order and the first match wins. Samsung maps to sanxing.html,
        // and unmatched devices get default.html.
        if (DeviceInfoHelper.isMeizu()) {
            url += "meizu.html";
        } else if (DeviceInfoHelper.isOPPO()) {
            url += "oppo.html";
        } else if (DeviceInfoHelper.isVIVO()) {
            url += "vivo.html";
        } else if (DeviceInfoHelper.isXiaomi()) {
            url += "xiaomi.html";
        } else if (DeviceInfoHelper.isHuawei()) {
            url += "huawei.html";
        } else if (DeviceInfoHelper.isSamsung()) {
            url += "sanxing.html";
        }else {
            url += "default.html";
        }
        Log.d("webview", "IniteWebView: " + url);
        mWebView.loadUrl(url);
    }
}
