/*
 * Plain public-field holder pairing a channel id with a channel name.
 */
package com.seldaro.yxgllib.data;

public class ChannelInfo {
    public int channleId;
    public String channelName;
}
