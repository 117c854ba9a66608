/*
 * Polls the current Wi-Fi signal every two seconds and drives the screen's percentage arc, two bar
 * widgets and a status line from it. A Timer task reads the RSSI on its own thread, maps it to a
 * 0..100 level and posts it to uiHandler. On the main thread, uiHandler derives randomized lower
 * and upper bar values around that level and, while the switch is on, advances launchPercent by
 * random steps toward 100; it resets the display when there is no network. onCreate also keeps
 * first-run and update-tip times in shared preferences, and when online starts one thread whose
 * non-empty update text returns through messageHandler to UpdateChecker. Leaving the screen shows
 * a GotoNotifier notification and onResume cancels it.
 */
package com.bratevel.wifitool;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

import common.util.helper.SharedPreferenceUtil;

import java.io.File;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

public class MainActivity extends Activity {

	/**
	 * Static, so the count survives new instances of the activity within the same process;
	 * onResume cycles it through 1..12.
	 */
	public static  int resumeCount = 0;//onResume的计数器

	private Button closeButton = null; // 关闭(标题栏右方)
	private NumProgressBar cLevelProgress, aLevelProgress; // 速度
	private int cLevelValue = 0, aLevelValue = 0; // 速度
	private ArcProgressBar arcProgressBar; // 百分比
	private TextView runningStepText;
	private int arcMax = 0; // 百分比
	/**
	 * Current arc progress; uiHandler raises it toward 100 and sets it back to 0 when offline or
	 * when the switch is off.
	 */
	private int launchPercent = 0; // 百分比
	private boolean appEnabled = true; // 应用开关
	private ImageView appSwitchView; //就是图片按钮
	/**
	 * Set when a run starts from 0 and cleared after the "enhanced" toast, so that toast appears
	 * once per run.
	 */
	private boolean signalToastPending = true;
	FrameLayout contentLayout = null; // 主体布局(标题栏下方)
	private TimerTask rssiTask = null;
	/**
	 * Its single background thread runs rssiTask; it is cancelled in onDestroy.
	 */
	private Timer timer = new Timer();
	private boolean launching = false;
	private Handler uiHandler;
	/**
	 * wifiInfo and rssi are written on the timer thread, not the main thread.
	 */
	private WifiInfo wifiInfo = null;
	private WifiManager wifiManager =null;
	private int rssi; // wifi rssi value
	
	
	private SharedPreferences prefs;
	/**
	 * Static because messageHandler reads it through the class; it is assigned in onCreate only
	 * when online, before the update thread can post anything.
	 */
	private static UpdateChecker updateChecker;
	/**
	 * Per instance, so the null check only stops a second start within the same activity object.
	 */
	private Thread updateThread;

	// 收到更新信息后交给更新检查器处理
	private Handler messageHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message message) {
			// 0 is the only message code the update thread sends.
			if (message.what == 0) {
				updateChecker.checkUpdate((String) message.obj);
			}
			return false;
		}
	});
	
	
	ConnectivityManager connectivityManager = null;
	boolean networkAvailable = false;

	/**
	 * Created lazily by whichever path needs it first and then shared by back, close, Home,
	 * onStop, onResume and onDestroy.
	 */
	GotoNotifier exitPrompt = null;
	
	//===============下面是广告需要的=================
	private AdView bannerAd;
	private InterstitialAd interstitialAd;
	
	
	//判断是否联网，需要的话，弹出提示框联网
	private boolean isNetworkAvailable(boolean showDialog) {
		// Re-fetched on every call. The result is true only when an active network exists and
		// reports itself available; a null active network counts as offline.
		connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		boolean flag = connectivityManager.getActiveNetworkInfo() != null ? connectivityManager
				.getActiveNetworkInfo().isAvailable() : false;
		if (!flag && showDialog) {
			showNoNetworkDialog();
		}
		return flag;
	}
	
	//显示插屏广告
	private void showInterstitialAd(){
		Log.e("MainActivity---", "进入函数showInterstitialAd()");
		// Three cases: shown if already loaded, left alone while a load is in progress, otherwise
		// a new request is started for a later resume.
		if (interstitialAd != null && interstitialAd.isLoaded()) {
			// 1.已经成功获取广告，并且广告正常，立即展示广告
			Log.e("MainActivity---", "插屏广告加载成功,立即展示插屏广告");
			interstitialAd.show();
		} else {
			// Reached only when the ad is not loaded, so this effectively checks isLoading and
			// avoids issuing a duplicate request.
			if (interstitialAd.isLoading() || interstitialAd.isLoaded()) {
				// 2.广告正在加载，则什么都不做
				Log.e("MainActivity---", "其它情况...");
			} else {
				// 3.接着没有获取广告（由于多种原因，可能加载不成功）,重新获取广告
				Log.e("MainActivity---", "插屏广告未加载成功,重新请求加载新的插屏广告");
				interstitialAd.loadAd(new AdRequest.Builder().build());
			}
		}
	}
	
	
	private void showNoNetworkDialog() {
		try {
			AlertDialog.Builder builder = new AlertDialog.Builder(
					MainActivity.this);
			builder
					.setTitle(getString(R.string.str_network_status))
					.setMessage(getString(R.string.str_network_not_tip));
			builder.setPositiveButton(
					getString(R.string.str_network_settings),
					new DialogInterface.OnClickListener() {
						@SuppressLint("NewApi")
						public void onClick(DialogInterface dialog,
								int which) {
							Intent intent;
							// Above API 10 the public Wi-Fi settings action is used; older
							// versions open the wireless settings component directly.
							if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1) {
								intent = new Intent(
										Settings.ACTION_WIFI_SETTINGS);
							} else {
								intent = new Intent();
								intent.setComponent(new ComponentName(
										"com.android.settings",
										"com.android.settings.WirelessSettings"));
								intent.setAction(Intent.ACTION_VIEW);
							}
							startActivity(intent);
						}
					}).setNeutralButton(android.R.string.cancel,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int which) {
							dialog.cancel();
						}
					});

			AlertDialog dialog = builder.create();
			// The window type must be set before show(). Any exception in building or showing is
			// caught, and then no dialog appears.
			dialog.getWindow().setType(
					WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
			// Not cancelable, so back does not dismiss it, and the key listener consumes the
			// search key; only the two buttons close it.
			dialog.setCancelable(false);

			dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
				@Override
				public boolean onKey(DialogInterface dialogInterface,
						int keyCode, KeyEvent event) {
					return keyCode == KeyEvent.KEYCODE_SEARCH;
				}
			});
			dialog.show();
		} catch (Exception e) {
		}
	}

	public void loadBannerAd() {
		// Must run after setContentView, because the view is looked up in the activity layout.
		bannerAd = (AdView) this.findViewById(R.id.ad_view);// 实例化布局中的ADView
		
		AdRequest adRequest = new AdRequest.Builder().build();
		bannerAd.loadAd(adRequest);
	}

	/**
	 * 分享的方法
	 * 
	 * @param text
	 *            文本內容
	 * @param filename
	 *            文件名称
	 */
	public void shareText(String text, String filename) {
		Intent intent = new Intent(android.content.Intent.ACTION_SEND);
		if ((filename != null) && !filename.equals("")) {
			File file = new File(filename);
			if ((file != null) && file.exists()
					&& file.isFile()) {
				intent.setType("image/*");// image/*
				intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
			}
		} else {
			intent.setType("text/plain");
		}
		intent
				.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.str_share));
		intent.putExtra(Intent.EXTRA_TEXT, text);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(Intent.createChooser(intent,
				getString(R.string.str_share_to)));
	}

	public void initAds(){
		
		// 必须
		MobileAds.initialize(this, new OnInitializationCompleteListener() {
		    @Override
		    public void onInitializationComplete(InitializationStatus initializationStatus) {
		    }
		});
		
		loadBannerAd();// 初始化横幅广告
		
        /* ======== 1.初始化插屏广告 ======== */   
        // 1,创建插屏广告对象,并设置广告ID
    	interstitialAd = new InterstitialAd(MainActivity.this);
    	// The unit id has to be set before the first loadAd on this object.
    	interstitialAd.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
       
        // 2,发送广告请求,加载插屏广告
    	AdRequest adRequest_interstitialAd = new AdRequest.Builder().build();//无参
    	interstitialAd.loadAd(adRequest_interstitialAd);
        
    	// 3,如果广告被关闭,接着请求加载新的插屏广告               
    	interstitialAd.setAdListener(new AdListener(){   
        	public void onAdClicked() {   
        	}   
         
        	public void onAdLoaded() {   
        	        // Code to be executed when an ad finishes loading.   
        	}   
         
        	public void onAdFailedToLoad(int errorCode) {   
        	        // Code to be executed when an ad request fails.   
        	}   
        
        	public void onAdOpened() {   
        	        // Code to be executed when an ad opens an overlay that   
        	        // covers the screen.   
        	}   
        
        	public void onAdLeftApplication() {   
        	        // Code to be executed when the user has left the app.   
        	}   
        
        	public void onAdClosed() {   
        	        // Code to be executed when when the user is about to return
        	        // to the app after tapping on an ad.

        			// 1,插屏广告如果被关闭，但是还没加载广告信息,重新发送广告请求,加载插屏广告
        			AdRequest adRequest_interstitialAd = new AdRequest.Builder().build();//无参
        			interstitialAd.loadAd(adRequest_interstitialAd);
        	}   
		});
		
	}
	
	
	// 点击回退按钮后
	@Override
	public void onBackPressed() {
		// Back does not finish the activity; like the close button and Home, it shows the
		// notification and sends the task to the background.
		if (exitPrompt == null) {
			exitPrompt = new GotoNotifier(MainActivity.this);
		}
		exitPrompt.showNotification(false);
		this.moveTaskToBack(true);
	}

	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		

		// 是否联网
		networkAvailable = isNetworkAvailable(true);
		
		// 布局
		contentLayout = (FrameLayout) findViewById(R.id.content);
		// With attachToRoot true, inflate returns contentLayout itself, so the lookups below
		// search the attached fragment views.
		View enhancerView = getLayoutInflater().inflate(
				R.layout.fragment_wifi_enhancer, contentLayout, true);

		// 获取控件
		arcProgressBar = (ArcProgressBar) enhancerView
				.findViewById(R.id.progressbar);
		arcProgressBar.setStartAngle(90);
		// The end angle is 270 + 180 = 450, so the two angles are 360 apart.
		arcProgressBar.setEndAngle(270 + 180);
		runningStepText = (TextView) enhancerView.findViewById(R.id.running_step);
		
		// 信号
		cLevelProgress = (NumProgressBar) enhancerView
				.findViewById(R.id.clevel_progress);
		cLevelProgress.setProgressDrawable(getResources().getDrawable(
				R.drawable.bg_progress_green)); 
		
		// 信号强度
		aLevelProgress = (NumProgressBar) enhancerView
				.findViewById(R.id.alevel_progress);
		aLevelProgress.setProgressDrawable(getResources().getDrawable(
				R.drawable.bg_progress_orange));
		

		// 分享 按钮
		final Button shareButton = (Button) enhancerView.findViewById(R.id.btn_share);
		shareButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// A null filename makes shareText send plain text.
				shareText(getString(R.string.str_share_content) + " " +"https://play.google.com/store/apps/details?id=com.bratevel.wifitool", null);

			}
		});

		// 按钮 关于 About
		final ImageView imageView = (ImageView) enhancerView
				.findViewById(R.id.btn_about);
		imageView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(MainActivity.this,
						AboutActivity.class);
				startActivity(intent);
			}
		});

		// 列表 「WiFi 列表」 Button:btn_wifi_list
		final Button wifiListButton = (Button) enhancerView.findViewById(R.id.btn_wifi_list);
		wifiListButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(MainActivity.this,
						WifiListActivity.class);
				startActivity(intent);
			}
		});
		
		// 列表 「WiFi 详情」 Button：btn_wifi_detail
		final Button wifiDetailButton = (Button) enhancerView.findViewById(R.id.btn_wifi_detail);
		wifiDetailButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(MainActivity.this,
						WifiInfoActivity.class);
				startActivity(intent);
			}
		});

		// 关闭（标题栏右侧）
		closeButton = (Button) enhancerView.findViewById(R.id.id_close);
		closeButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (exitPrompt == null) {
					exitPrompt = new GotoNotifier(MainActivity.this);
				}
				exitPrompt.showNotification(false);
				MainActivity.this.moveTaskToBack(true);
			}
		});
		
		// ====================================下面是关于版本更新====================================
		prefs = this.getSharedPreferences("user_info_xz", Context.MODE_PRIVATE);
		// Stored as a millisecond string. Empty means first launch, which saves the current time;
		// any later launch shows the notification at once with showNotification(true).
		String version_firsttime = prefs.getString("firsttime", ""); // 第一次运行本程序的时间
		if (version_firsttime.equals("")) {
			// 第一次运行本程序
			version_firsttime = String.valueOf(System.currentTimeMillis());
			prefs.edit().putString("firsttime", version_firsttime).commit();
		}else{
			// 展示通知
			if (exitPrompt == null) {
				exitPrompt = new GotoNotifier(MainActivity.this);
			}
			exitPrompt.showNotification(true);
		}
		
		// 这次运行本程序的时间
		final String thistime = String.valueOf(System.currentTimeMillis());

		// The update check happens only if the network was available at creation.
		if (networkAvailable) {
			updateChecker = new UpdateChecker(MainActivity.this);

			// 上次查看版本更新的时间
			String update_tip_time = prefs.getString("update_tip_time", "");
			// This class writes update_tip_time only when it is absent, so after the first online
			// launch the stored value stays as first written.
			if (update_tip_time.equals("")  ) {
				// 第一次查看版本更新
				update_tip_time = String.valueOf(System.currentTimeMillis());
				prefs.edit().putString("update_tip_time", update_tip_time)
						.commit();
			}

			// 获取当前版本号
			final int versionCode = updateChecker.getVersionCode(MainActivity.this);
			final String systemversion = String.valueOf(android.os.Build.VERSION.SDK_INT);

			// 获取更新信息的网络链接
			updateChecker.updateUrl = "https://updates.example/update.php?firsttime=" +version_firsttime+ "&thistime="+thistime+ "&update_tip_time="
							+update_tip_time+ "&appversion="
							+versionCode+ "&systemversion="
							+systemversion;

			// 检测新版本的线程
			Runnable runnable = new Runnable() {
				@Override
				public void run() {
					// Runs off the main thread; only non-empty text is handed to the main thread
					// as message 0.
					String str = updateChecker.fetchUpdateInfo();
					// 查看版本更新
					if (str.length() != 0) {
						messageHandler.obtainMessage(0, str).sendToTarget();
					}
				}
			};

			if (updateThread == null) {
				updateThread = new Thread(runnable);
				updateThread.start();
			}

		}
		
		// ====================================上面是关于版本更新====================================

		
		// 按钮 (启动增强器)
		appEnabled = true;
		// The switch is forced on at every creation, whatever was stored before.
		SharedPreferenceUtil.put(MainActivity.this, "app_switch", "on");
		appSwitchView = (ImageView) enhancerView.findViewById(R.id.app_switch);
		appSwitchView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				
				// Reads the stored state, defaulting to "off", then flips both the field and the
				// stored value and swaps the switch image.
				String switchState = SharedPreferenceUtil.get(MainActivity.this, "app_switch", "off");
						
				if(switchState.equals("on")){
					appEnabled = false;
					SharedPreferenceUtil.put(MainActivity.this, "app_switch", "off");
					Toast.makeText(MainActivity.this,
							getString(R.string.str_has_enhanced_closed),							
							Toast.LENGTH_SHORT).show();
					appSwitchView.setImageResource(R.drawable.selector_app_switch);
				} else {
					appEnabled = true;
					SharedPreferenceUtil.put(MainActivity.this, "app_switch", "on");
					Toast.makeText(MainActivity.this,
							getString(R.string.str_starting_enhancer),
							Toast.LENGTH_SHORT).show();
					appSwitchView.setImageResource(R.drawable.selector_app_switch_ok);
				}

			}
		});

		// 启动增强器
		Runnable runnable = new Runnable() {
			@Override
			public void run() {
				try {
					if (!launching) {
						launching = true; // 启动过程中
						cLevelProgress.setProgress(++cLevelValue);
						aLevelProgress.setProgress(++aLevelValue);
						arcMax++;
						if (arcProgressBar.getMax() != arcMax) {
							arcProgressBar.setMax(arcMax);
						}
						launchPercent++; // 信号显示百分比
						arcProgressBar.setProgress(launchPercent);
						runningStepText
								.setText((launchPercent >= 100) ? getString(R.string.str_ok_enhancer)
										: (getString(R.string.str_launching)
												+ " " + launchPercent + " %"));

						Random random = new Random();
						long timeout = random.nextInt(100) + 100;
						try {
							Thread.sleep(timeout);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}

						launching = false; // 启动过程中
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};

		// Created on the main thread, so each level posted by rssiTask is handled there;
		// message.what carries the 0..100 level.
		uiHandler = new Handler(new Handler.Callback() {
			@SuppressLint("HandlerLeak")
			@Override
			public boolean handleMessage(Message message) {

				// Ignores levels that arrive after the activity has started finishing.
				if (isFinishing()) {
					return false;
				}

				int percent = message.what;


				// 判断是否联网
				networkAvailable = isNetworkAvailable(false);
				// Offline: both bars, the arc and launchPercent go to 0, so the next online tick
				// starts a new run.
				if (!networkAvailable) {
					cLevelProgress.setProgress(0);
					aLevelProgress.setProgress(0);
					launchPercent = 0;
					arcProgressBar.setProgress(0);
					runningStepText
							.setText(getString(R.string.str_network_is_invalid));
					appSwitchView
							.setImageResource(R.drawable.selector_app_switch);
					return false;
				}
				// ================联网成功===========================

				Random r = new Random();

				// The lower bar reads 10..19 below the level and the upper bar 10..19 above, each
				// clamped to 0..100. For example, level 35 gives lowerPercent 16..25 and
				// upperPercent 45..54.
				int lowerPercent = percent-10-r.nextInt(10);
				if (lowerPercent < 0) {
					lowerPercent = 0;
				}
				if (lowerPercent > 100) {
					lowerPercent = 100;
				}

				 int upperPercent = percent + 10 + r.nextInt(10);
				if (upperPercent < 0) {
					upperPercent = 0;
				}
				if (upperPercent > 100) {
					upperPercent = 100;
				}
				// The upper bar always shows the upper value; the lower bar's value depends on the
				// branch below.
				aLevelProgress.setProgress(upperPercent);

				// From here on the signal level is used only through the two bar values; the arc
				// always has max 100.
				percent = 100;
				arcMax = percent;
				if (arcProgressBar.getMax() != arcMax) {
					arcProgressBar.setMax(arcMax);
				}

				if (appEnabled) {
					// launchPercent 0 marks the start of a run, which shows the wait toast and
					// re-arms the completion toast.
					if (launchPercent == 0) {
						signalToastPending = true;
						Toast.makeText(MainActivity.this,
								getString(R.string.str_running_please_wait),
								Toast.LENGTH_SHORT).show();
						appSwitchView
								.setImageResource(R.drawable.selector_app_switch_ok);
					}
					// Adds 0..29 per tick, so a run needs at least four ticks (3 × 29 = 87 < 100).
					// For example, steps 20, 25, 29, 28 give 20, 45, 74, then 102 clamped to 100.
					int step = r.nextInt(30);
					launchPercent += step;

					if (launchPercent > percent) {
						launchPercent = percent;
					}
					arcProgressBar.setProgress(launchPercent);

					// The first bar shows the lower value while the run is below 100 and switches
					// to the upper value once it reaches 100.
					if (launchPercent < percent) {
						cLevelProgress.setProgress(lowerPercent);
						runningStepText
								.setText(getString(R.string.str_launching)
										+ " " + launchPercent + " %");
					} else {
						if (signalToastPending) {
							Toast.makeText(MainActivity.this,
									getString(R.string.str_has_enhanced_signal),
									Toast.LENGTH_SHORT).show();
							appSwitchView
									.setImageResource(R.drawable.selector_app_switch_ok);
							signalToastPending = false;
						}
						cLevelProgress.setProgress(upperPercent);
						runningStepText
								.setText(getString(R.string.str_ok_enhancer));
					}
				} else {
					// Switch off: launchPercent is held at 0, so turning the switch back on starts
					// a new run with its toasts.
					cLevelProgress.setProgress(lowerPercent);
					launchPercent = 0;
					arcProgressBar.setProgress(launchPercent);
					runningStepText
							.setText(getString(R.string.str_tap_button_to_launch));
				}
				return false;
			}

		});

		// Uses the application context so the WifiManager does not hold this activity.
		wifiManager = (WifiManager)getApplicationContext().getSystemService(Context.WIFI_SERVICE);	
		
		
		// rssitask
		rssiTask = new TimerTask() {
			public void run() {
				wifiInfo = wifiManager.getConnectionInfo();
				// Runs on the timer thread. The level is RSSI + 100 clamped to 0..100; for
				// example, -65 dBm gives 35 and -110 dBm gives 0.
				rssi = wifiInfo.getRssi();
				int level = rssi + 100;
				if (level > 100) {
					level = 100;
				}
				if (level < 0) {
					level = 0;
				}
				Message message = new Message();
				message.what = level;
				uiHandler.sendMessage(message);
			}
		};

		// The first reading comes after 500 ms, then one every 2000 ms at a fixed rate until
		// onDestroy cancels the timer.
		timer.scheduleAtFixedRate(rssiTask, 500, 2000);
		
		//====add 广告===
		initAds();
	}

	// 标题栏目
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}	
	
	// 退出本应用
	@Override
	protected void onDestroy() {
		
		/**
		 * 在程序退出(Activity销毁）时：
		 *         mAdView.destroy();
		 */
		if (bannerAd != null) {
			bannerAd.destroy();
		}
		
		if (exitPrompt != null) {
			exitPrompt.cancelNotification(); // 取消提示
		}
		// Stops rssiTask; a level already posted is dropped by the isFinishing check in uiHandler.
		timer.cancel();
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Home is handled like back: the notification is shown and the key is consumed.
		if (keyCode == KeyEvent.KEYCODE_HOME) {
			if (exitPrompt == null) {
				exitPrompt = new GotoNotifier(MainActivity.this);
			}
			exitPrompt.showNotification(false);
			this.moveTaskToBack(true);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	// 点击HOME键
	@Override
	protected void onPause() {
		
		/**
		 * 当一个app进入后台时自动调用：
		 *         mAdView.pause();
		 */
		if (bannerAd != null) {
			bannerAd.pause();  //using pause when the activity is paused（暂停时候使用） 
		}
		
		super.onPause();
	}

	// 由后台重新进入本程序
	@Override
	protected void onResume() {
		
		super.onResume();
		/*
		 * 当一个app进入前台时自动调用：
		 *         mAdView.resume()
		 */
		if (bannerAd != null) {
			bannerAd.resume();  //onresum调用using resume
		}
		
	   /**
     * 于显示次数的插屏广告:
     * 当加载的广告对象可以显示(isLoaded()返回true) 时再调用show()
     */
	    resumeCount++;
		// Wraps after 12 back to 1, so the resumes numbered 4, 8 and 12 of each cycle of twelve
		// request the interstitial; the 13th resume counts as 1.
		if(resumeCount>=13){
			resumeCount=1; //重新开始计算     注意：上限值13应该大于开始值4（2+2）
		}
		
		if(resumeCount == 4||resumeCount == 8||resumeCount == 12){
			showInterstitialAd();
		}
		
		Log.e("MainActivity---", "---"+resumeCount);
		

		// Returning to the screen removes the notification shown when it was left.
		if (exitPrompt != null) {
			exitPrompt.cancelNotification(); // 取消提示
		}
	}

	// 后台
	@Override
	protected void onStop() {
		// The notification is shown on every stop, including when another activity of this app
		// covers this one.
		if (exitPrompt == null) {
			exitPrompt = new GotoNotifier(MainActivity.this);
		}
		exitPrompt.showNotification(false);
		super.onStop();		
	}
}
