/*
 * Callback for ObservableSubject, given the subject and the data passed to notifyObservers.
 */
package com.ym.jitv.Common.util;

/**
 * 观察者
 */


public interface Observer<T>{

    void update(ObservableSubject o, Object arg);

}
