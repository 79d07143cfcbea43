/*
 * Builds a minimal MP4 whose box sizes fit exactly into a 240-byte buffer, writes the whole buffer
 * to the file and returns the same file. Fields left out keep the zeros of the new buffer.
 */
package com.live;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** Writes the header of an MP4 file: ftyp, moov with mvhd (ms timescale) and a video trak's tkhd, an empty mdat. */
public final class Mp4File {
    public static File write(File file, int durationMs, int width, int height) throws IOException {
        // 240 = 16 for ftyp + 216 for moov + 8 for mdat, and the box sizes below must add up to
        // this.
        ByteBuffer b = ByteBuffer.allocate(240);
        b.putInt(16).put(ascii("ftypisom")).putInt(0);
        b.putInt(216).put(ascii("moov"));
        // mvhd is 108 bytes: an 8-byte header and five 4-byte fields, that is 28, plus the 80 zero
        // bytes skipped next. A timescale of 1000 makes durationMs the duration in milliseconds.
        b.putInt(108).put(ascii("mvhd")).putInt(0).putInt(0).putInt(0).putInt(1000).putInt(durationMs);
        b.position(b.position() + 80);
        // moov's 216 = 8 + 108 for mvhd + 100 for trak, and trak's 100 = 8 + 92 for tkhd.
        b.putInt(100).put(ascii("trak"));
        b.putInt(92).put(ascii("tkhd")).position(b.position() + 76);
        // tkhd's 92 = 8 + 76 zero bytes + these two fields. Width and height are 16.16 fixed
        // point, so 640 becomes 640 << 16 = 41943040.
        b.putInt(width << 16).putInt(height << 16);
        // An 8-byte mdat holds only its header, so the file has no samples.
        b.putInt(8).put(ascii("mdat"));
        Files.write(file.toPath(), b.array());
        return file;
    }

    private static byte[] ascii(String s) {
        return s.getBytes(StandardCharsets.US_ASCII);
    }
}
