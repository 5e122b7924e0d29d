/*
 * Keeps one app-wide SoundPool for a list of sound resource IDs. Callers run init, set the IDs
 * with setSoundIds, then call loadSounds, which creates the pool, maps each resource ID to an
 * entry and starts loading each one. The load callback marks entries as loaded and tells the
 * listener when the highest sample ID completes. playSound looks sounds up by resource ID and
 * plays them only when sound is enabled and the entry is loaded. release frees the pool.
 */
package com.brarira.training.sixpack.util;

import android.app.Activity;
import android.media.AudioManager;
import android.media.SoundPool;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SoundManager {


    public interface SoundLoadListener {
        void onLoaded();
    }

    /**
     * Created once by init. getInstance returns null until then.
     */
    private static SoundManager instance;
    private boolean enabled;
    /**
     * Keyed by sound resource ID. Each entry holds the pool's sample ID and its load state.
     */
    private HashMap<Integer, SoundEntry> entries;
    private SoundPool soundPool;

    public static void init() {
        if (instance == null) {
            instance = new SoundManager();
        }
    }

    public static synchronized SoundManager getInstance() {
        return instance;
    }

    /**
     * Searches linearly by pool sample ID, because the load callback reports sample IDs, not
     * resource IDs.
     */
    private SoundEntry findEntry(int soundId) {
        for (Map.Entry<Integer, SoundEntry> e : this.entries.entrySet()) {
            SoundEntry entry = e.getValue();
            if (entry.getSoundId() == soundId) {
                return entry;
            }
        }
        return null;
    }

    /**
     * Returns the highest sample ID stored in the entries, or 0 while none is set.
     */
    private int getMaxSoundId() {
        int maxSoundId = 0;
        for (Map.Entry<Integer, SoundEntry> e : this.entries.entrySet()) {
            SoundEntry entry = e.getValue();
            if (entry.getSoundId() > maxSoundId) {
                maxSoundId = entry.getSoundId();
            }
        }
        return maxSoundId;
    }

    /**
     * Any exception, including an unknown ID that has no entry, is swallowed here. A sample ID of
     * 0 means no sample was assigned.
     */
    public void playSound(int id) {
        try {
            if (isEnabled()) {
                SoundEntry soundEntry = entries.get(id);
                if (soundEntry.getSoundId() > 0 && soundEntry.isLoaded()) {
                    // Plays at near-full volume on both channels, with priority 1, no loop and
                    // normal rate.
                    soundPool.play(soundEntry.getSoundId(), 0.99f, 0.99f, 1, 0, 1.0f);
                }
            }
        } catch (Exception ex) {
        }
    }

    public void loadSounds(Activity context, final SoundLoadListener listener) {
        try {
            // Throws, unchecked through sneakyThrow, when no IDs have been set.
            if (this.soundIds == null || this.soundIds.size() == 0) {
                throw new Exception("Sounds not set");
            }
            // Allows up to 10 simultaneous streams on the music stream. The third argument is the
            // source quality.
            this.soundPool = new SoundPool(10, AudioManager.STREAM_MUSIC, 100);
            this.soundPool
                    .setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
                        @Override
                        public void onLoadComplete(SoundPool soundPool,
                                                   int sampleId, int status) {
                            SoundEntry entry = findEntry(sampleId);
                            if (entry != null) {
                                // A status of 0 means the load succeeded.
                                entry.setLoaded(status == 0);
                            }
                            // The listener fires once, when the reported sample matches the
                            // highest sample ID in the entries at callback time.
                            if (sampleId == getMaxSoundId()) {
                                listener.onLoaded();
                            }
                        }
                    });
            int loadSoundsCount = soundIds.size();
            // Duplicate resource IDs collapse into one entry, so each distinct ID is loaded once.
            this.entries = new HashMap<>();
            for (int i = 0; i < loadSoundsCount; i++) {
                this.entries.put(soundIds.get(i), new SoundEntry(0, false));
            }
            int priority = 0;
            for (Map.Entry<Integer, SoundEntry> e : this.entries.entrySet()) {
                SoundEntry entry = e.getValue();
                // Priority counts up 1, 2, 3 in HashMap iteration order, which does not follow
                // list order.
                priority++;
                entry.setSoundId(this.soundPool.load(context, e.getKey(), priority));
            }
        } catch (Throwable e) {
            // Rethrows checked and unchecked throwables as they are, with no throws clause needed.
            throw sneakyThrow(e);
        }
    }

    // Rethrows any throwable unchanged without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    private List<Integer> soundIds;

    public void setSoundIds(List<Integer> soundIds) {
        this.soundIds = soundIds;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return this.enabled;
    }

    /**
     * Does nothing before loadSounds has created the pool.
     */
    public void release() {
        if (this.soundPool != null) {
            this.soundPool.release();
        }
    }

    /**
     * Starts as sample 0 and not loaded, until load() and the completion callback fill it in.
     */
    private class SoundEntry {
        private boolean loaded;

        private int soundId;

        public SoundEntry(int soundId, boolean loaded) {
            this.loaded = loaded;
            this.soundId = soundId;
        }

        public int getSoundId() {
            return soundId;
        }

        public void setSoundId(int soundId) {
            this.soundId = soundId;
        }

        public void setLoaded(boolean loaded) {
            this.loaded = loaded;
        }

        public boolean isLoaded() {
            return loaded;
        }
    }

}
