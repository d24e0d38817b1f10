// Stand-in for the zeda crash handler's settings.
package com.zeda.crash;

public class CrashConfig {
    boolean showLog;
    HandleExceptionCallback callback;
    int sleepSecond;
    int platform;
    String sdkVersion;

    public static class Builder {
        private final CrashConfig c = new CrashConfig();

        public Builder showLog(boolean showLog) {
            c.showLog = showLog;
            return this;
        }

        public Builder setExceptionCallback(HandleExceptionCallback callback) {
            c.callback = callback;
            return this;
        }

        /** Seconds given to the callback's reports before the previous handler runs. */
        public Builder setSleepSecond(int seconds) {
            c.sleepSecond = seconds;
            return this;
        }

        public Builder setPlatform(int platform) {
            c.platform = platform;
            return this;
        }

        public Builder setSdkVersion(String sdkVersion) {
            c.sdkVersion = sdkVersion;
            return this;
        }

        public CrashConfig build() {
            return c;
        }
    }
}
