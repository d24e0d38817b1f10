/*
 * Adds one int, state, to the inherited ret and msg.
 */
package com.eltator.gamesdk.net.model;

/** accountUp answer. */
public class ChackAccountUpgradeBean extends BaseData {
    private int state;

    public int getState() {
        return state;
    }
}
