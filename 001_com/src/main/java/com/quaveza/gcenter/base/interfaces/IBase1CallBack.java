package com.quaveza.gcenter.base.interfaces;

/**
 * A single-result callback: a result code and one value of the given type.
 */
public interface IBase1CallBack<T> {
    /**
     * The meaning of result is set by each caller, not by this interface.
     */
    void onCallBack(int result, T msg);
}
