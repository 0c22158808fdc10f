/*
 * Shows a WebView that loads the Alipay payment URL passed in through the intent. When the user
 * goes back, the caller receives an order-detail page URL built from the order number. The intent
 * data must be read before the page loads.
 */
package garneRio.EduYunClient.webView.mall;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;

import java.io.Serializable;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.support.util.StringFormatUtil;
import garneRio.EduYunClient.ui.base.BaseActivity;
import garneRio.EduYunClient.webView.IntentData.ActivityAliPayIntentData;
import garneRio.EduYunClient.webView.WebViewJavascriptBridge.BridgeWebView;

public class AliPayActivity extends BaseActivity{

	public ActivityAliPayIntentData intentData;

	/**
	 * Started for a result so that the order-detail URL set in onBackPressed reaches the calling
	 * activity's onActivityResult.
	 */
	public static void go(Activity context,Serializable intentData) {
		Intent intent = new Intent(context, AliPayActivity.class);
		intent.putExtra("IntentData", intentData);
		context.startActivityForResult(intent, 65286);
	}

	public void setResultEx(int resultCode, Intent intent) {
		setResult(resultCode, intent);
	}

	public void onCreate(Bundle paramBundle) {
		super.onCreate(paramBundle);
		// Must run before loadUrl below, which reads intentData.url.
		getIntentData();
		setContentView(R.layout.activity_webview);
		WebView webView = (BridgeWebView) findViewById(R.id.base_webview);
		webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);//不加载缓存内容
		webView.setWebChromeClient(new WebChromeClient());
		webView.loadUrl(intentData.url);
	}

	public void onDestroy() {
		super.onDestroy();
	}

	protected void getIntentData() {
		intentData = (ActivityAliPayIntentData)getIntent().getSerializableExtra("IntentData");
	}

	//从支付页面返回到订单详情页
	public void onBackPressed() {
		// The order number comes from nextTitle when it is present. Otherwise it is the text
		// between "orderno=" and the next "&" in rightUrl, so "a?orderno=123&x=1" gives "123". If
		// "orderno=" is absent or sits at index 0, or no "&" follows it, the screen closes without
		// setting a result.
		Intent intent = new Intent();
		if (StringFormatUtil.isStringEmpty(intentData.nextTitle)) {
			//如果没有下个页面的Title，就取传过来的RightUrl
			int index = intentData.rightUrl.indexOf("orderno=");
			if (index <= 0) {
				super.onBackPressed();
				return;
			}
			intentData.rightUrl = intentData.rightUrl.substring(index+("orderno=").length());
			index = intentData.rightUrl.indexOf("&");
			if (index <= 0) {
				super.onBackPressed();
				return;
			}
			intentData.rightUrl = intentData.rightUrl.substring(0, index);
		} else {
			intentData.rightUrl = intentData.nextTitle;
		}
		// The uid and the order number are joined by "^" inside the uid parameter, and rightUrl is
		// overwritten with the order number. The -1 passed to setResult below equals RESULT_OK.
		intent.putExtra("new_url","file:///android_asset/mall/orderdetail.html?uid="+ BaseData.getInstance(this).uid+"^"+intentData.rightUrl+"&type="+0);
		setResult(-1, intent);
		super.onBackPressed();
	}
}
