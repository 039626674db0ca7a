/*
 * Shows the signed-in user's own services as a vertical list of inflated rows, with actions to
 * open, edit, pin to top or delete each one. onCreate finds the views and builds the list request,
 * and each onResume clears serverDatas and posts that request again. The success handler turns the
 * JSON reply into ServiceItem objects and then either shows an empty notice or builds one row per
 * item. Delete and pin each send their own request and share one progress dialog; on success they
 * call refreshList, which changes the existing rows in place rather than reloading the list. Each
 * row and its buttons carry the service id as their view tag, and both the click handlers and
 * refreshList rely on that tag.
 */
package com.obdario.server;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obdario.AppConstants;
import com.obdario.BaseActivity;
import com.obdario.api.ApiResponse;
import com.obdario.api.ResponseListener;
import com.obdario.server.request.DeleteServiceRequest;
import com.obdario.server.request.ServiceListRequest;
import com.obdario.server.request.SetTopServiceRequest;
import com.obdario.utils.ConfirmDialog;
import com.obdario.utils.NetworkUtils;
import com.obdario.utils.ToastUtils;
import com.obdario.utils.widget.dialog.PMProgressDialog;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.umeng.analytics.MobclickAgent;
import com.viewgroup.zongdongyuan.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * 我的服务列表
 */
public class MyServiceListActivity extends BaseActivity implements View.OnClickListener {
    
    ImageView imageView_back;
    TextView textView_notify, textView_add;
    /**
     * Holds one inflated row per ServiceItem, in the order the server returned them; each row's
     * tag is its serviceId, which refreshList uses to find it.
     */
    LinearLayout layout_eg_data;
    
    /**
     * Progress dialog shared by the delete and pin requests; the list request never shows it.
     */
    PMProgressDialog dialog;
    
    /**
     * Built once in onCreate and posted again on every resume, so returning from the edit or
     * detail screens reloads the list.
     */
    ServiceListRequest serviceListRequest;
    //我的服务list
    ArrayList<ServiceItem> serverDatas;
    
    /**
     * Ends the same analytics page name that onResume starts, so the page is timed only while it
     * is in the foreground.
     */
    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("MyServiceActivity"); 
        
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("MyServiceActivity");
        
        // When offline, no request is sent and serverDatas and the existing rows are left as they
        // are; only the notice is shown.
        if(NetworkUtils.isNetworkAvailable(this)){
            
             //先清空数据，后更新数据；避免下载时重复下载
             serverDatas.clear();
             
             // The success handler clears serverDatas again before filling it, so the list always
             // matches the latest response alone.
             serviceListRequest.executePost();//列表请求
            
         }else{
             textView_notify.setText("请连接网络");
             textView_notify.setVisibility(View.VISIBLE);
        }
        
    }

    /**
     * Android calls onCreate before the first onResume, so serverDatas, the views and
     * serviceListRequest all exist before onResume uses them.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.service_list);
        
        serverDatas = new ArrayList<ServiceItem>();
        
        initAllViews();
        
        initServerListRequest();
        
        dialog = new PMProgressDialog(this);
    }


    private void initAllViews() {
        imageView_back = (ImageView) findViewById(R.id.imageView_back);
        imageView_back.setOnClickListener(this);
        
        textView_add = (TextView) findViewById(R.id.textView_add);
        textView_add.setOnClickListener(this);
        
        textView_notify = (TextView) findViewById(R.id.textView_notify);
        // Stays hidden until there is no network or the server returns an empty list.
        textView_notify.setVisibility(View.GONE);
        
        layout_eg_data = (LinearLayout) findViewById(R.id.layout_eg_data);

    }
    
    /**
     * Handles only the back and add buttons; the buttons inside each row get their own listeners
     * in showServersTag.
     */
    @Override
    public void onClick(View v) {
            switch (v.getId()) {
            
            case R.id.imageView_back:
                this.finish();
                break;
                
            case R.id.textView_add:
                // Opens the editor without an "id" extra, unlike the row's edit button, which
                // passes the service id.
                startActivity(new Intent(this, ServiceEditActivity.class));
                break;
                
            default:
                break;
            }
    }



    private void initServerListRequest() {
        serviceListRequest = new ServiceListRequest(this);
        serviceListRequest.setUrl(AppConstants.serviceListUrl);
        serviceListRequest.setOnResponseListener(new ResponseListener() {
            
            @Override
            public void onSuccess(ApiResponse values) {
                try {
                    
                    // A body that is not a JSON object makes the cast throw, and a missing
                    // "status" makes getInt throw; both are caught below and the body is logged.
                    JSONObject jsonObj = (JSONObject) new JSONTokener(values.getBody()).nextValue();
                    
                    if (jsonObj.getInt("status") == 1) {

                        serverDatas.clear();
                        JSONObject msgObj = jsonObj.getJSONObject("msg");
                        JSONArray jArray = msgObj.getJSONArray("posts");
                        if (jArray.length() > 0) {

                            for (int i = 0; i < jArray.length(); i++) {
                                JSONObject obj = (JSONObject) jArray.get(i);
                                
                                ServiceItem serviceItem = new ServiceItem();
                                // A missing key here throws, and parsing stops at the catch
                                // without updating the notice or the rows.
                                serviceItem.serviceId = obj.getString("id");
                                serviceItem.title = obj.getString("title");
                                serviceItem.faceUrl = obj.getString("faceUrl");
                                serviceItem.typeName = obj.getString("typeName");
                                serviceItem.price = obj.getString("price");
                                
                                serverDatas.add(serviceItem);
                            }
                        }
                        
                        // An empty "posts" array also clears any rows left from an earlier load.
                        if(serverDatas.size() == 0) {
                            textView_notify.setText("未创建任何服务");
                            textView_notify.setVisibility(View.VISIBLE);
                            
                            layout_eg_data.removeAllViews();
                        } else {
                            textView_notify.setVisibility(View.GONE);
                            
                            showServersTag();
                        }
                        
                    } else {
                        // On a failure status, "msg" is read as a string and shown, while on
                        // success it is read as an object.
                        ToastUtils.showToast(MyServiceListActivity.this, jsonObj.getString("msg"));
                    }
                } catch (Exception e) {
                    Log.v("解析json错误", values.getBody());
                    e.printStackTrace();
                }
            }

            // No progress UI is shown for the list load, and failures are ignored silently.
            @Override
            public void onStart(ApiResponse values) {
            }

            @Override
            public void onFailure(ApiResponse values) {
            }
        });
    }

    /**
     * 商家服务
     */
    class ServiceItem {
        /**
         * Used as the view tag of the row and of its buttons, and passed as the "id" extra to the
         * detail and edit screens.
         */
        String serviceId;
        String title;
        String faceUrl;
        String typeName;
        String price;
    }

    /**
     * 显示商家服务列表
     */
    private void showServersTag() {
        
          // Removes the old rows first, so calling this after every reload does not duplicate
          // them.
          layout_eg_data.removeAllViews();
          
          // Uses a placeholder for empty or failed image URLs, caches on disk, and decodes as
          // RGB_565 to use two bytes per pixel instead of four.
          DisplayImageOptions displayOptions = new DisplayImageOptions.Builder().showImageForEmptyUri(R.drawable.icon_product_bg)
                  .showImageOnFail(R.drawable.icon_product_bg).resetViewBeforeLoading(true)
                  .cacheOnDisk(true).imageScaleType(ImageScaleType.EXACTLY)
                  .bitmapConfig(Bitmap.Config.RGB_565).considerExifParams(true).build();
          
          Display display = getWindowManager().getDefaultDisplay();
          
          // Sizes are scaled from a 720-pixel design width; on a 1080-pixel-wide screen,
          // 1080*20/720 gives a margin of 30, and 1080*280/720 gives a height of 420.
          int itemMargin = display.getWidth()*20/720;
          
          int itemHeight = display.getWidth()*280/720;
          
          // This equals the full display width, because it is multiplied and then divided by 720.
          int itemWidth = display.getWidth()*720/720;
          
          for (int i = 0; i < serverDatas.size(); i++) {
              
              // Inflated without a parent, so the root's XML layout params are dropped, and the
              // size is set explicitly just below.
              RelativeLayout itemOne = (RelativeLayout) LayoutInflater.from(MyServiceListActivity.this).inflate(R.layout.server_list_item, null);
              ImageView itemImage = (ImageView) itemOne.findViewById(R.id.imageView_face);
              TextView itemTitle = (TextView) itemOne.findViewById(R.id.tv_title);
              TextView itemTypeName = (TextView) itemOne.findViewById(R.id.tv_typeName);
              TextView itemPrice = (TextView) itemOne.findViewById(R.id.tv_price);
              
              LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(itemWidth, itemHeight);  
              // Only a top margin is set, which leaves a gap of itemMargin above every row, the
              // first one included.
              params.setMargins(0, itemMargin, 0, 0); 
              itemOne.setLayoutParams(params);
              
              ServiceItem serviceItem = serverDatas.get(i);
              
              itemTitle.setText(serviceItem.title);
              itemTypeName.setText(serviceItem.typeName);
              itemPrice.setText("￥" + serviceItem.price);
              
              
              // An image is requested only for a non-empty faceUrl, with the shared suffix
              // appended to the URL.
              if(!"".equals(serviceItem.faceUrl)){
                  ImageLoader.getInstance().displayImage(serviceItem.faceUrl + AppConstants.imageUrlSuffix, itemImage, displayOptions, null);
              }
              
              // refreshList later matches rows by comparing this tag with a service id.
              itemOne.setTag(serviceItem.serviceId);
              itemOne.setOnClickListener(new View.OnClickListener() {
                
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(MyServiceListActivity.this, ServiceShowActivity.class);
                    intent.putExtra("id", v.getTag().toString());
                    startActivity(intent);
                }
            });
              
              TextView serviceTop = (TextView) itemOne.findViewById(R.id.textView_top);
              serviceTop.setTag(serviceItem.serviceId);
              serviceTop.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                // Pins at once with no confirmation, unlike delete.
                setTopService(v.getTag().toString());
                
            }
        });
              
              TextView serviceEdit = (TextView) itemOne.findViewById(R.id.textView_edit);
              serviceEdit.setTag(serviceItem.serviceId);
              serviceEdit.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MyServiceListActivity.this, ServiceEditActivity.class);
                intent.putExtra("id", v.getTag().toString());
                startActivity(intent);
            }
        });
              
              TextView serviceDel = (TextView) itemOne.findViewById(R.id.textView_delete);
              serviceDel.setTag(serviceItem.serviceId);
              serviceDel.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                // Deletion waits for the user to confirm in a dialog.
                sureToDeleteDialog(v.getTag().toString());
            }
        });
              
              layout_eg_data.addView(itemOne);
        }
    }

    /**
     * The request is sent only from onConfirm; cancelling leaves the list unchanged.
     */
    private void sureToDeleteDialog(final String serviceId) {
        
        ConfirmDialog deleteDialog = new ConfirmDialog(this);
        deleteDialog.setListener(new ConfirmDialog.ConfirmDialogListener() {
            @Override
            public void onCancel() {
                
            }

            @Override
            public void onConfirm() {
                deleteService(serviceId);
            }
        });
        deleteDialog.show("确认删除该服务？");
    }
    
    /**
     * Sends the delete request for one id; on success it updates serverDatas and the rows locally
     * instead of reloading from the server.
     */
    private void deleteService(final String serviceId) {
        
        DeleteServiceRequest delReq = new DeleteServiceRequest(this);
        delReq.setServiceId(serviceId);
        delReq.setOnResponseListener(new ResponseListener() {
            
            @Override
            public void onSuccess(ApiResponse values) {
                
                // Dismissed before parsing, so the dialog closes even if the reply cannot be
                // parsed.
                dialog.dismiss();
                
                try {
                    
                    JSONObject jsonObj = (JSONObject) new JSONTokener(values.getBody()).nextValue();
                    if (jsonObj.getInt("status") == 1) {
                        
                        ToastUtils.showToast(MyServiceListActivity.this, "删除成功");
                        
                        // Passing false removes both the item and its row.
                        refreshList(serviceId, false);
                        
                    } else {
                        ToastUtils.showToast(MyServiceListActivity.this, jsonObj.getString("msg"));
                    }
                } catch (Exception e) {
                    Log.v("解析json错误", values.getBody());
                    e.printStackTrace();
                }
            }

            @Override
            public void onStart(ApiResponse values) {
                
                // Reuses the shared dialog with delete-specific text; onSuccess and onFailure both
                // dismiss it.
                dialog.setMsgText("正在删除...");
                dialog.show();
            }

            @Override
            public void onFailure(ApiResponse values) {
                
                dialog.dismiss();
            }
        });
        delReq.executePost();
    }
    
    /**
     * Asks the server to pin the service and, on success, moves its row to the top without
     * refetching.
     */
    private void setTopService(final String serviceId) {
        
        SetTopServiceRequest setTopReq = new SetTopServiceRequest(this);
        setTopReq.setServiceId(serviceId);
        setTopReq.setOnResponseListener(new ResponseListener() {
            
            @Override
            public void onSuccess(ApiResponse values) {
                
                dialog.dismiss();
                
                try {
                    
                    JSONObject jsonObj = (JSONObject) new JSONTokener(values.getBody()).nextValue();
                    if (jsonObj.getInt("status") == 1) {
                        
                        // Passing true moves only the row view; serverDatas keeps its old order
                        // until the next reload.
                        refreshList(serviceId, true);
                        
                    } else {
                        ToastUtils.showToast(MyServiceListActivity.this, jsonObj.getString("msg"));
                    }
                } catch (Exception e) {
                    Log.v("解析json错误", values.getBody());
                    e.printStackTrace();
                }
            }

            @Override
            public void onStart(ApiResponse values) {
                
                dialog.setMsgText("正在置顶...");
                dialog.show();
            }

            @Override
            public void onFailure(ApiResponse values) {
                
                dialog.dismiss();
            }
        });
        setTopReq.executePost();
    }
    
    /**
     * Takes the id of a row that was just deleted or pinned; setTop chooses between moving that
     * row to the top and removing it.
     */
    private void refreshList(String serviceId, boolean setTop) {

        if (!setTop) {
            // 删除已删除数据

            for (ServiceItem ss : serverDatas) {
                // The break is needed, because removing from the list during a for-each loop would
                // throw ConcurrentModificationException on the next step.
                if (serviceId.equals(ss.serviceId)) {
                    serverDatas.remove(ss);
                    break;
                }
            }
        }

        // 更新 空提示
        if (serverDatas.size() == 0) {
            // After the last item is deleted, every row is removed here, so the search below finds
            // no children and delView stays null.
            textView_notify.setText("未创建任何服务");
            textView_notify.setVisibility(View.VISIBLE);

            layout_eg_data.removeAllViews();
        } else {
            textView_notify.setVisibility(View.GONE);

        }
        
        // 查找对应的view；未找到时取最后一个子view
        View delView = null;
        for (int i = 0; i < layout_eg_data.getChildCount(); i++) {
            delView = layout_eg_data.getChildAt(i);

            // With rows tagged A, B and C and id B, the loop stops at B; the row is removed and,
            // when pinning, re-added at index 0, giving B, A, C.
            if (delView.getTag().toString().equals(serviceId)) {
                break;
            }
        }

        if (delView != null) {
            // When no tag matches, delView is the last row, so that row is the one removed or
            // moved.
            layout_eg_data.removeView(delView);

            if(setTop){
                layout_eg_data.addView(delView, 0);
            }
            
        }
    }

}
