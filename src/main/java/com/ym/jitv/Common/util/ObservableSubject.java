/*
 * Keeps a process-wide list of observers and calls update on each, in registration order, with
 * itself and the given data. The iterator field is set only during notifyObservers, so
 * removeObserver called from inside update removes the observer being notified, whatever argument
 * is passed. Otherwise it removes the first equal entry.
 */
package com.ym.jitv.Common.util;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * 被观察者
 */


public class ObservableSubject {

    private static  ObservableSubject instance ;

    public static  ObservableSubject getInstance() {
        if (instance == null){
            instance = new ObservableSubject();
        }
        return instance;
    }

    private final ArrayList<Observer> mObservers = new ArrayList<Observer>();

    private Iterator<Observer> iterator; // 这个就是为了删除用的


    public void addObserver(Observer observer) {
        mObservers.add(observer);
    }

    public void removeObserver(Observer observer) {
        if (iterator != null) {
            iterator.remove();
        } else {
            mObservers.remove(observer);
        }
    }

    public void notifyObservers(Object data) {
        iterator = mObservers.iterator();
        try {
            while (iterator.hasNext()) {
                iterator.next().update(this, data); //我们这用一个更新方法，也就是更新数据
            }
        } finally {
            iterator = null;
        }
    }

}
