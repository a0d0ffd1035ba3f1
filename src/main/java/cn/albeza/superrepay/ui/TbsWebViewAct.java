/*
 * Opens the bundle's "url" in an X5WebView under a TitleBar, whose text, visibility and an
 * optional toast come from the bundle's "title" and "isShowTitle" entries. The hardware back key
 * and the left title button both step back through the web history, and they finish the activity
 * only when there is no page to return to. The right "关闭" button finishes at once. initListener
 * loads the page using url and webView, so it needs initData to have run first.
 */
package cn.albeza.superrepay.ui;

import android.annotation.SuppressLint;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;

import cn.albeza.superrepay.oem.daydayrepay.R;
import cn.albeza.superrepay.view.X5WebView;

import com.ralmemex.android.log.LogUtils;
import com.ralmemex.android.ui.BaseActivity;
import com.ralmemex.android.view.TitleBar;
import com.tencent.smtt.sdk.WebView;

public class TbsWebViewAct extends BaseActivity
{
    X5WebView webView;

    String url;
    TitleBar titleBar;

    /**
     * Read and reset only in the two back paths; when it is false and the title is the
     * we_enterprise string, going back shows the right button again.
     */
    private boolean rightVisible = true;//首先设置右边默认是可见的

    @Override
    public boolean dispatchKeyEvent(final KeyEvent event)
    {
        boolean ret = false;
        // Only the key-down of back is intercepted, and only when the page has history; every
        // other event gets the normal activity handling.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN && webView.canGoBack()) {
            if (mContext.getResources().getString(R.string.we_enterprise).equals(bundle.getString("title")) && !rightVisible) {
                titleBar.setShowRight(View.VISIBLE);
                rightVisible = true;
            }
            webView.goBack();// goBack()表示返回WebView的上一页面
            ret = true;
        } else {
            ret = super.dispatchKeyEvent(event);
        }
        return ret;
    }

    @Override
    public int getLayoutId()
    {
        return R.layout.activity_tbs_webview;
    }

    @Override
    public void initData()
    {
        url = bundle.getString("url");
        LogUtils.log("url:" + url);
        webView = (X5WebView) getViewById(R.id.tbs_webView);
        titleBar = (TitleBar) getViewById(R.id.title_bar);
        // A missing "isShowTitle" entry defaults to true, so the bar shows unless the caller
        // passes false.
        if (!bundle.getBoolean("isShowTitle", true)) {
            titleBar.setVisibility(View.GONE);
        } else {
            titleBar.setVisibility(View.VISIBLE);
        }
        //标题超过8个字符时截取
        if (!TextUtils.isEmpty(bundle.getString("title")) && bundle.getString("title").length() > 8) {
            // A 10-character title is shown as its first 8 characters followed by "...", 11
            // characters in all; a null or empty title skips this branch and is passed on as is.
            titleBar.setTiteTextView(bundle.getString("title").substring(0, 8) + "...");
        } else {
            titleBar.setTiteTextView(bundle.getString("title"));
        }
        titleBar.setLeftResource(com.albeza.v2_pay_library.R.drawable.titlebar_back_bg_select);
        titleBar.setLeftBtnOnClickListener(new TitleBar.LeftBtnOnClickListener()
        {
            @Override
            public void onLeftBtnClick(View v)
            {
                // Mirrors dispatchKeyEvent so the on-screen back button and the hardware key
                // behave alike.
                if (TbsWebViewAct.this.webView.canGoBack()) {
                    TbsWebViewAct.this.webView.goBack();
                    if (TbsWebViewAct.this.mContext.getResources().getString(R.string.we_enterprise).equals(TbsWebViewAct.this.bundle.getString("title"))
                            && !rightVisible) {
                        TbsWebViewAct.this.titleBar.setShowRight(View.VISIBLE);
                        rightVisible = true;
                    }
                } else {
                    finish();
                }
            }
        });
        titleBar.setShowRight(View.VISIBLE);
        titleBar.setRightTextView("关闭");
        titleBar.setRightBtnOnClickListener(new TitleBar.RightBtnOnClickListener()
        {
            @Override
            public void onRightBtnClick(View v)
            {
                finish();
            }
        });
        // TextUtils.equals makes a null title compare as false instead of throwing.
        if (TextUtils.equals(mContext.getResources().getString(R.string.bind_credit), bundle.getString("title"))) {
            showToast(getString(R.string.please_close_bind_credit_page));
        }

    }

    @Override
    @SuppressLint("SetJavaScriptEnabled")
    public void initListener()
    {
        // Both listeners have empty bodies, so URL overrides, progress, page-finished and
        // received-title events change nothing here.
        webView.setOnOverrideUrlListener(new X5WebView.OnOverrideUrlListener()
        {
            @Override
            public void onOverrideUrlLoading(WebView view, String url)
            {
            }
        });
        webView.setOnXWebViewListener(new X5WebView.OnXWebViewListener()
        {
            @Override
            public void onProgressChanged(WebView webView, int progress)
            {

            }

            @Override
            public void onPageFinished(WebView webView)
            {

            }

            @Override
            public void onReceivedTitle(String title)
            {
            }
        });
        webView.loadUrl(url);  //非常重要设置连接
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
    }
}
