package com.daldaro.pinksisly;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Handler;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.Toast;
import androidx.appcompat.app.AppCompatActivity;
import androidx.drawerlayout.widget.DrawerLayout;
import com.daldaro.pinksisly.util.AppConfig;
import com.daldaro.pinksisly.util.AppUtils;
import com.daldaro.pinksisly.util.CryptoUtil;
import com.daldaro.pinksisly.util.DrawerHelper;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("NewApi")
public class MainActivity extends AppCompatActivity implements View.OnClickListener, View.OnTouchListener {
	
	public static 		WebView 		mainWebView;
	static 				Context 		appContext;
	private 			LinearLayout 	contentLayout;
	private 			String 			currentUrl;
						DrawerLayout 	drawerLayout;
	
	public enum AlimState{
		DEFAULT,
		ALIM_ON_ALERTPOPUP_OPEN,
		ALIM_ON_NEVER_SHOW,
		ALIM_ON_MAINTAIN,
		ALIM_ON_CHANGE_YES,
		ALIM_ON_EVENT_COMPLETE,
		ALIM_ON_EVENT_END;

		/**
		 * Unknown or null names fall back to DEFAULT instead of propagating the exception, so
		 * callers always receive a usable state.
		 */
		public static  AlimState parse(String instr){
			
		    	try {
		    		return valueOf(instr);
		    	} catch (Exception e) {
		    		e.printStackTrace();
		    		return DEFAULT;
		    		}
		    	}
	}

	private class DownloadTask extends AsyncTask<String, Void, Void>{

		private final String downloadDirName 	= "/Download";
		private String savedFileName;
		private String savedFilePath;

		protected Void downloadImage(String... params) {

			File storageDir = new File(Environment.getExternalStorageDirectory().toString() + downloadDirName);
			if(!storageDir.exists()) {
				storageDir.mkdirs();
			}

			Date today = new Date();
			SimpleDateFormat format1 = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.KOREA);

			savedFileName = String.valueOf(format1.format(today));

			String targetURL = (String)params[0];
			File file = new File(storageDir + "/" + savedFileName);

			if(!file.exists()) {

			}

			// Files are named by the second they were saved, so two downloads started within the
			// same second write to one path and the later one overwrites the earlier.
			savedFilePath = storageDir + "/" + savedFileName + ".jpeg";

			HttpURLConnection Con = null;

			try {

				URL url = new URL(targetURL);
				Con = (HttpURLConnection) url.openConnection();

				// The buffer is sized from the declared content length, so a response without that
				// header gives -1 here and the constructor throws before anything is written.
				byte[] buffer = new byte[Con.getContentLength()];

				InputStream m_input = Con.getInputStream();
				File m_output = new File(savedFilePath);
				FileOutputStream m_fileoutput = new FileOutputStream(m_output);

				int cnt_dwn = 0;
				// Each read fills at most one buffer's worth, so a body longer than the declared
				// length is still copied in full across loop passes.
				while ((cnt_dwn = m_input.read(buffer)) > 0) {

					m_fileoutput.write(buffer, 0, cnt_dwn);
				}
				m_input.close();
				m_fileoutput.close();

				Con.disconnect();

			}
			catch (Exception e) {

				e.printStackTrace();
			}
			return null;
		}

		/**
		 * The media scan runs before the toast, so the new file is registered for the gallery by
		 * the time the user is told it was saved.
		 */
		protected void onDownloadComplete(Void result) {

			super.onPostExecute(result);

			com.daldaro.pinksisly.util.MediaScanner.getInstance(MainActivity.this).scan(savedFilePath);
			Toast.makeText(MainActivity.this, AppUtils.getString(appContext, R.string.completeImgSave_txt), Toast.LENGTH_LONG).show();

		}

		@Override
		protected Void doInBackground(String... params) {

			return downloadImage(params);
		}
		
		@Override
		protected void onPostExecute(Void result) {
			
			onDownloadComplete(result);
		}	
	}

	private class RefreshReceiver extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
			
			// Any broadcast matching this receiver refreshes both badges; the intent's contents
			// are not read.
			updateBadgeVisibility(true,true);			
		}				
	}
	
	// Asks the server whether the given push entry carries a benefit
	private class BenefitTask extends AsyncTask<Void, Void, Boolean>{
		private String pushList;
		private boolean hasBenefit;
		private Activity activity;
		
		BenefitTask(Activity activity, String list){
			
			this.activity 	=  activity;
			// The suffix is removed before the list is sent, and the same cleaned value is later
			// used as the key into the response data.
			pushList 		= list.replace("|makepowerapp", "");
		}
		
		@Override
		protected Boolean doInBackground(Void... params) {
			String						apiURL				= AppConfig.serverUrl + "/list/API/powerapp_info.html";;
			DrawerHelper				httpUtil				= new DrawerHelper();
			List<NameValuePair>			apiPostData			= new ArrayList<NameValuePair>();
			
			String				mResponse;			 
			
			apiPostData.add(new BasicNameValuePair("admin_id", AppConfig.adminId));
			apiPostData.add(new BasicNameValuePair("type", "GET_PUSH_BENEFIT_LIST"));
			
			// The plain key joins admin id, device id and a fixed tag with '|', and is encrypted
			// before it is sent as "q".
			String						passwordKey			= AppConfig.adminId + "|" + AppUtils.getDeviceId(activity) + "|powerapp";
			
			AppUtils.log(AppUtils.LogLevel.ERROR, "qParam : " + passwordKey);
			try {
				passwordKey = CryptoUtil.encrypt(passwordKey, "YOUR_ENCRYPTION_KEY");
				
				AppUtils.log(AppUtils.LogLevel.ERROR, "qParam : " + passwordKey);
				apiPostData.add(new BasicNameValuePair("q", passwordKey));
				
				
				apiPostData.add(new BasicNameValuePair("push_list", pushList));
				AppUtils.log(AppUtils.LogLevel.ERROR, "push_list : " + pushList);
				
				mResponse = httpUtil.sendRequest(apiURL, 2, apiPostData);
				
				AppUtils.log(AppUtils.LogLevel.ERROR, "response : " + mResponse);
				
				JSONObject	mJsonResult			= new JSONObject(mResponse);
				
				if(mJsonResult.getBoolean("result")){
					
					JSONObject data 	= mJsonResult.getJSONObject("data");
					// An empty data object leaves hasBenefit false; a non-empty one without this
					// entry throws and is also reported as false.
					if(data.length() > 0){
						
						JSONObject powerapp 	= data.getJSONObject(pushList);
						hasBenefit 		= powerapp.getBoolean("benefit");
					}
				} 
				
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
			} catch (JSONException e) {
				e.printStackTrace();
			} catch(IllegalArgumentException e){
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Every failure path falls through to here, so a network, crypto or parse error reads
			// the same as "no benefit".
			return hasBenefit;
		}
		
		@Override
		protected void onPostExecute(Boolean result) {
		}
		
		@Override
		protected void onPreExecute() {
			
		}
	}

	@SuppressLint("HandlerLeak")
	public class ActivityHandler extends Handler {
		private boolean finished = false;
	}	
}
