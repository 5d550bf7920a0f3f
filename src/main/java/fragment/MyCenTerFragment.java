/*
 * Shows the signed-in user's profile centre and keeps the avatar and QR image in step with the
 * server. onActivityCreated reads the stored user from SQLite, builds the cached file names and
 * calls initView. initView wires the row buttons and starts background downloads. Worker threads
 * never touch views: they write shared fields (bitmap, erbitmap, resultStr, jsonExchange) and then
 * send a code to mHandler, which does the UI and file work on the main thread. Changing the avatar
 * runs through a chain of steps: a popup, then camera or gallery, then a crop, then setPicToView
 * and a multipart upload. Handler code 4 then stores the new URL, posts the profile edit and
 * reloads the avatar.
 */
package fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.belreRex.parents.E_care_HG_WebActivity;
import com.belreRex.parents.Ecaer_HG_RewardsActivity;
import com.belreRex.parents.Ecare_HG_Integral_List;
import com.belreRex.parents.Ecare_HG_MyEvaluate_List;
import com.belreRex.parents.Ecare_HG_Personalinformation_MyMoney;
import com.belreRex.parents.Ecare_HG_Personalinformation_Set_Menu;
import com.belreRex.parents.Ecare_HG_ServiceObjectList;
import com.belreRex.parents.R;

import factory.FileUtil;
import factory.JSONExchange;
import factory.JsonObjectFactory;
import factory.NetUtil;
import factory.UserClass;
import factory.serveSqliteCRUD;

import fragment.ParentsFragment.E_caer_Hg_Fragment;

import java.io.DataOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import ui.ImageFactory;

/**
 * Acts as the click listener for every row registered in initView, so onClick must dispatch on
 * view id. mHandler is not declared in this class and is assigned in initView before any worker
 * thread is started.
 */
public class MyCenTerFragment extends E_caer_Hg_Fragment implements OnClickListener {

	private LinearLayout btn_service_user;//更换头像
	private LinearLayout btn_common_problem;//常见问题
	private LinearLayout btn_set_item;//设置菜单
	private LinearLayout My_money;//我的钱包
	private TextView user_phone;
	private UserClass userClass;
	/**
	 * Holds the upload endpoint, built on the upload thread from the ehutong_url resource.
	 */
	private String imgUrl = "";
	private String userId;		 
	private ImageView avatarImg;
	private PopupWindow DialogPopupWindow;
	private Context mContext;
	private View homeView;	
	/**
	 * Written by loadHttpImageRunnable on its worker thread and read by handler case 1 after
	 * message 1 arrives.
	 */
	private Bitmap bitmap = null;
	/**
	 * Response body of the avatar upload; it is set before message 4 is sent, so case 4 always
	 * parses the latest upload.
	 */
	private String resultStr="";
	/**
	 * Shared by SmbitThread and IntegralThread; handler case 2 reads whichever result was written
	 * last.
	 */
	private JSONExchange jsonExchange;
	private String totalIntegral;
	private LinearLayout QR_Code;
	private LinearLayout record_bnt;
	/**
	 * Suffix of the cached QR file name, so user id 42 gives "42_yh.jpg".
	 */
	private String ERtype = "yh";
	private static String ERIMAGE_FILE_NAME ;
	/**
	 * Local path returned when handler case 0 saves the QR bitmap.
	 */
	private String erurlpath;
	private Bitmap erbitmap = null;
	/**
	 * The E_head folder under external storage; the QR image and the downloaded avatar are both
	 * cached here.
	 */
	private String ERurlpath;	
	
	
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		homeView = inflater.inflate(R.layout.activity_ecare_hg_fragment_mycenter,container, false);
		return homeView;
	}
	/**
	 * The stored user must be loaded and the QR file name and folder set before initView runs,
	 * because initView checks that file and its threads read userClass.
	 */
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);		
		serveSqliteCRUD sqliteCRUD = new serveSqliteCRUD(this.getActivity());
		userClass = sqliteCRUD.query();
		mContext=this.getActivity();
		ERIMAGE_FILE_NAME= userClass.getUserId()+"_"+ERtype+".jpg";
		ERurlpath =Environment.getExternalStorageDirectory() +"/E_head";
		initView();
	}
	
	/**
	 * Local path of the avatar file; setPicToView sets it, handler case 1 overwrites it, and
	 * uploadImageRunnable reads it as the file to send.
	 */
	private String urlpath;
	private static String IMAGE_FILE_NAME ;//头像名称 id_head

	/**
	 * The three request codes let onActivityResult tell a gallery pick, a camera shot and a crop
	 * result apart.
	 */
	private static final int REQUESTCODE_PICK = 0; // 相册选图标记
	private static final int REQUESTCODE_TAKE = 1; // 相机拍照标记
	private static final int REQUESTCODE_CUTTING = 2; // 图片裁切标记
	/**
	 * Binds the views, fills in the phone account and creates the handler. It then starts the
	 * downloads, so it relies on onActivityCreated having set userClass and the QR paths.
	 */
	private void initView() 
	{	
		try {
			btn_service_user = (LinearLayout) this.getActivity().findViewById(R.id.btn_service_user);
			btn_common_problem = (LinearLayout) this.getActivity().findViewById(R.id.btn_common_problem);
			btn_set_item = (LinearLayout) this.getActivity().findViewById(R.id.btn_set_item);
			My_money = (LinearLayout) this.getActivity().findViewById(R.id.My_money);
			user_phone = (TextView)this.getActivity().findViewById(R.id.user_phone);
			record_bnt = (LinearLayout)this.getActivity().findViewById(R.id.record_bnt);
			QR_Code =(LinearLayout) this.getActivity().findViewById(R.id.QR_Code);
			btn_service_user.setOnClickListener(this);
			btn_common_problem.setOnClickListener(this);
			My_money.setOnClickListener(this);
			record_bnt.setOnClickListener(this);
			QR_Code.setOnClickListener(this);
			btn_set_item.setOnClickListener(this);
			getActivity().findViewById(R.id.btn_my_evaluate).setOnClickListener(this);
			getActivity().findViewById(R.id.btn_my_integral).setOnClickListener(this);
			if(userClass!=null)
			{
				userId=userClass.getUserId();
				user_phone.setText(userClass.getUserAccount());
			}
			// One name serves three uses: the camera output file, the file saved after a crop, and
			// the cached avatar, e.g. "42_head.jpg".
			IMAGE_FILE_NAME= userId + "_head.jpg";
			avatarImg=(ImageView) this.getActivity().findViewById(R.id.headPhoto);
			// Message codes: 0 saves the QR bitmap, 1 shows and saves the avatar, -1 reports a
			// failed upload, 2 carries the points query result, 3 reports a failed points or QR
			// image request, and 4 handles the upload response. A message that comes after the
			// fragment has left its activity does nothing.
			mHandler = new Handler() {
				public void handleMessage(Message msg) {
					super.handleMessage(msg);
					if (getActivity() == null) {
						return;
					}
					switch (msg.what) {
						case 0:
								// Saves under the same folder and name that initView checks, so on
								// a later start the QR image is not downloaded again.
								erurlpath=FileUtil.saveFile(MyCenTerFragment.this.getActivity(),ERurlpath, ERIMAGE_FILE_NAME, erbitmap);								
							break;
						case 1:// 获取网络图片
							avatarImg.setImageBitmap(bitmap);
							urlpath =FileUtil.saveFile(MyCenTerFragment.this.getActivity(),ERurlpath, IMAGE_FILE_NAME, bitmap);
							break;												
						case -1:
							Toast.makeText(mContext,"头像保存失败！", Toast.LENGTH_SHORT).show();						
							break;
						case 2:
							// jsonExchange is the shared field written by IntegralThread. Its Message is
							// JSON whose "result" is itself a JSON string holding "totalIntegral".
							if(jsonExchange.ErrorCode==0)
							{
								try {
									// For example, a Message of
									// {"result":"{\"totalIntegral\":120}"} yields "120", which is
									// passed to the points list screen.
									String repsoneInfo=new JSONObject(jsonExchange.Message).get("result").toString();
									JSONObject obj = new JSONObject(repsoneInfo);									
									totalIntegral=obj.get("totalIntegral").toString();
									Intent taskIntent = new Intent(getActivity(),  Ecare_HG_Integral_List.class);
									taskIntent.putExtra("totalIntegral", totalIntegral);
									startActivity(taskIntent);
								} catch (Exception ex) {
									;
								}
								}else{
									Toast.makeText(getActivity(),jsonExchange.ErrorMessage,Toast.LENGTH_SHORT)
									.show();
								}
								break;
					  case 3:
							Toast.makeText(getActivity(), getResources().getString(R.string.ehutong_http_error),Toast.LENGTH_SHORT).show();
							break;
					case 4:
						try {
							JSONObject jsonObject = new JSONObject(resultStr);
							// optString turns a JSON array result into its text form with slashes
							// escaped. Stripping backslashes, brackets and quotes leaves a comma
							// list, e.g. ["x\/1.jpg","x\/2.jpg"] becomes x/1.jpg,x/2.jpg, and the
							// first entry is kept.
							if (jsonObject.optString("errorCode").equals("0")) {
								String imageUrl=jsonObject.optString("result");
								imageUrl = imageUrl.replace("\\", "");
								imageUrl = imageUrl.replace("]", "");
								imageUrl = imageUrl.replace("[", "");
								imageUrl = imageUrl.replace("\"", "");
								String touxiangObverse=imageUrl.split(",")[0];
								serveSqliteCRUD sqliteCRUD = new serveSqliteCRUD(getActivity());
								userClass.setHeadImage(touxiangObverse);
								// The user is saved again with the new head image, so a later
								// query returns it and loadHttpImageRunnable fetches the new URL.
								sqliteCRUD.insert(userClass);
								// The profile edit and the avatar reload run at the same time on
								// separate threads; both read the head image just set.
								new Thread(new SmbitThread()).start();
								new Thread(loadHttpImageRunnable).start();
							}
						} catch (JSONException e) {						
							e.printStackTrace();
						}
						break;						
					default:
						break;
					}
				}
			};
			// The QR image is fetched only when no cached file exists, while the avatar is
			// reloaded on every setup.
			File file_erweima = new File(ERurlpath + "/" + ERIMAGE_FILE_NAME);
			if (!file_erweima.exists()) {
				new Thread(erloadHttpImageRunnable).start();
			}
			new Thread(loadHttpImageRunnable).start();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_service_user:// 更换头像
			View popupWindow_view = getActivity().getLayoutInflater().inflate(R.layout.activity_popupwindow_personal_center_photo_bottom2, null, false);
			// The popup spans the full width and is 160 dp high. It is focusable so its view
			// receives the Back key handled below.
			DialogPopupWindow = new PopupWindow(popupWindow_view, LinearLayout.LayoutParams.FILL_PARENT,ImageFactory.dip2px(getActivity(), 160f),true);
			DialogPopupWindow.setAnimationStyle(R.style.AnimationFadeVertical);
			DialogPopupWindow.showAtLocation(v, Gravity.BOTTOM, 0, 0);
			popupWindow_view.setFocusable(true);
			popupWindow_view.setFocusableInTouchMode(true);
			DialogPopupWindow.setFocusable(true);
			WindowManager.LayoutParams params = getActivity().getWindow().getAttributes();
			// The window is dimmed while the popup shows. However the popup goes (a button, Back or
			// a touch outside), the dismiss listener restores alpha to 1; the paths below also null
			// DialogPopupWindow, so later isShowing checks are skipped.
			params.alpha = 0.7f;
			getActivity().getWindow().setAttributes(params);
			DialogPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
				@Override
				public void onDismiss() {
					WindowManager.LayoutParams params = getActivity().getWindow().getAttributes();
					params.alpha = 1f;
					getActivity().getWindow().setAttributes(params);
				}
			});
			popupWindow_view.setOnKeyListener(new View.OnKeyListener() {
				@Override
				public boolean onKey(View v, int keyCode, KeyEvent event) {
					boolean flag = false;
					// Back is consumed only while the popup is showing; otherwise returning false
					// lets the activity handle it.
					if ((keyCode == KeyEvent.KEYCODE_BACK)&& (DialogPopupWindow != null)&& (DialogPopupWindow.isShowing())) 
					{
						DialogPopupWindow.dismiss();
						DialogPopupWindow = null;
						flag = true;
					}
					return flag;
				}
			});
			// 我取消
			popupWindow_view.findViewById(R.id.btn_canel2).setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							if ((DialogPopupWindow != null) && (DialogPopupWindow.isShowing())) {
								DialogPopupWindow.dismiss();
								DialogPopupWindow = null;
							}
						}
					});
			// 启动相机拍照
			popupWindow_view.findViewById(R.id.btn_headphoto2).setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							if ((DialogPopupWindow != null)&& (DialogPopupWindow.isShowing())) {
								DialogPopupWindow.dismiss();
								DialogPopupWindow = null;
							}
							Intent takeIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
							// The camera writes straight to IMAGE_FILE_NAME in the external
							// storage root; the REQUESTCODE_TAKE branch reads that same file back.
							takeIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(Environment.getExternalStorageDirectory(),IMAGE_FILE_NAME)));
							startActivityForResult(takeIntent,REQUESTCODE_TAKE);
						}
					});
			// 开启本地图库
			popupWindow_view.findViewById(R.id.btn_selector_photo2).setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							if ((DialogPopupWindow != null) && (DialogPopupWindow.isShowing())) {
								DialogPopupWindow.dismiss();
								DialogPopupWindow = null;
							}
							Intent pickIntent = new Intent(Intent.ACTION_PICK,null);
							pickIntent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
							startActivityForResult(pickIntent,REQUESTCODE_PICK);
						}
					});
			break;
     case R.id.record_bnt:// 服务记录
		    Intent intent_record = new Intent(getActivity(), Ecare_HG_ServiceObjectList.class);
		    // The receiving screen reads the key as spelled, "staus".
		    intent_record.putExtra("staus", 1);
			startActivity(intent_record);
			break;		
    case R.id.My_money:// 我的钱包
	       Intent intent_My_money = new Intent(getActivity(), Ecare_HG_Personalinformation_MyMoney.class);
	       startActivity(intent_My_money);  
	        break;		
    case R.id.btn_my_evaluate:// 我的评价
       Intent intent_evaluate = new Intent(getActivity(), Ecare_HG_MyEvaluate_List.class);
       startActivity(intent_evaluate);  
        break;
    case R.id.btn_my_integral:// 我的积分
       // The points query runs off the main thread; a successful reply opens the points list
       // through message 2.
       new Thread(new IntegralThread()).start();
        break;
	case R.id.QR_Code:// 我的二维码
	       Intent intent_QR_Code = new Intent(getActivity(), Ecaer_HG_RewardsActivity.class);
	       startActivity(intent_QR_Code);   
	       break;
	   case R.id.btn_common_problem:// 常见问题
		   Intent intentCommonProblemIntent = new Intent(getActivity(), E_care_HG_WebActivity.class);
		   intentCommonProblemIntent.putExtra("title", "常见问题");
		   intentCommonProblemIntent.putExtra("isLoad", true);
		   // The page address is the share_url resource followed by a fixed path.
		   intentCommonProblemIntent.putExtra("url", getResources().getString(R.string.share_url)+"mobile/procotol/problem_user.html");
		   startActivity(intentCommonProblemIntent);   
			break;
      case R.id.btn_set_item:// 设置菜单
    	   Intent intent_set_item = new Intent(getActivity(), Ecare_HG_Personalinformation_Set_Menu.class);
		   startActivity(intent_set_item);  
		break;		
		default:
			break;
		}
	}
	
	
	
	/**
	 * 意图回调
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		// A crop result returns here as REQUESTCODE_CUTTING, because startPhotoZoom also launches
		// for a result.
		switch (requestCode) {
		// 相册选择图片
		case REQUESTCODE_PICK:
			try {
				// A cancelled gallery pick delivers null data; the resulting NullPointerException
				// is caught, so nothing happens.
				startPhotoZoom(data.getData());
			} catch (NullPointerException e) {
				e.printStackTrace();
			}
			break;
		// 相机拍照
		case REQUESTCODE_TAKE:
			// Only a photo taken (RESULT_OK) is passed on to cropping, from the file the camera
			// wrote; a cancelled camera leaves the avatar as it is.
			if (resultCode == Activity.RESULT_OK) {
				File temp = new File(Environment.getExternalStorageDirectory()+ "/"+ IMAGE_FILE_NAME);
				startPhotoZoom(Uri.fromFile(temp));
			}
			break;
		// 裁剪照片
		case REQUESTCODE_CUTTING:
			// A cancelled crop returns no data and leaves the avatar unchanged.
			if (data != null) {
				setPicToView(data);
			}
			break;
		default:
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * 裁剪图片
	 */
	public void startPhotoZoom(Uri uri) 
	{
		// Asks a crop activity for a square 300 by 300 image. With return-data true, the bitmap
		// comes back in the result extras under "data", which setPicToView reads.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		/**
		 * 发送裁剪信号
		 */
		intent.putExtra("crop", "true");
		/**
		 * 设置X方向上的裁剪比例指定输出照片的宽度和高度
		 */
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		/**
		 * 设置输出照片的像素值
		 */
		intent.putExtra("outputX", 300);
		intent.putExtra("outputY", 300);
		intent.putExtra("return-data", true);
		startActivityForResult(intent, REQUESTCODE_CUTTING);
	}
	/**
	 * save the picture data
	 * 
	 * @param picdata
	 */
	private void setPicToView(Intent picdata)
	{
		Bundle extras = picdata.getExtras();
		if (extras != null) {
			// The cropped bitmap is saved through FileUtil and its path is stored in urlpath
			// before the upload thread starts, because the upload reads that path.
			Bitmap photo = (Bitmap) extras.getParcelable("data");
			urlpath=FileUtil.saveFile(mContext, IMAGE_FILE_NAME, photo);
			new Thread(uploadImageRunnable).start();//开启线程上传
		}
	}
	/**
	 * 上传头像  多图片上传
	 */
	
	Runnable uploadImageRunnable = new Runnable() {
		@Override
		public void run() {	
			Map<String, String> params = new HashMap<String, String>();
			Map<String, String> fileparams = new HashMap<String, String>();	
			List<File> file = new ArrayList<File>();
			try {
				// Endpoint is the ehutong_url resource followed by service/upload/multy1.
				imgUrl =getResources().getString(R.string.ehutong_url)+"service/upload/multy1";
				URL url = new URL(imgUrl);
				Map<String, String[]> strArrayParams = new HashMap<String, String[]>();
				Map<String, String> strParams = new HashMap<String, String>();
				File f0 = new File(urlpath);
				// If the saved file is missing, the file list stays empty and the form fields are
				// still sent.
				if (f0.exists()) {
					file.add(f0);
				}
				// Form fields: the uploader's user id, picture type "9" and file name "1.jpg",
				// each sent as one-element arrays except the uploader.
				strParams.put("uploader",userClass.getUserId());
				String[] pictureTypes = { "9" };
				strArrayParams.put("pictureTypes", pictureTypes);
				String[] filenames = new String[1];
				filenames[0] = "1.jpg";
				strArrayParams.put("filenames", filenames);
				HttpURLConnection conn = (HttpURLConnection) url.openConnection();
				conn.setConnectTimeout(5000);
				conn.setDoOutput(true);
				conn.setRequestMethod("POST");
				conn.setUseCaches(false);
				conn.setRequestProperty("ser-Agent", "Fiddler");
				conn.setRequestProperty("Content-Type","multipart/form-data; boundary=--my_boundary--");
				OutputStream os = conn.getOutputStream();
				DataOutputStream ds = new DataOutputStream(os);
				// NetUtil writes the multipart body in this order: files, string arrays, plain
				// strings, then the closing marker.
				NetUtil.writeFileParams2(file, ds);
				NetUtil.writeStringArrayParams(strArrayParams, ds);
				NetUtil.writeStringParams(strParams, ds);
				NetUtil.paramsEnd(ds);
				os.close();
				// 接口返回是否成功的code
				int resultCode = conn.getResponseCode();
				// On 200 the body goes into resultStr for handler case 4; any other status shows
				// the failed-save toast through code -1.
				if (resultCode == HttpURLConnection.HTTP_OK) {
					InputStream is = conn.getInputStream();
					resultStr = NetUtil.readString(is);
					Message msg = new Message();
					msg.what = 4;
					mHandler.sendMessage(msg);
				} else {
					Message msg = new Message();
					msg.what = -1;
					mHandler.sendMessage(msg);
				}
			} catch (Exception e) {
				e.printStackTrace();
				Message msg = new Message();
				msg.what = -1;
				mHandler.sendMessage(msg);
			}
		}
	};			
	
	/**
	 * 加载网络图片
	 */
	Runnable loadHttpImageRunnable = new Runnable() {
		@Override
		public void run() {
			try {			
				// Reads the stored head image URL; a missing or malformed one throws, and the
				// exception is only printed, so no message is sent.
				URL myFileURL = new URL(userClass.getHeadImage());			
				HttpURLConnection conn = (HttpURLConnection) myFileURL.openConnection();
				conn.setConnectTimeout(6000);
				conn.setDoInput(true);
				conn.setUseCaches(false);
				InputStream is = conn.getInputStream();
				// The stream is decoded before the status is checked. If decoding yields null,
				// getHeight throws and the avatar stays as it was.
				bitmap = BitmapFactory.decodeStream(is);
				is.close();
				if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
					// The bitmap's own height is passed as the corner value to
					// ImageFactory.toRoundCorner.
					bitmap = ImageFactory.toRoundCorner(bitmap, bitmap.getHeight());
					Message msg = new Message();
					msg.what = 1;
					mHandler.sendMessage(msg);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};
	
	/**
	 * 加载网络扫一扫图片
	 */
	Runnable erloadHttpImageRunnable = new Runnable() {
		@Override
		public void run() {
			try {
				// Built from the erweima_url resource plus a fixed path, e.g. user 42 gives
				// upload_images/qrCode/c_42.jpg.
				URL myFileURL = new URL(getResources().getString(R.string.erweima_url)+"upload_images/qrCode/c_"+userClass.getUserId()+".jpg");
				HttpURLConnection conn = (HttpURLConnection) myFileURL.openConnection();
				conn.setConnectTimeout(6000);
				conn.setDoInput(true);
				conn.setUseCaches(false);
				InputStream is = conn.getInputStream();
				// HttpURLConnection throws from getInputStream on error statuses, and that
				// exception is only printed. So code 3 is sent only for other statuses that are
				// not 200.
				if(conn.getResponseCode()==HttpURLConnection.HTTP_OK){
				erbitmap = BitmapFactory.decodeStream(is);
				Message msg = new Message();
				msg.what = 0;
				mHandler.sendMessage(msg);	
				}else{
				mHandler.sendEmptyMessage(3);
				}
				is.close();				
			} catch (Exception e) {
				e.printStackTrace();
			}			
		}
	};

	
/*
 * 修改用户头像信息
 */
	public class SmbitThread implements Runnable {
		public void run() {
			try {
				JSONObject jsonObject = new JSONObject();
				jsonObject.put("userId", userClass.getUserId());
				jsonObject.put("headImage", userClass.getHeadImage());
				jsonExchange = JsonObjectFactory.HttpPostData(getResources().getString(R.string.ehutong_url)+  "service/user/edit", jsonObject);
				if (jsonExchange.State) {
					Message msg = new Message();
				} else if (!jsonExchange.State) {
					Message msg = new Message();
				}
			} catch (Exception e) {
				Message msg = new Message();
			}
		}
   }
    //查询用户积分
    public class IntegralThread implements Runnable {
	public void run() {
		try {
			Message msg = new Message();
			String id=userClass.getUserId();
			jsonExchange = JsonObjectFactory.GET(getResources().getString(R.string.ehutong_url)+  "service/user/"+id);
			if (jsonExchange.State) {
				msg.what = 2;
				mHandler.sendMessage(msg);
			} else if (!jsonExchange.State) {
				msg.what = 3;
				mHandler.sendMessage(msg);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	  }
    }
}
