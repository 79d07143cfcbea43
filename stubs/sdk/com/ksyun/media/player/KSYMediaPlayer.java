// Stand-in for the KSYun player SDK's KSYMediaPlayer: only the decode and reload modes that
// PlayerView names.
package com.ksyun.media.player;

public class KSYMediaPlayer {
    public enum KSYDecodeMode {
        KSY_DECODE_MODE_AUTO
    }

    public enum KSYReloadMode {
        KSY_RELOAD_MODE_ACCURATE
    }
}
