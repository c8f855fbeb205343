/*
 * Plays short sound effects through an Android SoundPool and also holds microphone recording and
 * vibration helpers. preloadEffect loads a path once and caches it in mPathSoundIDMap; playEffect
 * looks the path up, preloading on a miss and then calling itself, and records the latest stream
 * in mSoundIdStreamIdMap so stopEffect can stop it. The static soundLoadTimeMap holds each path's
 * load time across all instances, and unloadEffect removes entries from all three maps. end
 * releases the pool and initData builds a new one, so the object stays usable afterwards. The
 * vibration methods are static and need Cocos2dxActivity.g_context to be set.
 */
package org.cocos2dx.lib;

import android.app.Service;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaRecorder;
import android.media.SoundPool;
import android.os.Vibrator;

import java.util.HashMap;

public class Cocos2dxSound {

	private static final String TAG = "Cocos2dxSound";

	/**
	 * Passed to SoundPool as its maximum number of concurrent streams.
	 */
	private static final int MAX_SIMULTANEOUS_STREAMS_DEFAULT = 5;
	private static final float SOUND_RATE = 1.0f;
	private static final int SOUND_QUALITY = 0;
	private static final int SOUND_PRIORITY = 1;

	private SoundPool mSoundPool;
	/**
	 * Maps each sound id to the stream of its latest play, or to INVALID_STREAM_ID before any
	 * play; each new play overwrites the entry.
	 */
	private HashMap<Integer, Integer> mSoundIdStreamIdMap;// 声音标识音音声流的映射表
	private HashMap<String, Integer> mPathSoundIDMap;// 路径和声音标识的映射表 ==》
														// 比如一个场景，可能需要用到许多音效

	private float mLeftVolume;// 默认得音量是一样得，即在立体声平衡中为中间得位置
	private float mRightVolume;

	public Cocos2dxSound() {
		this.initData();
	}

	/**
	 * Both sentinels are -1, the value callers get from preloadEffect or playEffect when nothing
	 * could be loaded.
	 */
	private final int INVALID_SOUND_ID = -1;
	private final int INVALID_STREAM_ID = -1;
	/**
	 * Static, so one map is shared by every instance; it maps a path to the
	 * System.currentTimeMillis value of its last load, and end() does not clear it.
	 */
	static HashMap<String ,Long> soundLoadTimeMap = new HashMap<String ,Long>();

	/**
	 * Returns the cached id for a path already loaded; otherwise loads it and caches it only when
	 * loading gave a valid id, so a failed path is tried again on the next call.
	 */
	public int preloadEffect(final String path) {
		int soundId = INVALID_SOUND_ID;

		
		if (this.mPathSoundIDMap.get(path) != null) {//buffer过的则直接取出
			soundId = this.mPathSoundIDMap.get(path);
		} else {
			soundId = this.createSoundId(path);//创建一个文件音效路径
			if (soundId != INVALID_SOUND_ID) {
				this.mSoundIdStreamIdMap.put(soundId, INVALID_STREAM_ID);
				this.mPathSoundIDMap.put(path, soundId);
			}
		}
		return soundId;
	}

	/**
	 * Unknown paths are ignored; for a known one the pool sound, its stream entry and its load
	 * time are all dropped.
	 */
	public void unloadEffect(final String path) {
		final Integer soundId = this.mPathSoundIDMap.remove(path);
		if (soundId != null) {
			if (this.mSoundPool != null) {
				this.mSoundPool.unload(soundId);
			}
			this.mSoundIdStreamIdMap.remove(soundId);
			soundLoadTimeMap.remove(path);//移除时间的记录
		}
	}

	/**
	 * Returns the sound id, not the stream id, or INVALID_SOUND_ID when there is no pool or
	 * loading fails.
	 */
	public int playEffect(final String path, final boolean isLoop) {
		int ret = INVALID_SOUND_ID;

		if (this.mSoundPool == null) {
			ret = INVALID_SOUND_ID;
		} else {
			Integer soundId = this.mPathSoundIDMap.get(path);//通过path获取soundId
			 try {

			if (soundId != null) {
				
				// The value compared is the load time in milliseconds that createSoundId stored
				// for this path.
				if (soundLoadTimeMap.get(path) > 3000) {
					// Stops the previous stream of this sound before a new one starts, so one
					// sound id has one stream from this method at a time; the entry is
					// INVALID_STREAM_ID until the first play.
					this.mSoundPool.stop(this.mSoundIdStreamIdMap.get(soundId));		 
				// Loop count -1 repeats until stopped and 0 plays once; both channels use the
				// current effects volume.
				final int streamId = this.mSoundPool.play(soundId,
						this.mLeftVolume, this.mRightVolume, Cocos2dxSound.SOUND_PRIORITY,
						isLoop ? -1 : 0, Cocos2dxSound.SOUND_RATE);
				
				this.mSoundIdStreamIdMap.put(soundId, streamId);
			}
			}else{
				//buffer的id 无效的
				soundId = this.preloadEffect(path);
				if (soundId == INVALID_SOUND_ID) {
					return  INVALID_SOUND_ID;
				}
				// preloadEffect has now cached the id, so this second call takes the cached branch
				// above and plays it.
				this.playEffect(path, isLoop);//在播放一次
				
			}
			
			} catch (Exception e) {
				e.printStackTrace();
			} 
			
			// The id is returned even when playing threw inside the try, so a valid result does
			// not prove a stream started.
			ret = soundId;//得到该播放效果的区分标志
		}
		
		return ret;
	}

	/**
	 * Stops only the latest stream recorded for this sound id; earlier streams of the same sound
	 * are not tracked.
	 */
	public void stopEffect(final int soundId) {
		if (this.mSoundPool != null) {
			final Integer streamId = this.mSoundIdStreamIdMap.get(soundId);
			if (streamId != null && streamId != INVALID_STREAM_ID) {
				this.mSoundPool.stop(streamId);
			}
		}
	}

	public float getEffectsVolume() {
		return (this.mLeftVolume + this.mRightVolume) / 2;
	}

	/**
	 * Changes only the volume used by later playEffect calls; streams already playing keep theirs.
	 */
	public void setEffectsVolume(final float volume) {
		this.mRightVolume = volume;
		this.mLeftVolume = volume;
	}

	/**
	 * initData replaces the maps and the pool after release, so the instance can play again
	 * without being rebuilt.
	 */
	public void end() {
		if (this.mSoundPool != null) {
			this.mSoundPool.release();
		}

		this.mPathSoundIDMap.clear();
		this.mSoundIdStreamIdMap.clear();

		this.initData();
	}

	/**
	 * Loads from a file when the path contains Cocos2dxActivity.sdcardPath, otherwise from the
	 * assets, and returns INVALID_SOUND_ID when there is no pool, g_resources is null or loading
	 * throws.
	 */
	public int createSoundId(final String path) {
		int soundId = INVALID_SOUND_ID;

		if (this.mSoundPool != null) {
			try {
				// 判断是否是外部存储器的绝对路径
				final String sdPath = Cocos2dxActivity.sdcardPath;
				// 如果是音频文件，绝对路径的话
				if (path.indexOf(sdPath) >= 0) {
					soundId = this.mSoundPool.load(path,
							Cocos2dxSound.SOUND_QUALITY);
				} else if (Cocos2dxActivity.g_resources != null) {
					// 如果是相对路径
					final AssetFileDescriptor assetFileDescritor = Cocos2dxActivity.g_resources
							.getAssets().openFd(path);

					soundId = this.mSoundPool.load(assetFileDescritor,
							Cocos2dxSound.SOUND_QUALITY);
					assetFileDescritor.close();
				}
				
				// Recorded even when g_resources is null and no load took place.
				soundLoadTimeMap.put(path,  System.currentTimeMillis());
			} catch (final Exception e) {

			}
		}
		return soundId;
	}

	//recorder
	public MediaRecorder mRecorder;
	
	
	public void initRecord() {
	  
	}
	
	/**
	 * Each call builds a new MediaRecorder writing AMR narrowband microphone audio to recordPath;
	 * the setters follow the order MediaRecorder requires, source before format and format before
	 * output file and encoder.
	 */
	public void startRecord(String recordPath) {

		mRecorder = new MediaRecorder();

		mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);//MIC 

		mRecorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);

		mRecorder.setOutputFile(recordPath);
 
		mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);

		System.out.println("public void initRecord");

		try {
			mRecorder.prepare();
			mRecorder.start();
		} catch (Exception e) {
			e.printStackTrace();
			// Nothing is recording, so endRecord has nothing to stop.
			mRecorder.release();
			mRecorder = null;
		}
	}
 
	public void endRecord() {
		// mRecorder stays null if startRecord never ran or its prepare or start failed.
		if (mRecorder == null) {
			return;
		}
      mRecorder.stop();
      mRecorder.release();
	 
	}

	/**
	 * Builds the pool on the music stream type with source quality 0, fresh maps, and centred
	 * volumes of 0.5 on each side.
	 */
	private void initData() {
		this.mSoundIdStreamIdMap = new HashMap<Integer, Integer>();
		this.mSoundPool = new SoundPool(
				Cocos2dxSound.MAX_SIMULTANEOUS_STREAMS_DEFAULT,
				AudioManager.STREAM_MUSIC, 0);
		this.mPathSoundIDMap = new HashMap<String, Integer>();

		this.mLeftVolume = 0.5f;
		this.mRightVolume = 0.5f;
	}

	//振动
	public static void vibrate(long time) {
		// Each call fetches the system vibrator from g_context and vibrates for time milliseconds.
		Vibrator v = (Vibrator) Cocos2dxActivity.g_context
				.getSystemService(Service.VIBRATOR_SERVICE);
		v.vibrate(time);
	}

	/**
	 * repeat is the index in pattern at which to loop, or -1 to play the pattern once.
	 */
	public static void vibrateWithPattern(long pattern[], int repeat) {
		Vibrator v = (Vibrator) Cocos2dxActivity.g_context
				.getSystemService(Service.VIBRATOR_SERVICE);
		v.vibrate(pattern, repeat);
	}

	public static void cancelVibrate() {
		// Cancels any running vibration, including a repeating pattern.
		Vibrator v = (Vibrator) Cocos2dxActivity.g_context
				.getSystemService(Service.VIBRATOR_SERVICE);
		v.cancel();
	}
}
