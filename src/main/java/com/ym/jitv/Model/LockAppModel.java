/*
 * API response holding two lists of AppInfoModel, play and game, each of which stays null until it
 * is set.
 */
package com.ym.jitv.Model;

import java.util.List;

/**
 * 锁定应用
 */
public class LockAppModel extends ApiModel {

    private List<AppInfoModel> play;
    private List<AppInfoModel> game;

    public List<AppInfoModel> getPlay() {
        return play;
    }

    public void setPlay(List<AppInfoModel> play) {
        this.play = play;
    }

    public List<AppInfoModel> getGame() {
        return game;
    }

    public void setGame(List<AppInfoModel> game) {
        this.game = game;
    }

    /**
     * Prints only the two lists, not the inherited ApiModel fields.
     */
    @Override
    public String toString() {
        return "LockAppModel{" +
                "play=" + play +
                ", game=" + game +
                '}';
    }
}
