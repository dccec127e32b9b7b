/*
 * Stand-in for the Tencent cloud player SDK's video description (com.tencent.qcload.playersdk),
 * which no registry serves.
 */
package com.tencent.qcload.playersdk.util;

public class VideoInfo {
    public enum VideoType { MP4, HLS, FLV }

    public VideoType type;
    public String url;
}
