/*
 * Plays short audio clips for a native caller, optionally followed by a spoken street name through
 * TtsPlayer. It reports back through completed with the handle given at construction. play resets
 * the Android player, sets a source from packaged assets or a path, and prepares asynchronously;
 * onPrepared takes transient audio focus and starts playback. onCompletion either hands off to
 * speech, whose onSpeechCompleted then reports completion, or reports directly, and releases focus
 * either way. isPlaying tracks the request rather than the platform player's own state.
 */
package mm.android.helper;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.media.AudioManager;
import android.text.TextUtils;

import java.io.IOException;
import java.util.concurrent.atomic.AtomicBoolean;

import mm.android.MapaMapApp;
import mm.android.helper.media.TtsCompletedListener;
import mm.android.helper.media.TtsPlayer;
import mm.android.utils.Utils;

import timber.log.Timber;

public class MediaPlayer implements TtsCompletedListener, android.media.MediaPlayer.OnErrorListener,
        android.media.MediaPlayer.OnPreparedListener, android.media.MediaPlayer.OnCompletionListener,
        android.media.MediaPlayer.OnInfoListener, AudioManager.OnAudioFocusChangeListener {

    private final android.media.MediaPlayer mediaPlayer = new android.media.MediaPlayer();
    /**
     * Set when preparation starts rather than when sound begins, and cleared by stop and
     * onCompletion.
     */
    private AtomicBoolean isPlaying = new AtomicBoolean(false);

    /**
     * Native pointer passed back unchanged to completed.
     */
    private final long nativeHandle;

    /**
     * asset manager
     */
    private AssetManager assetMgr = null;
    /**
     * Kept so onCompletion can hand the clip path and street text to speech after the clip ends.
     */
    private String mCurrentPath = null;
    private String mCureentStreetName = null;

    private static native void completed(long nat_handle);

    public MediaPlayer(long nat_handle) {
        nativeHandle = nat_handle;
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        mediaPlayer.setOnPreparedListener(this);
        mediaPlayer.setOnCompletionListener(this);
        mediaPlayer.setOnErrorListener(this);
        mediaPlayer.setOnInfoListener(this);
    }

    public int play(String path, String text) {
        Timber.d("play: path: " + path + " street: " + text);
        // Registering before playback lets the speech-finished callback reach this instance once
        // onCompletion starts speaking.
        if (TtsPlayer.getInstance().isEnabled() && !TextUtils.isEmpty(text)) {
            TtsPlayer.getInstance().setListener(this);
        }

        mCurrentPath = path;
        mCureentStreetName = text;
        // Halts any clip still sounding; reset then returns the player to the idle state so a new
        // source can be set.
        stop();
        try {
            mediaPlayer.reset();
            setDataSource(mediaPlayer, path);
            mediaPlayer.prepareAsync();
            isPlaying.set(true);
            return 0;
        } catch (IOException e) {
            Timber.e(e, "Could not play file : " + path);
            // Returns 1 without calling completed, so the caller sees the failure only through the
            // return code.
            TtsPlayer.removeListener();
            return 1;
        }
    }

    private void setDataSource(android.media.MediaPlayer mediaPlayer, String path) throws IOException {
        // With sounds bundled in the package, path is an asset name opened through AssetManager
        // and played from its offset and length inside the package file descriptor; otherwise it
        // is passed as a file path or URI.
        if (Utils.isBundleInPckg()) {
            AssetFileDescriptor assetFD = getSoundFile(path);
            long offset = assetFD.getStartOffset();
            long length = assetFD.getLength();
            mediaPlayer.setDataSource(assetFD.getFileDescriptor(), offset, length);
        } else {
            mediaPlayer.setDataSource(path);
        }
    }

    public int play(String path) {
        return play(path, null);
    }

    private AssetFileDescriptor getSoundFile(String path) throws IOException {
        return getAssetMgr().openFd(path);
    }

    private AssetManager getAssetMgr() {
        // Fetched once on first use and cached.
        if (assetMgr == null) {
            assetMgr = Utils.getApp().getApplicationContext().getAssets();
        }
        return assetMgr;
    }

    /**
     * Always returns 0; stopping does not trigger onCompletion, so a clip stopped here produces no
     * completed call.
     */
    public int stop() {
        if (mediaPlayer.isPlaying()) {
            mediaPlayer.stop();
        }
        isPlaying.set(false);
        return 0;
    }

    public boolean isPlaying() {
        return isPlaying.get();
    }

    public void release() {
        mediaPlayer.release();
    }

    @Override
    public void onSpeechCompleted() {
        TtsPlayer.getInstance().removeListener();
        completed(nativeHandle);
    }

    @Override
    public boolean onError(android.media.MediaPlayer mediaPlayer, int i, int i1) {
        Timber.e("onError: " + i + " " + i1);
        return false;
    }

    @Override
    public void onPrepared(android.media.MediaPlayer mediaPlayer) {
        Timber.d("onPrepared");
        requestAudioFocus();
        mediaPlayer.start();
    }

    private void requestAudioFocus() {
        AudioManager am = (AudioManager) MapaMapApp.getMapaMapAppContext().getSystemService(Context.AUDIO_SERVICE);
        // Transient gain that may duck asks other audio to lower its volume for the short clip
        // rather than stop.
        am.requestAudioFocus(this, AudioManager.STREAM_NOTIFICATION, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_MAY_DUCK);
    }

    private void abandonAudioFocus() {
        AudioManager am = (AudioManager) MapaMapApp.getMapaMapAppContext().getSystemService(Context.AUDIO_SERVICE);
        am.abandonAudioFocus(this);
    }

    @Override
    public void onCompletion(android.media.MediaPlayer mediaPlayer) {
        Timber.d("onCompletion");
        isPlaying.set(false);
        // With street text and speech enabled, completion is reported later by onSpeechCompleted
        // after TTS finishes; otherwise it is reported now.
        if (TtsPlayer.getInstance().isEnabled() && !TextUtils.isEmpty(mCureentStreetName)) {
            TtsPlayer.getInstance().speak(mCurrentPath, mCureentStreetName);
        } else {
            TtsPlayer.getInstance().removeListener();
            completed(nativeHandle);
        }
        // Focus is abandoned even when speech is about to start, so speech plays without this
        // focus request.
        abandonAudioFocus();
    }

    @Override
    public boolean onInfo(android.media.MediaPlayer mediaPlayer, int i, int i1) {
        Timber.d("onInfo: " + i + " " + i1);
        return false;
    }

    /**
     * Focus changes are only logged; playback continues regardless.
     */
    @Override
    public void onAudioFocusChange(int i) {
        Timber.d("onAudioFocusChange: " + i);
    }
}
