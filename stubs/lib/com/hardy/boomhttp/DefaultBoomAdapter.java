// Stand-in for the Boom event recorder's HTTP sender: events are only logged here, nothing is sent.
package com.hardy.boomhttp;

public class DefaultBoomAdapter {
}
