/*
 * Shows the stored user's name once the page is built. The user comes from GlobalInfo, and the
 * page uses the app name as its title.
 */
package cn.evvonex.activity;

import android.widget.TextView;

import cn.evvonex.R;
import cn.evvonex.base.BasePresenter;
import cn.evvonex.base.BaseTitleActivity;
import cn.evvonex.base.BaseView;
import cn.evvonex.bean.UserBean;
import cn.evvonex.paras.GlobalInfo;

/**
 * The home screen that every login opens; it shows the logged-in user's name.
 */
public class MainActivity extends BaseTitleActivity {

    @Override
    protected void afterCreate() {
        UserBean user = GlobalInfo.INSTANCE.getUserBean();
        // Either the user or its nested data may be missing; then the name view keeps its layout
        // text.
        if (user != null && user.getData() != null) {
            ((TextView) findViewById(R.id.tv_name)).setText(user.getData().getName());
        }
    }

    @Override
    protected BasePresenter<BaseView> createPresenter() {
        return null;
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.activity_main;
    }

    @Override
    protected int getPageTitle() {
        return R.string.app_name;
    }
}
