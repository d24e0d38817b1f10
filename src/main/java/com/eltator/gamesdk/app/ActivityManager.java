package com.eltator.gamesdk.app;

/** Held by TWApplication; nothing in the app reads from it, so it keeps no state. */
public class ActivityManager {
}
