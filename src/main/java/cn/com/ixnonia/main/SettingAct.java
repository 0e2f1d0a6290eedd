/*
 * A user settings screen whose clicks all go to onclick. Version checks and logout are sent
 * through HttpManager, and its replies arrive on handler: reply 0 clears the login state and
 * closes the screen, and reply 1 opens the update dialog. The update dialog downloads the APK with
 * FinalHttp to the SD home folder and shows progress through downapk. The installer starts only if
 * the downloaded package has the same name and signing certificates as the installed app.
 */
package cn.com.ixnonia.main;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnDismissListener;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import cn.com.ixnonia.main.util.ExitManager;
import cn.com.ixnonia.main.util.HttpManager;
import cn.com.ixnonia.main.util.SdCardTool;
import cn.com.ixnonia.main.util.UserControll;
import cn.com.ixnonia.main.view.D3View;

import java.io.File;
import java.util.Arrays;
import java.util.HashSet;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.HttpHandler;

public class SettingAct extends D3Activity{

	@D3View(click = "onclick", id = R.id.top_back)
	private ImageView back;
	@D3View(click = "onclick", id = R.id.set_news)
	private RelativeLayout news;
	@D3View(click = "onclick", id = R.id.clear_history)
	private RelativeLayout clearHistory;
	@D3View(click = "onclick", id = R.id.clear_img)
	private RelativeLayout clearImg;
	@D3View(click = "onclick", id = R.id.adout)
	private RelativeLayout about;
	@D3View(click = "onclick", id = R.id.set_update)
	private RelativeLayout version;
	@D3View(click = "onclick", id = R.id.loginOut)
	private Button loginOut;
	@D3View(click = "onclick", id = R.id.open_img)
	private ToggleButton open4G;

	private HttpManager http;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_setting);
		ExitManager.getInstance().addActivity(this);
		http = new HttpManager(this,handler);
	}
	/**
	 * Handler messages come from HttpManager, which is constructed with this handler in onCreate.
	 */
	private Handler handler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				UserControll.isLogin = false;
				UserControll.user = null;
		        // Logout clears the in-memory user and nulls the info entry in the miai
		        // preferences, so the stored value is also gone on the next start.
		        SharedPreferences settings = getSharedPreferences("miai", MODE_PRIVATE);
		        Editor ed = settings.edit();
		        ed.putString("info", null);
		        ed.commit();
		        finish();
				break;
			case 1:
				// Only the second argument is shown, as the dialog text; the first is not read.
				showUpdateDialog("1.0","1.1");
				break;

			}
		};
	};
	
	private HttpHandler downAppHandler = null;

	Dialog dial;
	Button down;
	Button cancel;
	private ProgressBar proBar;
	private TextView jinduText;
	private RelativeLayout jindulinear;
	// 是否可以开始下载
	private boolean downTag = true;
	
	public void showUpdateDialog(String isupdate, String cont) {
		View upDiag = getLayoutInflater().inflate(R.layout.apkupdate, null);
		dial = new Dialog(this);
		dial.setCanceledOnTouchOutside(false);
		dial.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dial.setContentView(upDiag);
		dial.show();
		// Dismissing the dialog in any way stops a running download and re-enables the download
		// button, so the next dialog can start again.
		dial.setOnDismissListener(new OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				if (downAppHandler != null) {
					downAppHandler.stop();
				}
				downTag = true;
			}
		});
		LinearLayout textlinear = (LinearLayout) upDiag
				.findViewById(R.id.textlinear);
		TextView textView = new TextView(this);
		textView.setText(cont);
		textlinear.addView(textView);
		jindulinear = (RelativeLayout) upDiag.findViewById(R.id.jindulinear);
		proBar = (ProgressBar) upDiag.findViewById(R.id.jinduprogressbar);
		jinduText = (TextView) upDiag.findViewById(R.id.jindutext);
		down = (Button) upDiag.findViewById(R.id.down);
		cancel = (Button) upDiag.findViewById(R.id.cancel);
		down.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (!downTag) {
					Toast.makeText(SettingAct.this, "正在下载...",
							Toast.LENGTH_SHORT).show();
				} else {
					// Any earlier miai.apk is deleted, so the download always writes into an empty
					// target.
					SdCardTool.CreatePath();
					File apkFile = new File(SdCardTool.getSDHomePath()
							+ File.separator + "miai.apk");
					if (apkFile.exists()) {
						apkFile.delete();
					}
					FinalHttp fh = new FinalHttp();
					// The download address can be overridden with the miai.apkUrl system property.
					String url = System.getProperty("miai.apkUrl", "http://203.0.113.1:8080/app/miai.apk");
					downAppHandler = fh.download(url, SdCardTool
							.getSDHomePath()
							+ File.separator + "miai.apk", true, downapk);
					Toast.makeText(SettingAct.this, "下载...",
							Toast.LENGTH_SHORT).show();
				}
			}
		});
		cancel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				dial.dismiss();
			}
		});

	}
	
	AjaxCallBack<File> downapk = new AjaxCallBack<File>() {
		@Override
		public void onFailure(Throwable t, int errorNo, String strMsg) {
			Toast.makeText(SettingAct.this, "下载失败，请稍后重试...",
					Toast.LENGTH_SHORT).show();
			dial.dismiss();
		};

		@Override
		public void onLoading(long count, long current) {
			// count and current are byte totals, shown in whole kilobytes; for example, 512000 of
			// 2048000 reads "500kb/2000kb".
			proBar.setMax((int) count);
			proBar.setProgress((int) current);
			jinduText.setText((int) current / 1024 + "kb" + "/" + (int) count
					/ 1024 + "kb");
		}

		@Override
		public void onStart() {
			jindulinear.setVisibility(View.VISIBLE);
			// Clearing downTag makes further taps on down show "正在下载..." instead of starting a
			// second download.
			downTag = false;
		}

		@Override
		public void onSuccess(File t) {
			downTag = true;
			dial.dismiss();
			// An unsigned file, a file from a different signer or a missing file is deleted and
			// reported as a failure rather than installed.
			if (t == null || !hasSameSigner(t)) {
				if (t != null) {
					t.delete();
				}
				Toast.makeText(SettingAct.this, "下载失败，请稍后重试...",
						Toast.LENGTH_SHORT).show();
				return;
			}
			Intent intent = new Intent();
			// NEW_TASK lets the installer run after this process is ended by System.exit just
			// below.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.setAction(Intent.ACTION_VIEW);
			intent.setDataAndType(Uri.fromFile(t),
					"application/vnd.android.package-archive");
			startActivity(intent);
			System.exit(0);
		}
	};
	
	
	/**
	 * The archive must parse, carry signatures and use this app's package name. The two signature
	 * arrays are compared as sets, so their order does not matter; a missing installed package
	 * gives false.
	 */
	private boolean hasSameSigner(File apk) {
		try {
			PackageManager pm = getPackageManager();
			PackageInfo archive = pm.getPackageArchiveInfo(
					apk.getAbsolutePath(), PackageManager.GET_SIGNATURES);
			PackageInfo installed = pm.getPackageInfo(getPackageName(),
					PackageManager.GET_SIGNATURES);
			if (archive == null || archive.signatures == null
					|| archive.signatures.length == 0
					|| installed.signatures == null
					|| !getPackageName().equals(archive.packageName)) {
				return false;
			}
			return new HashSet<Signature>(Arrays.asList(archive.signatures))
					.equals(new HashSet<Signature>(Arrays.asList(installed.signatures)));
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	public void onclick(View v) {
		switch (v.getId()) {
		case R.id.top_back:
			finish();
			break;
		case R.id.set_news:
			Intent intent = new Intent(this, NewsSettingAct.class);
			startActivity(intent);
			break;
		case R.id.set_update:
			// The reply comes back as handler message 1.
			http.versionDetection("1","1.1");
			break;
		case R.id.loginOut:
			// UserControll.user must be set here; a success reply (message 0) logs the user out
			// locally.
			http.getTuiChu(UserControll.user.getUserId()+"");
			break;

		}
	}

}
