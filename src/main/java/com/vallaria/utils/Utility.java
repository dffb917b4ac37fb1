/*
 * Gathers static helpers for the app: opening the bundled database, lenient number and boolean
 * parsing, toasts and XTDialog prompts, dp-to-pixel conversion, keyboard hiding, version lookup,
 * phone-number checks and file-name extraction. The helpers keep no state and do not depend on
 * each other.
 */
package com.vallaria.utils;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.scott.db.DBManager;
import com.vallaria.widget.XTDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class Utility {

	/**
	 * 打开本地数据库(首次运行时从assets复制)
	 * @param ctx
	 * @param szName
	 * @return
	 */
	public static DBManager loadedDB(Context ctx, String szName) {
		// Copies the asset of the same name into the app's database path only when no file exists
		// there yet, so later calls open the existing copy.
		File dbFile = ctx.getDatabasePath(szName);
		if (!dbFile.exists()) {
			dbFile.getParentFile().mkdirs();
			try {
				InputStream is = ctx.getAssets().open(szName);
				OutputStream os = new FileOutputStream(dbFile);
				byte[] buffer = new byte[8192];
				int nLen;
				while ((nLen = is.read(buffer)) > 0) {
					os.write(buffer, 0, nLen);
				}
				os.close();
				is.close();
			} catch (IOException e) {
				// A failed copy deletes the partial file, so the next call copies again instead of
				// opening a truncated database.
				dbFile.delete();
				throw new RuntimeException(e);
			}
		}
		return new DBManager(dbFile.getAbsolutePath());
	}

	public static int getSafeInt32(Object obj) {
		// The cast to int keeps the low 32 bits, so values outside the int range wrap.
		return (int) getSafeLong(obj);
	}

	public static long getSafeLong(Object obj) {
		if (obj instanceof Number)
			return ((Number) obj).longValue();
		if (obj == null)
			return 0;
		// Strings are trimmed and tried as a long, then as a double truncated toward zero: "12.7"
		// gives 12 and "abc" gives 0; null also gives 0.
		String sz = obj.toString().trim();
		try {
			return Long.parseLong(sz);
		} catch (NumberFormatException e) {
			try {
				return (long) Double.parseDouble(sz);
			} catch (NumberFormatException e1) {
				return 0;
			}
		}
	}

	public static boolean getSafeBoolean(Object obj) {
		// Only a Boolean, or the string "true" in any case with surrounding spaces, gives true;
		// anything else, such as the number 1, gives false.
		if (obj instanceof Boolean)
			return (Boolean) obj;
		if (obj instanceof String)
			return ((String) obj).trim().equalsIgnoreCase("true");
		return false;
	}

	public static void ToastMake(Context ctx, String szMsg) {
		Toast.makeText(ctx, szMsg, Toast.LENGTH_SHORT).show();
	}

	/**
	 * 只有确定按钮的提示框
	 */
	public static XTDialog showMessage(Context ctx, String szMsg) {
		XTDialog dlg = new XTDialog(ctx, szMsg);
		dlg.show();
		return dlg;
	}

	/**
	 * 确定、取消按钮的提示框
	 */
	public static XTDialog showMessage(Context ctx, String szMsg, View.OnClickListener onClicked) {
		XTDialog dlg = new XTDialog(ctx, szMsg, onClicked);
		dlg.show();
		return dlg;
	}

	/**
	 * 自定义内容的提示框
	 */
	public static XTDialog showMessage(Context ctx, String szTitle, View v, View.OnClickListener onClicked,
			boolean isCancelBtn, String szBtn1Content, String szBtn2Content, boolean isBigWidth) {
		XTDialog dlg = new XTDialog(ctx, szTitle, v, onClicked, isCancelBtn, szBtn1Content, szBtn2Content, isBigWidth);
		dlg.show();
		return dlg;
	}

	public static int dip2px(Context ctx, float dpValue) {
		float scale = ctx.getResources().getDisplayMetrics().density;
		// Adding 0.5 before truncating rounds to the nearest pixel: 3dp at density 1.5 is 4.5 and
		// becomes 5.
		return (int) (dpValue * scale + 0.5f);
	}

	public static int getScreenWidth(Context ctx) {
		return ctx.getResources().getDisplayMetrics().widthPixels;
	}

	/**
	 * 隐藏软键盘
	 */
	public static void hiddenInput(Context ctx, View v) {
		InputMethodManager imm = (InputMethodManager) ctx.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
	}

	public static String getAppVersion(Context ctx) {
		try {
			return ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0).versionName;
		} catch (Exception e) {
			return "";
		}
	}

	/**
	 * 判断手机号(1开头,第二位3-9,共11位)
	 */
	public static boolean isMobileNO(String szNum) {
		// matches needs the whole string to fit, so 13900139000 passes while the same digits with
		// a space or a +86 prefix fail.
		return szNum != null && szNum.matches("1[3-9]\\d{9}");
	}

	/**
	 * 取路径最后的文件名
	 */
	public static String getLastFileName(String szPath, boolean withExtension) {
		if (szPath == null)
			return "";
		// With no '/' the index is -1 and the whole string is kept; a path ending in '/' gives an
		// empty name.
		String szName = szPath.substring(szPath.lastIndexOf('/') + 1);
		int nDot = szName.lastIndexOf('.');
		// Only the last dot is cut: a/b/c.tar.gz without extension gives c.tar.
		if (!withExtension && nDot >= 0)
			szName = szName.substring(0, nDot);
		return szName;
	}
}
