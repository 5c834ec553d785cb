/*
 * Wraps a list of PlaySource entries under data, which setData replaces as a whole.
 */
package com.ym.jitv.Model;

import com.ym.jitv.Model.User.PlaySource;

import java.util.List;

public class PlaySourceModel {
    private List<PlaySource> data;

    public List<PlaySource> getData() {
        return data;
    }

    public void setData(List<PlaySource> data) {
        this.data = data;
    }
}
