/*
 * Builds a tag picker from ProductionEditActivity.allTags, with a header for each category
 * followed by its tags in rows of four. Tapping a tag toggles its selected flag directly in
 * allTags and moves the shared counter ProductionEditActivity.selectedTagNum up or down. A new
 * selection is refused with a toast once the counter reaches six. Both exits finish with RESULT_OK
 * and no data, so the selection stays only in that shared state.
 */
package com.obdario.product;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;

import com.obdario.BaseActivity;
import com.obdario.utils.ToastUtils;
import com.umeng.analytics.MobclickAgent;
import com.viewgroup.zongdongyuan.R;

/**
 * 创建作品时，用于标签选择
 */
public class ProductionEditTagActivity extends BaseActivity {

	/**
	 * Compared with selectedTagNum, which counts selections across all categories, not per
	 * category.
	 */
	private static final int MaxselectedTagNum = 6;//最多可选标签数
	LinearLayout layout_eg_data;
	LayoutInflater inflater;
	Drawable background_select,background_Noselect;
	int color_select,color_Noselect;
	
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("ProductionEditTagActivity");
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("ProductionEditTagActivity");
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.production_edit_tag);
		initAllViews();
		
	}
	
	private void initAllViews() {
		inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		ImageView iv_back = (ImageView) this.findViewById(R.id.imageView_back);
		iv_back.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				ProductionEditTagActivity.this.setResult(Activity.RESULT_OK);
				ProductionEditTagActivity.this.finish();
			}
		});
		
		layout_eg_data = (LinearLayout) findViewById(R.id.layout_eg_data);
		
		background_select = getResources().getDrawable(R.drawable.buttonshapecolorred);
		background_Noselect = getResources().getDrawable(R.drawable.buttonshapecolorgray);
		color_select = getResources().getColor(R.color.color_red_text);
		color_Noselect = getResources().getColor(R.color.color_black_99);
		
		
		initTagShow();
	}
	
	/**
	 * 初始化所有标签选项
	 */
	private void initTagShow(){
		
		int heightTV = (int) getResources().getDimension(R.dimen.p60);
		int widthTV = (int) getResources().getDimension(R.dimen.p160);
		
		TextView tv_typetitle;
		LinearLayout ll_onetype,ll_onetag;
		for(int i=0;i<ProductionEditActivity.allTags.size();i++){
			// Each category but the first is preceded by a 1 px divider. The first gets a spacer
			// half a tag's height tall instead.
			if(i!=0){
				View line = new View(this);
				line.setBackgroundColor(getResources().getColor(R.color.line_color2));
				layout_eg_data.addView(line);
				// addView without params gives the child LinearLayout.LayoutParams, so the params
				// are read and edited only after adding.
				LayoutParams paramland = ((LinearLayout.LayoutParams)line.getLayoutParams());
				paramland.height = 1;
				paramland.width = LayoutParams.MATCH_PARENT;
			}else{
				View line = new View(this);
				line.setBackgroundColor(getResources().getColor(R.color.color_schedule_bg));
				layout_eg_data.addView(line);
				LayoutParams paramland = ((LinearLayout.LayoutParams)line.getLayoutParams());
				paramland.height = heightTV/2;
				paramland.width = LayoutParams.MATCH_PARENT;
			}
			
			ll_onetype = (LinearLayout) inflater.inflate(R.layout.product_onetype_tagsitem, null);
			tv_typetitle = (TextView) ll_onetype.findViewById(R.id.textView_type_title);
			tv_typetitle.setText(ProductionEditActivity.allTags.get(i).typeName);
			layout_eg_data.addView(ll_onetype);
			// Reset so that each category starts its own rows.
			ll_onetag = null;
			
			TextView tv_onetag;
			for(int j=0;j<ProductionEditActivity.allTags.get(i).tags.size();j++){
				// New rows start at tags 0, 4, 8 and so on, so a category with six tags gets a row
				// of four and a row of two. Because j = 0 always starts a row, ll_onetag is set
				// before the first tag is added.
				if(j%4==0){//四个标签一行
					ll_onetag = (LinearLayout) inflater.inflate(R.layout.product_fourtag_item, null);
					ll_onetype.addView(ll_onetag);
				}
				tv_onetag = (TextView) inflater.inflate(R.layout.product_onetag_edititem, null);
				tv_onetag.setText(ProductionEditActivity.allTags.get(i).tags.get(j).title);
				
				
				if(ll_onetag!=null){
					ll_onetag.addView(tv_onetag);
					LinearLayout.LayoutParams param = (LinearLayout.LayoutParams) tv_onetag.getLayoutParams();
					param.width = widthTV;
					param.height = heightTV;
					// A margin of one sixth of the tag height on every side spaces the tags in the
					// row.
					param.setMargins(heightTV/6, heightTV/6, heightTV/6, heightTV/6);
				}
				
				// Records where the tag sits in allTags so the listener can write the new state
				// back to that entry.
				TagSelection ts = new TagSelection();
				ts.categoryIndex = i;
				ts.tagIndex = j;
				ts.selected = ProductionEditActivity.allTags.get(i).tags.get(j).selected;
				tv_onetag.setTag(ts);
				tv_onetag.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						TagSelection ts = (TagSelection) v.getTag();
						
						// Deselecting is always allowed. Selecting at the cap returns early,
						// before the flag flips, so neither the view nor allTags changes.
						if(ts.selected){//当前选中，设置成不选中
							ProductionEditActivity.selectedTagNum--;
							((TextView)v).setBackgroundDrawable(background_Noselect);
							((TextView)v).setTextColor(color_Noselect);
						}else{//当前不选中，设置成选中
							if(ProductionEditActivity.selectedTagNum>=MaxselectedTagNum){
								ToastUtils.showToast(ProductionEditTagActivity.this, "最多可设置"+MaxselectedTagNum+"个标签");
								return;
							}else{
								((TextView)v).setBackgroundDrawable(background_select);
								((TextView)v).setTextColor(color_select);
								ProductionEditActivity.selectedTagNum++;
							}
						}
						
						ts.selected = !ts.selected;
						
						// Writing back into allTags is what keeps the choice after this screen
						// finishes and when it is built again.
						ProductionEditActivity.allTags.get(ts.categoryIndex).tags.get(ts.tagIndex).selected = ts.selected;
						(v).setTag(ts);
					}
				});
				// The initial look comes from the stored flag, so earlier selections show as
				// selected.
				if(ProductionEditActivity.allTags.get(i).tags.get(j).selected){
					(tv_onetag).setBackgroundDrawable(background_select);
					(tv_onetag).setTextColor(color_select);
				}else{
					(tv_onetag).setBackgroundDrawable(background_Noselect);
					(tv_onetag).setTextColor(color_Noselect);
				}
				
			}
		}
		
	}
	
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		if ((event.getKeyCode() == KeyEvent.KEYCODE_BACK)
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			// On key-down of back, finishes with RESULT_OK and still passes the event to the
			// superclass.
			this.setResult(Activity.RESULT_OK);
			this.finish();
		}
		return super.dispatchKeyEvent(event);
	}

	/**
	 * Per-view holder of a tag's category and tag indexes in allTags plus its current flag. The
	 * listener keeps this flag in step with allTags.
	 */
	class TagSelection{
		public boolean selected;
		public int categoryIndex;
		public int tagIndex;
	}
}
