/*
 * Plays one sound file per object on a SoundPlayer thread. The file is either a path given to
 * ReadFromFile or bytes that ReadFromBuffer writes to a temporary .ogg file named after the
 * object's id. A static MediaPlayer slot is shared by all instances. Play checks it according to a
 * fixed behaviour constant, which is PlayIfPlaying, so neither guard runs and a new player always
 * starts. Methods return -1 for success and 0 for failure.
 */
package it.velreto.icolib;

import android.media.MediaPlayer;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;

public class IcoSnd {

	/**
	 * Behaviours Play can use for a sound already playing; only the constant below is used.
	 */
	private static final int StopPlayIfPlaying = 1;
	private static final int DontPlayIfPlaying = 2;
	private static final int PlayIfPlaying = 3;
	
	// m_MediaPlayer è static: 1 solo sound alla volta...
	
	private static final int m_PlayBehaviour = PlayIfPlaying;
	
	private static MediaPlayer m_MediaPlayer = null;
	public static MediaPlayer IsPlaying() {

		return m_MediaPlayer;
	}
	public static void SetIsPlaying(MediaPlayer value) {

		m_MediaPlayer = value;
	}
	
	private ViewData m_IcoObj;
	private String m_FileName = null;
	private boolean m_DeleteFileAfterPlay = false;
	private SoundPlayer m_SndPlay = null;

	public IcoSnd() {
		
		Init();
	}
	
	/**
	 * The object found for jid is cast straight to IcoSnd. Returns -1 once the bytes are written
	 * and 0 if the id is unknown or the write fails. Written files are marked for deletion after
	 * play.
	 */
	public static synchronized int ReadFromBuffer(int jid, int cnt, ByteBuffer buf) {
		
		IcoSnd snd = (IcoSnd)IcoApp.iMain_GetJavaObj(jid);
		
		if (snd != null) {
			
			snd.m_DeleteFileAfterPlay = true;
			// For jid 7 this names "7.ogg" in the temp data directory, overwritten on each call.
			snd.m_FileName = IcoApp.iMain_GetTmpDataDir()+"/"+String.valueOf(jid)+".ogg";
			
			byte[] b = new byte[cnt];
			
			buf.rewind();
			buf.get(b, 0, cnt);

			BufferedOutputStream out = null;
			
			try {
				
				out = new BufferedOutputStream(new FileOutputStream(snd.m_FileName, false));
				out.write(b);
				out.close();
				out = null;
				
				return -1;
			}
			catch (IOException e) {
				
			}
			finally {
				
				if (out != null) {
					
					try {
						out.close();
					}
					catch (IOException e) {
						
					}
				}
			}
		}
		
		return 0;
	}

	public int GetJID() {
		
		return m_IcoObj.id;
	}

	public void IcoDelete() {

		if (m_IcoObj != null) {

			m_IcoObj.clear();
			m_IcoObj = null;
		}

		m_FileName = null;
		if (m_SndPlay != null) {
			
			m_SndPlay.reset();
			m_SndPlay = null;
		}
		// The player is static, so this releases whatever player any instance stored there.
		if (m_MediaPlayer != null) {

			m_MediaPlayer.release();
			m_MediaPlayer = null;
		}
	}

	public void Init() {

		m_IcoObj = new ViewData();
		m_IcoObj.id = IcoApp.iMain_AddJavaObj(this);
	}

	public int Play() {
		
		// With PlayIfPlaying neither case matches, so control falls through to starting a new
		// player.
		switch (m_PlayBehaviour) {
		
		case StopPlayIfPlaying:

			if (m_MediaPlayer != null) {
				
				try {
					
					m_MediaPlayer.stop();
					m_MediaPlayer.release();
					m_MediaPlayer = null;
				}
				catch (IllegalStateException e) {
					
				}
			}
			break;

		case DontPlayIfPlaying:
			
			if (m_MediaPlayer != null) {
				
				return -1;
			}
			
			break;
		}
		
		m_SndPlay = new SoundPlayer(m_FileName, 1, m_DeleteFileAfterPlay);
		
		m_SndPlay.start();
		
		return -1;
	}
	
	/**
	 * The path is kept even when missing; -1 means it exists and 0 means it does not.
	 */
	public int ReadFromFile(String path) {
		
		m_FileName = path;
		m_DeleteFileAfterPlay = false;

		File f = new File(m_FileName);
		
		if (f.exists()) {
			
			return -1;
		}
		
		return 0;
	}
}
