package com.eltator.gamesdk.net.model;

/** Payquery answer: ret and msg only. */
public class CommenHttpResult extends BaseData {
}
