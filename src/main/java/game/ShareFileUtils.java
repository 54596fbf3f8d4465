package game;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.TextUtils;

public class ShareFileUtils {
	
	
	public static void openFaceBook(String url) {
		String facebookPackage=isFacebookAppInstalled(MainActivity.context);
		if(TextUtils.isEmpty(facebookPackage)) {
			//未安装FaceBook客户端，使用Web刷新

			try {
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setData(Uri.parse(url));
				MainActivity.context.startActivity(intent);
			}catch (Exception ee) {
			}

		}else {
			//已安装FaceBook
			String uriurl="fb://facewebmodal/f?href="+url;
			if(facebookPackage.equals("com.facebook.katana")) {

				int facebookVersionCode=getAPPVersion(MainActivity.context,facebookPackage);
				// Facebook builds at or above this version code take the facewebmodal form; older
				// ones get a page URI built from the url's last path segment.
				if(facebookVersionCode>=3002850) {
					uriurl="fb://facewebmodal/f?href="+url;
				}else {
					uriurl="fb://page/"+url.substring(url.lastIndexOf("/") + 1);
				}
			}

			try {
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uriurl));
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
				MainActivity.context.startActivity(intent);
			}catch	(Exception ee) {
			}

		}
	}


	/**
	 * 获取对应包名	APP的版本号
	 * */
	public static int getAPPVersion(Context context,String packageName){
		PackageManager pm=context.getPackageManager();
		// Stays 0 when the package is not found, which sends openFaceBook down the older page-URI
		// branch.
		int versioncode=0;
		try {
			PackageInfo info=pm.getPackageInfo(packageName, 0);
			versioncode=info.versionCode;
		}catch(Exception ee){
		}
		return versioncode;
	}

	public static String isFacebookAppInstalled(Context context) {
		// A null context skips the lookup and returns this empty string, which the caller treats
		// as not installed.
		String ret="";
		if (context != null) {
			final PackageManager packageManager = context.getPackageManager();
			try {
				ApplicationInfo info = packageManager.getApplicationInfo("com.facebook.katana", 0);
				// A disabled app also counts as not installed, so the caller falls back to the
				// browser.
				ret = info.enabled ? "com.facebook.katana" : "";
			} catch (Exception ex) {
				return "";
			}
		}
		return ret;
	}
}
