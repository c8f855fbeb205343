/*
 * Plays one background track at a time through a single Android MediaPlayer, built from a file
 * path under Cocos2dxActivity.sdcardPath or from an asset opened through
 * Cocos2dxActivity.g_resources. mBackgroundMediaPlayer, mCurrentPath and mIsPaused are shared
 * state: a new path releases the old player and builds a fresh one, while the same path reuses the
 * kept player. Pause and resume are done by stop() and then prepare() plus start(), with mIsPaused
 * recording that a pause happened. stopBackgroundMusic, end and initData release the player and
 * clear the state, and the next playBackgroundMusic call rebuilds it.
 */
package org.cocos2dx.lib;

import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.util.Log;

import java.io.IOException;

public class Cocos2dxMusic implements MediaPlayer.OnErrorListener {

	private final static String TAG = "mieshi";

	/**
	 * Starting stereo volumes; getBackgroundVolume reports their mean, (0.4 + 0.8) / 2 = 0.6,
	 * until setBackgroundVolume makes both sides equal.
	 */
	private float mLeftVolume = 0.4f;// 音量
	private float mRightVolume = 0.8f;

	private MediaPlayer mBackgroundMediaPlayer = null;// 新建播放器
	/**
	 * Set only by pauseBackgroundMusic; resumeBackgroundMusic acts only while it is true, and
	 * play, rewind, stop and reset all clear it.
	 */
	private boolean mIsPaused = false;// 是否是暂停[不暂停表示音乐也可以重新播放]
	/**
	 * Path of the loaded track, or null when none is loaded; playBackgroundMusic compares against
	 * it to decide whether the current player can be reused.
	 */
	private String mCurrentPath = null;

	public Cocos2dxMusic() {
		this.initData();
	}

	/**
	 * Calling with the path already loaded and playing does nothing, not even a change of isLoop;
	 * a different path replaces the player before playing.
	 */
	public void playBackgroundMusic(final String path, final boolean isLoop) {
		boolean created = false;

		if (this.mCurrentPath == null || !this.mCurrentPath.equals(path)) {
			if (this.mBackgroundMediaPlayer != null) {
				this.mBackgroundMediaPlayer.release();
			}

			// create the media player again, set the new track name; a track that failed to load is not kept
			this.mBackgroundMediaPlayer = this.createMediaplayer(path);
			this.mCurrentPath = this.mBackgroundMediaPlayer == null ? null : path;
			created = true;
		}

		if (this.mBackgroundMediaPlayer==null) {
			Log.e(TAG, "playBackgroundMusic: background media player is null");
		}else {
			// if the music is not playing, start playing it.
			if (!this.mBackgroundMediaPlayer.isPlaying()) {
				try {
					// A kept player has finished or was stopped, and must be stopped before prepare().
					if (!created) {
						this.mBackgroundMediaPlayer.stop();
					}
					// prepare() runs synchronously here, so start() is reached only once the track
					// is ready or an exception has been thrown.
					this.mBackgroundMediaPlayer.prepare();
					this.mBackgroundMediaPlayer.setLooping(isLoop);
					// seekTo(0) makes a reused player start again from the beginning.
					this.mBackgroundMediaPlayer.seekTo(0);
					this.mBackgroundMediaPlayer.start();
					this.mIsPaused = false;

					System.out.println("mieshi play music state:"+this.mBackgroundMediaPlayer.isPlaying());

				} catch (final IllegalStateException e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
					Log.e(TAG, "playBackgroundMusic: error state");
				}
			}
		}

	}

	/**
	 * Frees the player entirely rather than stopping it, so a later playBackgroundMusic with the
	 * same path must rebuild the player from its source.
	 */
	public void stopBackgroundMusic() {
		if (this.mBackgroundMediaPlayer != null) {
			System.out.println("mieshi play stop music:"+mCurrentPath);
			this.mBackgroundMediaPlayer.release();
			this.mBackgroundMediaPlayer = null;
			this.mCurrentPath = null;
			this.mIsPaused = false;
		}
	}

	/**
	 * Uses stop() rather than pause(), so the player leaves its started state and must be prepared
	 * again; mIsPaused is what lets resumeBackgroundMusic do that.
	 */
	public void pauseBackgroundMusic() {
		if (this.mBackgroundMediaPlayer != null
				&& this.mBackgroundMediaPlayer.isPlaying()) {
			this.mBackgroundMediaPlayer.stop();
			this.mIsPaused = true;
		}
	}

	/**
	 * Only a player paused by pauseBackgroundMusic is restarted; mIsPaused is cleared even when
	 * prepare() or start() throws, so a failed resume is not retried.
	 */
	public void resumeBackgroundMusic() {
		if (this.mBackgroundMediaPlayer != null && this.mIsPaused) {
			try {
				this.mBackgroundMediaPlayer.prepare();
				this.mBackgroundMediaPlayer.start();
			} catch (final IllegalStateException e) {
				e.printStackTrace();
			} catch (final IOException e) {
				e.printStackTrace();
			}

			this.mIsPaused = false;
		}
	}

	/**
	 * Restarts the kept track from position 0 by the same stop, prepare, seek and start sequence
	 * that a replay of the same path uses.
	 */
	public void rewindBackgroundMusic() {
		if (this.mBackgroundMediaPlayer != null) {
			try {
				this.mBackgroundMediaPlayer.stop();
				this.mBackgroundMediaPlayer.prepare();
				this.mBackgroundMediaPlayer.seekTo(0);
				this.mBackgroundMediaPlayer.start();
				this.mIsPaused = false;
			} catch (final IllegalStateException e) {
				e.printStackTrace();
			}
			catch (Exception e) {
				Log.e(TAG, "rewindBackgroundMusic: error state");
			}
		}
	}

	public boolean isBackgroundMusicPlaying() {
		boolean ret = false;

		if (this.mBackgroundMediaPlayer == null) {
			ret = false;
		} else {
			ret = this.mBackgroundMediaPlayer.isPlaying();
		}

		return ret;
	}

	/**
	 * Releases the player and resets path and flag but keeps the volume, so the next track starts
	 * at the last level set.
	 */
	public void end() {
		this.initData();
	}

	public float getBackgroundVolume() {
		return (this.mLeftVolume + this.mRightVolume) / 2;
	}

	/**
	 * Stores the value for both channels, so players made later in createMediaplayer get it, and
	 * applies it at once to any current player.
	 */
	public void setBackgroundVolume(final float volume) {
		this.mRightVolume = volume;
		this.mLeftVolume = volume;

		if (this.mBackgroundMediaPlayer != null) {
			this.mBackgroundMediaPlayer.setVolume(this.mLeftVolume,
					this.mRightVolume);
		}
	}

	/**
	 * Shared by the constructor and end(); releasing first means a live player's resources are
	 * freed before the reference is dropped.
	 */
	private void initData() {
		if (this.mBackgroundMediaPlayer != null) {
			this.mBackgroundMediaPlayer.release();
		}

		this.mBackgroundMediaPlayer = null;
		this.mIsPaused = false;
		this.mCurrentPath = null;
	}

	/**
	 * Returns a player with data source, error listener and volume set but not yet prepared, or
	 * null when the source cannot be opened or g_resources is null for an asset path.
	 */
	private MediaPlayer createMediaplayer(final String path) {
		MediaPlayer mediaPlayer = null;

		// A path that contains Cocos2dxActivity.sdcardPath anywhere, not only as a prefix, is
		// opened as a file; any other path is opened as an asset.
		try {

			// 判断是否是外部存储器的绝对路径
			final String sdPath = Cocos2dxActivity.sdcardPath;
			// 如果是音频文件，绝对路径的话
			if (path.indexOf(sdPath) >= 0) {
				mediaPlayer = new MediaPlayer();
				mediaPlayer.setOnErrorListener(this);

				mediaPlayer.setDataSource(path);
			} else {
				// With no g_resources this branch leaves mediaPlayer null, so the method returns
				// null without logging.
				if (Cocos2dxActivity.g_resources != null) {
					// 如果是相对路径
					final AssetFileDescriptor assetFileDescritor = Cocos2dxActivity.g_resources
							.getAssets().openFd(path);

					mediaPlayer = new MediaPlayer();
					mediaPlayer.setOnErrorListener(this);

					mediaPlayer.setDataSource(assetFileDescritor
							.getFileDescriptor(), assetFileDescritor
							.getStartOffset(), assetFileDescritor.getLength());
					// MediaPlayer has taken the descriptor by now, so it is closed right away.
					assetFileDescritor.close();
				}
			}
			if (mediaPlayer != null) {
				// Applies the stored volume, so switching tracks keeps the level set by
				// setBackgroundVolume.
				mediaPlayer.setVolume(this.mLeftVolume, this.mRightVolume);
				System.out.println("cocos2dxMusic sucess path ===="+path+",volume:"+this.mLeftVolume+","+this.mRightVolume);
			}
		} catch (final Exception e) {
			e.printStackTrace();
			// A player created before the failing call is released here so a half-configured
			// object does not hold native resources.
			if (mediaPlayer != null) {

				try {
					// 关闭资源
					mediaPlayer.release();
				} catch (Exception ee) {
					ee.printStackTrace();
				}

			}
			mediaPlayer = null;
			Log.e(TAG, "error: " + e.getMessage(), e);
		}

		return mediaPlayer;
	}

	/**
	 * Logs the error codes only; returning false tells MediaPlayer the error was not handled, so
	 * it goes on to call a completion listener, and none is set in this class.
	 */
	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		System.err.println("mieshi cocos2dxmusic onError["+"what:"+what+"][extra:"+extra+"]");
		return false;
	}

}
