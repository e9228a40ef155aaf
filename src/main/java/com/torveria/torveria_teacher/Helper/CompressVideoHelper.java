/*
 * Runs FFmpeg commands one at a time through a FIFO queue held by a lazily created singleton.
 * Public methods wrap each command in a Cmd with a tag and enqueue it; startLoop dispatches the
 * head only when isRun is false, and each success handler polls the next command, so a chain moves
 * forward through callbacks, not a loop. Tags decide which listener callback fires and which
 * queued steps are discarded after a failure. initFFmpeg loads the binary the commands run on, and
 * stopAllWork kills the running process, empties the queue and drops the singleton.
 */
package com.torveria.torveria_teacher.Helper;

import android.content.Context;
import android.util.Log;

import com.github.hiteshsondhi88.libffmpeg.FFmpeg;
import com.github.hiteshsondhi88.libffmpeg.FFmpegExecuteResponseHandler;
import com.github.hiteshsondhi88.libffmpeg.FFmpegLoadBinaryResponseHandler;
import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegCommandAlreadyRunningException;
import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegNotSupportedException;
import com.torveria.lzclib.Untils.DialogUtil;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.Queue;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * 处理FFmpeg的相关命令
 * 1. 转向
 * 2. 拼接视频
 */

public class CompressVideoHelper {
    /**
     * Created by getInstance on first use and set to null by destroy, so the next getInstance
     * starts with a new empty queue, no listener and isRun false.
     */
    private static CompressVideoHelper compressVideoHelper;
    private finishTransListener finishTransListener;
    /**
     * Set true when startLoop dispatches a command. It goes back to false when the queue drains
     * after a success or when a command fails, and while it is true startLoop only leaves new
     * commands queued.
     */
    private boolean isRun;
    private Queue<Cmd> cmdQueue;

    private CompressVideoHelper() {
        cmdQueue = new LinkedBlockingQueue<>();
        isRun = false;
    }

    public finishTransListener getFinishTransListener() {
        return finishTransListener;
    }

    public void setFinishTransListener(finishTransListener finishTransListener) {
        this.finishTransListener = finishTransListener;
    }

    /**
     * Only enqueues. The command runs when a running chain reaches it or a later rotateVideo,
     * concatHead or concatHead2 call starts the loop. With a null tag, no listener callback fires
     * on success.
     */
    public void putMessage(String[] cmd) {
        cmdQueue.add(new Cmd(cmd, null));
    }

    public void putMessage(String[] cmd, Object tag) {
        cmdQueue.add(new Cmd(cmd, tag));
    }

    /**
     * Matching is by array identity, so the caller must pass the same array instance it queued;
     * only the first match is removed.
     */
    public void removeMessage(String[] cmd) {
        for (Cmd queued : cmdQueue) {
            if (queued.cmds == cmd) {
                cmdQueue.remove(queued);
                break;
            }
        }
    }


    /**
     * Empties the whole queue without looking at the argument; a command already handed to FFmpeg
     * keeps running.
     */
    public void clearMessage(String[] cmd) {
        cmdQueue.clear();
    }

    /**
     * The tag is null or a string set by the enqueuing method; executeCmd and dropChain compare it
     * by value.
     */
    public class Cmd {
        public Cmd(String[] cmds, Object tag) {
            this.cmds = cmds;
            this.tag = tag;
        }

        String[] cmds;
        Object tag;
    }

    /**
     * The handler keeps the chain going: each success may call executeCmd again for the next
     * queued command, and each failure ends the chain and resets isRun.
     */
    private void executeCmd(final Context context, final Cmd cmd) {
        FFmpeg ffmpeg = FFmpeg.getInstance(context);
        try {
            ffmpeg.execute(cmd.cmds, new FFmpegExecuteResponseHandler() {
                @Override
                public void onSuccess(String s) {
                    Log.i("lzc", "success   " + s);
                    if (finishTransListener != null) {
                        // Only the closing tags notify the listener. For example, concatHead's
                        // "concatHead1" and "concatHead2" steps finish silently, and only the
                        // final "concatHead" step calls finishConcat.
                        if ("rotateVideo".equals(cmd.tag)) {
                            finishTransListener.finishRotate();
                        } else if ("concatHead".equals(cmd.tag)) {
                            finishTransListener.finishConcat();
                        }
                    }
                    // Polling here keeps isRun true across the whole chain, so a startLoop call
                    // made in the meantime just adds its commands to the end of the queue.
                    if (cmdQueue.size() != 0) {
                        executeCmd(context, cmdQueue.poll());
                    } else {
                        isRun = false;
                    }
                }

                @Override
                public void onStart() {

                }

                @Override
                public void onProgress(String s) {

                }

                @Override
                public void onFailure(String s) {
                    // The chain stops here; the rest of a failed concat chain is dropped, and other
                    // commands still queued run on the next startLoop.
                    isRun = false;
                    dropChain(cmd);
                    if (finishTransListener != null) {
                        finishTransListener.error(s);
                    }
                }

                @Override
                public void onFinish() {

                }
            });
        } catch (FFmpegCommandAlreadyRunningException e) {
            e.printStackTrace();
            isRun = false;
            dropChain(cmd);
            if (finishTransListener != null) {
                finishTransListener.error(e.getMessage());
            }
        }
    }

    /**
     * After a failed step of concatHead or concatHead2, drops its queued steps up to the closing
     * "concatHead" one, so they never run against stale files.
     */
    private void dropChain(Cmd cmd) {
        // Example: if "concatHead1" fails, poll discards "concatHead2" and then the closing
        // "concatHead" and stops. If the closing step or a "rotateVideo" command fails, the queue
        // is left as it is. If no closing step is queued, the loop drains the whole queue.
        if (cmd.tag instanceof String && ((String) cmd.tag).startsWith("concatHead") && !"concatHead".equals(cmd.tag)) {
            Cmd next;
            do {
                next = cmdQueue.poll();
            } while (next != null && !"concatHead".equals(next.tag));
        }
    }

    private void startLoop(Context context) {
        // This check also keeps a null from poll from reaching executeCmd.
        if (cmdQueue.size() == 0) {
            return;
        }
        if (isRun) {
            return;
        } else {
            isRun = true;
            // The application context is passed on so the long-lived response handler does not
            // keep the caller's context.
            executeCmd(context.getApplicationContext(), cmdQueue.poll());
        }
    }

    public static CompressVideoHelper getInstance() {
        if (compressVideoHelper == null) {
            compressVideoHelper = new CompressVideoHelper();
        }
        return compressVideoHelper;
    }

    public static void destroy() {
        compressVideoHelper = null;
    }

    public interface finishTransListener {
        void error(String error);

        void finishCompress();

        void finishRotate();

        void finishConcat();
    }


    /**
     * Starts loading the FFmpeg binary asynchronously and ignores every load callback. An
     * unsupported device is only logged, and commands run later will then fail through the normal
     * error path.
     */
    public static void initFFmpeg(Context context) {
        FFmpeg fFmpeg = FFmpeg.getInstance(context);
        try {
            fFmpeg.loadBinary(new FFmpegLoadBinaryResponseHandler() {
                @Override
                public void onStart() {

                }

                @Override
                public void onFailure() {

                }

                @Override
                public void onSuccess() {

                }

                @Override
                public void onFinish() {

                }
            });
        } catch (FFmpegNotSupportedException e) {
            e.printStackTrace();
        }
    }

    public void rotateVideo(Context context, int angle, File srcFile, File destFile) {
        // Streams are copied without re-encoding, and only the rotation metadata of the first
        // video stream is set; angle 90 gives "rotate=90". -y overwrites destFile.
        String[] cmd = {"-y", "-i", srcFile.getPath(), "-c", "copy", "-metadata:s:v:0", "rotate=" + String.valueOf(angle), "-bsf:a", "aac_adtstoasc", destFile.getPath()};
        cmdQueue.add(new Cmd(cmd, "rotateVideo"));
        startLoop(context.getApplicationContext());
    }

    public static void stopAllWork(Context context) {
        FFmpeg fFmpeg = FFmpeg.getInstance(context);
        // The killed command's handler belongs to the old instance; the listener is cleared first,
        // so a later onFailure from it reports to nobody.
        fFmpeg.killRunningProcesses();
        getInstance().finishTransListener = null;
        getInstance().cmdQueue.clear();
        CompressVideoHelper.destroy();
    }

    public void concatHead2(final Context context, final File videoFile, File headFile, File videoRealFile) {
        // fileList.txt sits next to videoFile and is rewritten on every call. It lists the head
        // file, then fileReal.mp4, which only exists after the remux step below has run, so the
        // two commands must stay in this order.
        File fileList = new File(videoFile.getParent() + "/fileList.txt");
        if (fileList.exists()) {
            fileList.delete();
        }
        BufferedWriter bufferedWriter = null;
        try {
            fileList.createNewFile();
            bufferedWriter = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(fileList)));
            bufferedWriter.write("file '" + headFile.getPath() + "'");
            bufferedWriter.newLine();
            bufferedWriter.write("file '" + videoFile.getParent() + "/fileReal.mp4'");
        } catch (IOException e) {
            e.printStackTrace();
            // If the list cannot be written, nothing is queued and no listener callback fires.
            return;
        } finally {
            if (bufferedWriter != null) {
                try {
                    bufferedWriter.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        String[] remuxCmd = {"-y", "-i", videoFile.getPath(), "-vcodec", "copy", "-acodec", "copy", videoFile.getParent() + "/fileReal.mp4"};
        // "-safe 0" lets the concat demuxer accept the absolute paths written into the list file.
        String[] concatCmd = {"-y", "-f", "concat", "-safe", "0", "-i", fileList.getPath(), "-vcodec", "copy", "-acodec", "copy", videoRealFile.getPath()};
        // "concatHeadtext" starts with "concatHead", so if the remux fails, dropChain discards the
        // queued concat step.
        cmdQueue.add(new Cmd(remuxCmd, "concatHeadtext"));
        cmdQueue.add(new Cmd(concatCmd, "concatHead"));
        startLoop(context.getApplicationContext());
    }

    /**
     * 先将两个文件分别转换为MPEG-2 transport stream容器格式处理时间戳，
     * 再用concat协议拼接
     */
    public void concatHead(final Context context, final File oriFile, File headFile, File videoFile) {
        // Both intermediates are written as fixed-name .ts files in oriFile's directory, so
        // another call on the same directory overwrites them.
        String[] headToTsCmd = {"-y", "-i", headFile.getPath(), "-acodec", "copy", "-vcodec", "copy", "-f", "mpegts", oriFile.getParent() + "/format1.ts"};
        String[] videoToTsCmd = {"-y", "-i", oriFile.getPath(), "-acodec", "copy", "-vcodec", "copy", "-f", "mpegts", oriFile.getParent() + "/format2.ts"};
        // The concat: input joins the two transport streams in order, the head first and then the
        // original video, into videoFile with streams copied.
        String[] concatCmd = {"-y", "-i", "concat:" + oriFile.getParent() + "/format1.ts|" + oriFile.getParent() + "/format2.ts", "-acodec", "copy", "-vcodec", "copy", videoFile.getPath()};
        // The steps run in this order, and only the last tag triggers finishConcat.
        cmdQueue.add(new Cmd(headToTsCmd, "concatHead1"));
        cmdQueue.add(new Cmd(videoToTsCmd, "concatHead2"));
        cmdQueue.add(new Cmd(concatCmd, "concatHead"));
        startLoop(context.getApplicationContext());
    }

    /**
     * Runs one command directly on FFmpeg, outside the queue and isRun: it joins formatReal.3gp
     * and formatReal2.3gp from a fixed directory into formatFin.3gp. If a queued command is
     * running, FFmpeg refuses it and the refusal is only logged.
     */
    public static void rotateVideoText(final Context context, int angle, File srcFile) {
        File destFile1 = new File("/storage/emulated/0/Android/data/com.torveria.torveria_teacher/files/filecat1.mp4");
        File destFile2 = new File(destFile1.getParent() + "/filecat2.mp4");
        File transFile = new File(destFile1.getParent() + "/files.txt");
        String[] transpose1 = {"-y", "-i", destFile1.getPath(), "-c", "copy", "-vf", "transpose=1", destFile2.getPath()};
        FFmpeg fFmpeg = FFmpeg.getInstance(context);
        String[] catCmd11 = {"-y", "-f", "concat", "-safe", "0", "-i", transFile.getPath(), "-c", "copy", destFile1.getParent() + "/formatFin.mp4"};
        String[] catCmd12 = {"-y", "-i", "concat:" + destFile1.getParent() + "/formatReal.3gp|" + destFile1.getParent() + "/formatReal2.3gp", "-c", "copy", destFile1.getParent() + "/formatFin.3gp"};
        String[] catCmd1 = {"-y", "-i", destFile1.getPath(), "-c", "copy", "-metadata:s:v:0", "rotate=180", "-f", "mpegts", destFile1.getParent() + "/format1.ts"};
        String[] catCmd2 = {"-y", "-i", destFile2.getPath(), "-c", "copy", "-metadata:s:v:0", "rotate=180", "-f", "mpegts", destFile1.getParent() + "/format2.ts"};
        String[] catCm1 = {"-y", "-i", destFile2.getParent() + "/formatReal.3gp", "-c", "copy", "-metadata:s:v:0", "rotate=360", destFile1.getParent() + "/formatReal2.3gp"};
        String[] catCm11 = {"-y", "-i", destFile2.getParent() + "/head2.3gp", "-c"};

        try {
            fFmpeg.execute(catCmd12, new FFmpegExecuteResponseHandler() {
                @Override
                public void onSuccess(String s) {
                    // Success is shown as a snack bar; every other outcome is only logged.
                    DialogUtil.showTopSnack(context, "转换完成");
                }
                @Override
                public void onStart() {
                    Log.i("lzc", "onStart");
                }
                @Override
                public void onProgress(String s) {
                    Log.i("lzc", "onProgress" + s);
                }
                @Override
                public void onFailure(String s) {
                    Log.i("lzc", "onFailure" + s);
                }
                @Override
                public void onFinish() {
                    Log.i("lzc", "onFinish");
                }
            });
        } catch (FFmpegCommandAlreadyRunningException e) {
            e.printStackTrace();
        }
    }
}
