/*
 * Stand-in for the device, its start: runs the Session (the demo app under Robolectric, driven by
 * commands on standard input) and prints its failures. README's start command runs this class.
 */
package com.eltator.device;

import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;

public class Device {
    public static void main(String[] args) {
        Result r = JUnitCore.runClasses(Session.class);
        for (Failure f : r.getFailures()) System.out.println("device failed: " + f.getTrace());
        System.exit(r.wasSuccessful() ? 0 : 1);
    }
}
