/*
 * Base for every screen shown here. onCreate registers the screen with AppManager, sets its layout
 * and its optional resource title, builds its presenter and then calls afterCreate. Server calls
 * started through addDisposable are kept in one CompositeDisposable. onDestroy disposes them and
 * unregisters the screen, so no answer reaches a destroyed screen.
 */
package cn.evvonex.base;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import cn.evvonex.utils.AppManager;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

public abstract class BaseTitleActivity extends AppCompatActivity implements View.OnClickListener {
    private final CompositeDisposable mDisposables = new CompositeDisposable();
    protected BasePresenter<BaseView> mPresenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registers the screen first, so AppManager.currentActivity sees it while the subclass is
        // still being built.
        AppManager.getAppManager().addActivity(this);
        setContentView(getLayoutRes());
        // A title of 0 gives an empty title rather than a failed resource lookup.
        setTitle(getPageTitle() == 0 ? "" : getString(getPageTitle()));
        mPresenter = createPresenter();
        // Runs last, so subclasses can rely on the views and mPresenter already being set.
        afterCreate();
    }

    @Override
    protected void onDestroy() {
        // Disposing cancels calls still running and stops their observers from reaching views
        // after the screen is gone.
        mDisposables.dispose();
        AppManager.getAppManager().removeActivity(this);
        super.onDestroy();
    }

    protected void hideTitleBar() {
        getSupportActionBar().hide();
    }

    protected Activity getMContext() {
        return this;
    }

    protected void addDisposable(Disposable disposable) {
        mDisposables.add(disposable);
    }

    /**
     * Runs a server call off the main thread and hands its answer to the observer on the main thread.
     */
    protected <T> void addDisposable(Observable<T> observable, BaseObserver<T> observer) {
        mDisposables.add(observable.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(observer));
    }

    @Override
    public void onClick(View v) {
    }

    protected abstract void afterCreate();

    protected abstract BasePresenter<BaseView> createPresenter();

    protected abstract int getLayoutRes();

    /**
     * A string resource, or 0 for no title.
     */
    protected abstract int getPageTitle();
}
