/*
 * Encodes mono PCM from a bound AudioRecord into AAC on its own looper thread and reports results
 * through callbacks on the thread that built the encoder. The constructor configures and starts
 * MediaCodec, then starts EncoderThread and blocks until that thread's Handler exists.
 * setAudioRecord supplies the source, and startRecordAudioLoop posts a message that runs the
 * read-encode-drain loop on that thread until shutdown clears the record flag. The output format,
 * encoded frames, errors and completion return as messages to AudioCallBackHandler, which maps
 * them onto AudioRecordCallBack. release stops the codec and, when asked, quits a looper whose
 * loop never ran.
 */
package com.torveria.torveria_teacher.Helper;

import android.annotation.SuppressLint;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.torveria.torveria_teacher.Data.MediaFrameData;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.nio.ByteBuffer;
import java.nio.ShortBuffer;

public class AudioEncoder {
    private final static String MIME_TYPE = "audio/mp4a-latm";
    private static final String TAG = "AudioEncoder";
    private static final boolean VERBOSE = false;
    private MediaCodec mEncoder;
    private EncoderThread mEncoderThread;
    private AudioRecordCallBack audioRecordCallBack;
    /**
     * Handler's no-argument constructor binds to the constructing thread's Looper. An AudioEncoder
     * must therefore be built on a thread that has a Looper, or construction throws, and all
     * callbacks run on that thread.
     */
    private AudioCallBackHandler audioCallbackHandler = new AudioCallBackHandler(this);

    /**
     * 构造函数
     *
     * @param sampleRate             采样率
     * @param bit_rate               位率
     * @param time                   时间
     * @param bufferSizeInBytes      录音缓冲大小
     * @param audioRecordCallBack 回调
     * @throws IOException
     */
    public AudioEncoder(int sampleRate, int bit_rate, int time, int bufferSizeInBytes, AudioRecordCallBack audioRecordCallBack) throws IOException {
        this.audioRecordCallBack = audioRecordCallBack;
        // One channel at the given sample rate; the channel mask and count below repeat the mono
        // setting.
        MediaFormat format = MediaFormat.createAudioFormat(MIME_TYPE, sampleRate, 1);
        format.setInteger(MediaFormat.KEY_AAC_PROFILE, MediaCodecInfo.CodecProfileLevel.AACObjectLC);
        format.setInteger(MediaFormat.KEY_CHANNEL_MASK, AudioFormat.CHANNEL_IN_MONO);
        format.setInteger(MediaFormat.KEY_BIT_RATE, bit_rate);
        format.setInteger(MediaFormat.KEY_CHANNEL_COUNT, 1);
        // Allows input buffers up to twice the recording buffer so one full AudioRecord read
        // always fits; for example, 4096-byte reads allow 8192.
        format.setInteger(MediaFormat.KEY_MAX_INPUT_SIZE, bufferSizeInBytes * 2);
        mEncoder = MediaCodec.createEncoderByType(MIME_TYPE);
        mEncoder.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
        mEncoder.start();
        mEncoderThread = new EncoderThread(mEncoder, bufferSizeInBytes, audioCallbackHandler);
        mEncoderThread.start();
        // Blocks until the thread's Handler is created, so getHandler returns non-null right after
        // construction and a later start message is not dropped.
        mEncoderThread.waitUntilReady();
    }

    /**
     * 绑定录音器
     *
     * @param audioRecord
     */
    public void setAudioRecord(AudioRecord audioRecord) {
        // The thread reads from whatever record is set here on each loop pass.
        if (mEncoderThread != null) {
            mEncoderThread.setAudioRecord(audioRecord);
        }

    }


    /**
     * 释放
     *
     * @param stopReq
     */
    public void release(boolean stopReq) {
        // Stops and frees the codec once; later calls skip this block because the field is nulled.
        if (mEncoder != null) {
            mEncoder.stop();
            mEncoder.release();
            mEncoder = null;
        }
        // A loop that never started leaves the encoder thread's looper running; stopReq ends it.
        Handler handler = mEncoderThread.getHandler();
        if (stopReq && handler != null)
            handler.sendMessage(handler.obtainMessage(EncoderThread.EncoderHandler.MSG_SHUTDOWN));

    }

    /**
     * 停止
     */
    public void shutdown() {

        // frameLoop checks this flag on each pass. Clearing it ends the loop, triggers one
        // end-of-stream pass and then the finish callback.
        mEncoderThread.record = false;


    }


    /**
     * start
     */
    public void startRecordAudioLoop() {
        Handler handler = mEncoderThread.getHandler();
        // getHandler returns null once the looper has exited, and in that case the start request
        // is dropped.
        if (handler != null)
            handler.sendMessage(handler.obtainMessage(
                    EncoderThread.EncoderHandler.MSG_FRAME_Start_Loop));
    }


    /**
     * 获取编码输出的格式，编码器尚未给出格式时返回 null
     *
     * @return MediaFormat
     */
    public MediaFormat getFormat() {
        // Stays null until the encoder reports INFO_OUTPUT_FORMAT_CHANGED inside readFromEncoder.
        return mEncoderThread != null ? mEncoderThread.mEncodedFormat : null;
    }


    /**
     * 音频编码线程
     */
    private static class EncoderThread extends Thread {
        /**
         * mLock guards mHandler and mReady between run and the callers of waitUntilReady and
         * getHandler.
         */
        private final Object mLock = new Object();
        private EncoderHandler mHandler;
        private volatile boolean mReady = false;
        public volatile boolean record = false;
        private MediaCodec mEncoder;
        private MediaCodec.BufferInfo mBufferInfo;
        public MediaFormat mEncodedFormat = null;
        /**
         * Holds frameLoop's result; run sends the completion message only when it is true.
         */
        private boolean succeed = false;
        private int bufferSizeInBytes;
        private AudioRecord audioRecord;
        public AudioCallBackHandler callBackHandler;
        /**
         * Presentation time in microseconds of the last queued input, reused as the end-of-stream
         * timestamp.
         */
        private long prevOutputPTSUs = 0;

        /**
         * Thread constructor.  Only stores the parameters; the loop starts via the handler.
         */
        private EncoderThread(MediaCodec mediaCodec, int bufferSizeInBytes, AudioCallBackHandler callBackHandler) {
            this.callBackHandler = callBackHandler;
            this.mEncoder = mediaCodec;
            mBufferInfo = new MediaCodec.BufferInfo();
            this.bufferSizeInBytes = bufferSizeInBytes;
            // Starting true means a posted start message enters the loop at once; in this code
            // only shutdown clears it.
            record = true;
        }


        public void setAudioRecord(AudioRecord audioRecord) {
            this.audioRecord = audioRecord;
        }


        /**
         * Thread entry point.
         */
        public void run() {
            // The Handler must be created after Looper.prepare on this thread, and notify wakes
            // waitUntilReady only after mReady is true.
            Looper.prepare();
            synchronized (mLock) {
                mHandler = new EncoderHandler(this);
                mReady = true;
                mLock.notify();
            }
            // Blocks while it handles messages until the looper is quit; afterwards the handler is
            // cleared, so getHandler returns null.
            Looper.loop();
            synchronized (mLock) {
                mReady = false;
                mHandler = null;
            }
            // Completion (what 0) is sent only when frameLoop ended normally; a failure was
            // already reported as what 1.
            if (succeed) {
                callBackHandler.sendEmptyMessage(0);
            }
        }

        /**
         * Waits until the Handler has been created.
         */
        public void waitUntilReady() {
            synchronized (mLock) {
                while (!mReady) {
                    try {
                        mLock.wait();
                    } catch (InterruptedException ie) { /* not expected */ }
                }
            }
        }

        /**
         * Returns the Handler used to send messages to the encoder thread.
         */
        public EncoderHandler getHandler() {
            synchronized (mLock) {
                // Confirm ready state.
                if (!mReady) {
                    return null;
                }
            }
            return mHandler;
        }


        private void write(ByteBuffer byteBuffer, int size, long presentationTimeUs) throws Exception {
            // A timeout of -1 waits indefinitely for a free input buffer, so this call can block
            // the encoder thread.
            int inputBufIndex = mEncoder.dequeueInputBuffer(-1);
            if (inputBufIndex >= 0) {
                ByteBuffer[] inputBuffers = mEncoder.getInputBuffers();
                ByteBuffer inputBuf = inputBuffers[inputBufIndex];
                inputBuf.clear();
                inputBuf.put(byteBuffer);

                // A size of zero or less queues an empty buffer flagged END_OF_STREAM, which is
                // how the final pass ends the stream.
                if (size <= 0) {
                    mEncoder.queueInputBuffer(inputBufIndex, 0, size, presentationTimeUs, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                } else {
                    mEncoder.queueInputBuffer(inputBufIndex, 0, size, presentationTimeUs, 0);
                }
            }
        }

        protected long getPTSUs() {
            // Converts the clock from nanoseconds to microseconds. If it reads below the last
            // stamp, the expression reduces to prevOutputPTSUs, so stamps never go backward: with
            // prev 5000 and clock 4990, (5000-4990)+4990 gives 5000.
            long result = System.nanoTime() / 1000L;
            if (result < prevOutputPTSUs)
                result = (prevOutputPTSUs - result) + result;
            return result;
        }


        @SuppressWarnings("deprecation")
        private boolean writeToEncoder(ByteBuffer byteBuffer, AudioRecord audioRecord, boolean recording) throws Exception {
            byteBuffer.clear();
            // When not recording, no audio is read; a size of 0 with the last timestamp signals
            // end of stream.
            if (!recording) {
                ByteBuffer buf = handleAudio(byteBuffer);
                write(buf, 0, prevOutputPTSUs);
            } else {
                int size = audioRecord.read(byteBuffer, bufferSizeInBytes);
                // A read of zero bytes or a negative error code skips this pass without queuing
                // input; drainEncoder ignores this result.
                if (size <= 0) return false;
                prevOutputPTSUs = getPTSUs();
                ByteBuffer buf = handleAudio(byteBuffer);
                // Setting the position to the byte count read and then flipping makes [0, size)
                // the range copied into the codec buffer.
                buf.position(size);
                buf.flip();
                write(buf, size, prevOutputPTSUs);
            }
            return true;
        }


        /**
         * @throws Exception
         */
        @SuppressWarnings("deprecation")
        @SuppressLint("WrongConstant")
        private void readFromEncoder(boolean endOfStream) throws Exception {
            // Output is polled with a zero timeout, and the loop returns as soon as nothing is
            // ready. After end-of-stream it waits up to about a second for the encoder's last
            // frames.
            ByteBuffer[] outputBuffers = mEncoder.getOutputBuffers();
            int waits = 0;
            while (true) {
                // While recording, output is polled without waiting; in the end-of-stream pass
                // each poll waits 10 ms.
                int encoderStatus = mEncoder.dequeueOutputBuffer(mBufferInfo, endOfStream ? 10000 : 0);
                if (encoderStatus == MediaCodec.INFO_TRY_AGAIN_LATER) {
                    if (!endOfStream || ++waits > 100) break;
                } else if (encoderStatus == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
                    // With the buffer-array API the cached array must be fetched again after this
                    // status, or indices may refer to stale buffers.
                    outputBuffers = mEncoder.getOutputBuffers();
                } else if (encoderStatus == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                    mEncodedFormat = mEncoder.getOutputFormat();
                    // Message what 2 carries the format to formatConfirm on the callback thread.
                    callBackHandler.sendMessage(Message.obtain(callBackHandler, 2, mEncodedFormat));
                } else if (encoderStatus < 0) {
                    Log.w(TAG, "unexpected result from encoder.dequeueOutputBuffer: " +
                            encoderStatus);
                } else {
                    ByteBuffer encodedData = outputBuffers[encoderStatus];
                    if (encodedData == null) {
                        break;
                    }
                    // Codec-config buffers are given size zero so they are not forwarded as
                    // frames.
                    if ((mBufferInfo.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0) {
                        mBufferInfo.size = 0;
                    }
                    if (mBufferInfo.size != 0) {
                        MediaFrameData mediaFrameData = new MediaFrameData(encodedData, mBufferInfo);
                        // Each non-empty frame goes to frameAvailable as message what 3.
                        callBackHandler.sendMessage(Message.obtain(callBackHandler, 3, mediaFrameData));
                    }
                    // Every dequeued output buffer goes back to the codec, empty ones included, so
                    // the codec keeps buffers to fill.
                    mEncoder.releaseOutputBuffer(encoderStatus, false);
                    // The end-of-stream flag marks the last output buffer, so draining stops here.
                    if ((mBufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                        Log.w(TAG, "reached end of stream unexpectedly");
                        break;
                    }
                }
            }
        }


        private boolean drainEncoder(ByteBuffer byteBuffer, AudioRecord audioRecord, boolean recording) {
            // With no AudioRecord bound, nothing is read or written and success is reported, so
            // frameLoop keeps cycling until setAudioRecord supplies one.
            if (audioRecord != null) {
                try {
                    writeToEncoder(byteBuffer, audioRecord, recording);
                    // Output is drained after each input; passing !recording makes the
                    // end-of-stream pass wait for the last frames.
                    readFromEncoder(!recording);
                } catch (Exception e) {
                    e.printStackTrace();
                    return false;
                }
            }
            return true;
        }

        /**
         * Scales each 16-bit sample by a factor of 1.0, clamps it to [-32768, 32767] and writes it
         * back in place, then returns the same buffer.
         */
        private ByteBuffer handleAudio(ByteBuffer byteBuffer) {
            ShortBuffer sbuf = byteBuffer.asShortBuffer();
            for (int i = 0; i < sbuf.limit(); i++) {
                short vol = sbuf.get(i);
                if (vol > 0) {
                    if (vol * 1.0f < 32767.0f) {
                        vol = (short) (vol * 1.0f);
                    } else {
                        vol = (short) (32767.0f);
                    }
                } else {
                    if (vol * 1.0f >= -32768.0f) {
                        vol = (short) (vol * 1.0f);
                    } else {
                        vol = (short) (-32768.0f);
                    }
                }
                sbuf.put(i, vol);
            }
            return byteBuffer;
        }


        boolean frameLoop() {
            // One direct buffer of the recording size is reused for every read.
            ByteBuffer byteBuffer = ByteBuffer.allocateDirect(bufferSizeInBytes);
            while (record) {
                // The lock is the AudioEncoder class object, so drain passes of all instances in
                // the process run one at a time.
                synchronized (AudioEncoder.class) {
                    if (!drainEncoder(byteBuffer, audioRecord, record)) {
                        if (record) {
                            //只在录音过程中发送错误消息
                            callBackHandler.sendMessage(Message.obtain(callBackHandler, 1, "音频编码错误！"));
                        }
                        return false;
                    }
                }
            }
            Log.i("lzc", "写入最后一帧");
            // Final pass with recording false, which queues end-of-stream and drains to its end.
            drainEncoder(byteBuffer, audioRecord, false);
            Log.i("lzc", "写入最后一帧结束");
            return true;
        }


        /**
         * Tells the Looper to quit.
         */
        private void shutdown() {
            // Runs on the encoder thread, so myLooper is this thread's looper and run continues
            // past Looper.loop.
            Looper.myLooper().quit();
        }


        /**
         * Handler for EncoderThread.  Used for messages sent from the UI thread (or whatever
         * is driving the encoder) to the encoder thread.
         */
        private static class EncoderHandler extends Handler {
            public static final int MSG_FRAME_Start_Loop = 1;
            public static final int MSG_SHUTDOWN = 3;
            private WeakReference<EncoderThread> mWeakEncoderThread;

            /**
             * Constructor.  Instantiate object only from within encoder thread.
             */
            public EncoderHandler(EncoderThread et) {
                // A cleared weak reference makes handleMessage drop the message.
                mWeakEncoderThread = new WeakReference<EncoderThread>(et);
            }

            @Override  // runs on encoder thread
            public void handleMessage(Message msg) {
                int what = msg.what;
                EncoderThread encoderThread = mWeakEncoderThread.get();
                if (encoderThread == null) {
                    Log.w(TAG, "EncoderHandler.handleMessage: weak ref is null");
                    return;
                }
                switch (what) {
                    case MSG_FRAME_Start_Loop:
                        // frameLoop holds this message until recording stops; the looper is then
                        // quit whether or not it succeeded.
                        encoderThread.succeed = encoderThread.frameLoop();
                        encoderThread.shutdown();
                        break;
                    case MSG_SHUTDOWN:
                        // Takes effect only when no loop ran, because after a start message the
                        // looper has already quit.
                        encoderThread.shutdown();
                        break;
                    default:
                        // Only codes 1 and 3 are handled; any other code throws on the encoder
                        // thread.
                        throw new RuntimeException("unknown message " + what);
                }
            }
        }
    }


    private static class AudioCallBackHandler extends Handler {
        private WeakReference<AudioEncoder> audioEncoderWeakReference;

        public AudioCallBackHandler(AudioEncoder audioEncoder) {
            // Messages that arrive after the encoder has been collected are ignored.
            audioEncoderWeakReference = new WeakReference(audioEncoder);

        }

        @Override
        public void handleMessage(Message msg) {
            if (audioEncoderWeakReference.get() != null) {
                // Codes map as 0 to finish, 1 to failure with a String, 2 to formatConfirm with a
                // MediaFormat and 3 to frameAvailable with a MediaFrameData; other codes are
                // ignored.
                if (msg.what == 0) {
                    audioEncoderWeakReference.get().audioRecordCallBack.finish();
                } else if (msg.what == 1) {
                    audioEncoderWeakReference.get().audioRecordCallBack.failure((String) msg.obj);
                } else if (msg.what == 2) {
                    audioEncoderWeakReference.get().audioRecordCallBack.formatConfirm((MediaFormat) msg.obj);
                } else if (msg.what == 3) {
                    audioEncoderWeakReference.get().audioRecordCallBack.frameAvailable((MediaFrameData) msg.obj);
                }
                super.handleMessage(msg);
            }
        }
    }


    /**
     * 编码循环的回调
     */
    public interface AudioRecordCallBack {
        void finish();

        void failure(String des);

        /**
         * This class does not read the returned int.
         */
        int formatConfirm(MediaFormat format);

        void frameAvailable(MediaFrameData mediaFrameData);
    }

}
