// Stand-in for the zeda crash handler's callback: told of each uncaught exception.
package com.zeda.crash;

public interface HandleExceptionCallback {
    void onHandleException(Throwable e);
}
