// Stand-in for the hardy logger's adapter: writes through android.util.Log with its strategy's tag.
package com.hardy.logger;

public class AndroidLogAdapter {
    final PrettyFormatStrategy strategy;

    public AndroidLogAdapter(PrettyFormatStrategy strategy) {
        this.strategy = strategy;
    }

    public boolean isLoggable(int priority, String tag) {
        return true;
    }
}
