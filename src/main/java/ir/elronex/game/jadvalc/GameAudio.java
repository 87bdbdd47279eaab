/*
 * Plays four short game sounds through one SoundPool, at a volume read from the music stream when
 * the object is built. The constructor builds the pool, registers the load listener and then
 * queues the four loads; each public play method passes its ID to playSound.
 */
package ir.elronex.game.jadvalc;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.SoundPool;

public class GameAudio {

    private int successSoundID;
    private SoundPool soundPool;
    private int errorSoundID;
    private int clickSoundID;
    private int popSoundID;
    private float volume;

    private boolean loaded = false;

    public GameAudio(Context context) {

        AudioManager audioManager = ( AudioManager ) context.getSystemService(Context.AUDIO_SERVICE);
        float maxVolume = audioManager.getStreamMaxVolume( AudioManager.STREAM_MUSIC );
        float currentVolume = audioManager.getStreamVolume( AudioManager.STREAM_MUSIC );

        // Ratio of the music stream's current level to its maximum, for example 5 of 15 gives
        // about 0.33. It is fixed at construction, so later device volume changes are not picked
        // up.
        this.volume = currentVolume / maxVolume;

        AudioAttributes attributes = new AudioAttributes.Builder()
                .setUsage( AudioAttributes.USAGE_GAME )
                .setContentType( AudioAttributes.CONTENT_TYPE_SONIFICATION )
                .build();

        soundPool = new SoundPool.Builder().setAudioAttributes( attributes ).build();

        // Playback is enabled once the pop sound has finished loading
        soundPool.setOnLoadCompleteListener( new SoundPool.OnLoadCompleteListener() {
            @Override
            public void onLoadComplete(SoundPool soundPool,
                                       int sampleId,
                                       int status) {
                if( sampleId == popSoundID ) {
                    loaded = true;
                }
            }
        });

        // Only the pop ID opens playback, so the click, error and success sounds may still be
        // loading when the flag turns true.
        clickSoundID = soundPool.load( context,
                R.raw.click, 1 );
        popSoundID = soundPool.load( context,
                R.raw.pop, 1 );
        errorSoundID = soundPool.load( context,
                R.raw.error, 1 );
        successSoundID = soundPool.load( context,
                R.raw.success, 1 );

    }

    public void playClickSound() {
        playSound( clickSoundID );
    }

    public void playPopSound() {
        playSound( popSoundID );
    }

    public void playErrorSound() {
        playSound( errorSoundID );
    }

    public void playSuccessSound() {
        playSound( successSoundID );
    }

    private void playSound( int sound ) {
        // Uses the same volume on both channels, priority 1, loop 0 (play once) and normal rate
        // 1f. Calls made before loading finishes are dropped without sound.
        if( loaded )
            soundPool.play( sound, volume, volume,
                    1, 0, 1f );
    }

}
