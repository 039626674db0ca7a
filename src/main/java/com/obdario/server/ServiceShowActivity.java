/*
 * Shows the detail page of one service. onCreate reads the service id from the launching intent
 * and posts a ServiceDetailRequest, whose callbacks show and dismiss a shared progress dialog. A
 * successful JSON body is parsed into serviceInfo, and refreshShowViewsData copies it into the
 * header, the text views and a generated column of pictures. The same serviceInfo later feeds the
 * click handlers for editing, opening the owner's profile and sharing to WeChat or QQ; a WeChat
 * share first downloads a thumbnail on a background task. Scrolling fades the title bar in, and
 * the back key closes an open share panel before leaving the page.
 */
package com.obdario.server;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obdario.BaseActivity;
import com.obdario.PMApplication;
import com.obdario.api.ApiResponse;
import com.obdario.api.ResponseListener;
import com.obdario.AppConstants;
import com.obdario.ammweixin.QQShareHelper;
import com.obdario.ammweixin.WeChatShareHelper;
import com.obdario.mine.NewUserMessageActivity;
import com.obdario.server.request.ServiceDetailRequest;
import com.obdario.server.javabean.OneServiceItem;
import com.obdario.server.javabean.ServiceArea;
import com.obdario.server.javabean.ServiceImage;
import com.obdario.utils.BitmapUtil;
import com.obdario.utils.ThumbUtils;
import com.obdario.utils.HashUtils;
import com.obdario.utils.PreferenceUtils;
import com.obdario.utils.ToastUtils;
import com.obdario.utils.widget.CircleImageView;
import com.obdario.utils.widget.MeachilScrollViewListenerEvery;
import com.obdario.utils.widget.dialog.PMProgressDialog;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.mm.sdk.openapi.WXWebpageObject;
import com.viewgroup.zongdongyuan.R;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

public class ServiceShowActivity extends BaseActivity implements View.OnClickListener,ResponseListener{
	
	/**
	 * Title bar whose background alpha starts at 0 in initAllViews and then follows the scroll
	 * listener.
	 */
	RelativeLayout relativeLayoutTitle;
	MeachilScrollViewListenerEvery scrollView1;
	
	/**
	 * Share panel, shown from the share icon only once share data has loaded, and hidden by
	 * view_share or the back key.
	 */
	RelativeLayout relativeLayout_share;
	View view_share;
	RelativeLayout layout_WeiXin;
	RelativeLayout layout_WeiXinQuan;
	RelativeLayout layout_QQ;
	RelativeLayout layout_QQZone;
	
	ImageView imageView_back;
	ImageView imageView_share;
	ImageView imageView_edit;
	CircleImageView imageView_head;
	TextView textView_name;
	TextView textView_team;
	TextView textView_serviceAddr;
	TextView textView_serviceIntro;
	LinearLayout layout_servicePicShow;
	
	ImageView imageView_bg;
	TextView textView_title;
	TextView textView_price;
	RelativeLayout layout_user;
	
	TextView tv_typeName;
	
	/**
	 * Parsed detail, null until a successful response; the share-icon, edit and user handlers
	 * check it for null before use.
	 */
	OneServiceItem serviceInfo;
	/**
	 * One progress dialog shared by the request callbacks and ShareImageTask.
	 */
	PMProgressDialog dialog;
	ServiceDetailRequest detailRequest;
	
	DisplayImageOptions options;
	
	/**
	 * Picture sizes in pixels, scaled from a 720-wide reference to the screen width in onCreate;
	 * refreshShowViewsData recomputes pic_Height per image.
	 */
	int pic_PaddingHeight=0;
	int pic_Width;
	int pic_Height;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.service_show);
		initAllViews();
		dialog=new PMProgressDialog(this);
		
		detailRequest=new ServiceDetailRequest(this);
		detailRequest.setOnResponseListener(this);
		
		Intent intent=getIntent();
		detailRequest.setServiceId(intent.getStringExtra("id"));
		// The edit icon shows when no owner id was passed or the owner is the current user;
		// AppConstants.uid is the receiver of equals, so it must not be null here.
		if(intent.getStringExtra("userId")==null||AppConstants.uid.equals(intent.getStringExtra("userId"))){
			imageView_edit.setVisibility(View.VISIBLE);
		}
		else {
			imageView_edit.setVisibility(View.GONE);
		}
		
		Display display = getWindowManager().getDefaultDisplay();
		// On a 1080-pixel-wide screen: padding 1080*10/720 = 15, width 1080, and the default
		// height 1080*405/720 = 607 after integer division.
		pic_PaddingHeight=display.getWidth() * 10 / 720;
		pic_Width=display.getWidth() * 720/ 720;
		pic_Height=display.getWidth() * 405 / 720;
		
		// Empty or failed URLs show the product placeholder, each view is cleared before loading,
		// and RGB_565 uses two bytes per pixel instead of four.
		options = new DisplayImageOptions.Builder()
		.showImageForEmptyUri(R.drawable.icon_product_bg)
		.showImageOnFail(R.drawable.icon_product_bg)
		.resetViewBeforeLoading(true)
		.cacheOnDisk(true)
		.imageScaleType(ImageScaleType.EXACTLY)
		.bitmapConfig(Bitmap.Config.RGB_565)
		.considerExifParams(true)
		.build();
		// The request is sent last, so the views, dialog and options exist before any callback can
		// touch them.
		detailRequest.executePost();
	}
	
	private void initAllViews(){
		relativeLayoutTitle=(RelativeLayout)findViewById(R.id.relativeLayoutTitle);
		// Starting at alpha 0 makes the title bar transparent until the page is scrolled.
		relativeLayoutTitle.getBackground().setAlpha(0);
		
		scrollView1=(MeachilScrollViewListenerEvery)findViewById(R.id.scrollView1);
		initScrollChangeColor();
		
		relativeLayout_share=(RelativeLayout)findViewById(R.id.relativeLayout_share);
		view_share=(View)findViewById(R.id.view_share);
		view_share.setOnClickListener(this);
		layout_WeiXin=(RelativeLayout)findViewById(R.id.layout_WeiXin);
		layout_WeiXin.setOnClickListener(this);
		layout_WeiXinQuan=(RelativeLayout)findViewById(R.id.layout_WeiXinQuan);
		layout_WeiXinQuan.setOnClickListener(this);
		layout_QQ=(RelativeLayout)findViewById(R.id.layout_QQ);
		layout_QQ.setOnClickListener(this);
		layout_QQZone=(RelativeLayout)findViewById(R.id.layout_QQZone);
		layout_QQZone.setOnClickListener(this);
		
		imageView_back=(ImageView)findViewById(R.id.imageView_back);
		imageView_back.setOnClickListener(this);
		imageView_share=(ImageView)findViewById(R.id.imageView_share);
		imageView_share.setOnClickListener(this);
		imageView_edit=(ImageView)findViewById(R.id.imageView_edit);
		imageView_edit.setOnClickListener(this);
		imageView_head=(CircleImageView)findViewById(R.id.imageView_head);
		textView_name=(TextView)findViewById(R.id.textView_name);
		textView_team=(TextView)findViewById(R.id.textView_team);
		textView_serviceAddr=(TextView)findViewById(R.id.textView_serviceAddr);
		textView_serviceIntro=(TextView)findViewById(R.id.textView_serviceIntro);
		layout_servicePicShow=(LinearLayout)findViewById(R.id.layout_servicePicShow);
		textView_title=(TextView)findViewById(R.id.textView_title);
		textView_price=(TextView)findViewById(R.id.textView_price);
		tv_typeName=(TextView)findViewById(R.id.tv_typeName);
		imageView_bg=(ImageView)findViewById(R.id.imageView_bg);
		
		layout_user=(RelativeLayout)findViewById(R.id.layout_user);
		layout_user.setOnClickListener(this);
	}
	
	private void initScrollChangeColor() {
		scrollView1.setOnScrollListener(new MeachilScrollViewListenerEvery.OnScrollListener() {
		
			@Override
			public void onTouchScrolled() {
				// title bar alpha follows the scroll offset, clamped to 0..255
				int y = scrollView1.getScrollY();
				// For example, a scroll of 300 gives alpha 255, and a scroll of 120 gives 120.
				if (y > 255) {
					y = 255;
				} else if (y < 0) {
					y = 0;
				}
				
				relativeLayoutTitle.getBackground().setAlpha(y);
			}
		});
	    
	}

	@Override
	public void onFailure(ApiResponse msg) {
		// Only the dialog is hidden; the views keep their layout values and serviceInfo stays as
		// it was.
		dialog.dismiss();
	}

	@Override
	public void onStart(ApiResponse apiResponse) {
    	dialog.setMsgText(getString(R.string.handle));
    	dialog.show();
	}

	@Override
	public void onSuccess(ApiResponse msg) {
		dialog.dismiss();
        try {
    		// The body must be a JSON object; any other value fails the cast and, like a missing
    		// key, ends in the catch below.
    		JSONObject myjsonobject=(JSONObject) new JSONTokener(msg.getBody()).nextValue();
    		int status=myjsonobject.getInt("status");
    		// Status 1 carries the data under msg; any other status carries a text under the same
    		// key, which is shown as a toast.
    		if(status==1){
    			JSONObject serviceObject=myjsonobject.getJSONObject("msg");
    			JSONObject info=serviceObject.getJSONObject("info");
    			JSONObject userInfo=serviceObject.getJSONObject("userInfo");
    			JSONObject shareInfo=serviceObject.getJSONObject("shareInfo");
    			
    			serviceInfo=new OneServiceItem();
    			
    			serviceInfo.id=info.getString("id");
    			serviceInfo.title=info.getString("title");
    			serviceInfo.faceUrl=info.getString("faceUrl");
    			serviceInfo.type=info.getString("type");
    			serviceInfo.typeName=info.getString("typeName");
    			JSONArray areaList=info.getJSONArray("area");
    			// Each area becomes a ServiceArea; the titles are joined later for the address
    			// line.
    			for(int i=0;i<areaList.length();i++){
    				ServiceArea area=new ServiceArea();
    				JSONObject oneArea=(JSONObject) areaList.get(i);
    				
    				area.id=oneArea.getString("area_id");
    				area.title=oneArea.getString("title");
    				
    				serviceInfo.area.add(area);
    			}
    			serviceInfo.content=info.getString("content");
    			JSONArray imgsUrlList=info.getJSONArray("imgsUrl");
    			// Each image keeps its width and height so refreshShowViewsData can size its view
    			// before the picture loads.
    			for(int i=0;i<imgsUrlList.length();i++){
    				ServiceImage image=new ServiceImage();
    				JSONObject oneImgUrl=(JSONObject) imgsUrlList.get(i);
    				
    				image.id=oneImgUrl.getString("id");
    				image.url=oneImgUrl.getString("url");
    				image.width=oneImgUrl.getInt("width");
    				image.height=oneImgUrl.getInt("height");
    				
    				serviceInfo.imgsUrl.add(image);
    			}
    			serviceInfo.price=info.getString("price");
    			
    			serviceInfo.userInfo.id=userInfo.getString("id");
    			serviceInfo.userInfo.username=userInfo.getString("username");
    			serviceInfo.userInfo.groupName=userInfo.getString("groupName");
    			serviceInfo.userInfo.avatar=userInfo.getString("avatar");
    			
    			serviceInfo.shareInfo.shareTitle=shareInfo.getString("shareTitle");
    			serviceInfo.shareInfo.shareContent=shareInfo.getString("shareContent");
    			serviceInfo.shareInfo.shareImg=shareInfo.getString("shareImg");
    			serviceInfo.shareInfo.shareUrl=shareInfo.getString("shareUrl");
    			
    			refreshShowViewsData();
    		}
    		else{
    			ToastUtils.showToast(this, myjsonobject.getString("msg"));
    		}
        	}catch (Exception e) {
			// Logs the raw body that failed to parse; the page keeps whatever it already showed.
			Log.v("解析json错误", msg.getBody());
			e.printStackTrace();
		}
	}
	
	/**
	 * Downloads the share image off the UI thread, then builds and sends a WeChat webpage message;
	 * sendToSession picks a chat when true and the timeline when false.
	 */
	public class ShareImageTask extends AsyncTask {
		boolean sendToSession=true;
		
		public ShareImageTask(boolean sendToSession){
			this.sendToSession=sendToSession;
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			dialog.show();
		}
		
		@Override
		protected Object doInBackground(Object... params) {
			// The caller passes a String[], so the cast holds, and only its first element is
			// fetched.
			return downloadThumbnail((String[]) params);
		}

		protected Bitmap downloadThumbnail(String... url) {
			HttpClient httpClient = new DefaultHttpClient();
			HttpGet request = new HttpGet(url[0]);
			HttpResponse response;
			Bitmap bmp = null;
			InputStream is = null;
			try {
				response = httpClient.execute(request);
				// Only a 200 response is read; any other status leaves bmp null.
				if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
					is = response.getEntity().getContent();
					ByteArrayOutputStream bos = new ByteArrayOutputStream();
					byte[] b = new byte[1024];
					int n;
					// Copies the body in 1024-byte chunks until read returns -1, so the whole
					// image is in memory before decoding.
					while ((n = is.read(b)) != -1) {
						bos.write(b, 0, n);
					}
					byte[] byteArray = bos.toByteArray();

					bmp = BitmapFactory.decodeByteArray(byteArray, 0,
							byteArray.length);

					is.close();
					bos.close();
				}

			} catch (Exception e) {
			} finally {
				// Closes the stream again in case an exception skipped the close above, and the
				// connection manager is shut down on every path.
				if (is != null) {
					try {
						is.close();
					} catch (Exception e) {
					}
				}
				httpClient.getConnectionManager().shutdown();
			}
			// A failed download or decode stays null; otherwise the bitmap is scaled to 90 by 90
			// for the thumbnail.
			if (bmp != null) {
				bmp = BitmapUtil.scaleBitmap(bmp, 90, 90);
			}
			return bmp;
		}
		
		@Override
		protected void onPostExecute(Object bmp) {
			// Runs on the UI thread, so the dialog and the WeChat helper can be used directly.
			shareToWeixin((Bitmap)bmp);
		}
		
		protected void shareToWeixin(Bitmap bmp) {
			super.onPostExecute(bmp);

			// 初始化一个WXWebpageObject对象
			WXWebpageObject wxMediaObject = new WXWebpageObject();
			wxMediaObject.webpageUrl=serviceInfo.shareInfo.shareUrl;
			// 用WXWebpageObject对象初始化一个WXMediaMessage对象
			WXMediaMessage msg = new WXMediaMessage(wxMediaObject);
			msg.title=serviceInfo.shareInfo.shareTitle;
			msg.description=serviceInfo.shareInfo.shareContent;
			msg.thumbData = ThumbUtils.bmpToByteArray(bmp, true);
			// The dialog is dismissed before the message is handed to WeChat.
			dialog.dismiss();
			if(sendToSession){
				WeChatShareHelper.shareToSession(ServiceShowActivity.this,msg);
			}
			else {
				WeChatShareHelper.shareToTimeline(ServiceShowActivity.this, msg);
			}
		}
	}
	
	private void refreshShowViewsData(){
		// The avatar URL is AppConstants.avatarUrlPrefix, then the avatar value, then the suffix;
		// an empty avatar skips the load.
		if(!"".equals(serviceInfo.userInfo.avatar)){
			ImageLoader.getInstance().displayImage(AppConstants.avatarUrlPrefix+serviceInfo.userInfo.avatar+AppConstants.avatarUrlSuffix, imageView_head, options, null);
		}
		textView_name.setText(serviceInfo.userInfo.username);
		// The team label is hidden when groupName is empty, but its text is still set.
		if(!"".equals(serviceInfo.userInfo.groupName)){
			textView_team.setVisibility(View.VISIBLE);
		}
		else {
			textView_team.setVisibility(View.GONE);
		}
		textView_team.setText(serviceInfo.userInfo.groupName);
		String areaString="";
		// Titles are joined with a space after each one, so areas "A" and "B" give "A B ".
		for(int i=0;i<serviceInfo.area.size();i++){
			areaString+=serviceInfo.area.get(i).title+" ";
		}
		textView_serviceAddr.setText(areaString);
		textView_serviceIntro.setText(serviceInfo.content);
		textView_title.setText(serviceInfo.title);
		textView_price.setText("￥"+serviceInfo.price);
		tv_typeName.setText(serviceInfo.typeName);
		
		// Clearing first keeps a second successful response from adding a duplicate set of
		// pictures.
		layout_servicePicShow.removeAllViews();
		
		for(int i=0;i<serviceInfo.imgsUrl.size();i++){
			ImageView pic=new ImageView(this);
			pic.setScaleType(ImageView.ScaleType.CENTER_CROP);
			layout_servicePicShow.addView(pic);
			// A 1080-wide view for an 800 by 600 image gets height 1080*600/800 = 810. An image
			// without positive sizes reuses the previous pic_Height.
			if(serviceInfo.imgsUrl.get(i).height>0&&serviceInfo.imgsUrl.get(i).width>0){
				pic_Height=pic_Width*serviceInfo.imgsUrl.get(i).height/serviceInfo.imgsUrl.get(i).width;
			}
			LinearLayout.LayoutParams params=new LinearLayout.LayoutParams(pic_Width, pic_Height);
			pic.setLayoutParams(params);
			
			// The loader receives the image URL with AppConstants.imageUrlSuffix appended.
			ImageLoader.getInstance().displayImage(serviceInfo.imgsUrl.get(i).url+AppConstants.imageUrlSuffix, pic, options, null);
			
			//设置图片的内边框
			pic.setPadding(pic_PaddingHeight, pic_PaddingHeight, pic_PaddingHeight, pic_PaddingHeight);
			
			//添加分隔线
			View view=new View(this);
			// Spacer between pictures, twice the padding tall, for example 30 pixels on a
			// 1080-wide screen.
			layout_servicePicShow.addView(view);
			view.setLayoutParams(new LinearLayout.LayoutParams(pic_Width,pic_PaddingHeight*2));
			
		}
		// The face URL goes to the top background; an empty value leaves the layout's image in
		// place.
		if(!"".equals(serviceInfo.faceUrl)){
			ImageLoader.getInstance().displayImage(serviceInfo.faceUrl, imageView_bg, options, null);
		}
	}

	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.imageView_back:
			finish();
			break;
		case R.id.imageView_share:
			//分享
			if(serviceInfo!=null&&!"".equals(serviceInfo.shareInfo.shareUrl)){
				relativeLayout_share.setVisibility(View.VISIBLE);
			}
			else {
				ToastUtils.showToast(this, "获取信息失败，不能分享");
			}
			break;
		case R.id.imageView_edit:
			//编辑
			if(serviceInfo!=null&&serviceInfo.id!=null){
				Intent intent=new Intent(this,ServiceEditActivity.class);
				intent.putExtra("id"	, serviceInfo.id);
				startActivity(intent);
				// This page is closed after the editor starts, so leaving the editor does not
				// return to this page.
				finish();
			}
			else	{
				ToastUtils.showToast(this, "获取信息失败，不可编辑");
			}
			break;
		case R.id.layout_user:
			//点击用户，进用户详情页
			if(serviceInfo!=null&&serviceInfo.userInfo.id!=null){
				Intent intent=new Intent(this,NewUserMessageActivity.class);
				intent.putExtra("userId", serviceInfo.userInfo.id);
				startActivity(intent);
			}
			break;
		case R.id.view_share:
			//隐藏分享选项
			relativeLayout_share.setVisibility(View.GONE);
			break;
		case R.id.layout_WeiXin:
			//分享到微信会话
			
			if(!WeChatShareHelper.isWeChatInstalled(this)){				
				// Without WeChat installed, the click ends here with a toast and no download
				// starts.
				ToastUtils.showToast(this, "你还未安装微信应用");
				return;
			}

            //下载缩略图 并返回bitmap
            String shareImgUrl=serviceInfo.shareInfo.shareImg;
            // The thumbnail download runs first, and ShareImageTask sends the message to a chat
            // once it finishes.
            new ShareImageTask(true).execute(new String[]{shareImgUrl});
			break;
		case R.id.layout_WeiXinQuan:
			//分享到微信朋友圈
			if(!WeChatShareHelper.isWeChatInstalled(this)){				
				ToastUtils.showToast(this, "你还未安装微信应用");
				return;
			}
			String shareImgUrl2=serviceInfo.shareInfo.shareImg;
            // Same flow as the chat share, with false selecting the timeline.
            new ShareImageTask(false).execute(new String[]{shareImgUrl2});
			break;
		case R.id.layout_QQ:
			//分享到QQ会话
			Bundle params = QQShareHelper.buildQQParams(serviceInfo.shareInfo.shareTitle, serviceInfo.shareInfo.shareContent,
					serviceInfo.shareInfo.shareUrl,serviceInfo.shareInfo.shareImg);
			// QQ takes the image URL directly, so no download happens, and no result listener is
			// passed.
			QQShareHelper.shareToQQ(this,params , null);
			break;
		case R.id.layout_QQZone:
			//分享到QQ空间
			Bundle zoneParams = QQShareHelper.buildQZoneParams(serviceInfo.shareInfo.shareTitle, serviceInfo.shareInfo.shareContent,
					serviceInfo.shareInfo.shareUrl,serviceInfo.shareInfo.shareImg);
			QQShareHelper.shareToQZone(this,zoneParams , null);
			break;
		default:
			break;
		}
	}
	
	private String getUrlFromResult(String urlPrefix){
		String host=urlPrefix;
		if(host.contains("?")){
			host+="&";
		}
		else {
			host+="?";
		}
		String aboutLogin = "hash="
				+ PreferenceUtils.getString(PMApplication.getAppContext(), "usercode");
		// ctime is in seconds; the token hashes the salt followed by this same ctime, so both
		// values go out together.
		String ctime = System.currentTimeMillis() / 1000 + "";
		String token = HashUtils.hash("YOUR_TOKEN_SALT" + ctime);
		aboutLogin += "&token=" + token;
		aboutLogin += "&ctime=" + ctime;
		host += aboutLogin;
		return host;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(keyCode==KeyEvent.KEYCODE_BACK){
			// With the share panel open, back only hides the panel and skips super, so the page
			// stays open.
			if(relativeLayout_share.getVisibility()==View.VISIBLE){
				relativeLayout_share.setVisibility(View.GONE);
				return false;
			}
		}
		return super.onKeyDown(keyCode, event);
	}
}
