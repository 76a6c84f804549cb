/*
 * Holds the YSX server hosts and the player log directory. VIDEO_LOG_PATH is built from the
 * external storage root once, when the class loads.
 */
package com.seldaro.common;

import android.os.Environment;

/**
 * 直播/视频（YSX）接口的地址配置
 */
public class YSXConfig {

    private static final String HOST = "http://ysx.server.example";

    /** 游戏列表接口走的测试服 */
    public static final String WB_TEST_HOST = "http://ysxtest.server.example";

    /** 播放器日志目录，以 / 结尾 */
    public static final String VIDEO_LOG_PATH = Environment.getExternalStorageDirectory().getPath()
            + "/wbgl/videolog/";

    public static String getHost() {
        return HOST;
    }
}
