/*
 * Both switches are hard-coded to false, so every check on them takes the release path and the
 * non-FNXN path.
 */
package com.seldaro.yxgl.lib;

/**
 * Build switches.
 */
public class GlobalConfig {

    /**
     * Development build: debug logs and debug toasts. Off for release.
     */
    public static boolean isDev() {
        return false;
    }

    /**
     * FNXN edition (love accounts shown by game id). This app is not that edition.
     */
    public static boolean isFNXN() {
        return false;
    }
}
