// Stand-in for the KSYun streamer SDK's DeviceInfoTools. There is no device table here, so it
// knows no device, and LiveView then encodes in software.
package com.ksyun.media.streamer.util.device;

public class DeviceInfoTools {
    private static final DeviceInfoTools instance = new DeviceInfoTools();

    public static DeviceInfoTools getInstance() {
        return instance;
    }

    public DeviceInfo getDeviceInfo() {
        return null;
    }
}
