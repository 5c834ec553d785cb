/*
 * A NextUrlActivity whose initViews is replaced by an empty method.
 */
package com.ym.jitv.ui;

public class FriendsCircleActivity extends NextUrlActivity {

    @Override
    public void initViews() {
    }
}
