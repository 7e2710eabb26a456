/*
 * Loads the URL from the "url" intent extra into a WebView with a title bar and a popup menu for
 * sharing, copying or opening the link elsewhere. The progress callbacks and page-finished
 * callbacks inject a script that sends the page title to a JavaScript bridge named "andriod". The
 * bridge sets the action-bar title once per page, guarded by isLoaded. Anchor taps on schemes
 * other than http, https and ftp become view intents, and requests whose URL contains a
 * blacklisted string get an empty response. Share callbacks are passed to handleMessage, which
 * shows a toast on error.
 */
package com.evderio.app.andriod;

import android.annotation.SuppressLint;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;

import com.evderio.app.andriod.qrcode.CaptureActivity;
import com.evderio.app.andriod.share.SharePopupWindow;
import com.evderio.app.andriod.share.ShareVo;
import com.evderio.app.andriod.utils.Common;
import com.evderio.app.andriod.utils.SystemBarTintManager;
import com.evderio.app.andriod.utils.UIAssistant;
import com.mob.tools.utils.UIHandler;

import java.net.URI;
import java.util.HashMap;

public class MyWebViewPageActivityV2 extends BaseActivity implements View.OnClickListener, PlatformActionListener, Handler.Callback {

    private static final String TAG = MyWebViewPageActivityV2.class.getSimpleName();
    private WebView mWebView;
    private String mUrl;
    /**
     * Set once the bridge has received the current page's title, and cleared by each navigation
     * that shouldOverrideUrlLoading sees. It is written from both the UI thread and the JavaScript
     * bridge thread.
     */
    private boolean isLoaded;
    private ProgressBar mProgressBar;
    private String from; // 来源页面
    private UIAssistant uiAssistant;
    /**
     * Matched as plain substrings anywhere in a request URL, not only in the host.
     */
    private static final String[] blacklists = { "cmigate.com", "adpro.cn" }; 

    /**
     * The icon and text arrays are paired by index, and that index is the menu position itemClick
     * receives (0 chat, 1 moments, 2 copy link, 3 browser, 4 QQ), so the order must match
     * itemClick.
     */
    private static final int[] nav_menu_icons = { R.drawable.icon_classic_wechat, R.drawable.icon_classic_wechatmoments, R.drawable.icon_copy_2,
            R.drawable.icon_browser_3, R.drawable.icon_classic_qq };
    private static final int[] nav_menu_strings = { R.string.my_webview_menu_send_to_chat, R.string.my_webview_menu_share_on_moments,
            R.string.my_webview_menu_cp_link, R.string.my_webview_menu_open_with_Browser, R.string.my_webview_menu_share_on_qq };

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        requestWindowFeature(Window.FEATURE_NO_TITLE);

        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_webview);
        
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            setTranslucentStatus(false);
        }
        SystemBarTintManager tintManager = new SystemBarTintManager(this);
        tintManager.setStatusBarTintEnabled(true);
        tintManager.setStatusBarTintResource(R.color.color_lightgray_background);

        // The action bar height is set in code from Common so the popup offset computed later
        // matches it.
        LinearLayout.LayoutParams actionbarlp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, Common.getActionbarHeight(mContext));
        actionbarlp.gravity = Gravity.CENTER;
        findViewById(R.id.actionbar).setLayoutParams(actionbarlp);
        
        ImageView iv = (ImageView) findViewById(R.id.actionbar_return_icon);
        iv.setImageResource(R.drawable.icon_close5);
        
        uiAssistant = new UIAssistant(MyWebViewPageActivityV2.this, R.layout.nav_menu_dialog);
        uiAssistant.setTexts(nav_menu_strings);
        uiAssistant.setIcons(nav_menu_icons);

        final MyWebViewPageActivityV2 activity = this;
        findViewById(R.id.actionbar_imageview).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(final View v) {
                // The popup is dropped below both bars: its y offset is the action bar height plus
                // the status bar height.
                uiAssistant.showPopwindow(v, 0, Common.getActionbarHeight(activity) + Common.getStatusbarHeight(activity), new UIAssistant.MyItemClickListener() {

                    @Override
                    public void onMyClick(AdapterView<?> adapterView, View view, int position, long id) {
                        itemClick(position);
                        uiAssistant.hidePopwindow();
                    }

                });
            }

        });

        findViewById(R.id.actionbar_return).setOnClickListener(this);

        Intent intent = getIntent();
        String url = null;
        if (intent != null) {
            url = intent.getStringExtra("url");
            from = intent.getStringExtra("from");
        }
        // 初始化ShareSDK
        ShareSDK.initSDK(MyWebViewPageActivityV2.this);

        init(url);
    }

    /**
     * 返回或关闭时 输入参数:强制关闭,不管有没有返回页面
     */
    private boolean finishOrGoBack(boolean forced) {
        if (from != null && from.equals(CaptureActivity.class.getName())) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setClassName(mContext, CaptureActivity.class.getName());
            startActivity(intent);
        } else {
            if (!forced && mWebView.canGoBack()) {
                mWebView.goBack(); // 返回前一个页面
                return true;
            }
        }
        finish();
        return false;
    }

    private void itemClick(int position) {
        // Menu positions 0, 1 and 4 become share types 0, 3 and 1; for example, tapping QQ
        // (position 4) calls share(1).
        int sharetype = position;
        if (position == 2) // 复制链接
        {
            ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
            // mUrl follows the last navigation seen by shouldOverrideUrlLoading, so the copied
            // link is the current page rather than the starting URL.
            ClipData clipData = ClipData.newPlainText("qrcode Text", mUrl);
            clipboard.setPrimaryClip(clipData);
            Toast.makeText(MyWebViewPageActivityV2.this, getString(R.string.text_copied_url), Toast.LENGTH_SHORT).show();
        } else if (position == 3) // 用手机浏览器打开链接
        {
            Uri uri = Uri.parse(mUrl);
            Intent it = new Intent(Intent.ACTION_VIEW, uri);
            startActivity(it);
        } else {
            switch (position) {
            case 1:// 分享到朋友圈
                sharetype = 3;
                break;
            case 4:// 分享到QQ
                sharetype = 1;
                break;
            }

            SharePopupWindow sharewindow = new SharePopupWindow(MyWebViewPageActivityV2.this);
            ShareVo vo = new ShareVo();
            // The share title is whatever the action bar shows, which is the page title once
            // getTitle has run.
            String title = ((TextView) findViewById(R.id.actionbar_title)).getText().toString();
            vo.setText(title);
            vo.setTitle(title);
            vo.setUrl(mUrl);
            sharewindow.initShareParams(vo);
            sharewindow.share(sharetype);
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void init(String url) {
        mUrl = url;
        mWebView = (WebView) findViewById(R.id.my_webview);
        mProgressBar = (ProgressBar) findViewById(R.id.webview_progressbar);
        mProgressBar.setVisibility(View.VISIBLE);
        WebSettings webSettings = mWebView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setUseWideViewPort(true); // 支持网页缩放
        webSettings.setLoadWithOverviewMode(true);

        if (url != null) {
            mWebView.loadUrl(url);

            // 长按事件交由默认处理
            mWebView.setOnLongClickListener(new View.OnLongClickListener() {

                @Override
                public boolean onLongClick(View v) {
                    return false;
                }
            });

            // 设置webview显示
            mWebView.addJavascriptInterface(new WebViewController(), "andriod");
            mWebView.setWebViewClient(new MyWebViewClient());
            mWebView.setWebChromeClient(new WebChromeClient() {
                @Override
                public void onProgressChanged(WebView view, int progress) {
                    if (progress == 100) mProgressBar.setVisibility(View.GONE);
                    else mProgressBar.setProgress(progress);

                    // 超过25的进度,进行强制处理, 此时页面已经显示, 而js脚本少部分可能没执行完
                    if (progress > 25 && !isLoaded) {
                        view.loadUrl("javascript:window.andriod.getTitle(document.getElementsByTagName('title')[0].innerHTML+'');");
                        // A non-zero content height means something has already been drawn, so the
                        // bar is hidden before progress reaches 100.
                        if (view.getContentHeight() != 0) {
                            mProgressBar.setVisibility(View.GONE);
                        }
                    }
                }

            });
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning the result of finishOrGoBack marks the back key as handled only when the
        // WebView went back.
        if (keyCode == KeyEvent.KEYCODE_BACK) return finishOrGoBack(false);
        else return super.onKeyDown(keyCode, event);
    }

    @Override
    public void resumeData() {
    }

    @Override
    public void onClick(View v) {
        // The close button forces finishing even when WebView history exists.
        switch (v.getId()) {
        case R.id.actionbar_return:
            finishOrGoBack(true);
            break;
        }
    }

    @Override
    protected void onDestroy() {
        // The WebView is destroyed and ShareSDK stopped before the base class tears the activity
        // down.
        mWebView.destroy();
        ShareSDK.stopSDK(this);
        super.onDestroy();
    }

    /**
     * H5页面js 调用部分方法 在本地API中的实现
     */
    final class WebViewController {

        public WebViewController() {
        }

        /**
         * 获取网页内容
         */
        @JavascriptInterface
        public void body(String body) {
        }

        /**
         * 获取网页标题
         */
        @JavascriptInterface
        public void getTitle(String title) {
            // Only the first call per page has any effect; later calls from repeated injections
            // are ignored. A null or whitespace-only title, such as "  ", trims to length 0 and
            // falls back to the webview_title string.
            if (!isLoaded) {
                isLoaded = true;
                // 网页无title时, 使用访问页面的名称
                final String shown = title == null || title.trim().length() <= 0 ? getString(R.string.webview_title) : title;

                // 设置TITLE: the bridge calls in on its own thread, so the view is set on the UI thread
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        TextView titleTextView = (TextView) findViewById(R.id.actionbar_title);
                        titleTextView.setText(shown);
                    }
                });
            }

        }

        /**
         * 获取网页HTML源码
         */
        @JavascriptInterface
        public void getHtml(String html) {
            Log.i(TAG, html);
        }
    }

    final class MyWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            boolean hasSpecificProtocol = false;

            mUrl = url;
            isLoaded = false;

            WebView.HitTestResult hit = view.getHitTestResult();
            int hitType = hit.getType();

            if (hitType == WebView.HitTestResult.SRC_ANCHOR_TYPE || hitType == WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE) {
                try {
                    URI uri = new URI(url);
                    String schema = uri.getScheme();

                    if (!schema.equals("http") && !schema.equals("https") && !schema.equals("ftp")) {
                        // the web view can't load another scheme, whether or not an app takes it
                        hasSpecificProtocol = true;
                        String path = uri.getPath();
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.putExtra("from", MyWebViewPageActivityV2.class.getName());
                        intent.setAction(path == null || path.length() <= 1 ? uri.getHost() : path.substring(1));
                        startActivity(intent);
                    }
                } catch (Exception e) {
                }
            }

            return hasSpecificProtocol;
        }

        @Override
        public void onPageFinished(WebView webView, String url) {
            super.onPageFinished(webView, url);

            // Retries the title injection for pages whose progress callbacks did not get the title
            // through.
            if (!isLoaded) {
                webView.loadUrl("javascript:window.andriod.getTitle(document.getElementsByTagName('title')[0].innerHTML+'');");
                if (webView.getContentHeight() != 0) {
                    mProgressBar.setVisibility(View.GONE);
                }
            }
        }
        
        @Override  
        public WebResourceResponse shouldInterceptRequest(WebView view, String url) {  
            for(int i = 0; i < blacklists.length; i++){
                if(url.contains(blacklists[i])){
                    // A response with no MIME type, encoding or data replaces the network load
                    // with empty content.
                    return new WebResourceResponse(null, null, null);
                }
            }
            
            return super.shouldInterceptRequest(view, url);  
        }

    }

    /**
     * 分享结果通知
     */
    @Override
    public void onCancel(Platform platform, int action) {
        // what 0 is ignored by handleMessage, so a cancelled share shows nothing.
        Message msg = new Message();
        msg.what = 0;
        UIHandler.sendMessage(msg, this);
    }

    @Override
    public void onComplete(Platform plat, int action, HashMap<String, Object> res) {
        // what keeps its default of 0, so handleMessage ignores this message; arg1, arg2 and obj
        // are not read there.
        Message msg = new Message();
        msg.arg1 = 1;
        msg.arg2 = action;
        msg.obj = plat;
        UIHandler.sendMessage(msg, this);
    }

    @Override
    public void onError(Platform plat, int action, Throwable t) {
        Message msg = new Message();
        // what 1 is the only value handleMessage acts on, showing the failure toast.
        msg.what = 1;
        UIHandler.sendMessage(msg, this);
    }

    @Override
    public boolean handleMessage(Message msg) {
        if (msg.what == 1) {
            Toast.makeText(MyWebViewPageActivityV2.this, getString(R.string.text_share_failure), Toast.LENGTH_SHORT).show();
        }
        // Returning false reports the message as not fully handled to UIHandler.
        return false;
    }
}
