/*
 * Only chooses the next step. On success, a MixSaveTask bound to this fragment as an inner
 * instance does the work.
 */
package com.melnodex.oldboy.sing;

import com.melnodex.common.util.ToastUtils;
import com.melnodex.oldboy.download.downso.FfmpegUtils;

/**
 * The converter library check of the audio post-production page: when it is ready the mix is
 * turned into the saved video; otherwise (or when the download was called off) saving stops.
 */
class FfmpegSoReadyCallback extends FfmpegUtils.FfmpegReadyCallback {

    private final RecordMakeFragment fragment;

    FfmpegSoReadyCallback(RecordMakeFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    protected void onResult(boolean isReady) {
        if (isReady) {
            fragment.new MixSaveTask().execute();
        } else {
            // The saving progress dialog closes on both failure and cancel; a cancel shows no
            // toast.
            fragment.mProgressDialog.dismiss();
            ToastUtils.showText("保存失败");
        }
    }

    @Override
    protected void onCancel() {
        fragment.mProgressDialog.dismiss();
    }
}
