/*
 * Shows a web page: it loads the intent's "url" extra into the layout's WebView and gives no
 * title.
 */
package cn.evvonex.base;

import android.webkit.WebView;

import cn.evvonex.R;

public class BaseWebViewActivity extends BaseTitleActivity {

    @Override
    protected void afterCreate() {
        ((WebView) findViewById(R.id.web_view)).loadUrl(getIntent().getStringExtra("url"));
    }

    @Override
    protected BasePresenter<BaseView> createPresenter() {
        return null;
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.activity_web;
    }

    @Override
    protected int getPageTitle() {
        return 0;
    }
}
