/*
 * Holds the level, size, gravity and four margins of a custom view as public fields with setters
 * and getters.
 */
package com.ym.jitv.Model;

public class GamePaneModel {
    /**
     * The int fields start at 0, and no setter checks or clamps the values it receives.
     */
    public int customViewLevel;
    public int customViewWidth;
    public int customViewHeight;
    /**
     * Stays null until it is set. It has no getter, so read this public field directly.
     */
    public String customViewGravity;
    public int customViewTopMargin;
    public int customViewLeftMargin;
    public int customViewBottomMargin;
    public int customViewRightMargin;

    public void setCustomViewLevel(int customViewLevel) {
        this.customViewLevel = customViewLevel;
    }

    public void setCustomViewWidth(int customViewWidth) {
        this.customViewWidth = customViewWidth;
    }

    public void setCustomViewHeight(int customViewHeight) {
        this.customViewHeight = customViewHeight;
    }

    /**
     * Not every setter name matches its field: this one writes customViewGravity,
     * setCustomTopMargin writes customViewTopMargin, and setCustomRightMargin writes
     * customViewRightMargin.
     */
    public void setCustomGravity(String customGravity) {
        this.customViewGravity = customGravity;
    }

    public void setCustomTopMargin(int customTopMargin) {
        this.customViewTopMargin = customTopMargin;
    }

    public void setCustomViewLeftMargin(int customLeftMargin) {
        this.customViewLeftMargin = customLeftMargin;
    }

    public void setCustomViewBottomMargin(int customViewBottomMargin) {
        this.customViewBottomMargin = customViewBottomMargin;
    }

    public void setCustomRightMargin(int rightMargin) {
        this.customViewRightMargin = rightMargin;
    }

    public int getCustomViewLevel() {
        return customViewLevel;
    }

    public int getCustomViewWidth() {
        return customViewWidth;
    }

    public int getCustomViewHeight() {
        return customViewHeight;
    }

    public int getCustomViewTopMargin() {
        return customViewTopMargin;
    }

    public int getCustomViewLeftMargin() {
        return customViewLeftMargin;
    }

    public int getCustomViewBottomMargin() {
        return customViewBottomMargin;
    }

    public int getCustomViewRightMargin() {
        return customViewRightMargin;
    }
}
