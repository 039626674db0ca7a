/*
 * This activity creates or edits a service listing: with no "id" extra it starts with a blank
 * form, and otherwise it loads the service detail from the server and fills the form from it. The
 * cover image, the gallery images and the service areas live in public static fields (face, drr,
 * serviceAreas), which onCreate resets and which onResume and onActivityResult redraw from.
 * Locally picked images are queued on a background upload thread. Its callback writes the server
 * id and url back into face, or into each drr entry whose uuid matches. submit checks the form and
 * refuses while any image still lacks a server id, then posts the comma-joined area and image ids.
 * Delete and exit both go through a confirm dialog first.
 */
package com.obdario.server;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obdario.BaseActivity;
import com.obdario.api.ApiResponse;
import com.obdario.api.ResponseListener;
import com.obdario.product.upload.ProductUploadThread;
import com.obdario.product.javabean.ProductImage;
import com.obdario.server.request.DeleteServiceRequest;
import com.obdario.server.request.ServiceDetailRequest;
import com.obdario.server.request.ServiceSubmitRequest;
import com.obdario.server.javabean.ServiceArea;
import com.obdario.server.javabean.ServiceImage;
import com.obdario.server.javabean.ServiceInfo;
import com.obdario.utils.ConfirmDialog;
import com.obdario.utils.ToastUtils;
import com.obdario.utils.widget.dialog.PMProgressDialog;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.viewgroup.zongdongyuan.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

public class ServiceEditActivity extends BaseActivity implements View.OnClickListener{
	
	/**
	 * Request codes for startActivityForResult, matched in onActivityResult. GET_ADDR has no case
	 * there, so the area text is rebuilt from serviceAreas in onResume instead.
	 */
	private static final int GET_PICTURE=0;
	private static final int GET_FACE=1;
	private static final int GET_TYPE=2;
	private static final int GET_ADDR=3;
	private static final int EDIT_Introduce=4;
	private static final int BACK_FROM_PictureShow=5;
	
	ImageView imageView_back;
	TextView textView_title;
	TextView textView_delete;
	Button button_send;
	
	ImageView imageView_face;
	TextView tv_cover;
	View view_cover;
	RelativeLayout relativeLayout_face;
	
	EditText editText_serviceName;
	TextView textView_type;
	RelativeLayout relativeLayout_type;
	TextView textView_serviceAddr;
	RelativeLayout relativeLayout_serviceAddr;
	
	EditText editText_price;
	TextView tv_introduce;
	
	LinearLayout linearLayout_pictures_show;
	
	/**
	 * Gallery images in display order. An entry whose id is still null has only a localPath and is
	 * waiting for its upload; the upload listener fills in its id and url.
	 */
	public static List<ServiceImage> drr = new ArrayList<ServiceImage>();
	/**
	 * Cover image. A null id means it is not yet on the server, which blocks submit.
	 */
	public static ServiceImage face = new ServiceImage();
	/**
	 * Chosen service areas. The list is read by refreshAddrTextView and joined into the submitted
	 * area ids.
	 */
	public static ArrayList<ServiceArea> serviceAreas = new ArrayList<ServiceArea>();
	
	LayoutInflater inflater;
	PMProgressDialog dialog;
	DisplayImageOptions options;
	
	/**
	 * Created and started in onCreate, and stopped in onDestroy before the activity goes away.
	 */
	ProductUploadThread updateThread;//上传图片线程
	
	/**
	 * Form values. An id of "" means create mode, and that "" is also what submit sends.
	 */
	ServiceInfo serviceInfo;
	
	@Override
	protected void onDestroy() {
		updateThread.stopThread();
		super.onDestroy();
	}
	
	//页面不可见执行
	@Override
	protected void onPause() {
		super.onPause();
		com.umeng.analytics.MobclickAgent.onPageEnd("ServiceEditActivity");
	}
	//页面可见执行
	@Override
	protected void onResume() {
		super.onResume();
		// Runs each time the screen comes back, so areas chosen on another screen show up here.
		refreshAddrTextView();
		com.umeng.analytics.MobclickAgent.onPageStart("ServiceEditActivity");
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.service_edit);
		
		// The fields are static and outlive any one instance, so they are emptied here to keep one
		// edit session's images and areas out of the next.
		serviceAreas.clear();
		drr.clear();
		face = new ServiceImage();
		serviceInfo=new ServiceInfo();
		updateThread = new ProductUploadThread(this, "services");
		// The uuid is checked against the cover first and then against every gallery entry. Only
		// the cover's localPath is cleared; a gallery entry is treated as uploaded once its url is
		// set.
		updateThread.setUploadListener(new ProductUploadThread.UploadListener() {
			@Override
			public void onUploaded(String uuid, String imageId, String imageUrl) {
				if(uuid.equals(face.uuid)){
					face.id = imageId;
					face.url = imageUrl;
					face.localPath = null;
				}else{
					for(int i=0;i<drr.size();i++){
						if(uuid.equals(drr.get(i).uuid)){
							drr.get(i).id = imageId;
							drr.get(i).url = imageUrl;
						}
					}
				}
			}
		});
		updateThread.startThread();
		
		Intent intent = getIntent();
		serviceInfo.id=intent.getStringExtra("id");
		// A missing extra becomes "", so the "".equals test in initAllViews selects create mode.
		if(serviceInfo.id==null){
			serviceInfo.id="";
		}
		
		inflater = (LayoutInflater) ServiceEditActivity.this
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		dialog = new PMProgressDialog(this);
		// options is built only after this call. In create mode drr was just cleared, so
		// refreshLayoutItems loads no images yet and does not need options.
		initAllViews();

		options = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.icon_product_bg)
				.showImageOnFail(R.drawable.icon_product_bg)
				.resetViewBeforeLoading(true).cacheOnDisk(true)
				.imageScaleType(ImageScaleType.EXACTLY)
				.bitmapConfig(Bitmap.Config.RGB_565).considerExifParams(true)
				.build();
	}

	private void initAllViews(){
		imageView_back = (ImageView) findViewById(R.id.imageView_back);
		imageView_back.setOnClickListener(this);
		textView_title = (TextView) findViewById(R.id.textView_title);
		textView_delete = (TextView) findViewById(R.id.textView_delete);
		textView_delete.setOnClickListener(this);
		button_send = (Button) findViewById(R.id.button_send);
		button_send.setOnClickListener(this);
		
		imageView_face = (ImageView) findViewById(R.id.imageView_face);
		tv_cover = (TextView) findViewById(R.id.tv_cover);
		view_cover = findViewById(R.id.view_cover);
		relativeLayout_face = (RelativeLayout) findViewById(R.id.relativeLayout_face);
		
		editText_serviceName = (EditText) findViewById(R.id.editText_serviceName);
		textView_type = (TextView) findViewById(R.id.textView_type);
		relativeLayout_type = (RelativeLayout) findViewById(R.id.relativeLayout_type);
		textView_serviceAddr = (TextView) findViewById(R.id.textView_serviceAddr);
		relativeLayout_serviceAddr = (RelativeLayout) findViewById(R.id.relativeLayout_serviceAddr);
		editText_price = (EditText) findViewById(R.id.editText_price);
		tv_introduce = (TextView) findViewById(R.id.tv_introduce);
		
		linearLayout_pictures_show = (LinearLayout) findViewById(R.id.linearLayout_pictures_show);
		
		relativeLayout_face.setOnClickListener(this);
		relativeLayout_type.setOnClickListener(this);
		relativeLayout_serviceAddr.setOnClickListener(this);
		tv_introduce.setOnClickListener(this);

		// Create mode hides delete and draws only the add tile. Edit mode fetches the service and
		// draws the form once the response is parsed.
		if("".equals(serviceInfo.id)){
			textView_title.setText("创建服务");
			textView_delete.setVisibility(View.GONE);
			refreshLayoutItems();
		}else{
			textView_title.setText("编辑服务");
			textView_delete.setVisibility(View.VISIBLE);
			requestServiceForEdit(serviceInfo.id);
		}
	}
	
	//请求服务信息并编辑
	private void requestServiceForEdit(String id){
		ServiceDetailRequest serviceDetailRequest=new ServiceDetailRequest(this);
		serviceDetailRequest.setServiceId(id);
		serviceDetailRequest
				.setOnResponseListener(new ResponseListener() {

					@Override
					public void onStart(ApiResponse apiResponse) {
						dialog.setMsgText("正在加载...");
						dialog.show();
					}

					@Override
					public void onSuccess(ApiResponse apiResponse) {
						dialog.dismiss();
						try {
							// Status 1 means success and any other status shows "msg" as a toast.
							// A missing key throws, and the catch only logs the body, so fields
							// already assigned keep their values.
							JSONObject jsonObject = (JSONObject) new JSONTokener(
									apiResponse.getBody()).nextValue();
							if (jsonObject.getInt("status") == 1) { // 成功
								JSONObject msg = jsonObject
										.getJSONObject("msg");
								JSONObject info = msg.getJSONObject("info");
								
								serviceInfo.id = info.getString("id");
								serviceInfo.title=info.getString("title");
								serviceInfo.type = info.getString("type");
								serviceInfo.typeName = info.getString("typeName");
								
								//封面图
								face.id=info.getString("faceimg");
								// A loaded cover has both an id and a url, so refreshFace displays
								// it from the url and submit does not wait for any upload.
								face.url=info.getString("faceUrl");
								
								//服务范围
								JSONArray arrays = info.getJSONArray("area");
								for (int i = 0; i < arrays.length(); i++) {
									ServiceArea serviceArea = new ServiceArea();
									JSONObject array = (JSONObject) arrays.get(i);
									serviceArea.id = array.getString("area_id");
									serviceArea.title = array.getString("title");
									// Each area is appended to serviceAreas, which onCreate left
									// empty.
									serviceAreas.add(serviceArea);
								}
								
								serviceInfo.content=info.getString("content");
								
								//图片数组
								JSONArray imgsUrl = info.getJSONArray("imgsUrl");
								for (int i = 0; i < imgsUrl.length(); i++) {
									ServiceImage image=new ServiceImage();
									JSONObject array=(JSONObject) imgsUrl.get(i);
									image.id=array.getString("id");
									image.url=array.getString("url");
									
									// Loaded images already carry an id and url, so
									// refreshLayoutItems hides their overlay and does not queue
									// them for upload.
									drr.add(image);
								}
								serviceInfo.price = info.getString("price");
								
								refreshShowViewsData();
							}else{
								ToastUtils.showToast(ServiceEditActivity.this, jsonObject.getString("msg"));
							}
						} catch (Exception e) {
							Log.v("解析json错误", apiResponse.getBody());
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(ApiResponse apiResponse) {
						dialog.dismiss();
					}

				});
		serviceDetailRequest.executePost();
	}
	
	//服务信息加载到界面
	private void refreshShowViewsData(){
		refreshFace();
		editText_serviceName.setText(serviceInfo.title);
		textView_type.setText(serviceInfo.typeName);
		refreshAddrTextView();
		editText_price.setText(serviceInfo.price);
		tv_introduce.setText(serviceInfo.content);
		refreshLayoutItems();
	}
	
	//更新服务范围
	private void refreshAddrTextView(){
		// Titles are joined with trailing spaces: for areas "A" and "B" the text is "A B ". An
		// empty list shows the prompt "请选择".
		String addr="";
		for(ServiceArea serviceArea:serviceAreas){
			addr+=serviceArea.title+" ";
		}
		if("".equals(addr)){
			addr="请选择";
		}
		textView_serviceAddr.setText(addr);
	}

	//各个点击事件
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.imageView_back:{
			// The back icon and the hardware back key share this same exit confirmation.
			sureToDo("未保存，确认退出？");
			break;
		}
		case R.id.button_send:{
			submit();
			break;
		}
		case R.id.textView_delete:{
			sureToDeleteDialog(serviceInfo.id);
			break;
		}
		case R.id.relativeLayout_face:{
			// The "face" extra tells the picker the result is for the cover. On return, GET_FACE
			// re-reads the static face.
			Intent intent = new Intent(this, GetPicturesActivity.class);
			intent.putExtra("type", "face");
			startActivityForResult(intent, GET_FACE);
			break;
		}
		case R.id.relativeLayout_type:{
			Intent intent = new Intent(this, GetTypeActivity.class);
			startActivityForResult(intent, GET_TYPE);
			break;
		}
		case R.id.relativeLayout_serviceAddr:{
			Intent intent = new Intent(this, GetAddrActivity.class);
			startActivityForResult(intent, GET_ADDR);
			break;
		}
		case R.id.tv_introduce:{
			Intent intent = new Intent(this, InputIntroduceMsgActivity.class);
			intent.putExtra("value", tv_introduce.getText().toString());
			startActivityForResult(intent, EDIT_Introduce);
			break;
		}
		}
		
	}

	//数据准备
	private void submit(){
		//验证数据
		if(face.id==null){
			// A null id with no localPath means no cover was chosen; with a localPath, the cover
			// is still uploading.
			if(face.localPath==null){
				ToastUtils.showToast(ServiceEditActivity.this, "请先设置服务封面");
			}else{
				ToastUtils.showToast(ServiceEditActivity.this, "封面正在上传，请稍后...");
			}
		}else{
			// The checks run in order and only the first failure is toasted: name, type, areas,
			// price, introduction, then pending gallery uploads.
			serviceInfo.title = editText_serviceName.getText().toString();
			if ("".equals(serviceInfo.title)) {
				ToastUtils.showToast(ServiceEditActivity.this, "请先填写服务名称");
			}else if (serviceInfo.type==null) {
				ToastUtils.showToast(ServiceEditActivity.this, "请先设置服务类型");
			} else if (serviceAreas.size()==0) {
				ToastUtils.showToast(ServiceEditActivity.this, "请先设置服务范围");
			} else{
				serviceInfo.price=editText_price.getText().toString();
				// Only an empty value or a lone sign is rejected here; any other text in the price
				// field is sent as typed.
				if("".equals(serviceInfo.price)||"+".equals(serviceInfo.price)||"-".equals(serviceInfo.price)){
					ToastUtils.showToast(ServiceEditActivity.this, "请先填写服务价格");
				}else{
					serviceInfo.content = tv_introduce.getText().toString();
					if("".equals(serviceInfo.content)){
						ToastUtils.showToast(ServiceEditActivity.this, "请先填写服务介绍");
					}else{
						// A single gallery image still missing its server id stops the submit with
						// a toast.
						for(ServiceImage image : drr){
							if(image.id==null){
								ToastUtils.showToast(ServiceEditActivity.this, "图片正在上传，请稍后...");
								return;
							}
						}
						
						//上传也没问题了，可以提交请求咯
						ServiceSubmitRequest serviceSubmitRequest=new ServiceSubmitRequest(ServiceEditActivity.this);
						// On status 1 the returned id opens ServiceShowActivity and this screen
						// finishes; any other status toasts the server message.
						serviceSubmitRequest.setOnResponseListener(new ResponseListener() {
							
							@Override
							public void onStart(ApiResponse apiResponse) {
								dialog.setMsgText("正在加载...");
								dialog.show();
							}
							
							@Override
							public void onSuccess(ApiResponse apiResponse) {
								dialog.dismiss();
								try {
									JSONObject jsonObject = (JSONObject) new JSONTokener(
											apiResponse.getBody()).nextValue();
									if (jsonObject.getInt("status") == 1) { // 成功
										JSONObject msg = jsonObject.getJSONObject("msg");
										String id=msg.getString("id");
										Intent intent=new Intent(ServiceEditActivity.this, ServiceShowActivity.class);
										intent.putExtra("id", id);
										ServiceEditActivity.this.startActivity(intent);
										ServiceEditActivity.this.finish();
									}else{
										ToastUtils.showToast(ServiceEditActivity.this, jsonObject.getString("msg"));
									}
								} catch (Exception e) {
									Log.v("解析json错误", apiResponse.getBody());
									e.printStackTrace();
								}
							}
							
							@Override
							public void onFailure(ApiResponse apiResponse) {
								dialog.dismiss();
							}
						});
						serviceSubmitRequest.setServiceId(serviceInfo.id);
						serviceSubmitRequest.setFaceId(face.id);
						serviceSubmitRequest.setTitle(serviceInfo.title);
						serviceSubmitRequest.setTypeId(serviceInfo.type);
						// serviceAreas is known to be non-empty at this point because of the check
						// above. Area ids 3, 7 and 9 become "3,7,9".
						String serviceAreasStr=serviceAreas.get(0).id;
						for(int i=1;i<serviceAreas.size();i++){
							serviceAreasStr+=","+serviceAreas.get(i).id;
						}
						serviceSubmitRequest.setAreaIds(serviceAreasStr);
						serviceSubmitRequest.setPrice(serviceInfo.price);
						serviceSubmitRequest.setContent(serviceInfo.content);
						// With no gallery images an empty string is sent; otherwise the ids are
						// comma-joined like the area ids.
						String imgIds="";
						if(drr.size()>0){
							imgIds=drr.get(0).id;
							for(int i=1;i<drr.size();i++){
								imgIds+=","+drr.get(i).id;
							}
						}
						serviceSubmitRequest.setPictureIds(imgIds);
						
						serviceSubmitRequest.executePost();
					}
				}
			}
		}
		
	}
	
	/**
	 * Opened from the add tile at the end of the grid. Its GET_PICTURE result just redraws the
	 * grid from drr.
	 */
	private void choosePicFromPhotos() {
		Intent intent = new Intent(this, GetPicturesActivity.class);
		intent.putExtra("type", "pic");
		startActivityForResult(intent, GET_PICTURE);
	}
	
	/**
	 * id is final so the confirm listener can pass it to deleteService.
	 */
	private void sureToDeleteDialog(final String id) {
		ConfirmDialog confirmDialog=new ConfirmDialog(this);
		ConfirmDialog.ConfirmDialogListener confirmDialogListener=new ConfirmDialog.ConfirmDialogListener() {
			
			@Override
			public void onCancel() {
			}
			
			@Override
			public void onConfirm() {
				deleteService(id);
			}
		};
		confirmDialog.setListener(confirmDialogListener);
		confirmDialog.show("确认删除该服务？");
	}
	/**
	 * On status 1 this toasts success and closes the screen; otherwise it shows the server's
	 * message.
	 */
	private void deleteService(String id){
		DeleteServiceRequest deleteServiceRequest=new DeleteServiceRequest(this);
		deleteServiceRequest.setServiceId(id);
		deleteServiceRequest
				.setOnResponseListener(new ResponseListener() {

					@Override
					public void onStart(ApiResponse apiResponse) {
						dialog.setMsgText("正在删除...");
						dialog.show();
					}

					@Override
					public void onSuccess(ApiResponse apiResponse) {
						dialog.dismiss();
						try {
							JSONObject jsonObject = (JSONObject) new JSONTokener(
									apiResponse.getBody()).nextValue();
							if (jsonObject.getInt("status") == 1) { // 成功
								ToastUtils.showToast(ServiceEditActivity.this, "删除成功");
								ServiceEditActivity.this.finish();
							}else{
								ToastUtils.showToast(ServiceEditActivity.this, jsonObject.getString("msg"));
							}
						} catch (Exception e) {
							Log.v("解析json错误", apiResponse.getBody());
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(ApiResponse apiResponse) {
						dialog.dismiss();
					}

				});
		deleteServiceRequest.executePost();
	}
	
	//选图返回
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// result is used only by the EDIT_Introduce case.
		String result="";
		// Cancelled or failed results are ignored, leaving the form as it was.
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			case GET_PICTURE:{
				refreshLayoutItems();
				break;
			}
			case GET_FACE:{
				// A new local cover replaces the old server image, so its id and url are cleared.
				// That makes submit wait for the new upload and makes refreshFace treat the cover
				// as local.
				if(face.localPath!=null){
					face.url=null;
					face.id=null;
				}
				refreshFace();
				break;
			}
			case GET_TYPE:{
				serviceInfo.type = data.getStringExtra("id");
				serviceInfo.typeName = data.getStringExtra("title");
				// The type id is always overwritten, but the label changes only when a title came
				// back.
				if (serviceInfo.typeName != null) {
					textView_type.setText(serviceInfo.typeName);
				}
				break;
			}
			case EDIT_Introduce:{
				result = data.getStringExtra("value");
				tv_introduce.setText(result);
				break;
			}
			case BACK_FROM_PictureShow:{
				// deleteIds holds the uuids removed in the pager. Each one is also dropped from
				// the upload queue, and the comparison also matches entries whose uuid is null.
				ArrayList<String> deleteIds=data.getStringArrayListExtra("deleteIds");
				for(String deleteId:deleteIds){
					int j=0;
					for(int i=0;i<drr.size();i++){
						if(deleteId==null ? drr.get(i).uuid==null : deleteId.equals(drr.get(i).uuid)){
							j=i;
							break;
						}
					}
					drr.remove(j);
					updateThread.removeImage(deleteId);
				}
				refreshLayoutItems();
				break;
			}
			}
		}
	}
	
	//刷新选图
	private void refreshFace(){
		// Nothing changes on screen when the cover has neither a url nor a localPath.
		if(face.url!=null||face.localPath!=null){
			// A local cover is shown from the file and queued for upload together with its overlay
			// text and view, which stay visible until the cover is drawn from a url.
			if(face.url==null){//本地selector
				ImageLoader.getInstance().displayImage("file://"+face.localPath, imageView_face, options, null);
				List<ProductImage> images=new ArrayList<ProductImage>();
				
				ProductImage image=new ProductImage();
				image.uuid=face.uuid;
				image.localPath=face.localPath;
				image.coverText=tv_cover;
				image.coverView=view_cover;
				image.size=(int) getResources().getDimension(R.dimen.p100);
				images.add(image);
				
				// notifyUpload is called only when the queue was empty before adding; otherwise
				// the images are just appended.
				if(updateThread.getImageList().size()==0){
					updateThread.addImages(images);
					updateThread.notifyUpload();
				}else{
					updateThread.addImages(images);
				}
				tv_cover.setVisibility(View.VISIBLE);
				view_cover.setVisibility(View.VISIBLE);
			}else{//产品图selector
				ImageLoader.getInstance().displayImage(face.url, imageView_face, options, null);
				tv_cover.setVisibility(View.GONE);
				view_cover.setVisibility(View.GONE);
			}
		}
	}
	
	//刷新所有选图
	private void refreshLayoutItems() {
		// The whole grid is rebuilt from drr on every call, and the images not yet uploaded are
		// collected for the upload queue.
		final List<ProductImage> images=new ArrayList<ProductImage>();
		final ArrayList<String> urls=new ArrayList<String>();
		final ArrayList<String> uuids=new ArrayList<String>();
		for(ServiceImage serviceImage:drr){
			uuids.add(serviceImage.uuid);
			if(serviceImage.url==null){
				urls.add("file://"+serviceImage.localPath);
			}else{
				urls.add(serviceImage.url);
			}
		}
		
		LinearLayout layout = null;
		
		linearLayout_pictures_show.removeAllViews();
		System.gc();
		
		for(int i=0;i<drr.size();i++){
			final ServiceImage image=drr.get(i);
			// Rows hold three tiles each. With four images, rows start at i=0 and i=3, and the add
			// tile joins the second row after the fourth image.
			if(i%3==0){
				layout=(LinearLayout) inflater.inflate(R.layout.service_pic_layout_item,null);
				linearLayout_pictures_show.addView(layout);
			}
			
			View imageAddView = inflater.inflate(R.layout.service_pic_item, null);
			// The tag carries the tile's index, which is sent to the pager as image_index along
			// with every uuid and url.
			imageAddView.setTag(i);
			imageAddView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent=new Intent(ServiceEditActivity.this, ServiceImagePagerActivity.class);
					intent.putExtra("uuids", uuids);
					intent.putExtra("image_urls", urls);
					intent.putExtra("image_index", (Integer)v.getTag());
					ServiceEditActivity.this.startActivityForResult(intent,BACK_FROM_PictureShow);
				}
			});
			
			final ImageView imageView=(ImageView)imageAddView.findViewById(R.id.iv_eg_product);
			if(image.url==null){//本地selector
				ImageLoader.getInstance().displayImage("file://"+image.localPath, imageView, options, null);
			}else{//产品图selector
				ImageLoader.getInstance().displayImage(image.url, imageView, options, null);
			}
			
			layout.addView(imageAddView);
			//覆盖文字修改
			final TextView coverText = (TextView) imageAddView.findViewById(R.id.tv_cover);
			final View coverView = imageAddView.findViewById(R.id.view_cover);
			// A url means the image is uploaded, so the overlay is hidden. Otherwise the overlay
			// stays and the image is queued with it.
			if(image.url!=null){//uploaded
				coverText.setVisibility(View.GONE);
				coverView.setVisibility(View.GONE);
			}else{
				coverText.setVisibility(View.VISIBLE);
				coverView.setVisibility(View.VISIBLE);
				ProductImage productImage=new ProductImage();
				productImage.uuid=image.uuid;
				productImage.localPath=image.localPath;
				productImage.coverText=coverText;
				productImage.coverView=coverView;
				productImage.size=(int) getResources().getDimension(R.dimen.p240);
				images.add(productImage);
			}
		}
		
		// When the image count is a multiple of three (including zero), the last row is full, so a
		// new row is made for the add tile.
		if(drr.size()%3==0){
			layout=(LinearLayout) inflater.inflate(R.layout.service_pic_layout_item,null);
			linearLayout_pictures_show.addView(layout);
		}
		
		LinearLayout imageAddView=(LinearLayout) inflater.inflate(R.layout.service_pic_item_add, null);
		layout.addView(imageAddView);
		imageAddView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				choosePicFromPhotos();
			}
		});
		
		if(updateThread.getImageList().size()==0){
			updateThread.addImages(images);
			updateThread.notifyUpload();
		}else{
			updateThread.addImages(images);
		}
	}
	
	//确认退出
	private void sureToDo(String msg) {
		ConfirmDialog confirmDialog = new ConfirmDialog(this);
		ConfirmDialog.ConfirmDialogListener listener = new ConfirmDialog.ConfirmDialogListener() {
			@Override
			public void onCancel() {
			}

			@Override
			public void onConfirm() {
				finish();
			}
		};
		confirmDialog.setListener(listener);
		confirmDialog.show(msg);
	}
	
	//捕获按下回退键
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returning true consumes the back key, so the activity closes only through the confirm
		// dialog.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			sureToDo("未保存，确认退出？");
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
}
