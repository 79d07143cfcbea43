// Stand-in for the KSYun streamer SDK's DeviceInfo: what a device's table says it can encode.
package com.ksyun.media.streamer.util.device;

public class DeviceInfo {
    public int encode_h264;

    public String printDeviceInfo() {
        return "encode_h264=" + encode_h264;
    }
}
