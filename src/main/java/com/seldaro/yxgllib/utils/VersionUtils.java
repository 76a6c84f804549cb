/*
 * Identifies the platform build by checking a game id against one fixed value.
 */
package com.seldaro.yxgllib.utils;

/**
 * 版本管理工具类
 */
public class VersionUtils {

    /**
     * 判断是否是平台级版本(gameId为10000).
     */
    public static boolean isPlatformVersion(int gameId) {
        return gameId == 10000;
    }

}
