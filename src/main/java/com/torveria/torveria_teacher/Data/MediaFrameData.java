/*
 * Copies one encoded sample out of a MediaCodec output buffer, so the sample can outlive that
 * buffer, for example while it waits in a recording's pending queue before the muxer starts.
 */
package com.torveria.torveria_teacher.Data;

import android.media.MediaCodec;

import java.nio.ByteBuffer;

/**
 * One encoded frame taken out of a codec output buffer. The bytes and the BufferInfo are copied,
 * because the codec reuses both once the output buffer is released.
 */
public class MediaFrameData {
    private final ByteBuffer byteBuffer;
    private final MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();

    public MediaFrameData(ByteBuffer encodedData, MediaCodec.BufferInfo info) {
        // duplicate shares the bytes but has its own position and limit, so narrowing the copy
        // leaves the codec's buffer state untouched. For offset 16 and size 100, bytes 16 to 115
        // go into a new 100-byte buffer.
        ByteBuffer src = encodedData.duplicate();
        src.position(info.offset);
        src.limit(info.offset + info.size);
        byteBuffer = ByteBuffer.allocate(info.size);
        byteBuffer.put(src);
        // flip sets position 0 and limit size, which is the state MediaMuxer.writeSampleData reads
        // from.
        byteBuffer.flip();
        // The copy starts at 0, so the offset is 0 from here on.
        bufferInfo.set(0, info.size, info.presentationTimeUs, info.flags);
    }

    public ByteBuffer getByteBuffer() {
        return byteBuffer;
    }

    public MediaCodec.BufferInfo getBufferInfo() {
        return bufferInfo;
    }
}
