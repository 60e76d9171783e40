package com.daldaro.pinksisly;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.TimePickerDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.CookieManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.drawerlayout.widget.DrawerLayout;
import com.daldaro.pinksisly.util.AppConfig;
import com.daldaro.pinksisly.util.AppUtils;
import com.daldaro.pinksisly.util.AppUtils.LogLevel;
import com.daldaro.pinksisly.util.CryptoUtil;
import com.daldaro.pinksisly.util.DrawerHelper;
import com.daldaro.pinksisly.util.HttpRequester;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.net.URLEncoder;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Random;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import org.a.c_2;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

@SuppressLint("NewApi")
public class MainActivity extends AppCompatActivity implements View.OnClickListener, View.OnTouchListener {
	public static boolean dialogShowing = false;
	private ArrayList<String> bookmarkTags;
	private ArrayList<String> bookmarkKeys;

	private LinearLayout contentLayout1, contentLayout2, couponLayout;

	private CoordinatorLayout.e drawerBehavior;
	private boolean smallAnimPlayed;
	private boolean hideFolderIcon;
	DrawerLayout drawerLayout;
	private ImageView bannerImage;

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		AppUtils.log(LogLevel.ERROR, "++onSaveInstanceState++");
		super.onSaveInstanceState(outState);
		AppUtils.log(LogLevel.ERROR, "--onSaveInstanceState--");
	}

	/** 시간을 지정하는 TimePickerDialog 리스너 */
	private TimePickerDialog.OnTimeSetListener startListener, endListener;

	public enum AlimState {
		DEFAULT, ALIM_ON_ALERTPOPUP_OPEN, ALIM_ON_NEVER_SHOW, ALIM_ON_MAINTAIN, ALIM_ON_CHANGE_YES, ALIM_ON_EVENT_COMPLETE, ALIM_ON_EVENT_END;

		public static AlimState parse(String value) {
			try {
				return valueOf(value);
			} catch (Exception ex) {
				ex.printStackTrace();
			}

			return DEFAULT;
		}
	}

	private int productIndex;

	/**
	 * 터치 이벤트
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (v.getId()) {
		case R.id.start_edit:
			switch (event.getAction()) {
			case MotionEvent.ACTION_UP:
				new TimePickerDialog(MainActivity.this, startListener, Calendar.getInstance().get(Calendar.HOUR_OF_DAY),
						Calendar.getInstance().get(Calendar.MINUTE), true).show();
				break;
			}
			break;
		case R.id.end_edit:
			switch (event.getAction()) {
			case MotionEvent.ACTION_UP:
				new TimePickerDialog(MainActivity.this, endListener, Calendar.getInstance().get(Calendar.HOUR_OF_DAY),
						Calendar.getInstance().get(Calendar.MINUTE), true).show();
				break;
			}
			break;
		}
		return false;
	}

	/**
	 * 상품 리스트 API 에서 받아오는 태스크입니다.
	 * 
	 */
	public class ProductListLoader extends AsyncTask<String, Integer, String> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... resUrl) {
			Random r = new Random();
			int ran = r.nextInt(1000000);
			String responseString;

			String productLinkUrl = AppConfig.shopDomain + "/m/neoproduct_list.action.html?r=" + ran;

			HttpRequester requester = new HttpRequester();

			responseString = requester.request(productLinkUrl, 2,
					new ArrayList<>(Arrays.asList(new BasicNameValuePair("action_mode", "get_view_product_list"),
							new BasicNameValuePair("design_id", "1"), new BasicNameValuePair("page_type", "header"))),
					CookieManager.getInstance().getCookie(AppConfig.shopDomain + "/m/"));

			AppUtils.log(LogLevel.ERROR, responseString);

			if (responseString != null) {
				try {
					String html = new JSONObject(responseString).getString("html");
					if (html.contains("<li>")) {

						AppUtils.log(LogLevel.ERROR, "aaa :" + html);

						String result[] = html.split("\"");
						ArrayList<String> productUidList = new ArrayList<String>();
						ArrayList<String> reviewImageUrlList = new ArrayList<String>();

						if (productUidList.size() > 0) {
							productUidList.clear();
							reviewImageUrlList.clear();
						}

						for (int i = 0; i < result.length; i++) {
							if (result[i].contains("/m/product.html")) {
								productUidList.add(result[i]);
							} else if (result[i].contains("images")) {
								reviewImageUrlList.add(result[i]);
							}
						}

						bookmarkTags = new ArrayList<String>();
						bookmarkKeys = new ArrayList<String>();

						for (int i = 0; i < productUidList.size(); i++) {
							if (!bookmarkTags.contains(productUidList.get(i))) {
								bookmarkTags.add(productUidList.get(i));
							}
						}

						bookmarkKeys = reviewImageUrlList;

						for (String a : bookmarkTags) {
							AppUtils.log(LogLevel.ERROR, "ㅇㅇㅇ : " + a);
						}

						for (String a : bookmarkKeys) {
							AppUtils.log(LogLevel.ERROR, "ㅇㅇㅇ : " + a);
						}

					} else {
						AppUtils.log(LogLevel.ERROR, "aaa : 없음!");
					}

				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			return "";
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);

			showProductRecommendation();
		}
	}

	/**
	 * 최신 앱의 버전을 가져와 비교하는 태스크입니다.
	 * 
	 */
	private class StoreVersionChecker extends AsyncTask<String, String, String> {
		private String storeVersion;
		private String mAppVersion;
		private String packageURL;
		private String PLAY_STORE_LINK = "https://play.google.com/store/apps/details?id=";

		@Override
		protected String doInBackground(String... params) {
			try {
				packageURL = PLAY_STORE_LINK + getPackageName();
				org.a.e.c doc = c_2.a(packageURL).a().e(".htlgb");
				mAppVersion = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;

				storeVersion = doc.get(6).y();

				if (storeVersion != null) {
					AppConfig.latestVersion = storeVersion;

					storeVersion = storeVersion.replace(".", "");
					mAppVersion = mAppVersion.replace(".", "");

					AppUtils.log(LogLevel.ERROR, "storeVersion :" + storeVersion);
					AppUtils.log(LogLevel.ERROR, "mAppVersion :" + mAppVersion);

					if (Integer.parseInt(mAppVersion) < Integer.parseInt(storeVersion)) {
						AppConfig.updateAvailable = true;
					}
				}

				return doc.get(6).y();
			} catch (Exception e) {
				e.printStackTrace();
			}

			return "";
		}

		@Override
		protected void onPostExecute(String jsonStr) {
			super.onPostExecute(jsonStr);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
	}

	/** 파일명을 획득합니다. */
	static class FileNameResolver extends AsyncTask<String, String, String> {
		@Override
		protected String doInBackground(String... mUrl) {
			String fileName = null;
			HttpURLConnection connection = null;
			try {
				URL url = new URL(mUrl[0]);
				connection = (HttpURLConnection) url.openConnection();
				connection.connect();
				// 자동 redirect 방지
				connection.setInstanceFollowRedirects(false);

				int redirectCount = 0;
				while (redirectCount < 100) {
					try {
						String location = connection.getHeaderField("Location");
						if (location == null) {
							break;
						}
						url = new URL(location);
						connection = (HttpURLConnection) url.openConnection();
						connection.connect();
						connection.setInstanceFollowRedirects(false);
					} catch (Exception e) {
						e.printStackTrace();
						break;
					}
					redirectCount++;
				}

				String contentDisposition = connection.getHeaderField("Content-Disposition");
				if (contentDisposition != null) {
					for (String s : contentDisposition.split(";")) {
						if (s.startsWith("filename=")) {
							fileName = s.replaceFirst("(?i)^.*filename=\"?([^\"]+)\"?.*$", "$1").trim();
							break;
						}
					}
				}
			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (ProtocolException e) {
				e.printStackTrace();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (connection != null) {
					connection.disconnect();
				}
			}
			return fileName;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
	}

	/**
	 * 장바구니 정보를 로그 서버로 전송하는 태스크입니다.
	 * 
	 */
	private class BasketInfoSender extends AsyncTask<Void, Void, Boolean> {
		private Activity activity;
		private String encryptedUuid;
		private String shopId;
		private String deviceToken;
		private final String requestType;

		BasketInfoSender(Activity activity, String encryptedUuid, String shopId, String deviceToken,
						 String requestType) {
			this.activity = activity;
			this.encryptedUuid = encryptedUuid;
			this.shopId = shopId;
			this.deviceToken = deviceToken;
			this.requestType = requestType;
		}

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			String url = "http://stats.example/api/basket_info2.html";

			AppUtils.log(LogLevel.ERROR, "url : " + url);

			String shopName = "";

			try {
				shopName = URLEncoder.encode(getString(R.string.app_name), "UTF-8");
			} catch (UnsupportedEncodingException e1) {
				e1.printStackTrace();
			}

			try {
				encryptedUuid = CryptoUtil.encrypt(encryptedUuid, "YOUR_SECRET_KEY");
			} catch (InvalidKeyException e) {
				e.printStackTrace();
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			} catch (NoSuchAlgorithmException e) {
				e.printStackTrace();
			} catch (NoSuchPaddingException e) {
				e.printStackTrace();
			} catch (InvalidAlgorithmParameterException e) {
				e.printStackTrace();
			} catch (IllegalBlockSizeException e) {
				e.printStackTrace();
			} catch (BadPaddingException e) {
				e.printStackTrace();
			}

			DrawerHelper request = new DrawerHelper();
			List<NameValuePair> nameValuePairs = new ArrayList<>();

			nameValuePairs.add(new BasicNameValuePair("shop_id", shopId));
			nameValuePairs.add(new BasicNameValuePair("uuid", encryptedUuid.replace("\n", "")));
			nameValuePairs.add(new BasicNameValuePair("q", deviceToken));
			nameValuePairs.add(new BasicNameValuePair("type", requestType));
			nameValuePairs.add(new BasicNameValuePair("category", AppConfig.categories.get(AppConfig.categoryIndex)));
			nameValuePairs.add(new BasicNameValuePair("domain", AppConfig.shopDomain));
			nameValuePairs.add(new BasicNameValuePair("shop_name", shopName));
			nameValuePairs.add(new BasicNameValuePair("gadId", AppConfig.gadId));

			String response = request.request(url, 2, nameValuePairs);

			AppUtils.log(LogLevel.ERROR, "param : " + nameValuePairs);
			AppUtils.log(LogLevel.ERROR, "response : " + response);

			return false;
		}

		@Override
		protected void onPostExecute(Boolean isSuccess) {

		}
	}

}
