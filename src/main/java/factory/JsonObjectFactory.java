/*
 * Static helpers for server traffic and JSON handling. GET and HttpPostData send a JSON request,
 * parse a 200 reply and fill a JSONExchange: Message holds the reply text, ErrorCode the server's
 * errorCode, and -1 with State false marks any status, transport or parse failure.
 * E_JSONObjectLoad extracts the inner "result" object from such reply text, isHttpConnected checks
 * connectivity, and isAdUpdate and streamToString compare banner arrays and read streams.
 */
package factory;

import android.content.Context;
import android.view.View;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

import ui.NetWorkUtils;
import ui.NoWifiPopupwindow;

@SuppressWarnings({"deprecation"})
public class JsonObjectFactory {
	// 判断网络是否可用
	public static boolean isHttpConnected(Context context, View view) {
		// False when context is null, when offline, or on any exception; the popup is built on
		// every call with a context but shown below view only when NetWorkUtils reports no
		// connection.
		boolean Result = false;
		try {
			if (context != null) {
				NoWifiPopupwindow noWifiPopupwindow = new NoWifiPopupwindow(
						context);
				//判断网络提示框
				if (NetWorkUtils.isNetworkConnected(context)) {
					Result = true;
				} else {
					noWifiPopupwindow.showAsDropDown(view);
				}
			}
		} catch (Exception ex) {
		}
		return Result;
	}

	// 获取数据
	public static JSONExchange GET(String jsonURL) {
		// 数据包是JSONObject类型的自定义类
		JSONExchange result = new JSONExchange();
		try {
			BasicHttpParams httpParameters = new BasicHttpParams();
			// Both limits are in milliseconds: 10,000 ms gives connect and read ten seconds each
			// before an exception leads to ErrorCode -1.
			HttpConnectionParams.setConnectionTimeout(httpParameters, 10000);
			HttpConnectionParams.setSoTimeout(httpParameters, 10000);

			// 生成httpclient对象
			HttpClient httpclient = new DefaultHttpClient(httpParameters);
			// 生成httpget对象
			HttpGet httpget = new HttpGet(jsonURL);
			// 设置数据的格式--json
			httpget.addHeader("Content-Type", "application/json");
			httpget.addHeader("version", "1.2.0");
			// 执行返回服务器数据
			HttpResponse response = httpclient.execute(httpget);
			// 判断返回的状态是否为200请求成功
			if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				// 处理请求返回的数据
				JSONObject Json = new JSONObject(
						EntityUtils.toString(response.getEntity()));

				// 获取返回数据
				result.Message = Json.toString();
				// 判断外层对其
				result.ErrorCode = Integer.parseInt(Json.get("errorCode")
						.toString());
				// errorMessage is read only for a nonzero errorCode; if it is absent, get throws
				// and the catch replaces the result, so {"errorCode":3} ends as ErrorCode -1,
				// State false.
				if (result.ErrorCode != 0) {
					result.ErrorMessage = Json.get("errorMessage").toString();
				}
				// State true means a 200 reply with a parsable errorCode, even when that code
				// reports an error.
				result.State = true;
			} else {
				// A non-200 status is reported as ErrorCode -1 with an empty message.
				result.ErrorMessage = "";
				result.ErrorCode = -1;
				result.State = false;
			}
		} catch (Exception e) {
			//代表服务器不工作
			result.ErrorMessage = e.getMessage();
			// -1 covers every failure: network errors, timeouts, a non-JSON body, or a missing
			// errorCode.
			result.ErrorCode = -1;
			result.State = false;
		}
		return result;
	}
	
	// 发送数据
	public static JSONExchange HttpPostData(String jsonURL,JSONObject Data) {
		// 数据包是JSONObject类型的自定义类
		JSONExchange result=new JSONExchange();
		try {			
			HttpClient httpclient = new DefaultHttpClient();		
			// With circular redirects disallowed, a redirect back to an already visited location
			// throws, which the catch reports as ErrorCode -1.
			httpclient.getParams().setParameter("http.protocol.allow-circular-redirects", false);		
			HttpPost  httppost = new HttpPost(jsonURL);
		    //设置post数据的格式和编码
			httppost.addHeader("Content-Type", "application/json");
			httppost.addHeader("version", "1.2.0");
			httppost.setEntity(new StringEntity(Data.toString(),"UTF-8"));
		     //执行发送数据并返回数据
			HttpResponse response = httpclient.execute(httppost);	
			//判断获取的数据是否为200
			if(response.getStatusLine().getStatusCode()==HttpStatus.SC_OK){
				//处理请求返回的数据	
				JSONObject Json=new JSONObject(EntityUtils.toString(response.getEntity()));		
				// 解析结果
				result.Message = Json.toString();
				// 判断外层
				result.ErrorCode = Integer.parseInt(Json.get("errorCode").toString());
				if (result.ErrorCode != 0) 
				{
					result.ErrorMessage = Json.get("errorMessage").toString();
					
				}
				result.State = true;						
			}else 
			{
				// As in GET, a non-200 status is reported as ErrorCode -1 with an empty message.
				result.ErrorMessage = "";
				result.ErrorCode = -1;
				result.State = false;			
			}
		} catch (Exception e) {
			result.ErrorMessage = e.getMessage();
			result.ErrorCode = -1;
			result.State = false;
		}
		return result;
	}

	// 流转字符串
	public static String streamToString(InputStream is) {
		// Copies the stream in 1024-byte chunks and decodes with the platform default charset; any
		// read error returns null.
		final int BUFFER_SIZE = 1024;
		String result = null;
		try {
			ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
			byte[] buffer = new byte[BUFFER_SIZE];
			int length = 0;
			// 开始读取数据流
			while ((length = is.read(buffer)) != -1) {
				outputStream.write(buffer, 0, length);
			}
			outputStream.close();
			is.close();
			result = new String(outputStream.toByteArray());
		} catch (Exception e) {
		}
		return result;
	}

	// 判断图片是否需要更新
	public static boolean isAdUpdate(JSONArray jsonArray, JSONArray cArray) {
		// Pairs are compared by position: true when lengths differ or when any jsonArray item has
		// a lower bannerVersion than its counterpart, such as "2" against "3"; an exception stops
		// the scan and returns what was found so far.
		boolean update = false;
		try {
			if (jsonArray.length() != cArray.length()) { // 数量不同则更新
																			
				update = true;
			} else {
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject item = (JSONObject) jsonArray.get(i);
					JSONObject citem = (JSONObject) cArray.get(i);
					if (Integer.parseInt(item.getString("bannerVersion")) < Integer
							.parseInt(citem.getString("bannerVersion"))) {
						// 若jsonArray中的版本号较小，则更新
						update = true;
					}
				}
			}
		} catch (Exception ex) {
		}
		return update;
	}
	//外层插值(提取result)
	public static JSONObject E_JSONObjectLoad(String jsonObject) {
		// Never null: if the text is not JSON, lacks "result", or result is not an object, this
		// empty object is returned.
		JSONObject object = new JSONObject();
		try {
			JSONObject resultObj = new JSONObject(jsonObject);
			object = new JSONObject(resultObj.get("result").toString());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return object;
	}

}
