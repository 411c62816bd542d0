/*
 * Serves feed ads for one ad unit by combining a priority waterfall of aggregated positions with a
 * pool of bidding ads. initConfig parses the unit's positions, puts bidding ones in biddingList
 * and groups the rest by ascending priority into positionGroups. release then requests one group
 * at a time on the thread pool until readyAds reaches preloadCount, while preloadBidding fills
 * biddingAds. getStreamAdInstance compares the first valid ad from each list and returns the one
 * with the higher eCPM. Each position's loadCount is shared by these paths: 0 pending, 1 loaded, 2
 * failed or skipped.
 */
package com.melnodex.oldboy.advert;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;

import com.melnodex.common.util.CollectionUtils;
import com.melnodex.core.thread.DuoThreadPool;
import com.melnodex.oldboy.ad.bean.AdBean;
import com.melnodex.oldboy.ad.bean.AdProvider;
import com.melnodex.oldboy.ad.bean.StreamIdPosData;
import com.melnodex.oldboy.ad.bean.StreamIdPosGroup;
import com.melnodex.oldboy.ad.callback.AdFeedListener;
import com.melnodex.oldboy.ad.callback.StreamAdListener;
import com.melnodex.oldboy.log.Logger;
import com.melnodex.oldboy.data.global.AdIdResolver.Constants;
import com.melnodex.oldboy.ui.utils.AvatarLoader;
import com.melnodex.oldboy.utils.AdAnalyticsUtils;
import com.melnodex.oldboy.utils.JsonUtils2;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.melnodex.common.util.Filter;
import com.melnodex.common.util.StringUtils;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.TreeMap;

/**
 * 信息流广告单元：按优先级分组请求聚合广告，并与竞价广告比价后取出展示
 */
public class FeedAdUnitV3 extends AdUnitManager {
	/**
	 * 聚合信息流广告个数，默认是 8 --> 对应的 readyAds 大小
	 */
	private int preloadCount = 8;
	/**
	 * 预加载竞价广告阈值，当竞价广告集合小于该值，则开启预加载
	 */
	private int refillThreshold = 2;
	/**
	 * Positions flagged isBidding; initConfig fills this list, and preloadBidding requests them
	 * instead of the group waterfall.
	 */
	private ArrayList<StreamIdPosData> biddingList;
	/**
	 * Every parsed position, bidding or not; preloadAds, refreshAds and feedAdListener walk or
	 * search this list.
	 */
	private List<StreamIdPosData> streamIdPosList = new ArrayList<>();
	/**
	 * Non-bidding positions grouped by priority in ascending order; the inherited position field
	 * indexes the group that release is currently requesting.
	 */
	private ArrayList<StreamIdPosGroup> positionGroups;
	/**
	 * True while release is walking the groups; getStreamAdInstance skips calling release while it
	 * is set.
	 */
	private boolean isPreloading;
	private String logTag = getClass().getSimpleName();
	/**
	 * Set by initConfig when biddingList is non-empty; it gates preloadBidding and the bidding
	 * branch of getStreamAdInstance.
	 */
	private boolean hasBidding;
	private StreamAdListener adListener;
	/**
	 * Loaded bidding ads kept in AdBean's natural order; the first valid entry is the candidate
	 * compared against readyAds.
	 */
	public List<AdBean> biddingAds = new ArrayList<>();
	/**
	 * Loaded aggregated ads, sorted the same way, whose eCPM is overwritten with the configured
	 * price of the position that returned them.
	 */
	public List<AdBean> readyAds = new ArrayList<>();
	/**
	 * 最大的重试次数
	 */
	public int maxFailCount = 5;
	/**
	 * 多少分钟后可以重试
	 */
	public int failCooldownMinutes = 10;
	/**
	 * Listener for loads made through it: an error marks the matching position in streamIdPosList
	 * as failed (loadCount 2) and, once every grouped position has failed, tells adListener to
	 * cancel; a load only forwards onSuccess.
	 */
	public AdFeedListener feedAdListener = new AdFeedListener() {
		@Override
		public void onError(final String posId, String msg) {
			Logger.debug(logTag, "error===" + adUnitName + "===id===" + posId);
			StreamIdPosData pos = (StreamIdPosData) CollectionUtils.find(streamIdPosList, new Filter<StreamIdPosData>() {
				@Override
				public boolean accept(StreamIdPosData data) {
					return posId.equals(data.adId);
				}
			});
			if (pos != null) {
				pos.loadCount = 2;
			}
			// isAllShown only inspects positionGroups, so failed bidding positions alone do not
			// trigger onCancel.
			if (isAllShown() && adListener != null) {
				adListener.onCancel();
			}
		}

		@Override
		public void onAdsLoaded(String posId, List<AdBean> adList) {
			Logger.debug(logTag, "success===" + adUnitName + "===id===" + posId);
			if (adListener != null) {
				adListener.onSuccess(posId);
			}
		}
	};

	/**
	 * The inherited fields are set again before initConfig, which reads positionId to pick the
	 * position list.
	 */
	public FeedAdUnitV3(AdUnitName adUnitName, String positionId) {
		super(adUnitName, positionId);
		this.adUnitName = adUnitName;
		this.positionId = positionId;
		initConfig(adUnitName);
	}

	/**
	 * Parses a JSON array of strings and builds each element by reflectively calling clazz's
	 * public static newInstance(String). Returns null for an empty response or an empty array;
	 * elements whose factory throws or returns null are skipped, so the result can be shorter than
	 * the array.
	 */
	@SuppressWarnings("rawtypes")
	public static <T> List<T> parseList(String response, Class<T> clazz) {
		if (TextUtils.isEmpty(response)) {
			return null;
		}
		List stringList = JsonUtils2.parseArray(response, String.class);
		if (!CollectionUtils.isEmpty(stringList)) {
			List<T> list = new ArrayList<>();
			for (Object s : stringList) {
				Object obj;
				try {
					Method m = clazz.getMethod("newInstance", String.class);
					obj = m.invoke(null, (String) s);
					if (obj != null) {
						list.add((T) obj);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			return list;
		} else {
			return null;
		}
	}


	/**
	 * Allows a position below maxFailCount failures; at or above it, blocks until
	 * failCooldownMinutes have passed since lastTime, then clears the counters. Example: 5
	 * failures and 10 minutes give a 600000 ms cooldown, so a position that hits its fifth failure
	 * at time t is skipped until a check after t + 600000.
	 */
	private boolean canRetry(StreamIdPosData pos) {
		if (pos.failTimes >= maxFailCount) {
			long now = System.currentTimeMillis();
			long cooldown = failCooldownMinutes * 60 * 1000;
			if (now - pos.lastTime > cooldown) {
				// 冷却时间已过，允许重试
				pos.failTimes = 0;
				pos.lastTime = 0;
				return true;
			}
			// 还在冷却中
			return false;
		}
		// 未达到最大失败次数，可以尝试
		return true;
	}
	/**
	 * 预加载图片
	 *
	 */
	private void preloadImage(final AdBean ad) {
		if (ad == null) {
			return;
		}
		// Runs on a fresh thread; only a completed load is logged, failures and cancellations are
		// ignored.
		new Thread(new Runnable() {
			@Override
			public void run() {
				AvatarLoader.preload(ad.getImageUrl(), new ImageLoadingListener() {
					@Override
					public void onLoadingStarted(String imgUri, View view) {

					}

					@Override
					public void onLoadingFailed(String imgUri, View view, FailReason failReason) {

					}

					@Override
					public void onLoadingComplete(String imgUri, View view, Bitmap loadedImage) {
						Logger.verbose(logTag, "preAdImg onLoadingComplete img = " + ad.getImageUrl());
					}

					@Override
					public void onLoadingCancelled(String s, View view) {

					}
				});
			}
		}).start();
	}
	/**
	 * Reads count and retry limits from AdManager, then picks the position list for this unit. For
	 * a unit not in the switch, or an unmatched positionId, streamIds stays null and the method
	 * returns before positionGroups is built, so getStreamAdInstance returns null and
	 * isStreamAdReady returns false.
	 */
	public void initConfig(AdUnitName adUnitName) {
		int[] cap = AdManager.getInstance().getStreamCountConfig(adUnitName);
		preloadCount = cap[0];
		refillThreshold = cap[1];
		// 重试配置
		int[] retryCfg = AdManager.getInstance().getRetryConfig(adUnitName);
		maxFailCount = retryCfg[0];
		failCooldownMinutes = retryCfg[1];
		String streamIds = null;
		switch (adUnitName) {
			case POST_VIDEO_START_AD:
				streamIds = Constants.POST_PLAY_AD_IDS;
				break;
			case VIDEO_INSERT_AD:
				if ("tiepian_video".equals(positionId)) {
					streamIds = Constants.VIDEO_INSERT_TIEPIAN_IDS;
				} else if ("stream_pic".equals(positionId)) {
					streamIds = Constants.VIDEO_INSERT_STREAM_IDS;
				} else if ("loop_stream_pic".equals(positionId)) {
					streamIds = Constants.VIDEO_INSERT_LOOP_STREAM_IDS;
				} else if ("stream_video".equals(positionId)) {
					streamIds = Constants.VIDEO_INSERT_STREAM_VIDEO_IDS;
				}
				break;
			case STREAM_AD:
			case PORTRAIT_VIDEO_LIST_AD:
				streamIds = Constants.VIDEO_LIST_AD_STREAM_IDS;
				break;
			case PORTRAIT_VIDEO_BANNER_AD:
				streamIds = Constants.PORTRAIT_VIDEO_BANNER_AD_STREAM_IDS;
				break;
			case BANNER_STREAM_LEFT:
				streamIds = Constants.VIDEO_BANNER_ADV2_LEFT_IDS;
				break;
			case BANNER_STREAM_RIGHT:
				streamIds = Constants.VIDEO_BANNER_ADV2_RIGHT_IDS;
				break;
			case PORTRAIT_VIDEO_START_AD:
				if ("tiepian_video".equals(positionId)) {
					streamIds = Constants.PORTRAIT_VIDEO_START_TIEPIAN_IDS;
				} else if ("stream_pic".equals(positionId)) {
					streamIds = Constants.PORTRAIT_VIDEO_START_STREAM_IDS;
				} else if ("loop_stream_pic".equals(positionId)) {
					streamIds = Constants.PORTRAIT_VIDEO_START_LOOP_STREAM_IDS;
				} else if ("stream_video".equals(positionId)) {
					streamIds = Constants.PORTRAIT_VIDEO_START_STREAM_VIDEO_IDS;
				}
				break;
			case LONG_VIDEO_START_AD:
				if ("tiepian_video".equals(positionId)) {
					streamIds = Constants.LONG_VIDEO_START_TIEPIAN_IDS;
				} else if ("stream_pic".equals(positionId)) {
					streamIds = Constants.LONG_VIDEO_START_STREAM_IDS;
				} else if ("loop_stream_pic".equals(positionId)) {
					streamIds = Constants.LONG_VIDEO_START_LOOP_STREAM_IDS;
				} else if ("stream_video".equals(positionId)) {
					streamIds = Constants.LONG_VIDEO_START_STREAM_VIDEO_IDS;
				}
				break;
		}

		if (StringUtils.isEmpty(streamIds)) {
			return;
		}

		// parseList may return null; an empty list replaces it so the loop below can iterate.
		streamIdPosList = parseList(streamIds, StreamIdPosData.class);
		if (streamIdPosList == null) {
			streamIdPosList = new ArrayList<>();
		}
		biddingList = new ArrayList<>();

		// TreeMap keeps keys ascending, so a lower priority value forms an earlier group and is
		// requested first; priorities 3, 1, 3 give groups [1] then [3, 3].
		TreeMap<Integer, List<StreamIdPosData>> map = new TreeMap<>();
		positionGroups = new ArrayList<>();

		for (int i = 0; i < streamIdPosList.size(); i++) {
			StreamIdPosData pos = streamIdPosList.get(i);
			if (pos.isBidding) {
				biddingList.add(pos);
				continue;
			}
			int priority = pos.priority;
			if (map.get(priority) == null) {
				List<StreamIdPosData> list = new ArrayList<>();
				list.add(pos);
				map.put(priority, list);
			} else {
				map.get(priority).add(pos);
			}
		}

		if (!CollectionUtils.isEmpty(biddingList)) {
			hasBidding = true;
		}

		for (Integer key : map.keySet()) {
			StreamIdPosGroup group = new StreamIdPosGroup();
			group.positions = map.get(key);
			group.priority = key;

			// The group's ecpm is the highest member price, floored at 0 by the starting value.
			float maxEcpm = 0;
			boolean isBidding = false;
			for (int i = 0; i < group.positions.size(); ++i) {
				float ecpm = group.positions.get(i).price;
				if (ecpm > maxEcpm) {
					maxEcpm = ecpm;
				}
				if (!isBidding && group.positions.get(i).isBidding) {
					isBidding = true;
				}
			}
			group.ecpm = maxEcpm;
			group.enabled = isBidding;
			positionGroups.add(group);
		}
	}

	/**
	 * True when every grouped position has loadCount 2, or when there are no groups; any pending
	 * or loaded position makes it false.
	 */
	public boolean isAllShown() {
		if (positionGroups != null && positionGroups.size() > 0) {
			for (int i = 0; i < positionGroups.size(); i++) {
				StreamIdPosGroup group = positionGroups.get(i);
				List<StreamIdPosData> positions = group.positions;
				for (int j = 0; j < positions.size(); j++) {
					StreamIdPosData pos = positions.get(j);
					if (pos.loadCount != 2) {
						return false;
					}
				}
			}
		}
		return true;
	}

	/**
	 * A group counts as done once no member is still pending (loadCount 0); a null or empty list
	 * counts as done.
	 */
	public boolean isAllRequestDone(List<StreamIdPosData> streamIdPosDatas) {
		if (streamIdPosDatas != null && streamIdPosDatas.size() > 0) {
			for (int i = 0; i < streamIdPosDatas.size(); i++) {
				StreamIdPosData pos = streamIdPosDatas.get(i);
				if (pos.loadCount == 0) {
					return false;
				}
			}
		}
		return true;
	}

	/**
	 * On the pool, marks each bidding position that has a provider as pending and attaches a
	 * listener. Successes are merged into biddingAds and re-sorted; failures count toward
	 * maxFailCount and stamp lastTime when the limit is reached.
	 */
	public void preloadBidding() {
		if (!hasBidding) {
			return;
		}
		DuoThreadPool.submit(DuoThreadPool.JobType.NORMAL, (new Runnable() {
			@Override
			public void run() {
				for (int i = 0; i < biddingList.size(); i++) {
					final StreamIdPosData streamIdPos = biddingList.get(i);
					AdProvider adProvider = getAdForBean(streamIdPos);
					if (adProvider == null) {
						continue;
					}
					Logger.debug(logTag,
							"preloadNativeAd--biding---" + streamIdPos.toString() + "---" + adUnitName);
					streamIdPos.loadCount = 0;
					adProvider.setLoadListener(new AdFeedListener() {
						@Override
						public void onError(String platform, String msg) {
							streamIdPos.loadCount = 2;
							streamIdPos.failTimes++;
							if (streamIdPos.failTimes >= maxFailCount) {
								streamIdPos.lastTime = System.currentTimeMillis();
							}
							Logger.debug(logTag, "fail-----" + streamIdPos.toString() + "---" + adUnitName);

						}

						@Override
						public void onAdsLoaded(String platform, List<AdBean> adList) {
							streamIdPos.loadCount = 1;
							streamIdPos.failTimes = 0;
							streamIdPos.loadTime = System.currentTimeMillis();
							Logger.debug(logTag, "success-----" + streamIdPos.toString() + "---" + adUnitName);
							// 竞价，加入竞价广告集合
							biddingAds.addAll(adList);
							Collections.sort(biddingAds);
						}
					});
				}

			}
		}));

	}

	/**
	 * Both heads are picked first, then compared; whichever path returns, bidding is refilled
	 * below refillThreshold and the waterfall is restarted when readyAds falls short of
	 * preloadCount and no walk is running.
	 */
	@Override
	public synchronized AdBean getStreamAdInstance() {
		Logger.debug(logTag, "getNativeAdData===ad count:" + readyAds.size() + "---" + adUnitName);
		Logger.debug(logTag, "getNativeAdData===bidding ad count:" + biddingAds.size() + "---" + adUnitName);

		// release sets enabled later on the pool thread, after calling preloadBidding because it
		// was still false.
		if (!enabled) {
			release();
		}
		if (positionGroups == null || positionGroups.size() <= 0) {
			return null;
		}

		AdBean biddingAd = null;
		// 如果有竞价，就从竞价中取一下,
		// 上次还剩下的一个竞价广告
		if (hasBidding && !CollectionUtils.isEmpty(biddingAds)) {
			// Invalid bidding heads are reported as losses and dropped until a valid one is found;
			// the valid one stays in the list until it wins.
			while (biddingAds.size() > 0) {
				AdBean b = biddingAds.get(0);
				if (b.isValid()) {
					biddingAd = b;
					break;
				} else {
					b.reportLoss();
					biddingAds.remove(0);
				}
			}
		}

		// 上次还剩下的一个聚合的广告
		AdBean readyAd = null;
		// Invalid aggregated heads are dropped without any report.
		while (readyAds.size() > 0) {
			AdBean ad = readyAds.get(0);
			if (ad.isValid()) {
				readyAd = ad;
				break;
			} else {
				readyAds.remove(0);
			}
		}

		// With no aggregated ad, an idle waterfall is restarted from the current position, and a
		// bidding ad, if there is one, is returned alone.
		if (readyAd == null) {
			if (!isPreloading) {
				Logger.debug(logTag, "getNativeAdData--preload1---" + adUnitName);
				release();
			}

			if (biddingAd != null) {
				biddingAds.remove(biddingAd);
				biddingAd.reportWin();

				if (biddingAds.size() < refillThreshold) {
					preloadBidding();
				}
				Logger.debug(logTag, "show_ad:" + biddingAd.getPlatform() + "_" + biddingAd.getAdId() + "---" + adUnitName);
				AdAnalyticsUtils.reportShow(adUnitName, biddingAd.getPlatform() + "_" + biddingAd.getAdId(), positionId);
				return biddingAd;
			}
			// 本次一个都没有取到就都进行预加载
			AdAnalyticsUtils.reportShow(adUnitName, "无广告", positionId);
			AdAnalyticsUtils.reportNoAd(adUnitName);
			preloadBidding();

			return null;
		}

		// readyAd 不为 null
		if (biddingAd != null && !(readyAd.getEcpm() > biddingAd.getEcpm())) {
			biddingAd.reportWin();
			biddingAds.remove(biddingAd);
			if (biddingAds.size() < refillThreshold) {
				preloadBidding();
			}

			if (!isPreloading) {
				if (readyAds.size() < preloadCount) {
					// Resetting position makes the next walk start again from the first group.
					position = 0;

					Logger.debug(logTag, "getNativeAdData--preload2---" + adUnitName);
					release();
				}
			}
			Logger.debug(logTag, "show:" + biddingAd.getPlatform() + "_" + biddingAd.getAdId() + "---" + adUnitName);
			AdAnalyticsUtils.reportShow(adUnitName, biddingAd.getPlatform() + "_" + biddingAd.getAdId(), positionId);
			return biddingAd;
		} else {
			readyAds.remove(readyAd);
			if (!isPreloading) {
				if (readyAds.size() < preloadCount) {
					position = 0;

					Logger.debug(logTag, "getNativeAdData--preload2---" + adUnitName);
					release();
				}
			}

			if (biddingAds.size() < refillThreshold) {
				preloadBidding();
			}
			Logger.debug(logTag, "show_ad:" + readyAd.getPlatform() + "_" + readyAd.getAdId() + "---" + adUnitName);
			AdAnalyticsUtils.reportShow(adUnitName, readyAd.getPlatform() + "_" + readyAd.getAdId(), positionId);
			return readyAd;
		}
	}

	/**
	 * With both caches empty, starts the waterfall and bidding loads and records a no-ad show
	 * before answering false; any cached ad, valid or not, counts as ready.
	 */
	@Override
	public boolean isStreamAdReady() {
		if (!enabled) {
			release();
		}
		if (positionGroups == null || positionGroups.size() <= 0) {
			return false;
		}
		if (CollectionUtils.isEmpty(readyAds) && CollectionUtils.isEmpty(biddingAds)) {
			release();
			preloadBidding();
			AdAnalyticsUtils.reportShow(adUnitName, "无广告", positionId);
			return false;
		}
		return true;
	}

	/**
	 * Calls loadAd on the provider of every parsed position, bidding or not, then reports each
	 * cached bidding ad as a loss without removing it from biddingAds.
	 */
	@Override
	public void preloadAds() {
		if (streamIdPosList == null || streamIdPosList.size() <= 0) {
			return;
		}
		for (int i = 0; i < streamIdPosList.size(); i++) {
			StreamIdPosData streamIdPos = streamIdPosList.get(i);
			if (streamIdPos != null) {
				AdProvider adProvider = getAdForBean(streamIdPos);
				if (adProvider != null) {
					adProvider.loadAd();
				}
			}
		}

		if (!CollectionUtils.isEmpty(biddingAds)) {
			for (int i = 0; i < biddingAds.size(); i++) {
				AdBean b = biddingAds.get(i);
				b.reportLoss();
			}
		}
	}

	/**
	 * Destroys the provider of every parsed position; readyAds and biddingAds are left untouched.
	 */
	@Override
	public void refreshAds() {
		if (streamIdPosList == null || streamIdPosList.size() <= 0) {
			return;
		}
		for (int i = 0; i < streamIdPosList.size(); ++i) {
			StreamIdPosData streamIdPos = streamIdPosList.get(i);
			if (streamIdPos != null) {
				AdProvider adProvider = getAdForBean(streamIdPos);
				if (adProvider != null) {
					adProvider.destroy();
				}
			}
		}
	}

	/**
	 * Requests one priority group per call on the pool thread and chains to the next by
	 * incrementing position and calling release again, from a load callback or right away. The
	 * chain stops when readyAds reaches preloadCount, or when position passes the last group,
	 * which resets it to 0 and clears isPreloading. Example: groups for priorities 1, 3, 5 that
	 * all fail step position through 0, 1, 2, then 3 ends the walk.
	 */
	@Override
	public synchronized void release() {
		DuoThreadPool.submit(DuoThreadPool.JobType.NORMAL, new Runnable() {
			@Override
			public void run() {
				if (positionGroups == null || positionGroups.size() <= 0) {
					return;
				}
				// Re-enabling a disabled unit also starts a bidding load.
				if (!enabled) {
					preloadBidding();
				}
				enabled = true;

				if (position < 0 || position > positionGroups.size() - 1) {
					position = 0;
					isPreloading = false;
					return;
				}
				Logger.debug(logTag, "request_position:" + position + "---" + adUnitName);
				final StreamIdPosGroup group = positionGroups.get(position);
				// An empty group is skipped by moving on to the next one.
				if (group == null || CollectionUtils.isEmpty(group.positions)) {
					position++;
					release();
					return;
				}

				isPreloading = true;
				for (int i = 0; i < group.positions.size(); i++) {
					final StreamIdPosData streamIdPos = group.positions.get(i);
					// Set to pending before the checks, so a skipped position is then set to 2 and
					// does not hold the group open.
					streamIdPos.loadCount = 0;
					if (!canRetry(streamIdPos)) {
						streamIdPos.loadCount = 2;
						continue;
					}
					AdProvider adProvider = getAdForBean(streamIdPos);
					if (adProvider == null) {
						streamIdPos.loadCount = 2;
						continue;
					}
					Logger.debug(logTag, "preloadNativeAd-----" + streamIdPos.toString() + "---" + adUnitName);
					adProvider.setLoadListener(new AdFeedListener() {
						@Override
						public void onError(String platform, String msg) {
							streamIdPos.loadCount = 2;
							streamIdPos.failTimes++;
							if (adListener != null) {
								adListener.onFailed(platform, msg);
							}
							// Reaching the limit stamps lastTime, starting the cooldown that
							// canRetry checks on the next walk.
							if (streamIdPos.failTimes >= maxFailCount) {
								streamIdPos.lastTime = System.currentTimeMillis();
							}
							Logger.debug(logTag, "fail------" + streamIdPos.toString() + "---" + adUnitName);

							if (isAllRequestDone(group.positions)) {
								if (readyAds.size() < preloadCount) {
									Logger.debug(logTag, "all  finish request---------" + adUnitName);
									position++;
									release();
								} else {
									isPreloading = false;
								}
							}

							if (isAllShown()) {
								if (adListener != null) {
									adListener.onCancel();
								}
							}
						}

						@Override
						public void onAdsLoaded(String platform, List<AdBean> adList) {
							streamIdPos.loadCount = 1;
							for (int i = 0; i < adList.size(); i++) {
								AdBean ad = adList.get(i);
								// The configured price becomes the ad's eCPM, which is what
								// getStreamAdInstance compares against bidding ads.
								ad.setEcpm(streamIdPos.price);
							}
							readyAds.addAll(adList);
							Collections.sort(readyAds);
							Logger.debug(logTag, "success-----" + streamIdPos.toString() + "---" + adUnitName);

							if (adListener != null) {
								adListener.onSuccess(platform);
							}

							if (isAllRequestDone(group.positions)) {
								if (readyAds.size() < preloadCount) {
									position++;
									release();
								} else {
									isPreloading = false;
								}
							}
						}
					});
				}

				// 本组请求都已结束时，广告仍不足则请求下一组
				if (isAllRequestDone(group.positions)) {
					// Runs right after the listeners are attached and advances only when no member
					// is pending, as when canRetry or a missing provider set every member to 2,
					// since those members got no listener to move the chain on.
					if (readyAds.size() < preloadCount) {
						position++;
						release();
					} else {
						isPreloading = false;
					}
				}
			}
		});
	}

	/**
	 * Registers the listener used by the load callbacks and enables the unit; bidding loads start
	 * only below refillThreshold and the waterfall only below preloadCount, with release
	 * continuing from the current position rather than resetting it.
	 */
	@Override
	public synchronized void onRequestStreamAd(StreamAdListener adListener) {
		this.adListener = adListener;
		if (positionGroups == null || positionGroups.size() <= 0) {
			return;
		}
		enabled = true;

		if (hasBidding && biddingAds.size() < refillThreshold) {
			preloadBidding();
		}
		if (CollectionUtils.isEmpty(readyAds) || readyAds.size() < preloadCount)  {
			release();
		}
	}
}
