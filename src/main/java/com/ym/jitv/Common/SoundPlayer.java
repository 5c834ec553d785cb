/*
 * Plays short voice prompts from one SoundPool, each prompt picked by a SOUND_ constant. init
 * loads every clip and maps each constant to the pool's sample id. playSound looks up the sample
 * and starts it on a new thread when voice reminders are on. The on/off setting is cached in
 * soundEnabled. It is re-read from SwitchPrefs by refreshSoundEnabled, and by playSound whenever
 * SwitchPrefs.voiceRemindHandled is set.
 */
package com.ym.jitv.Common;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Build;
import android.util.SparseIntArray;

import com.ym.jitv.Common.util.SwitchPrefs;
import com.ym.jitv.R;

public class SoundPlayer {
    private static SoundPlayer instance;
    /**
     * Numbers the constants below in declaration order, 0 to 7. Static initialisers run top to
     * bottom, so nextId has to stay declared above them.
     */
    private static int nextId = 0;
    private Context mContext;
    private SparseIntArray soundIds = new SparseIntArray();
    private SoundPool soundPool;
    private boolean soundEnabled;

    public static final int SOUND_SEARCHING = nextId++;
    public static final int SOUND_PLEASE_CONNECT = nextId++;
    public static final int SOUND_CONNECT_SUCCESS = nextId++;
    public static final int SOUND_ENTER_MICODE = nextId++;
    public static final int SOUND_MICODE_FAIL = nextId++;
    public static final int SOUND_INIT_APP = nextId++;
    public static final int SOUND_TAKE_CTRL = nextId++;
    public static int SOUND_SHAKE = nextId++;

    private SoundPlayer(Context context) {
        this.mContext = context;
    }

    public static SoundPlayer getInstance(Context context) {
        if (instance == null) {
            instance = new SoundPlayer(context);
        }
        return instance;
    }

    /**
     * Loads only once the shared object exists, so getInstance must come first. A second call
     * keeps the pool but loads every clip again and replaces the stored ids.
     */
    public void init() {
        if (instance != null) {
            loadSounds();
        }
    }

    private void loadSounds() {
        if (soundPool == null) {
            // Either way the pool plays one stream at a time, so starting a prompt while another
            // plays makes SoundPool stop one of them.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                soundPool = new SoundPool(1, AudioManager.STREAM_MUSIC, 5);
            } else {
                soundPool = new SoundPool.Builder().setMaxStreams(1).build();
            }
        }
        // SoundPool.load returns at once and decodes in the background, so a prompt played right
        // after init may stay silent.
        soundIds.put(SOUND_SEARCHING, soundPool.load(mContext, R.raw.raw_voice_is_searching, 1));
        soundIds.put(SOUND_PLEASE_CONNECT, soundPool.load(mContext, R.raw.raw_voice_please_conn_tv, 1));
        soundIds.put(SOUND_CONNECT_SUCCESS, soundPool.load(mContext, R.raw.raw_voice_conn_tv_success, 1));
        soundIds.put(SOUND_ENTER_MICODE, soundPool.load(mContext, R.raw.raw_voice_enter_micode, 1));
        soundIds.put(SOUND_MICODE_FAIL, soundPool.load(mContext, R.raw.raw_voice_micode_fail, 1));
        soundIds.put(SOUND_INIT_APP, soundPool.load(mContext, R.raw.raw_voice_init_tv_app, 1));
        soundIds.put(SOUND_TAKE_CTRL, soundPool.load(mContext, R.raw.raw_voice_take_phone_ctrl_tv, 1));
        soundIds.put(SOUND_SHAKE, soundPool.load(mContext, R.raw.raw_voice_shake, 1));
    }

    public void refreshSoundEnabled() {
        soundEnabled = SwitchPrefs.isVoiceRemindEnabled();
    }

    /**
     * soundId is a SOUND_ constant, not a pool sample id; a constant with no entry maps to 0 in
     * the SparseIntArray and plays nothing. init must have run first, since soundPool is only
     * created in loadSounds.
     */
    public void playSound(final int soundId) {
        if (SwitchPrefs.voiceRemindHandled) {
            soundEnabled = SwitchPrefs.isVoiceRemindEnabled();
        }
        if (soundEnabled) {
            Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    // Full left and right volume, priority 0, no loop, normal rate.
                    soundPool.play(soundIds.get(soundId), 1.0f, 1.0f, 0, 0, 1.0f);
                }
            });
            thread.start();
        }
    }
}
