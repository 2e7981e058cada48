/*
 * Wraps one MediaRecorder that records microphone audio as AMR-NB to a given file path, tracks its
 * own state in currentState and reports failures through OnRecordErrorListener. start prepares the
 * recorder when needed, starts it and begins a one-second tick on the main looper. The tick
 * reports elapsed seconds and stops recording once the maximum duration is passed. A failed
 * prepare or a native error sets ERROR and rebuilds the recorder through recoverRecorder, which
 * keeps the caller's listeners.
 */
package com.tencent.open.agent.voice;

import android.media.MediaRecorder;
import android.os.Handler;
import android.text.TextUtils;

import com.tencent.open.adapter.CommonDataAdapter;
import com.tencent.open.base.LogUtility;

import java.io.IOException;

public class AudioMediaRecorder {
    /**
     * recoverRecorder runs only from IDLE or ERROR, and stop does nothing in IDLE, STOP or ERROR.
     */
    private static final int IDLE = 0; // 录音器空闲
    private static final int PREPARE = 1; // 录音器已准备
    private static final int START = 2; // 正在录音
    private static final int STOP = 3; // 录音已停止
    private static final int RELEASED = 4; // 录音器已释放
    private static final int ERROR = 5; // 录音器出错
    public final static int MEDIA_RECORDER_ILLEGAL_STATE_ERROR = 0; // 未知异常或状态错误
    public final static int MEDIA_RECORDER_IO_ERROR = 2; // IO错误
    public final static int MEDIA_RECORDER_MAX_DURATION_REACHED = 3; // 达到最大录音时间
    private int currentState = IDLE;
    public String TAG = "AudioMediaRecorder";
    private MediaRecorder mediaRecorder;
    /**
     * Ticks are posted to the main looper of the plugin context, so progress callbacks and the
     * maximum-duration stop run on the main thread.
     */
    private Handler handler = new Handler(CommonDataAdapter.getInstance().getPluginContext().getMainLooper());
    private boolean hasStartCountRecordTime = false;
    private static final int PROGRESS_TIME_INTERVAL = 1000;
    /**
     * Wall-clock milliseconds taken when the tick starts and stops; zero means unset, and
     * getRecordTime fills an unset one with the current time.
     */
    private double recordTimeStartRecord;
    private double recordTimeEndRecord;
    /**
     * The default Integer.MAX_VALUE leaves recording effectively unbounded, and a value of zero or
     * below turns the limit check off.
     */
    private double maxRecordDution = Integer.MAX_VALUE; // 秒
    private OnRecordProgressListener onRecordProgressListener;
    private Runnable countRecordTimeRunnable = new Runnable() {
        @Override
        public void run() {
            double time = (System.currentTimeMillis() - recordTimeStartRecord) / 1000.0F;
            if (null != onRecordProgressListener) {
                onRecordProgressListener.onRecordProgress(time);
            }
            // stop clears hasStartCountRecordTime, so no tick is posted after the limit; with a
            // limit of 60, the first tick whose elapsed time exceeds 60 stops recording, within
            // about a second of the limit.
            if (maxRecordDution > 0 && time > maxRecordDution) {
                // 到达最大录音极限
                stop();
                // Reaching the limit is reported as a state error, which leaves currentState at
                // ERROR rather than STOP.
                handleStateError(MEDIA_RECORDER_MAX_DURATION_REACHED, "录音完成");
            }
            if (hasStartCountRecordTime) {
                handler.postDelayed(countRecordTimeRunnable, PROGRESS_TIME_INTERVAL);
            }
        }
    };
    private OnRecordErrorListener onRecordErrorListener;

    public interface OnRecordProgressListener {
        public void onRecordProgress(double time);//录音进度
    }

    public AudioMediaRecorder() {
        recoverRecorder();
    }

    public void start(String outputFileFullPath) {
        LogUtility.i(TAG, "start");
        if (null == mediaRecorder) {
            return;
        }
        int retry = 0;
        // At most two attempts are made: the first failure restores the state saved here and loops
        // again, and a second failure gives up with MEDIA_RECORDER_ILLEGAL_STATE_ERROR, whatever
        // the exception was.
        int stageState = currentState; // 标记当前的状态，如果失败就回退到该状态
        while (true) {
            try {
                AudioHelper.abandonAudioFocus();
                // A recorder that is already prepared is started directly; any other state,
                // including STOP, is prepared again with the given path.
                if (currentState != PREPARE) {
                    prepare(outputFileFullPath);
                }
                AudioHelper.requestAudioFocus();
                mediaRecorder.start();
                currentState = START;
                LogUtility.i(TAG, "start");
                startCountRecordTime();
                break;
            } catch (Exception e) {
                if (retry < 1) {
                    retry++;
                    currentState = stageState; // 回退到没异常之前的状态，进入重试逻辑
                } else {
                    AudioHelper.abandonAudioFocus();
                    handleStateError(MEDIA_RECORDER_ILLEGAL_STATE_ERROR,
                            "录音启动失败，请检查剩余存储空间大小 或 是否被其他程序占用");
                    LogUtility.e(TAG, TAG + " start: " + e.getMessage(), e);
                    break;
                }
            }
        }
    }

    public void stop() {
        LogUtility.i(TAG, "stop");
        if (null == mediaRecorder) {
            return;
        }
        if (currentState == IDLE || currentState == STOP || currentState == ERROR) {
            return;
        }
        try {
            // The tick is stopped and the end time stamped before MediaRecorder.stop, so both
            // happen even if stop throws; focus is released in the finally block either way.
            stopCountRecordTime();
            mediaRecorder.stop();
            currentState = STOP;
        } catch (Exception e) {
            handleStateError(MEDIA_RECORDER_ILLEGAL_STATE_ERROR, "录音停止失败");
            LogUtility.e(TAG, TAG + " stop: " + e.getMessage(), e);
        } finally {
            AudioHelper.abandonAudioFocus();
        }
    }

    public void prepare(String outputFileFullPath) {
        LogUtility.i(TAG, "prepare");
        if (null == mediaRecorder) {
            return;
        }
        try {
            // An empty or null path goes through the IOException branch and is reported as
            // MEDIA_RECORDER_IO_ERROR.
            if (TextUtils.isEmpty(outputFileFullPath)) {
                throw new IOException();
            }
            // reset returns the recorder to its initial state; MediaRecorder requires the source,
            // output format, encoder and output file to be set in this order before prepare.
            reset();
            mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
            mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
            mediaRecorder.setOutputFile(outputFileFullPath);
            mediaRecorder.prepare();
            currentState = PREPARE;
        } catch (IllegalStateException e) {
            // handleStateError runs first because it sets ERROR, and ERROR is the only state
            // besides IDLE in which recoverRecorder will replace the recorder.
            handleStateError(MEDIA_RECORDER_ILLEGAL_STATE_ERROR, "录音准备失败");
            recoverRecorder();
            LogUtility.e(TAG, TAG + " prepare: " + e.getMessage(), e);
        } catch (IOException e) {
            handleStateError(MEDIA_RECORDER_IO_ERROR, "本地存储损坏，无法写入文件");
            recoverRecorder();
            LogUtility.e(TAG, TAG + " prepare: " + e.getMessage(), e);
        } catch (Exception e) {
            handleStateError(MEDIA_RECORDER_IO_ERROR, "本地存储损坏，无法写入文件");
            recoverRecorder();
            LogUtility.e(TAG, TAG + " prepare: " + e.getMessage(), e);
        }
    }

    /**
     * Clears the recorder's configuration and stops the progress tick, but leaves currentState as
     * it was.
     */
    public void reset() {
        LogUtility.i(TAG, "reset");
        if (null == mediaRecorder) {
            return;
        }
        mediaRecorder.reset();
        recordTimeEndRecord = 0;
        recordTimeStartRecord = 0;
        stopCountRecordTime();
        handler.removeCallbacks(countRecordTimeRunnable);
    }

    /**
     * After this call the field still refers to the released recorder and both listeners are gone,
     * so later failures reach no caller.
     */
    public void release() {
        LogUtility.i(TAG, "release");
        reset();
        if (null != mediaRecorder) {
            mediaRecorder.release();
            currentState = RELEASED;
        }
        onRecordErrorListener = null;
        onRecordProgressListener = null;
    }

    private void recoverRecorder() {
        try {
            LogUtility.i(TAG, "recoverRecorder");
            if (currentState != IDLE && currentState != ERROR) {
                LogUtility.e(TAG, TAG + " recoverRecorder: 仅可在初始化或出错时恢复录音器");
                return;
            }
            // release() clears the listeners; the new recorder keeps the caller's.
            OnRecordErrorListener errorListener = onRecordErrorListener;
            OnRecordProgressListener progressListener = onRecordProgressListener;
            // If there is an old recorder, release frees it and sets currentState to RELEASED, so
            // the state is set back to IDLE before the new instance is built.
            release();
            onRecordErrorListener = errorListener;
            onRecordProgressListener = progressListener;
            currentState = IDLE;
            mediaRecorder = new MediaRecorder();
            mediaRecorder.setOnErrorListener(new MediaRecorder.OnErrorListener() {
                @Override
                public void onError(MediaRecorder mediaRecorder, int what, int extra) {
                    currentState = ERROR;
                    if (null != onRecordErrorListener) {
                        onRecordErrorListener.onError(mediaRecorder, what, extra);
                    }
                    recoverRecorder();
                }
            });
        } catch (Exception e) {
            LogUtility.e(TAG, "recoverRecorder error" + e.toString());
        }
    }

    /**
     * 设置一次录音的最长时间
     *
     * @param maxRecordTime 单位秒
     */
    public void setMaxRecordDution(double maxRecordTime) {
        this.maxRecordDution = maxRecordTime;
    }

    /**
     * 获取本次录音的总时长
     */
    public double getRecordTime() {
        // Any zero timestamp is set to the current time and kept in its field, and the result is
        // end minus start in seconds, floored at 0; for example, a start at 10,000 ms and a stop
        // at 13,500 ms gives 3.5.
        if (recordTimeStartRecord == 0) {
            // 说明没有开始录音
            recordTimeStartRecord = System.currentTimeMillis();
        }
        if (recordTimeEndRecord == 0) {
            // 说明正在录音
            recordTimeEndRecord = System.currentTimeMillis();
        }
        return Math.max(0, (recordTimeEndRecord - recordTimeStartRecord) / 1000.0);
    }

    public float getVolume() {
        float value = 0.0F;
        // The peak amplitude since the last read is divided by 20, and the volume is a fifth of
        // that ratio's base-10 logarithm: a peak of 2,000 gives ratio 100 and volume 0.4, and
        // peaks under 20 give 0.
        int ratio = getMaxAmplitude() / 20;
        if (ratio > 0) {
            value = (float) (Math.log10(ratio) * 2.0 / 10.0);
        }
        return value;
    }

    public int getMaxAmplitude() {
        try {
            // A null or unusable recorder makes this call throw; the exception is logged and the
            // method returns 0.
            return mediaRecorder.getMaxAmplitude();
        } catch (Exception e) {
            LogUtility.e(TAG, TAG + "getMaxAmplitude: " + e.getMessage(), e);

        }
        return 0;
    }

    public void setOnRecordProgressListener(OnRecordProgressListener listener) {
        onRecordProgressListener = listener;
    }

    public void setOnErrorListener(OnRecordErrorListener onRecordErrorListener) {
        this.onRecordErrorListener = onRecordErrorListener;
    }

    private void startCountRecordTime() {
        LogUtility.i(TAG, "startCountRecordTime");
        hasStartCountRecordTime = true;
        recordTimeStartRecord = System.currentTimeMillis();
        handler.postDelayed(countRecordTimeRunnable, 0);
    }

    private void stopCountRecordTime() {
        LogUtility.i(TAG, "stopCountRecordTime");
        hasStartCountRecordTime = false;
        recordTimeEndRecord = System.currentTimeMillis();
        handler.removeCallbacks(countRecordTimeRunnable);
    }

    /**
     * ERROR is set before the listener runs, so the listener and any following recoverRecorder see
     * the failed state.
     */
    private void handleStateError(int errorCode, String message) {
        currentState = ERROR;
        LogUtility.i(TAG, "handleStateError " + errorCode + " " + message);
        if (null != onRecordErrorListener) {
            onRecordErrorListener.onStateError(errorCode, message);
        }
    }

    /**
     * Gets native MediaRecorder errors through the inherited onError, and this class's own error
     * codes through onStateError.
     */
    public interface OnRecordErrorListener extends MediaRecorder.OnErrorListener {
        public void onStateError(int errorCode, String errorMessage);
    }
}
