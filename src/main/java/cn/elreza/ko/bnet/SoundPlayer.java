/*
 * Plays one sound at a time through a single shared MediaPlayer, from either an app resource or an
 * asset file, and reacts to audio focus changes. Both play methods reset and prepare the player
 * but never call start(); playback begins in PreparedListener. A permanent focus loss releases the
 * player and sets released. The next play call then rebuilds it through initPlayer, so callers can
 * keep using getInstance() afterwards. The player, released and pausedForFocus are shared by the
 * play methods, stop() and the two listeners.
 */
package cn.elreza.ko.bnet;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;

import cn.elreza.ko.log.Logger;

import java.io.FileInputStream;
import java.io.IOException;

public class SoundPlayer {
    private static final Logger LOG = Logger.getLogger(SoundPlayer.class);
    /**
     * Created lazily under lock by getInstance and never cleared, so every caller shares the same
     * player.
     */
    private static SoundPlayer instance;
    private static Object lock = new Object();
    MediaPlayer player;
    /**
     * True once the focus listener has released the player; the play methods rebuild the player
     * when it is set, and the other paths check it before touching player.
     */
    boolean released = false;
    /**
     * Set only when a transient focus loss paused playback, so a later AUDIOFOCUS_GAIN resumes
     * just that case and not a sound that ended or was stopped.
     */
    boolean pausedForFocus = false;
    private PreparedListener preparedListener = new PreparedListener();
    private AudioFocusListener focusListener = new AudioFocusListener();
    private AudioManager audioManager = null;

    private SoundPlayer() {
        initPlayer();
    }

    public static SoundPlayer getInstance() {
        synchronized (lock) {
            if (instance == null) {
                instance = new SoundPlayer();
            }
        }
        return instance;
    }

    private void initPlayer() {
        // Builds a fresh player on STREAM_MUSIC and swaps it in; used by the constructor and by
        // the play methods after a release.
        MediaPlayer player = new MediaPlayer();
        player.setAudioStreamType(AudioManager.STREAM_MUSIC);
        player.setOnPreparedListener(preparedListener);
        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // Restarts a looping sound that has stopped at completion; for a non-looping sound
                // nothing happens, leaving the player idle for the next play call.
                if (mp.isLooping() && !mp.isPlaying()) {
                    mp.start();
                }
            }
        });
        this.player = player;
        this.released = false;
    }

    private FileInputStream fileStream;

    /**
     * 播放本地文件
     *
     * @param context 上下文
     * @param resId   资源ID
     * @return true 开始播放
     */
    public final boolean playResource(Context context, int resId) {
        if (context == null) {
            throw new IllegalArgumentException();
        }
        Context applicationContext = context.getApplicationContext();
        if (released) {
            initPlayer();
        }
        Uri uri = Uri.parse("android.resource://" + applicationContext.getPackageName() + "/" + resId);
        MediaPlayer player = this.player;
        // A sound already playing is never interrupted: the call returns false and the current
        // sound continues.
        if (player != null && !player.isPlaying()) {
            // reset() returns the player to its idle state, which setDataSource requires after a
            // previous sound.
            player.reset();
            player.setVolume(1.0f, 1.0f);
            player.setLooping(false);
            player.setOnPreparedListener(preparedListener);
            try {
                player.setDataSource(applicationContext, uri);
                // prepare() blocks until the source is ready; any failure here or in setDataSource
                // lands in the catch and yields false.
                player.prepare();
                if (audioManager == null) {
                    audioManager = (AudioManager) applicationContext.getSystemService(Context.AUDIO_SERVICE);
                }
                // Focus is requested with AUDIOFOCUS_GAIN so AudioFocusListener receives the later
                // loss and gain events; the result of the request is not checked.
                audioManager.requestAudioFocus(focusListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
                return true;
            } catch (Exception ignored) {
                return false;
            }
        }
        return false;
    }

    /**
     * 播放资产目录下文件
     *
     * @param context 上下文
     * @param url     资产文件路径
     * @param loop    是否循环播放
     * @return true 开始播放
     */
    public final boolean playAsset(Context context, String url, boolean loop) {
        if (context == null) {
            throw new IllegalArgumentException();
        }
        Context applicationContext = context.getApplicationContext();
        if (released) {
            initPlayer();
        }
        MediaPlayer player = this.player;
        AssetFileDescriptor assetFileDescriptor = null;
        try {
            // openFd fails for a missing asset, leaving the descriptor null, so the method logs
            // the path and returns false.
            assetFileDescriptor = applicationContext.getAssets().openFd(url);
        } catch (IOException e) {
            //ignore
        }
        if (assetFileDescriptor == null) {
            LOG.e("Can't play asset file:" + url);
            return false;
        }
        if (player != null && !player.isPlaying()) {
            player.reset();
            player.setVolume(1.0f, 1.0f);
            player.setLooping(loop);
            player.setOnPreparedListener(preparedListener);
            try {
                // The offset and length are needed because the descriptor points into the packaged
                // file that holds the asset, not at a standalone file.
                player.setDataSource(assetFileDescriptor.getFileDescriptor(),
                        assetFileDescriptor.getStartOffset(), assetFileDescriptor.getLength());
                player.prepare();
                if (audioManager == null) {
                    audioManager = (AudioManager) applicationContext.getSystemService(Context.AUDIO_SERVICE);
                }
                return true;
            } catch (Exception ignored) {
                return false;
            } finally {
                // The descriptor is closed once prepare has run or failed; this finally block and
                // the close below together cover every path after it was opened.
                closeQuietly(assetFileDescriptor);
            }
        }
        closeQuietly(assetFileDescriptor);
        return false;
    }

    private static void closeQuietly(AssetFileDescriptor assetFileDescriptor) {
        try {
            assetFileDescriptor.close();
        } catch (IOException e) {
            //ignore
        }
    }

    public final void stop() {
        MediaPlayer player = this.player;
        if (fileStream != null) {
            try {
                fileStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // Only a live, currently playing player is stopped and has its focus abandoned; on an idle
        // or released player this does nothing beyond closing fileStream.
        if (!released && player != null) {
            if (player.isPlaying()) {
                player.stop();
                AudioManager audioManager = this.audioManager;
                if (audioManager != null) {
                    audioManager.abandonAudioFocus(focusListener);
                }
            }
        }
    }

    private final class AudioFocusListener implements AudioManager.OnAudioFocusChangeListener {
        @Override
        public final void onAudioFocusChange(int focusChange) {
            MediaPlayer player = SoundPlayer.this.player;
            switch (focusChange) {
                // Permanent loss stops and releases the player and marks it released, so the next
                // play call builds a new one through initPlayer.
                case AudioManager.AUDIOFOCUS_LOSS:
                    if (!released && player.isPlaying()) {
                        stop();
                        MediaPlayer mediaPlayer = SoundPlayer.this.player;
                        if (!released && mediaPlayer != null) {
                            SoundPlayer.this.stop();
                            mediaPlayer.release();
                            released = true;
                        }
                    }
                    break;
                // A short loss pauses playback and records it in pausedForFocus for the matching
                // AUDIOFOCUS_GAIN.
                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                    if (!released) {
                        if (player.isPlaying()) {
                            player.pause();
                            pausedForFocus = true;
                        }
                    }
                    break;
                // Ducking keeps the sound playing at 30% volume instead of pausing it.
                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                    if (!released) {
                        if (player.isPlaying()) {
                            player.setVolume(0.3f, 0.3f);
                        }
                    }
                    break;
                case AudioManager.AUDIOFOCUS_GAIN:
                    if (!released) {
                        // Resumes only a sound that was paused for focus, and plays it at full
                        // volume.
                        if (!player.isPlaying() && pausedForFocus) {
                            player.setVolume(1.0f, 1.0f);
                            player.start();
                            pausedForFocus = false;
                        }
                    }
                    break;
            }
        }
    }

    private final class PreparedListener implements MediaPlayer.OnPreparedListener {
        @Override
        public final void onPrepared(MediaPlayer mp) {
            // Clearing the flag here keeps a pause left over from an earlier sound from restarting
            // the newly prepared one on the next focus gain.
            pausedForFocus = false;
            mp.start();
        }
    }
}
