package com.vallaria.event;

/**
 * Work split into a background step and a main-thread step that receives its result.
 */
public interface EventsInProgressDlg {
	/**
	 * 后台线程执行，不允许更新UI，该方法等同于AsyncTask的doInBackground函数
	 * @param params
	 * @return 结果，将传入OnMainExecute函数的obj参数
	 */
	public Object doInBackground(String... params);
	/**
	 * 线程结束后执行，obj参数值为doInBackground返回的值
	 * @param obj
	 */
	public void onMainExecute(Object obj);

}
