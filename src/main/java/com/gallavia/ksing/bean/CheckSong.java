/*
 * Decides whether a song can be sung right away or needs its files fetched, and reports each
 * outcome through a CheckSongListener. Check() validates the input: local songs pass at once,
 * while others start a background task that loads the stored download record by uid.
 * verifyAndDownloadSong then compares the accompaniment and original files on disk against their
 * recorded sizes. A mismatch goes to downloadSong and then beginDownloadSong; a match calls
 * CheckOk, and for a video invite an audio track is first extracted on a background task.
 * checkedSong is the state all these steps read and replace, and getRecordSong returns it.
 */
package com.gallavia.ksing.bean;

import android.os.AsyncTask;
import android.text.TextUtils;

import cn.symetix.gallavia.rtmpclient.Mp4Merge;

import com.melnodex.common.util.DensityUtils;
import com.melnodex.oldboy.log.Logger;

import java.io.File;

/**
 * 检查歌曲文件是否正确，是否需要下载
 */
public class CheckSong
{
	public static final String TAG = CheckSong.class.getSimpleName();
	private Song inputSong;
	private CheckDownloadTask mCheckDownload = null;
	private CheckSongListener mListener;
	private Song checkedSong;
	private Song downloadSong;
	/**
	 * lastEditTime of the stored record, captured when the lookup task finishes; the update
	 * listener compares refreshed info against it.
	 */
	private long mLastEditTime = 0;
	/**
	 * A clone of checkedSong handed to the info refresh, so the refresh never edits the song
	 * already reported as checked.
	 */
	private Song updateSongInfo;
	private Song banzouSong;
	
	// 更新歌曲信息
	private SongInfoListener mUpdateSongInfoListener = new SongInfoListener()
	{
		@Override
		public void onOk(int ret)
		{
			// Equal edit times mean the stored record is current. Otherwise the refreshed copy is
			// marked Downloaded, because this path is reached only after the files passed
			// verification, then saved and reported as ShouldUpdate.
			if (mLastEditTime == updateSongInfo.lastEditTime)
			{
				Logger.log(TAG, "song not shouldUpdate: " + mLastEditTime);
			}
			else
			{
				Logger.log(TAG, "lasteditTime edit checkedSong: " + updateSongInfo);
				if (updateSongInfo.mSongStatus != Song.SongStatus.Downloaded)
				{
					updateSongInfo.mSongStatus = Song.SongStatus.Downloaded;
				}
				
				Channel.pushDownloadSong(updateSongInfo); // 更新数据库
				mListener.ShouldUpdate();
			}
		}
		
		@Override
		public void onError()
		{
		}
	};
	
	private void getSongInfo(Song song, SongInfoListener l)
	{
	}
	
	private long totalSize = 0;
	/**
	 * Reset to 0 at the start of each download and of each original download.
	 */
	int mLastProgress = 0;
	public static enum Error
	{
		Net_Error, File_Error, Input_Error
	}
	public interface CheckSongListener
	{
		void Downloading(int length);
		void BeginDownload();
		void CheckOk(int ret);
		void CheckError(Error e);
		
		void ShouldUpdate(); // 是否需要更新
	}
	
	private class DefaultCheckSongListener implements CheckSongListener
	{
		@Override
		public void Downloading(int length)
		{
		}
		
		@Override
		public void CheckOk(int ret)
		{
		}
		
		@Override
		public void CheckError(Error e)
		{
		}
		
		@Override
		public void ShouldUpdate()
		{
		}
		
		@Override
		public void BeginDownload()
		{
		}
	}
	
	interface SongInfoListener
	{
		void onOk(int ret);
		
		void onError();
	}
	
	public CheckSong(Song s)
	{
		inputSong = s;
	}
	
	/**
	 * A null listener is replaced by the empty default so later steps can call mListener without
	 * checks. checkedSong is cleared first, so getRecordSong returns null until this check
	 * resolves and stays null on Input_Error.
	 */
	public void Check(CheckSongListener l)
	{
		if (l == null)
		{
			mListener = new DefaultCheckSongListener();
		}
		else
		{
			mListener = l;
		}
		
		checkedSong = null;		
		if (inputSong == null || TextUtils.isEmpty(inputSong.uid))
		{
			// 输入错误
			mListener.CheckError(Error.Input_Error);
		}
		else
		{
			Logger.log(TAG, "begin check: " + inputSong);
			if (inputSong.isLocal)
			{
				checkedSong = inputSong;
				mListener.CheckOk(0); // 如果是本地歌曲，直接演唱
			}
			else
			{
				// Cancelling the earlier lookup keeps a stale task from overwriting checkedSong
				// after a repeated Check.
				if (mCheckDownload != null)
				{
					mCheckDownload.cancel(true);
				}
				mCheckDownload = new CheckDownloadTask();
				mCheckDownload.execute(inputSong);
			}
		}
	}

	public void cancel()
	{
	}
	
	private class CheckDownloadTask extends AsyncTask<Song, Song, Song>
	{
		Song input = null;
		@Override
		protected Song doInBackground(Song... params)
		{
			input = params[0];
			if (input == null)
			{
				return null;
			}
			
			// Runs off the main thread; a null result means no stored record exists for this uid.
			return Channel.getDownloadSong(input.uid);
		}
		
		@Override
		protected void onPostExecute(Song result)
		{
			super.onPostExecute(result);
			if (result != null)
			{
				try
				{
					// Works on a clone so later edits leave the stored record untouched; if
					// cloning throws, the song is fetched from the original input instead.
					checkedSong = (Song) result.clone();
					mLastEditTime = checkedSong.lastEditTime;
					verifyAndDownloadSong();
				}
				catch (Exception e)
				{
					e.printStackTrace();
					
					downloadSong(input); // 下载歌曲
				}
			}
			else
			{
				downloadSong(input); // 下载歌曲
			}
		}
	}
	
	/**
	 * 验证歌曲信息完整及正确后，再继续
	 */
	private void verifyAndDownloadSong()
	{
		// 下载选定的歌曲， 是否需要更新
		boolean needUpdate = false;
		// Needs Downloaded status and an accompaniment path; size must hold a decimal number for
		// Long.parseLong. For example, a 1048576-byte file with size "1048576" passes, while an
		// empty file fails even when size is "0".
		if (checkedSong.isDownloaded() && !TextUtils.isEmpty(checkedSong.banzouPath))
		{
			File v = new File(checkedSong.banzouPath);
			long size = Long.parseLong(checkedSong.size);
			if (v.exists() && v.length() > 0 && v.length() == size)
			{
				// Songs with an original must also have that file at exactly originSize bytes;
				// otherwise both files are fetched again through downloadSong.
				if (checkedSong.hasOrigin)
				{
					if (!TextUtils.isEmpty(checkedSong.originPath))
					{
						File v_origin = new File(checkedSong.originPath);
						if (v_origin.exists() && v_origin.length() > 0
								&& checkedSong.originSize == v_origin.length())
						{
							// A true result means GetAudioFile will report CheckOk itself once
							// extraction ends, so it is not reported here.
							if (!checkVideoInvite(0))
							{
								mListener.CheckOk(0);
							}
						}
						else
						{
							downloadSong(checkedSong);
							return;
						}
					}
					else
					{
						downloadSong(checkedSong);
						return;
					}
				}
				else
				{							
					if (!checkVideoInvite(0))
					{
						mListener.CheckOk(0);
					}							
				}
				// Reached only after CheckOk or after audio extraction has started; server info is
				// then refreshed to detect edits.
				needUpdate = true;
			}
			else
			{
				downloadSong(checkedSong); // 不存在，下载
				return;
			}
		}
		
		if (needUpdate)
		{
			try
			{
				updateSongInfo = (Song) checkedSong.clone();
				getSongInfo(updateSongInfo, mUpdateSongInfoListener);
			}
			catch (Exception e)
			{
			}
		}
		else
		{
			// Reached when the record is not Downloaded or has no accompaniment path.
			downloadSong(checkedSong);
		}		
	}
	
	/**
	 * A null song is ignored. BeginDownload is sent before the info request; on success the song
	 * becomes checkedSong, and a failure reports Net_Error.
	 */
	private void downloadSong(Song song)
	{
		if (song == null)
		{
			return;
		}
		mListener.BeginDownload();
		getSongInfo(song, new SongInfoListener()
		{
			@Override
			public void onOk(int ret)
			{
				checkedSong = song;
				beginDownloadSong();
			}
			
			@Override
			public void onError()
			{
				mListener.CheckError(Error.Net_Error);
			}
		});
	}
	
	/**
	 * Continues only if the accompaniment exists at exactly the recorded size. The status is saved
	 * only when it changes. Invites and songs without an original finish here, and the rest go on
	 * to the original; a missing or short file reports nothing.
	 */
	private void beginDownloadSong()
	{
		if (checkedSong == null)
		{
			return;
		}
		
		mLastProgress = 0;
		Logger.log(TAG, "begin Download: " + checkedSong);
		if (!TextUtils.isEmpty(checkedSong.banzouPath))
		{
			File file = new File(checkedSong.banzouPath);
			long size = Long.parseLong(checkedSong.size);
			if (file.exists() && file.length() == size)
			{
				if (checkedSong.mSongStatus != Song.SongStatus.Downloaded)
				{
					checkedSong.mSongStatus = Song.SongStatus.Downloaded;
					Channel.pushDownloadSong(checkedSong);
				}
				// 合唱或没有原唱时不下载原唱
				if (checkedSong.is_invite || !checkedSong.hasOrigin)
				{
					mListener.CheckOk(0);
					return;
				}
				
				downloadOriginal();
			}
		}
	}
	
	// 下载原唱
	private void downloadOriginal()
	{
		// An original already on disk at exactly originSize finishes the check at once.
		if (checkedSong != null && checkedSong.hasOrigin)
		{
			Logger.log(TAG, "DownloadSongOriginal 001");
			if (!TextUtils.isEmpty(checkedSong.originPath))
			{
				File file = new File(checkedSong.originPath);
				if (file.exists() && file.length() == checkedSong.originSize)
				{
					mListener.CheckOk(0);
					return;
				}
			}
			
			Logger.log(TAG, "DownloadSongOriginal 002");
			
			String url = checkedSong.originUrl;
			
			// Target file sits in the save directory, named uid plus "_original".
			final String localPath = DensityUtils.getSavePath() + checkedSong.uid + "_original";
			Logger.log(TAG, "DownloadSongOriginal 003: " + localPath);
			mLastProgress = 0;
		}
	}
	
	/**
	 * For video songs, videoFileURL is pointed at the accompaniment file. Only a video invite
	 * returns true and starts GetAudioFile, so the caller must skip its own CheckOk in that case.
	 */
	private boolean checkVideoInvite(final int type)
	{
		Logger.log("歌曲检查，是否是视频合唱："+(checkedSong.getMediaType() == WeiBo.MediaType.Video && checkedSong.is_invite));
		Logger.log("歌曲检查，audioFileURL："+checkedSong.audioFileURL);
		boolean isVideoInvite = false;
		if (checkedSong.getMediaType() == WeiBo.MediaType.Video)
		{
			checkedSong.videoFileURL = checkedSong.banzouPath;
		}
		if(checkedSong.getMediaType() == WeiBo.MediaType.Video && checkedSong.is_invite)
		{
			isVideoInvite = true;
			new GetAudioFile(type).execute();
		}

		return isVideoInvite;
	}

	private class GetAudioFile extends AsyncTask<Void, Void, Void>
	{
		/**
		 * Passed through unchanged as the CheckOk result.
		 */
		int ret = 0;
		
		public GetAudioFile(int ret)
		{
			super();
			
			this.ret = ret;
		}
		
		/**
		 * 将视频文件转换为音频文件，并指明路径
		 */
		@Override
		protected Void doInBackground(Void... params)
		{
			File file = new File(checkedSong.banzouPath);
			// Output sits beside the source with "_audio.mp4" appended, e.g. /x/123.mp4 gives
			// /x/123.mp4_audio.mp4; audioFileURL is set before Mp4Merge.mp4audio writes to it.
			String saveFile = file.getParentFile().getPath() + "/" + file.getName() + "_audio.mp4";
			checkedSong.audioFileURL = saveFile;
									
			new Mp4Merge().mp4audio(checkedSong.banzouPath, checkedSong.audioFileURL);
			
			Logger.log("歌曲转换完毕，视频文件："+checkedSong.banzouPath);
			Logger.log("歌曲转换完毕，音频文件："+checkedSong.audioFileURL);
			
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result)
		{
			super.onPostExecute(result);
			
			if (mListener != null)
			{
				// Runs on the main thread after extraction, so CheckOk reaches the listener there.
				mListener.CheckOk(ret);
			}
		}
	}
	
	
	public Song getRecordSong()
	{
		return checkedSong;
	}
}
