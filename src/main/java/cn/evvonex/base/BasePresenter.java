/*
 * An empty generic presenter type whose view type must be a BaseView.
 */
package cn.evvonex.base;

public class BasePresenter<V extends BaseView> {
}
