/*
 * Plays audio through one MediaPlayer kept in a static field, so every RecordPlayer shares it and
 * a new request replaces whatever was playing. Each play method loads a source (a downloaded or
 * decoded voice file, an asset, a raw resource or a local file), starts it, and installs a
 * completion listener. That listener releases the player, nulls the field and notifies the
 * registered OnPlayerListener. Position, duration, seek, pause and resume act on the current
 * player and do nothing or return 0 once it is released.
 */
package com.zenbenor.primaryenglish;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

class RecordPlayer {
	private Context mcontext;
	/**
	 * Null means nothing is loaded; completion and stopPlayer both restore that state.
	 */
	private static MediaPlayer mpMediaPlayer;
	private OnPlayerListener m_PlayerListener;
	String m_strFile = "";
	/**
	 * Path handed to the player by playVoice(String): the decoded copy, or the input path when
	 * nothing was decoded; completion deletes whatever path it holds.
	 */
	public String m_strDecFile = "";

	public RecordPlayer(Context c) {
		mcontext = c;
	}
	
	/**
	 * Returns 0 after playback ends too, because completion releases and nulls the player.
	 */
	public int GetPlayPos(){
		return mpMediaPlayer==null? 0:mpMediaPlayer.getCurrentPosition();
	}
	
	public int GetTotalDuration(){
		return mpMediaPlayer==null? 0:mpMediaPlayer.getDuration();
	}
	
	public void SeekTo(int nMS){
		if(mpMediaPlayer!=null)
			mpMediaPlayer.seekTo(nMS);
	}

	/**
	 * Returns false for an empty path, a URL whose download is unavailable, or an IOException;
	 * true means playback started. Paths containing "http:" play the decoded download; other paths
	 * are decoded only when the current book has m_nEnc >= 1, and otherwise open as assets.
	 */
	@SuppressWarnings("resource")
	public boolean playVoice(String strFile) {
		
		if(strFile.length()<1)
			return false;
		
		try {
			// A reused player is only stopped here; the reset before each setDataSource returns it
			// to the idle state a new source needs.
			if (mpMediaPlayer == null) {
				mpMediaPlayer = new MediaPlayer();
			} else {
				if (mpMediaPlayer.isPlaying())
					mpMediaPlayer.stop();
			}
			
			if(strFile.contains("http:")){
				String strFileOK = util.GetDownloadedFile(strFile);
				// A result of length 0 or 1 counts as not downloaded.
				if(strFileOK.length() >1){
					m_strDecFile = util.decDownloadVoice(strFileOK);
	
					FileInputStream fis = new FileInputStream(m_strDecFile);
					mpMediaPlayer.reset();
					mpMediaPlayer.setDataSource(fis.getFD());
					fis.close();
				}else
					return false;
			}else{
				if (MainActivity.s_this.m_bookCurrent != null && MainActivity.s_this.m_bookCurrent.m_nEnc >= 1)
					m_strDecFile = util.decVoice(strFile);
				else {
					m_strDecFile = strFile;
				}
				
				// an unchanged path means the voice is played straight from the assets
				if(m_strDecFile.contentEquals(strFile)) {
					AssetManager assetManager = MainActivity.s_this.getAssets();
					AssetFileDescriptor afd = assetManager.openFd(m_strDecFile);

					mpMediaPlayer.reset();
					mpMediaPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
					afd.close();
				} else {
					FileInputStream fis = new FileInputStream(m_strDecFile);
					mpMediaPlayer.reset();
					mpMediaPlayer.setDataSource(fis.getFD());
					fis.close();
				}
			}
			
			mpMediaPlayer.prepare();
			mpMediaPlayer.start();
		
			// Completion clears the field even if stopping, notifying or deleting throws.
			mpMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				public void onCompletion(MediaPlayer mediaPlayer) {
					try {
						mpMediaPlayer.stop();
						mpMediaPlayer.release();
						
						if (m_PlayerListener != null)
							m_PlayerListener.onComplete();
						util.deleteFile(m_strDecFile);
					} catch (Exception ex) {

					}

					mpMediaPlayer = null;
				}
			});

		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}

		return true;
	}

	/**
	 * Plays a raw resource; 0 is ignored. stopPlayer runs first, so normally a fresh player is
	 * created for resID.
	 */
	public void playVoice(int resID) {
		if (resID != 0) {

			this.stopPlayer();
			try {
				if (mpMediaPlayer == null) {
					mpMediaPlayer = MediaPlayer.create(MainActivity.s_this, resID);
				}
				if (mpMediaPlayer.isPlaying()) {
					mpMediaPlayer.stop();
					mpMediaPlayer.release();
					mpMediaPlayer = MediaPlayer.create(MainActivity.s_this, resID);
				}

				// start runs on its own thread, so this method returns before playback begins.
				new Thread(new Runnable() {
					@Override
					public void run() {
						mpMediaPlayer.start();
					}
				}).start();

			} catch (Exception e) {
				e.printStackTrace();
			}

			mpMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				public void onCompletion(MediaPlayer mediaPlayer) {
					Log.i("play", "onCompletion");

					try {
						mpMediaPlayer.stop();
						mpMediaPlayer.release();
						if (m_PlayerListener != null)
							m_PlayerListener.onComplete();
						dlgBook.OnPlayVoiceComplete();
					} catch (Exception ex) {

					}

					mpMediaPlayer = null;
				}
			});
		}
	}

	/**
	 * Returns true only when the file exists and playback started. A missing file is reported to
	 * the listener as completed at once; any exception, such as using the null player
	 * MediaPlayer.create gives for an unreadable file, returns false.
	 */
	public boolean playFile(String strfile) {
		stopPlayer();
		m_strFile = strfile;
		try {
			File file = new File(strfile);
			if (file.exists()) {
				if (file != null) {
					if (mpMediaPlayer == null) {
						Uri myUri = Uri.fromFile(file);
						mpMediaPlayer = MediaPlayer.create(mcontext, myUri);
					}

					mpMediaPlayer.setVolume(1.0f, 1.0f);
					mpMediaPlayer.start();
					mpMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
						public void onCompletion(MediaPlayer paramMediaPlayer) {
							try {
								mpMediaPlayer.stop();
								mpMediaPlayer.release();

								if (m_PlayerListener != null)
									m_PlayerListener.onComplete();
							} catch (Exception e) {

							}
							mpMediaPlayer = null;
						}
					});

					return true;
				}
			} else {
				if (m_PlayerListener != null)
					m_PlayerListener.onComplete();
			}
		} catch (Exception e) {

			return false;
		}

		return false;
	}

	public void resumePlayer() {
		if (mpMediaPlayer != null) {
			mpMediaPlayer.start();
		}
	}

	public void pausePlayer() {
		if (mpMediaPlayer != null && mpMediaPlayer.isPlaying()) {
			mpMediaPlayer.pause();
			Log.i("recordPlay", "暂停播放");
		}
	}

	/**
	 * Releases the player whether or not it is playing; onStop, with the last playFile path, is
	 * sent only when playback was interrupted.
	 */
	public void stopPlayer() {
		if (mpMediaPlayer != null) {

			try {
				if (mpMediaPlayer.isPlaying()) {
					mpMediaPlayer.stop();
					mpMediaPlayer.release();
					Log.e("recordPlay", "停止播放");
					m_PlayerListener.onStop(m_strFile);
				} else {
					mpMediaPlayer.release();
				}
			} catch (Exception ex) {

			}
			mpMediaPlayer = null;
		}
	}

	public void setOnPlayerListener(OnPlayerListener PlayerListener) {
		this.m_PlayerListener = PlayerListener;
	}
}
