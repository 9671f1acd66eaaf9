/*
 * Step holding the GameStats passed in, with shouldWait set to false.
 */
package com.torretor.cards.model.board;

import com.torretor.cards.model.stats.GameStats;

public class UpdateStatsAction extends BoardAction {

    public GameStats stats;

    public UpdateStatsAction(GameStats stats) {
        this.stats = stats;
        shouldWait = false;
    }
}
