/*
 * Runs the work of an EventsInProgressDlg on an AsyncTask, optionally under a modal progress
 * dialog with an animated custom layout, then hands the result to onMainExecute on the main
 * thread. Each showDialog call cancels the task still held from the previous call before starting
 * a new one. The tasks share the outer progressDialog field. showDialog must run on the main
 * thread, because AsyncTask.execute and the dialog both need it.
 */
package com.vallaria.utils;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.vallaria.event.EventsInProgressDlg;
import com.vallaria.pocketbuy.R;

public class ProgressDlg {

	private ProgressDialog progressDialog;
	private Context ctx;
	public EventsInProgressDlg eventsInProgressDlg;
	// 是否显示进度条变量
	private boolean isShowProgress;
	// 获取数据的异步线程
	private GetDataTask getDataTask;

	public ProgressDlg(Context ctx) {
		this.ctx = ctx;
	}

	/**
	 * 使用自定义窗体背景显示进度条
	 * 
	 * @param eventsInProgressDlg
	 */
	public void showDialog(EventsInProgressDlg eventsInProgressDlg) {
		showDialog(eventsInProgressDlg, true);
	}

	/**
	 * 显示进度条
	 * 
	 * @param eventsInProgressDlg
	 *            进度条事件类实例对象
	 * @param isShowProgress
	 *            是否显示进度条标识
	 */
	public void showDialog(EventsInProgressDlg eventsInProgressDlg,
			boolean isShowProgress) {
		this.eventsInProgressDlg = eventsInProgressDlg;
		this.isShowProgress = isShowProgress;

		// Cancelling makes the old task skip onPostExecute, so its result never reaches
		// onMainExecute. The new listener also replaces the old one in the shared field.
		if (getDataTask != null) {
			getDataTask.cancel(true);
			getDataTask = null;
		}
		getDataTask = new GetDataTask();
		getDataTask.execute();
	}

	class GetDataTask extends AsyncTask<String, Void, Object> {

		// The dialog this task showed; a later call puts its own in progressDialog.
		private ProgressDialog taskDialog;

		@Override
		protected void onPreExecute() {

			// onPreExecute runs inside execute on the calling thread, so it reads the
			// isShowProgress that this showDialog call just stored.
			if (isShowProgress) {
				if (progressDialog != null) {
					progressDialog.dismiss();
					progressDialog = null;
				}
				progressDialog = new ProgressDialog(ctx,R.style.themeProgress);
				taskDialog = progressDialog;
				Drawable d = ctx.getResources().getDrawable(
						R.drawable.progress_style);
				progressDialog.setCanceledOnTouchOutside(false);
				progressDialog.setIndeterminateDrawable(d);
				progressDialog.setMessage("请等待...");
				progressDialog.setIndeterminate(false);
				progressDialog.show();

				//进度条使用自定义背景
				View v = LayoutInflater.from(ctx).inflate(R.layout.dlg_progress, null);
				ImageView img_progress = (ImageView)v.findViewById(R.id.img_progress);
				img_progress.setImageDrawable(ctx.getResources().getDrawable(R.drawable.page_loading));
				// The cast requires page_loading to be an animation drawable. The setContentView
				// call after show replaces the default progress layout with dlg_progress.
				final AnimationDrawable ani = (AnimationDrawable) img_progress.getDrawable();
				ani.start();
				
				progressDialog.setContentView(v);
			}
		}

		@Override
		protected Object doInBackground(String... params) {

			// Runs on the worker thread. params is empty because execute is called without
			// arguments.
			return eventsInProgressDlg.doInBackground(params);
		}

		/**
		 * 返回数据
		 */
		@Override
		protected void onPostExecute(Object result) {

			// Dismisses whatever dialog the shared field holds. The field is not reset afterwards,
			// so it may still hold a dialog that is already dismissed.
			if (progressDialog != null) {
				progressDialog.dismiss();
			}
			eventsInProgressDlg.onMainExecute(result);
		}

		/**
		 * 取消线程
		 */
		@Override
		protected void onCancelled() {

			// A cancelled task skips onPostExecute, so the dialog it showed is closed here and
			// onMainExecute is never called. A newer call's dialog stays.
			if (taskDialog != null) {
				taskDialog.dismiss();
			}
			super.onCancelled();
		}
	}
}
