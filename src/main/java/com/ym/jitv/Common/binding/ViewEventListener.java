/*
 * Forwards Android click, long-click, item-click and item-long-click events to methods of a
 * handler object, found by name through reflection. Chained setters store the method names. Each
 * callback looks the method up on the handler's own class with a fixed parameter list and invokes
 * it with the event's arguments. Any failure is printed and swallowed: the click paths then return
 * null and the long-click paths return false.
 */
package com.ym.jitv.Common.binding;

import android.view.View;
import android.widget.AdapterView;

import java.lang.reflect.Method;

public class ViewEventListener implements View.OnClickListener,
        View.OnLongClickListener, AdapterView.OnItemClickListener,
        AdapterView.OnItemLongClickListener {

    /**
     * Each name stays null until its setter runs. Looking up a null name throws, and the invoke
     * helper catches and prints that error.
     */
    private String clickMethodName;
    private String longClickMethodName;
    private String itemClickMethodName;
    private String itemLongClickMethodName;
    /**
     * The object whose methods receive the events. If it is null, no method is called.
     */
    private Object handler;

    public final static int CLICK = 0x00;
    public final static int LONG_CLICK = 0x01;
    public final static int ITEM_CLICK = 0x02;
    public final static int ITEM_LONG_CLICK = 0x03;

    public ViewEventListener(Object obj) {
        handler = obj;
    }

    /**
     * Returns this so calls can be chained, as in new
     * ViewEventListener(obj).setClickMethod("onSave").setLongClickMethod("onHold").
     */
    public ViewEventListener setClickMethod(String methodName) {
        this.clickMethodName = methodName;
        return this;
    }

    public ViewEventListener setLongClickMethod(String methodName) {
        this.longClickMethodName = methodName;
        return this;
    }

    public ViewEventListener setItemClickMethod(String methodName) {
        this.itemClickMethodName = methodName;
        return this;
    }

    public ViewEventListener setItemLongClickMethod(String methodName) {
        this.itemLongClickMethodName = methodName;
        return this;
    }

    @Override
    public void onClick(View v) {
        invokeClickMethod(handler, clickMethodName, v);
    }

    @Override
    public boolean onLongClick(View v) {
        // The boolean tells Android whether the long click was consumed. It is false whenever the
        // lookup or the call fails.
        return invokeLongClickMethod(handler, longClickMethodName, v);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        invokeItemClickMethod(handler, itemClickMethodName, parent, view, position, id);
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view,
                                   int position, long id) {
        return invokeItemLongClickMethod(handler, itemLongClickMethodName, parent, view, position, id);
    }

    private Object invokeClickMethod(Object handler, String methodName,
                                     Object... params) {
        Object rst = null;
        try {
            Method method = null;
            if (handler != null) {
                // getDeclaredMethod searches only the handler's own class and not its
                // superclasses, and it needs an exact single View parameter.
                method = handler.getClass().getDeclaredMethod(methodName,
                        View.class);
                if (method == null) {
                    throw new Exception("no such click method: " + methodName);
                }
                // params is the varargs array, which invoke takes as its argument array, so the
                // clicked View becomes the only argument.
                rst = method.invoke(handler, params);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return rst;
    }

    private boolean invokeLongClickMethod(Object handler, String methodName,
                                          Object... params) {
        Object rst = null;
        try {
            Method method = null;
            if (handler != null) {
                method = handler.getClass().getDeclaredMethod(methodName,
                        View.class);
                if (method == null) {
                    throw new Exception("no such long click method: "
                            + methodName);
                }
                rst = method.invoke(handler, params);
                // Converts the result through toString: Boolean.TRUE or the string "true" in any
                // letter case gives true, while a void method (null result) or any other value
                // gives false.
                return rst == null ? false : Boolean.valueOf(rst.toString());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    private Object invokeItemClickMethod(Object handler, String methodName,
                                         Object... params) {
        Object rst = null;
        try {
            Method method = null;
            if (handler != null) {

                method = handler.getClass().getDeclaredMethod(methodName,
                        AdapterView.class, View.class, int.class, long.class);
                if (method == null) {
                    throw new Exception("no such item click method: "
                            + methodName);
                }
                rst = method.invoke(handler, params);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return rst;
    }

    private boolean invokeItemLongClickMethod(Object handler, String methodName,
                                              Object... params) {
        Object rst = null;
        try {
            Method method = null;
            if (handler != null) {
                method = handler.getClass().getDeclaredMethod(methodName,
                        AdapterView.class, View.class, int.class, long.class);
                if (method == null) {
                    throw new Exception("no such item long click method: "
                            + methodName);
                }
                rst = method.invoke(handler, params);
                return rst == null ? false : Boolean.valueOf(rst.toString());
            } else {
                throw new Exception(
                        "invokeItemLongClickMethod: handler is null!");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }
}
