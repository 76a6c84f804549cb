package com.seldaro.yxgl.engine;

/**
 * App-wide tick, created by AppEngine.init. Nothing subscribes to it yet.
 */
public class AppTick {
}
