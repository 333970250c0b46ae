/*
 * An empty interface that bounds BasePresenter's view type.
 */
package cn.evvonex.base;

public interface BaseView {
}
