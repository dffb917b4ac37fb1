/*
 * Checks the server for a newer app version and, if the user agrees, downloads the package and
 * opens it in the installer. downloadVersion queries on a plain thread and only reaches the UI by
 * posting messages to the static mHandler, which shows either the update prompt or a
 * latest-version toast. Confirming the prompt creates and executes a task instance. onPreExecute
 * builds the static progress dialog, doInBackground streams the file while posting percentages to
 * the same handler, and onPostExecute starts the installer or shows a failure alert.
 */
package com.vallaria.utils;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.vallaria.model.UpdateVersion;
import com.vallaria.pocketbuy.R;
import com.vallaria.viewmodel.MoreViewModel;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class DownloadNewSoft extends AsyncTask<Object, Void, Object> 
{
	/**
	 * Message codes read by mHandler: a progress percentage, show the update prompt, and tell the
	 * user no update is needed.
	 */
	static final int UPDATE_PROGRESS = 1;
	static final int UPDATE_SHOWDIALOG = 2;
	
	static final int UPDATE_NONEEDUPDATE = 3;
	
	Context mCtx;
	
	private String mszRemoteURL;
	private String mszSavePath;
	/**
	 * Static and replaced in each onPreExecute; progress messages come only from
	 * downloadFileFromServer, which runs after onPreExecute has created it.
	 */
	static ProgressDialog mProgDlg;
	
	static Dialog mDlg;
	static MoreViewModel moreViewModel = new MoreViewModel();
	
	/**
	 * When an update exists the prompt is always posted and hasNewSoftUpdate is set; isShowTip
	 * only decides whether the no-update toast is posted.
	 */
	public static void downloadVersion(final Context ctx, final String szSaveFullPath, final boolean isShowTip)
	{
		Thread thread = new Thread(new Runnable()
		{
			@Override
			public void run() {
				// The query runs on this new thread; results reach the UI only through mHandler
				// messages.
				UpdateVersion updateVer = moreViewModel.queryUpdates();
				if(updateVer != null && updateVer.isNeedUpdate(ctx))
				{
					GlobalSetting.hasNewSoftUpdate = true;
					
					Message msg = new Message();
					msg.what = UPDATE_SHOWDIALOG;
					// The context rides in msg.obj so the static handler can build views; the URL,
					// save path and description go in the bundle under the keys the handler reads
					// back.
					msg.obj = ctx;
					
					Bundle bundle = new Bundle();
					bundle.putString("szRemoteApkURL", updateVer.szRemoteApkURL);
					bundle.putString("szSaveFullPath", szSaveFullPath);
					bundle.putString("szVerDesc", updateVer.szUpdateDesc);
					
					msg.setData(bundle);
					
					mHandler.sendMessage(msg);
				}
				else{
					
					if(isShowTip)
					{
						Message msg = new Message();
						msg.what = UPDATE_NONEEDUPDATE;
						msg.obj = ctx;
						
						mHandler.sendMessage(msg);
					}
				}
			}
		});
		
		thread.start();
	}
	
	public DownloadNewSoft(Context ctx, String szRemoteURL, String szSavePath)
	{
		mCtx = ctx;
		mszRemoteURL = szRemoteURL;
		mszSavePath = szSavePath;
	
		// A null or empty save path is derived from the URL: splitting ".../files/app.apk" on '/'
		// gives "app.apk" as the last element, which is appended to getSavePath's "<external
		// storage>/Temp/".
		if(mszSavePath == null || mszSavePath.equals(""))
		{
			String[] szSplit = szRemoteURL.split("[/]");
			mszSavePath = getSavePath() + szSplit[szSplit.length - 1];
		}
	}
	
	/**
	 * One handler for the whole class, shared by downloadVersion and every task instance.
	 */
	static Handler mHandler = new Handler()
	{
		@Override
		public void handleMessage(final android.os.Message msg) 
		{
			switch(msg.what)
			{
			case UPDATE_PROGRESS:
				if(msg.obj != null)
				{
					int nProg = 0;
					try
					{
						// The sender boxes an int, so parsing its string form normally succeeds;
						// on failure nProg stays 0.
						nProg = Integer.parseInt(msg.obj.toString());
					}
					catch(Exception e)
					{
						System.out.print(e.getMessage());
					}
					
					//服务器没有给出文件大小时(-1)进度条显示为不确定
					mProgDlg.setIndeterminate(nProg < 0);
					// With a known size the value is 0 to 100, matching setMax(100) from
					// onPreExecute.
					mProgDlg.setProgress(nProg);
				}
				break;
				
			case UPDATE_SHOWDIALOG:
				String nTipsCount = "0";
				
				if("0".equals(nTipsCount))
				{
					final Context ctx = (Context)msg.obj;
					
					Bundle bundle = msg.getData();
					
					final String szRemoteApkURL = bundle.getString("szRemoteApkURL");
					final String szSaveFullPath = bundle.getString("szSaveFullPath");
					String szUpdateDesc = bundle.getString("szVerDesc");
					
					TextView txv = new TextView(ctx);
					FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, Utility.dip2px(ctx, 46));
					txv.setLayoutParams(lp);
					txv.setGravity(Gravity.LEFT);

					txv.setTextColor(ctx.getResources().getColor(R.color.black));
					txv.setText("更新内容:\n" + szUpdateDesc);
					
					// Confirming dismisses the prompt through the static mDlg and starts a new
					// download task with the URL and path taken from the bundle.
					mDlg = Utility.showMessage(ctx, "更新提示", txv, new View.OnClickListener()
					{
						@Override
						public void onClick(View v) {
							mDlg.dismiss();
							
							DownloadNewSoft downloadNewSoft = new DownloadNewSoft(ctx, szRemoteApkURL, szSaveFullPath);
							downloadNewSoft.execute();
						}
					}, true, "更新", "取消", false);
				}
				break;
				
			case UPDATE_NONEEDUPDATE:
				Toast.makeText((Context)msg.obj, "当前已经是最新版本", Toast.LENGTH_LONG).show();
				
				break;
				
			default:
				break;
			}
		};
	};
	
	/**
	 * 从服务器上下载新版本的apk
	 */
	private boolean downloadFileFromServer(String szURL, String szSaveFullPath)
	{
		boolean bRet = true;
		InputStream input = null;
		FileOutputStream fos = null;
		try 
		{
			URL url = new URL(szURL);
			HttpURLConnection con = (HttpURLConnection) url.openConnection();
			con.setRequestMethod("GET");
			con.setUseCaches(false);//设置不用缓存
			con.setDoInput(true);//设置输入流
			con.connect();
			
			// The content length is -1 when the server sends none; keeping it as a long makes the
			// percentage below use long arithmetic.
			long lSize = con.getContentLength();
			input = con.getInputStream();
			
			//将下载的内容保存到文件中
			File fi = new File(szSaveFullPath);
			if(fi.exists())
			{
				try
				{
					fi.delete();
				}
				catch(Exception e)
				{
					
				}
			}
			fos = new FileOutputStream(fi);
			
			int nRead = 0;
			byte bufs[] = new byte[4096];
			int nRecvSum = 0;
			
			// One progress message is posted per read, and a read may return fewer than 4096
			// bytes.
			while((nRead = input.read(bufs)) != -1)
			{
				fos.write(bufs, 0, nRead);
				
				nRecvSum += nRead;
				//发送消息通知主线程更新下载进度
				bRet = true;
				Message msg = new Message();
				msg.what = UPDATE_PROGRESS;
				// The 100L forces long arithmetic so nRecvSum * 100 cannot overflow int: 1,048,576
				// of 4,194,304 bytes gives 25. Without a size, -1 is sent to make the bar
				// indeterminate.
				msg.obj = lSize > 0 ? (int)(nRecvSum * 100L / lSize) : -1;
				mHandler.sendMessage(msg);
			}
			
			fos.flush();
			fos.close();
		} 
		catch (MalformedURLException e) 
		{
			e.printStackTrace();
			// Any URL or I/O failure returns false; bRet starts true, so an empty body still
			// returns true.
			bRet = false;
		} 
		catch (IOException e) 
		{
			e.printStackTrace();
			bRet = false;
		}
		finally
		{
			try
			{
				if(fos != null)
					fos.close();
				if(input != null)
					input.close();
			}
			catch(IOException e)
			{
				e.printStackTrace();
			}
		}
		
		return bRet;
	}
	
	//获取存储路径
	private String getSavePath() 
	{
		String path = null;
		if(isSdOk())
		{
			// The path ends with '/' so a file name can be appended directly; when storage is not
			// mounted the method returns null.
			path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Temp/";
			//判断文件夹是否存在，不存在则创建
			File fi = new File(path);
			if(!fi.exists())
			{
				fi.mkdirs();
			}
		}
		return path;
	}

	private boolean isSdOk()
	{
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}
	
	@Override
	protected void onPreExecute() {
		mProgDlg = new ProgressDialog(mCtx);//创建进度条对话框
		mProgDlg.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		mProgDlg.setMessage("正在下载...");
		mProgDlg.setCancelable(true);
		mProgDlg.setMax(100);
		mProgDlg.setIndeterminate(false);
		mProgDlg.show();
	}

	@Override
	protected Object doInBackground(Object... arg0) {
		// The boolean is boxed to Object; onPostExecute reads it back through toString.
		return downloadFileFromServer(mszRemoteURL, mszSavePath);
	}
	
	@Override
	protected void onPostExecute(Object result) {
		AlertDialog.Builder builder = new AlertDialog.Builder(mCtx);
		if(result != null)
		{
			boolean bResult = Boolean.parseBoolean(result.toString());
			
			if(bResult)
			{
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.setDataAndType(Uri.parse("file://" + mszSavePath), "application/vnd.android.package-archive");
				mCtx.startActivity(intent);
				
				//保证主界面显示结束
				android.os.Process.killProcess(android.os.Process.myPid());
			}
			else
			{
				// On failure the progress dialog is dismissed and a single-button alert asks the
				// user to retry later.
				mProgDlg.dismiss();
				builder.setTitle("提示");
				builder.setMessage("下载失败,请换个时间重试");
				builder.setNegativeButton("确定", null);
				builder.show();
			}
		}
		else 
		{
			mProgDlg.dismiss();
			builder.setTitle("提示");
			builder.setMessage("下载失败,请换个时间重试");
			builder.setNegativeButton("确定", null);
			builder.show();
		}
	}
}
