/*
 * Keeps a process-wide registry of video downloads keyed by vid and persists it through
 * SerializeUtil under the key "downinfo". The single instance is built when the class loads; its
 * constructor restores the saved list and gives each unfinished entry a new stopped DownTask that
 * reports to the shared taskListener. Three collections hold the same InnerDownInfo objects:
 * innerDownInfos is what gets saved, downInfos is handed to callers, and innerDownInfoMap answers
 * lookups. addNewTask and deleteDownLoad update all three and then save, while start, stop and
 * retry act only when the entry's task is in the matching state and not already marked operating.
 */
package com.youku.cloud.download;

import android.text.TextUtils;
import android.util.Log;

import com.youku.cloud.utils.ContextUtil;
import com.youku.cloud.utils.ValidateUtil;
import com.youku.download.BaseDownLoadManager;
import com.youku.download.BaseDownTask;
import com.youku.download.DownInfo;
import com.youku.download.DownLoaderListener;
import com.youku.download.InnerDownInfo;
import com.youku.download.InnerDownItem;
import com.youku.download.OnDownTaskListener;
import com.youku.download.SerializeUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DownLoadManager extends BaseDownLoadManager {
	/**
	 * Created eagerly, so restoreDownInfos runs on first use of the class; if
	 * ContextUtil.getContext() is still null then, the restore is skipped and the manager starts
	 * with the empty collections below.
	 */
	private static DownLoadManager instance = new DownLoadManager();

	private String saveAbsolutePath;

	private List<InnerDownInfo> innerDownInfos = new ArrayList<InnerDownInfo>();

	private List<DownInfo> downInfos = new ArrayList<DownInfo>();

	/**
	 * Maps vid to the same objects held in both lists, so a change made through one view shows in
	 * the others.
	 */
	private HashMap<String, InnerDownInfo> innerDownInfoMap = new HashMap<String, InnerDownInfo>();

	DownLoaderListener downLoaderListener;

	/**
	 * Instance fields are initialised before the constructor body runs, so this listener already
	 * exists when restoreDownInfos attaches it to restored tasks.
	 */
	private OnDownTaskListener taskListener = new DownTaskListener(this);

	private DownLoadManager() {
		restoreDownInfos();
	}

	@Override
	public boolean addNewTask(String vid, String vc, String showName
			, int videoQuality) {
		// A vid that is already registered returns false and leaves the existing entry untouched.
		DownInfo d = getDownInfoByVid(vid);
		if (!ValidateUtil.isValid(d))// 还没下载过
		{
			DownTask mDownTask = new DownTask();
			InnerDownInfo info = new InnerDownInfo();
			info.setVid(vid);
			info.setPassword(vc);
			info.setVideoQuality(videoQuality);
			info.setName(showName);
			// With the default save path <filesDir>/cloud/ and vid "abc", files go under
			// <filesDir>/cloud/abc/ and the playlist is <filesDir>/cloud/abc/play.m3u8.
			info.setFileAbsPath(getSaveAbsolutePath() + vid + File.separator);
			info.setM3u8Path(getSaveAbsolutePath() + vid + File.separator + "play.m3u8");
			info.setDone(false);
			info.setDownLoadTask(mDownTask);
			// Info and task are linked both ways before prepare is called on the task.
			mDownTask.setDownInfo(info);
			mDownTask.prepare();
			//设置监听
			mDownTask.setTaskListener(taskListener);
			innerDownInfos.add(info);
			innerDownInfoMap.put(vid, info);
			downInfos.add(info);
			// Saved only after all three collections hold the new entry.
			saveDownInfos();
			return true;
		} else {
			return false;
		}
	}

	@Override
	public boolean deleteDownLoad(String vid) {


		DownInfo d = getDownInfoByVid(vid);
		// Both lookups read innerDownInfoMap, so d and info refer to the same object.
		InnerDownInfo info = getInnerDownInfo(vid);
		//查询到信息
		if (ValidateUtil.isValid(d)) {

			//取出信息中的操作对象
			BaseDownTask mBaseTask = d.getDownLoadTask();

			if (ValidateUtil.isValid(mBaseTask)) {
				//任务未停止时先停止
				if (!mBaseTask.isStopped() && mBaseTask.isPrepared()) {
					mBaseTask.stop();
				}
			}
			// Sums the sizes of item files still on disk; for example, files of 3 MB and 5 MB give
			// 8 MB, which replaces the recorded count only if it is larger.
			long downloadedBytes = 0;

			//计算已下载的大小
			if (ValidateUtil.isValid(info.getDownLoadItems())) {
				for (InnerDownItem tmp : info.getDownLoadItems()) {
					if (ValidateUtil.isValid(tmp.getFileName())) {
						File file = new File(tmp.getFileName());
						if (file.exists()) {
							downloadedBytes = downloadedBytes + file.length();
						}
					}
				}
			}
			if (downloadedBytes > info.getHasdownByte()) {
				info.setHasdownByte(downloadedBytes);
			}

			//删除掉任务的目录
			try {
				// Failures while deleting are ignored so that the entry is still removed from
				// memory and from the saved list.
				deleteRecursively(new File(d.getFileAbsPath()));
			} catch (Exception e) {

			}

			//在内存删除掉添加的信息
			innerDownInfoMap.remove(vid);
			//下载信息中删除
			downInfos.remove(d);
			//缓存的信息删除
			innerDownInfos.remove(info);

			//然后更新下载缓存文件
			saveDownInfos();

			//回调删除
			if (downLoaderListener != null) {
				// The listener is told only after the updated list has been saved.
				downLoaderListener.onDelete(vid);
			}

			return true;
		} else {
			return false;
		}
	}

	@Override
	public DownInfo getDownInfoByVid(String vid) {
		// Returns null for an unknown vid.
		if (innerDownInfoMap.containsKey(vid)) {
			return innerDownInfoMap.get(vid);
		} else {
			return null;
		}
	}

	@Override
	public List<DownInfo> getDownInfos() {
		// Returns the live list, so callers see later additions and removals.
		return downInfos;
	}

	@Override
	public String getSaveAbsolutePath() {
		// Built lazily as <filesDir>/cloud/ with a trailing separator, which needs
		// ContextUtil.getContext() to be non-null the first time.
		if (TextUtils.isEmpty(saveAbsolutePath)) {
			saveAbsolutePath = ContextUtil.getContext()
					.getFilesDir().getAbsolutePath() + File.separator + "cloud" + File.separator;
			File file = new File(saveAbsolutePath);
			if (!file.exists()) {
				file.mkdirs();
			}
		}
		return saveAbsolutePath;
	}

	@Override
	public boolean retryDownLoad(String vid) {
		DownInfo d = getDownInfoByVid(vid);
		if (ValidateUtil.isValid(d)) {
			BaseDownTask mBaseTask = d.getDownLoadTask();
			if (ValidateUtil.isValid(mBaseTask)) {
				// Retry needs the task to be both stopped and prepared; the operating flag is set
				// before retry() so a second call is refused.
				if (mBaseTask.isStopped() && mBaseTask.isPrepared()) {
					if (!d.isOperating()) {
						d.setOperating(true);
						mBaseTask.retry();
						return true;
					} else {
						return false;
					}
				} else {
					return false;
				}
			} else {
				return false;
			}
		} else
			return false;
	}

	@Override
	public void setDownLoaderListener(DownLoaderListener downLoaderListener) {
		this.downLoaderListener = downLoaderListener;
	}

	@Override
	public void setSaveAbsolutePath(String saveAbsolutePath) {
		// addNewTask appends the vid directly to this value, so a custom path needs its own
		// trailing separator.
		this.saveAbsolutePath = saveAbsolutePath;
		File file = new File(saveAbsolutePath);
		if (!file.exists()) {
			file.mkdirs();
		}

	}

	/**
	 * Only stored by the code shown here.
	 */
	boolean startWhenPrepared = true;

	@Override
	public void setStartWhenPrepared(boolean startWhenPrepared) {
		this.startWhenPrepared = startWhenPrepared;
	}

	@Override
	public boolean startDownLoad(String vid) {
		DownInfo d = getDownInfoByVid(vid);
		if (ValidateUtil.isValid(d)) {
			BaseDownTask mBaseTask = d.getDownLoadTask();
			if (ValidateUtil.isValid(mBaseTask)) {
				// Unlike retry, start checks only that the task is stopped, not that it is
				// prepared.
				if (mBaseTask.isStopped()) {
					if (!d.isOperating()) {
						d.setOperating(true);
						mBaseTask.start();
						return true;
					} else {
						return false;
					}
				} else {
					return false;
				}
			} else {
				return false;
			}
		} else
			return false;
	}

	@Override
	public boolean stopDownLoad(String vid) {
		DownInfo d = getDownInfoByVid(vid);
		if (ValidateUtil.isValid(d)) {
			BaseDownTask mBaseTask = d.getDownLoadTask();
			if (ValidateUtil.isValid(mBaseTask)) {
				if (!mBaseTask.isStopped()) {
					if (!d.isOperating()) {
						d.setOperating(true);
						mBaseTask.stop();
						return true;
					} else {
						return false;
					}
				} else {
					return false;
				}
			} else {
				return false;
			}
		} else
			return false;
	}

	public static DownLoadManager getInstance() {
		return instance;
	}

	private boolean restoreDownInfos() {
		if (ContextUtil.getContext() != null) {
			// Returns null when nothing has been saved yet, which becomes an empty list.
			innerDownInfos = (List<InnerDownInfo>) SerializeUtil
					.readObject("downinfo", ContextUtil.getContext());
			if (innerDownInfos == null) {
				innerDownInfos = new ArrayList<InnerDownInfo>();
			}
			downInfos = new ArrayList<DownInfo>();
			innerDownInfoMap = new HashMap<String, InnerDownInfo>();
			for (InnerDownInfo d : innerDownInfos) {
				// Finished entries get no task; unfinished ones are marked stopped and get a new
				// DownTask that is not prepared here.
				if (!d.isDone()) {
					d.setIsstop(true);
					DownTask mDownTask = new DownTask();
					mDownTask.setDownInfo(d);
					mDownTask.setTaskListener(taskListener);
					d.setDownLoadTask(mDownTask);
				}
				downInfos.add(d);
				innerDownInfoMap.put(d.getVid(), d);
			}
			Log.e("严重错误", "需要PlayerApplication.init()");
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Writes only innerDownInfos and does nothing without a context.
	 */
	final void saveDownInfos() {
		if (ContextUtil.getContext() != null) {
			SerializeUtil.saveObject(innerDownInfos, "downinfo",
					ContextUtil.getContext());
		}
	}

	/**
	 * Deletes children before their directory because a directory that still has children cannot
	 * be deleted; an empty or unlistable directory is deleted at once, and results of delete() are
	 * ignored.
	 */
	private void deleteRecursively(File file) {
		if (file.isFile()) {
			file.delete();
			return;
		}
		if (file.isDirectory()) {
			File[] childFiles = file.listFiles();
			if (childFiles == null || childFiles.length == 0) {
				file.delete();
				return;
			}
			for (File childFile : childFiles) {
				deleteRecursively(childFile);
			}
			file.delete();
		}
	}

	private InnerDownInfo getInnerDownInfo(String vid) {
		if (innerDownInfoMap.containsKey(vid)) {
			return innerDownInfoMap.get(vid);
		} else {
			return null;
		}
	}
}
