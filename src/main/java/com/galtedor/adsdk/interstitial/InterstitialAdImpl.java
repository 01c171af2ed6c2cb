/*
 * Loads an interstitial image ad, shows it in a popup, and reports its impressions and clicks.
 * loadAd fetches a config of ad sources, or replays a cached copy when the fetch fails, and
 * parseAdJson queues those sources in ads. switchToSdkAd then takes the head of that queue on the
 * main thread through handler message 3. For a mode 0 source, loadApiAd fetches the ad, starts
 * loading its image into imageView and reports onADReceive; each failure moves on to the next
 * queued source until none are left. OkHttp callbacks hand their listener work to the main-looper
 * handler, whose delayed messages 15 and 16 act as request timeouts.
 */
package com.galtedor.adsdk.interstitial;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.galtedor.adsdk.R;
import com.galtedor.adsdk.data.AdData;
import com.galtedor.adsdk.model.AdInfo;
import com.galtedor.adsdk.a.AdUrlBuilder;
import com.galtedor.adsdk.comm.DebugUtil;
import com.galtedor.adsdk.comm.FileUtil;
import com.galtedor.adsdk.comm.UserAgentUtil;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InterstitialAdImpl {
	/**
	 * Set by setAdListener. Every call site checks it for null, so events raised before a listener
	 * is set are dropped.
	 */
	private InterstitialAd.InterstitialAdListener listener;
	private Context context;
	private String appId;
	private String posId;
	private PopupWindow popupWindow;
	private ImageView imageView;
	/**
	 * The ad shown in the popup, taken from the first entry of the last successful loadApiAd
	 * reply; show and touchListener report impressions and clicks through it.
	 */
	private InterstitialAdData ad;
	/**
	 * Passed as the format argument to both URL builders.
	 */
	private int adFormat = 1;

	/**
	 * Touch positions in the image view's own pixels, saved on down and up for ad.onClicked.
	 */
	private float downX = 0;
	private float downY = 0;
	private float upX = 0;
	private float upY = 0;

	/**
	 * Set in the constructor: FULL_WIDTH becomes the screen width in dp, and AUTO_HEIGHT becomes
	 * 0.
	 */
	private int width = 0;
	private int height = 0;

	/**
	 * Bound to the main looper, so listener calls and switchToSdkAd run on the UI thread. Message
	 * 0 carries an Integer error code in obj, 1 reports success, 3 tries the next source, and 15
	 * and 16 are the delayed timeouts.
	 */
	private Handler handler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 0:
					// Every sender boxes an int into obj, so this unboxing cast holds.
					int errCode = (int) msg.obj;
					if (listener != null) {
						listener.onADError(errCode);
					}
					break;
				case 1:
					if (listener != null) {
						listener.onADReceive();
					}
					break;
				case 2:
					break;
				case 3:
					switchToSdkAd();
					break;
				case 15:
					Log.i("IAI", "case 15");
					if (listener != null) {
						listener.onADError(-1); // 广告请求超时
					}
					break;
				case 16:
					Log.i("IAI", "case 16");
					// On a loadApiAd timeout, this falls back to the next source, or reports
					// 100503 when none is queued.
					sendNoAdError();
					break;
				default:
					break;
			}
		}
	};
	/**
	 * Sources still to try, in server order. parseAdJson refills it, and switchToSdkAd removes one
	 * per attempt.
	 */
	private List<AdInfo> ads = new ArrayList<>();
	/**
	 * The source in use; close, destroy, show and touchListener read its mode, media id and ids.
	 */
	private AdInfo currentAd = null;

	/**
	 * Builds the popup at once, 70% of screen width by 61% of height in pixels; for example, a
	 * 1080 by 1920 screen gives 756 by 1171. The inflated layout must contain both views looked up
	 * below.
	 */
	public InterstitialAdImpl(final Context ctx, String appId, String codeId, int width, int height) {
		this.context = ctx;
		this.appId = appId;
		this.posId = codeId;
		View contentView = LayoutInflater.from(context).inflate(R.layout.sdk_popupwindow_view, null);
		if (popupWindow == null) {
			popupWindow = new PopupWindow(contentView,
					(int) (getScreenWidth(ctx) * 0.7),
					(int) (getScreenHeight(ctx) * 0.61), false);
			popupWindow.setBackgroundDrawable(new ColorDrawable(0xeeffee));
			// With outside touches and focus off, the popup stays up until the cancel view, close
			// or destroy dismisses it.
			popupWindow.setOutsideTouchable(false);
			popupWindow.setFocusable(false);
		}
		contentView.findViewById(R.id.sdk_cancel_popupwindow_iv).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Log.i("IAI", "click cancel");
				close();
			}
		});
		imageView = contentView.findViewById(R.id.sdk_ad_popupwindow_iv);
		// Raw touch events are used because ad.onClicked needs both the down and the up
		// coordinates.
		imageView.setOnTouchListener(touchListener);

		WindowManager windowManager = (WindowManager) ctx.getSystemService(Context.WINDOW_SERVICE);

		DisplayMetrics dm = new DisplayMetrics();
		Display display = windowManager.getDefaultDisplay();
		display.getMetrics(dm);
		int screenWidth = dm.widthPixels;
		this.width = width;
		this.height = height;
		// A full width is stored in dp, e.g. 1080 px at density 3 gives 360.
		if (width == InterstitialAd.FULL_WIDTH) {
			this.width = InterstitialAdImpl.pxToDp(ctx, screenWidth);

		}
		if (this.height == InterstitialAd.AUTO_HEIGHT) {
			this.height = 0;
		}
	}

	/**
	 * Only a mode 0 ad owns the popup. currentAd is null until switchToSdkAd has picked a source,
	 * and the popup is then treated as a mode 0 ad's.
	 */
	public void close() {
		if (currentAd == null || currentAd.getMode() == 0) {    // 媒介广告
			if (popupWindow != null) {
				popupWindow.dismiss();
			}
		} else if (currentAd.getMediaId().equals("1")) {  // 优量汇广告
		} else if (currentAd.getMediaId().equals("8")) {  // 百度广告
		} else if (currentAd.getMediaId().equals("2")) {  // 穿山甲广告
		}
	}

	public void setAdListener(InterstitialAd.InterstitialAdListener lst) {
		this.listener = lst;

	}

	private static int pxToDp(Context context, float px) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Rounds to the nearest dp: 1080 px at density 2.75 is 392.7, plus 0.5 gives 393.2, which
		// truncates to 393.
		return (int) (px / scale + 0.5f);
	}

	/**
	 * Same source rule as close(). After this, popupWindow is null and show() cannot be used
	 * again.
	 */
	public void destroy() {
		if (currentAd == null || currentAd.getMode() == 0) {    // 媒介广告
			if (popupWindow != null) {
				popupWindow.dismiss();
				popupWindow = null;
			}
		} else if (currentAd.getMediaId().equals("1")) {  // 优量汇广告
		} else if (currentAd.getMediaId().equals("8")) {  // 百度广告
		} else if (currentAd.getMediaId().equals("2")) {  // 穿山甲广告
		}
	}

	/**
	 * A 200 reply is parsed and then written to the cache. A non-200 reply or a network failure
	 * falls back to the cached config and reports -1 only when no cache exists.
	 */
	public void loadAd() {
		String adUrl = AdUrlBuilder.getInstance().buildConfigUrl(context, appId, posId, 2, adFormat);
		// A 2 s timeout races the 1 s connect and read timeouts. Each response path removes
		// message 15, and one that finds it already handled is dropped, so a load has one result.
		handler.sendEmptyMessageDelayed(15, 2000);
		OkHttpClient mOkHttpClient = new OkHttpClient.Builder()
				.connectTimeout(1, TimeUnit.SECONDS)
				.readTimeout(1, TimeUnit.SECONDS)
				.build();
		// Sends the User-Agent built by UserAgentUtil; because the header is set here, OkHttp does
		// not add its own.
		Request request = new Request.Builder().get().url(adUrl).removeHeader("User-Agent")
				.addHeader("User-Agent", UserAgentUtil.getUserAgent(context)).build();
		Call call = mOkHttpClient.newCall(request);
		call.enqueue(new Callback() {
			@Override
			public void onFailure(Call call, IOException e) {
				Log.i("IAI", "onFailure, e:" + e.toString());
				// A failed host lookup is left to message 15, which reports -1 after 2 s without
				// trying the cache.
				if ((e.getMessage() != null) && (e.getMessage().contains("Unable to resolve host") && e.getMessage().contains("No address associated with hostname"))) {
					// the pending timeout message reports the error
				} else if (handler.hasMessages(15)) {
					handler.removeMessages(15);
					// A cached config is parsed exactly as if it had just arrived.
					boolean has_cache = loadAdCache();
					if (!has_cache) {
						Message message = new Message();
						message.what = 0;
						message.obj = -1;
						handler.sendMessage(message);
					}
				}
			}

			@Override
			public void onResponse(Call call, Response response) throws IOException {
				Log.i("IAI", "code: " + response.code());
				if (!handler.hasMessages(15)) {    // the timeout has reported already
					response.close();
					return;
				}
				handler.removeMessages(15);
				if (response.code() == 200) {
					// string() reads and closes the body. Parsing comes before caching, so the
					// reply is used even when no cache dir exists.
					String ret_str = response.body().string();
					// Runs on OkHttp's callback thread; parseAdJson hands listener work to the
					// handler.
					parseAdJson(ret_str);
					saveAdCache(ret_str);
				} else {
					response.close();
					boolean has_cache = loadAdCache();
					if (!has_cache) {
						Message message = new Message();
						message.what = 0;
						message.obj = -1;
						handler.sendMessage(message);
					}
				}
			}
		});
	}

	// 加载缓存的插屏广告
	private boolean loadAdCache() {
		// Returns true only when a non-empty cache file for this pos id was read and passed to
		// parseAdJson. It returns false when there is no context or no external cache dir.
		if (context == null) {
			return false;
		}
		if (context.getExternalCacheDir() == null) {
			return false;
		}
		// One file per pos id; for example, pos id 1001 gives mh_ad_int_1001 in the external cache
		// dir, which is the same path saveAdCache writes.
		String ad_cache_path = context.getExternalCacheDir().getAbsolutePath() + File.separator + "mh_ad_int_" + posId;
		boolean b = FileUtil.fileExists(ad_cache_path);
		if (b) {
			String ret_str = FileUtil.readFile(ad_cache_path);
			if (ret_str != null && ret_str.length() > 0) {
				// A corrupt cache still returns true, because parseAdJson reports -1 itself
				// through message 0.
				parseAdJson(ret_str);
				return true;
			}
		}
		return false;
	}

	private void parseAdJson(String json) {
		try {
			// ret 1 with a data array replaces the queue and posts message 3. ret 0, or ret 1
			// without data, posts nothing. Any other ret is reported as that code, and text that
			// is not JSON as -1.
			JSONObject jsonObject = new JSONObject(json);
			int ret = jsonObject.optInt("ret");
			Log.i("IAI", "ret:" + ret);
			if (ret == 0) {
				// nothing to do for ret 0
			} else if (ret == 1) {
				// 媒介广告
				JSONArray data = jsonObject.optJSONArray("data");
				if (data != null) {
					// Clearing first means sources from an earlier load are dropped rather than
					// mixed in.
					ads.clear();
					for (int i = 0; i < data.length(); i++) {
						AdInfo adInfo = new AdInfo(context);
						adInfo.setAppId(data.optJSONObject(i).optString("platform_app_id"));
						adInfo.setPosId(data.optJSONObject(i).optString("platform_pos_id"));
						adInfo.setMediaId(data.optJSONObject(i).optString("platform_media_id"));
						// optInt gives 0 when mode is missing, so such an entry is handled as a
						// mode 0 source.
						adInfo.setMode(data.optJSONObject(i).optInt("mode"));
						// The link arrays come from the top level of the reply, so every source
						// gets the same links, each tagged with its own media id; for example,
						// link X becomes X&channel_id=8 for media id 8.
						if (jsonObject.has("impression_link") && jsonObject.has("click_link")) {
							JSONArray imp_url = jsonObject.optJSONArray("impression_link");
							adInfo.impression_link.clear();
							for (int j = 0; j < imp_url.length(); j++) {
								adInfo.impression_link.add(imp_url.optString(j) + "&channel_id=" + adInfo.getMediaId());
							}
							JSONArray click_url = jsonObject.optJSONArray("click_link");
							adInfo.click_link.clear();
							for (int j = 0; j < click_url.length(); j++) {
								adInfo.click_link.add(click_url.optString(j) + "&channel_id=" + adInfo.getMediaId());
							}
							adInfo.req_width = "0";
							adInfo.req_height = "0";
						}
						ads.add(adInfo);
					}
					DebugUtil.getInstance().applyDebugFilter(context, ads);
					// Posted rather than called, so switchToSdkAd and its listener calls run on
					// the main thread.
					handler.sendEmptyMessage(3);
				}
			} else {
				Message message = new Message();
				message.what = 0;
				// A ret other than 0 or 1 reaches onADError unchanged.
				message.obj = ret;
				handler.sendMessage(message);
			}
		} catch (JSONException e) {
			Log.i("IAI", "JSONException");
			Message message = new Message();
			message.what = 0;
			message.obj = -1;
			handler.sendMessage(message);
		}
	}

	// 更新插屏广告本地缓存
	private void saveAdCache(String res) {
		// Writes the reply to the path loadAdCache reads. Without a context or an external cache
		// dir nothing is written, and a reply that is not JSON is not cached.
		if (context == null) {
			return;
		}
		if (context.getExternalCacheDir() == null) {
			return;
		}
		try {
			JSONObject jsonObject = new JSONObject(res);
			// These top-level keys are dropped before writing; parseAdJson reads none of them.
			jsonObject.remove("qs");
			jsonObject.remove("click_link_cc");
			jsonObject.remove("impression_link_cc");
			jsonObject.remove("click_info");
			jsonObject.remove("zy");
			jsonObject.remove("wk");
			jsonObject.remove("ns");
			String path = context.getExternalCacheDir().getAbsolutePath() + File.separator + "mh_ad_int_" + posId;
			FileUtil.writeFile(path, jsonObject.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private void switchToSdkAd() {
		Log.i("IAI", "switchToSdkAd");
		// An empty queue here comes from a config whose data array was empty, and it reports -1.
		if (ads.size() <= 0) {
			Log.i("IAI", "switchToSdkAd return");
			if (listener != null) {
				listener.onADError(-1);
			}
		} else {
			// Taking and removing the head means each source is tried at most once per config.
			currentAd = ads.get(0);

			ads.remove(0);
			// Mode 0 is checked before media id. A source with another mode and an unmatched media
			// id is taken, but no loader starts.
			if (currentAd.getMode() == 0) {  // API 广告
				loadApiAd(currentAd.getAppId(), currentAd.getPosId());
			} else if (currentAd.getMediaId().equals("1")) {  // 优量汇广告
				loadGdtAd(currentAd.getAppId(), currentAd.getPosId());
			} else if (currentAd.getMediaId().equals("8")) {  // 百度广告
				loadBaiduAd(currentAd.getAppId(), currentAd.getPosId());
			} else if (currentAd.getMediaId().equals("2")) {  // 穿山甲广告
				loadTtAd(currentAd.getAppId(), currentAd.getPosId());
			}
		}
	}

	private void loadApiAd(String sdk_app_id, String sdk_pos_id) {
		Log.i("IAI", "getApiAd");
		// Combines this placement's ids with the source's sdk ids. A ret 0 reply with ads under
		// posId starts loading the first ad's image and reports onADReceive; every other outcome
		// goes through sendNoAdError or sendErrorMessage.
		String adUrl = AdUrlBuilder.getInstance().buildApiUrl(context, appId, posId, sdk_app_id, sdk_pos_id, 2, adFormat);
		// The 2 s timeout calls sendNoAdError, which falls back to the next queued source. Each
		// response path removes message 16 first, and one that finds it already handled is dropped.
		handler.sendEmptyMessageDelayed(16, 2000);
		OkHttpClient mOkHttpClient = new OkHttpClient.Builder()
				.connectTimeout(1, TimeUnit.SECONDS)
				.readTimeout(1, TimeUnit.SECONDS)
				.build();
		Request request = new Request.Builder().get().url(adUrl).removeHeader("User-Agent")
				.addHeader("User-Agent", UserAgentUtil.getUserAgent(context)).build();
		Call call = mOkHttpClient.newCall(request);
		call.enqueue(new Callback() {
			@Override
			public void onFailure(Call call, IOException e) {
				Log.i("IAI", "onFailure, e:" + e.toString());
				if (handler.hasMessages(16)) {
					handler.removeMessages(16);
					sendNoAdError();
				}
			}

			@Override
			public void onResponse(Call call, Response response) throws IOException {
				Log.i("IAI", "code: " + response.code());
				if (!handler.hasMessages(16)) {    // the timeout has moved on already
					response.close();
					return;
				}
				handler.removeMessages(16);
				if (response.code() == 200) {
					String result = response.body().string();
					try {
						JSONObject jsonObject = new JSONObject(result);
						int ret = jsonObject.optInt("ret");
						Log.i("IAI", "ret:" + ret);
						if (ret == 0) {
							if (jsonObject.optJSONObject("data") != null) {
								// The ad list is keyed by this placement's posId, not by
								// sdk_pos_id.
								JSONObject data = jsonObject.optJSONObject("data").optJSONObject(posId);
								JSONArray adList = data.optJSONArray("list");
								List<AdData> adlist = new ArrayList<>();
								for (int i = 0; i < adList.length(); i++) {
									// Every entry is parsed, but only the first is shown below.
									InterstitialAdData mAdData = new InterstitialAdData(context);
									mAdData.ad_id = adList.optJSONObject(i).optString("ad_id");
									JSONArray array_imp = adList.optJSONObject(i).optJSONArray("impression_link");
									mAdData.impression_link.clear();
									for (int j = 0; j < array_imp.length(); j++) {
										mAdData.impression_link.add(array_imp.optString(j));
									}
									JSONArray array_click = adList.optJSONObject(i).optJSONArray("click_link");
									mAdData.click_link.clear();
									for (int j = 0; j < array_click.length(); j++) {
										mAdData.click_link.add(array_click.optString(j));
									}
									mAdData.interact_type = adList.optJSONObject(i).optInt("interact_type");
									mAdData.is_full_screen_interstitial = adList.optJSONObject(i).optBoolean("is_full_screen_interstitial");
									mAdData.crt_type = adList.optJSONObject(i).optInt("crt_type");
									mAdData.title = adList.optJSONObject(i).optString("title");
									mAdData.description = adList.optJSONObject(i).optString("description");
									JSONArray imgs = adList.optJSONObject(i).optJSONArray("imgs");
									// Only the first image's url is kept; with no images, img_url
									// is not set here.
									if (imgs.length() > 0) {
										JSONObject img = imgs.optJSONObject(0);
										mAdData.img_url = img.optString("url");
									}
									mAdData.icon_url = adList.optJSONObject(i).optString("icon_url");
									mAdData.ad_url = adList.optJSONObject(i).optString("ad_url");
									mAdData.req_width = adList.optJSONObject(i).optString("req_width");
									mAdData.req_height = adList.optJSONObject(i).optString("req_height");
									mAdData.package_name = adList.optJSONObject(i).optString("package_name");
									mAdData.deep_link = adList.optJSONObject(i).optString("deep_link");
									adlist.add(mAdData);
								}
								if (adlist.size() > 0) {
									// The cast holds because the loop above adds only
									// InterstitialAdData entries.
									ad = (InterstitialAdData) adlist.get(0);
									if(ad.is_full_screen_interstitial){
										// 全屏插屏

									}else{
										// 半屏插屏
										Log.i("IAI","get ad again");
									}
									// The bitmap arrives later on the main thread, while message 1
									// is posted at once, so onADReceive can fire before the image
									// is set.
									new ImageLoadTask(imageView).execute(ad.img_url);
									Log.i("IAI", "download image task xxxxxx");
								} else {    // an empty list counts as no ad
									sendNoAdError();
									return;
								}
								Message message = new Message();
								message.what = 1;
								handler.sendMessage(message);
							} else {
								sendNoAdError();
							}
						} else {
							// A non-zero ret moves to the next source if one is queued; otherwise
							// onADError receives that ret.
							sendErrorMessage(ret);
						}
					} catch (JSONException e) {
						Log.i("IAI", "JSONException");
						sendNoAdError();
					}
				} else {
					response.close();
					sendNoAdError();
				}
			}
		});
	}

	private void loadGdtAd(String appId, String posId) {
		Log.i("IAI", "getGDTInterstitialAd");
	}

	private void loadBaiduAd(String appId, String posId) {
		Log.i("IAI", "getBaiDuInterstitialAd");
	}

	private void loadTtAd(String appId, String posId) {
		Log.i("IAI", "getTTInterstitialAd");
	}

	public void show() {

		// context must be an Activity. The popup is centered 25 px below the middle of the decor
		// view, and an impression is reported only when both ad and currentAd exist.
		handler.sendEmptyMessage(2);
		((Activity) context).runOnUiThread(new Runnable() {
			@Override
			public void run() {
				popupWindow.showAtLocation(((Activity) context).getWindow().getDecorView(), Gravity.CENTER, 0, 25);

				if (ad != null && currentAd != null) {
					ad.onExposed(1, currentAd.getAppId(), currentAd.getPosId());
				}
			}
		});
	}

	public View.OnTouchListener touchListener = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View view, MotionEvent motionEvent) {
			// Returning true for ACTION_DOWN is what lets this view receive the matching
			// ACTION_UP. Each ACTION_UP reports one click.
			int action = motionEvent.getAction();
			switch (action) {
				case MotionEvent.ACTION_DOWN:
					Log.i("IAI", "down x: " + motionEvent.getX());
					Log.i("IAI", "down y: " + motionEvent.getY());
					downX = motionEvent.getX();
					downY = motionEvent.getY();
					break;
				case MotionEvent.ACTION_UP:
					Log.i("IAI", "up x: " + motionEvent.getX());
					Log.i("IAI", "up y: " + motionEvent.getY());
					upX = motionEvent.getX();
					upY = motionEvent.getY();
					// A negative coordinate, such as a drag past the left edge, consumes the touch
					// without reporting a click.
					if (downX < 0 || downY < 0 || upX < 0 || upY < 0) {
						return true;
					}
					// Truncated to whole pixels; for example, 123.7 becomes 123.
					int tdownX = (int) downX;
					int tdownY = (int) downY;
					int tupX = (int) upX;
					int tupY = (int) upY;

					Log.i("IAI", "transform down x: " + tdownX);
					Log.i("IAI", "transform down y: " + tdownY);
					Log.i("IAI", "transform up x: " + tupX);
					Log.i("IAI", "transform up y: " + tupY);

					if (ad != null) {
						// currentAd is non-null whenever ad is, since ad is set only in loadApiAd,
						// after switchToSdkAd picked a source.
						ad.onClicked(imageView.getWidth(), imageView.getHeight(), tdownX, tdownY, tupX, tupY, currentAd.getAppId(), currentAd.getPosId());
					}

					if (listener != null) {
						listener.onADClicked();
					}

					break;
			}
			return true;
		}
	};

	private void sendNoAdError() {
		// Falls back to the next queued source through message 3, or reports 100503 when the queue
		// is empty.
		if (ads.size() > 0) {
			handler.sendEmptyMessage(3);
		} else {
			Message message = new Message();
			message.what = 0;
			message.obj = 100503;
			handler.sendMessage(message);
		}
	}

	private void sendErrorMessage(int ret) {
		// Same fallback as sendNoAdError, but reports the server's ret when no source is left.
		if (ads.size() > 0) {
			handler.sendEmptyMessage(3);
		} else {
			Message message = new Message();
			message.what = 0;
			message.obj = ret;
			handler.sendMessage(message);
		}
	}

	private int getScreenWidth(Context context) {
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		return display.getWidth();
	}

	private int getScreenHeight(Context context) {
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		return display.getHeight();
	}

	/**
	 * Downloads one image URL in doInBackground and sets the result on the view in onPostExecute,
	 * on the main thread. Any failure yields null, which clears the view's image.
	 */
	private class ImageLoadTask extends AsyncTask<String, Void, Bitmap> {
		ImageView imageView;

		public ImageLoadTask(ImageView imageView) {
			this.imageView = imageView;
		}

		@Override
		protected Bitmap doInBackground(String... strings) {
			String urlString = strings[0];
			Bitmap bitmap = null;
			try {
				URL url = new URL(urlString);
				// try-with-resources closes the stream even when decoding throws.
				try (InputStream in = url.openStream()) {
					bitmap = BitmapFactory.decodeStream(in);
				}
			} catch (Exception e) {
				Log.e("IAI", e.getMessage());
				e.printStackTrace();
			}
			return bitmap;
		}

		@Override
		protected void onPostExecute(Bitmap bitmap) {
			imageView.setImageBitmap(bitmap);
		}
	}

}
