// Stand-in for the NetEase live-streaming capture SDK (com.netease.LSMediaCapture.lsLogUtil); not the SDK itself.
package com.netease.LSMediaCapture;

public class lsLogUtil {
    public enum LogLevel {
        DEBUG, INFO, WARN, ERROR
    }
}
