/*
 * Background thread that plays one sound, from a file or a URI, once through a MediaPlayer at 0.9
 * volume on the music stream. run sets up and prepares the player. Playback starts in the prepared
 * callback; on completion the player is released, IcoSnd is told nothing is playing, and the file
 * is deleted when PlayAndDelete was set. An IOException or IllegalStateException during setup
 * releases the player and ends the thread without reporting.
 */
package it.velreto.icolib;

import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;

import java.io.File;
import java.io.IOException;

public class SoundPlayer extends Thread{

    //Internal Vars
    private MediaPlayer player			= null;
    private String         path			= null;
    /**
     * 1 means path is a file-system path; any other value makes run parse it as a URI resolved
     * through the application context.
     */
    private int         source   		= 1;
    private boolean        deleteFile   	= false;

    //Initialize
    public SoundPlayer(String fullPathName, int sourceType, boolean PlayAndDelete){
        super();
        //Body
        path   = fullPathName;
        source = sourceType;
        deleteFile = PlayAndDelete;
    }

    public void reset(){
        //Body
        player  = null;
        path    = null;
        source  = 1;
    }

    @Override
    public void run() {

        // A reset() before the thread starts makes run do nothing.
        if(path == null){
            return;
        }

        if(player == null){
            player = new MediaPlayer();
        }

        try{
            player.reset();
            // setAudioStreamType is used below API 26; newer versions select the same stream
            // through AudioAttributes.
            if(Build.VERSION.SDK_INT < Build.VERSION_CODES.O){
                player.setAudioStreamType(AudioManager.STREAM_MUSIC);
            }else{
                AudioAttributes attributes = new AudioAttributes.Builder()
                        .setLegacyStreamType(AudioManager.STREAM_MUSIC).build();

                player.setAudioAttributes(attributes);

            }

            player.setLooping(false);

            player.setVolume(0.9f, 0.9f);

            if(source == 1){
                player.setDataSource(path);
            }else{
                Uri uri = Uri.parse(path);
                player.setDataSource(IcoApp.iMain_GetApplicationContext(), uri);
            }

            player.setOnPreparedListener(new MediaPlayer.OnPreparedListener(){
                @Override
                public void onPrepared(final MediaPlayer mp) {
                    // IcoSnd records the active player before playback starts.
                    IcoSnd.SetIsPlaying(mp);
                    mp.start();
                }
            });

            player.setOnCompletionListener(new MediaPlayer.OnCompletionListener(){
                @Override
                public void onCompletion(final MediaPlayer mp) {
                    mp.release();
                    IcoSnd.SetIsPlaying(null);
                    // Deletion happens only after playback completes, so a setup that fails leaves
                    // the file in place.
                    if(deleteFile){
                        File fileToDel = new File(path);
                        fileToDel.delete();
                    }

                }
            });

            player.prepare();

        }catch(final IOException|IllegalStateException exc){
            player.release();
            return;
        }

    }

}
