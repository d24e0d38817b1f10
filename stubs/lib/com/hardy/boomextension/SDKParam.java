// Stand-in for the Boom event recorder's SDK parameters: the six values TWApplication passes.
package com.hardy.boomextension;

import java.util.Arrays;

public class SDKParam {
    private final String[] values;

    public SDKParam(String platform, String gameId, String agentId, String siteId, String channelId, String sdkVersion) {
        values = new String[]{platform, gameId, agentId, siteId, channelId, sdkVersion};
    }

    @Override
    public String toString() {
        return Arrays.toString(values);
    }
}
