/*
 * Binds each detail component to one list row that can show a title, a description, a single image
 * or a grid of several images, a list of data rows and a link button. The constructor's settings
 * apply to every row: service type, component type, the two tones and the content width. Each
 * bound row builds a new ExtServiceComponentDataAdapter for its data rows and gives it this
 * adapter's OnLinkToClickedListener. The More button and every data-row button therefore report to
 * that one listener. Tapping a grid image opens GalleryViewActivity at that image.
 */
package biz.ralnorex.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import biz.ralnorex.R;
import biz.ralnorex.activity.GalleryViewActivity;
import biz.ralnorex.dto.ExtServiceComponentData;
import biz.ralnorex.listener.OnLinkToClickedListener;
import biz.ralnorex.model.ExtServiceDetailComponent;
import biz.ralnorex.model.ExtServiceGalleryImage;
import biz.ralnorex.util.Constant;
import biz.ralnorex.util.Scale;
import biz.ralnorex.util.Utils;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.io.File;
import java.util.List;

public class ExtServiceComponentAdapter extends ArrayAdapter<ExtServiceDetailComponent> {

    public static class ViewHolder {
        public View lineItem;
        public LinearLayout lnTitle;
		public TextView tvTitle;
        public TextView tvDescription;
        public ImageView ivPic;
        public Button btMore;
        public GridView gvPic;
        public ListView lvDataTop;
        public ListView lvDataBottom;
	}
    
    private Context context;
    private OnLinkToClickedListener onLinkToClickedListener;
    /**
     * Compared with Constant.SERVICE_HOUSE when choosing dividers, and passed unchanged to each
     * data-row adapter.
     */
    private int serviceType;
    private int contentWidth;
    private DisplayImageOptions options;
    /**
     * Used as a color value with setTextColor and setBackgroundColor, unlike btnColorTone, which
     * is applied with setBackgroundResource and so holds a drawable resource id.
     */
    private int colorTone;
    private int btnColorTone;
    /**
     * Fixed for the whole adapter, so every row shares it. Types 1 and 2 place the data list above
     * the content. Type 1 also never shows a lone image in ivPic and relabels the More button.
     */
    private int componentType;

    public ExtServiceComponentAdapter(Context context, int resource, int textViewResourceId, List<ExtServiceDetailComponent> objects, int serviceType, int colorTone, int btnColorTone, int contentWidth, int componentType) {
        super(context, resource, textViewResourceId, objects);

    	this.context = context;
    	this.serviceType = serviceType;
        this.contentWidth = contentWidth;
        this.colorTone = colorTone;
        this.btnColorTone = btnColorTone;
        this.componentType = componentType;
        // Rows use these options only for the single image: the placeholder appears for an empty
        // URI or a failed load, and results are cached in memory and on disk. RGB_565 stores 2
        // bytes per pixel instead of ARGB_8888's 4.
        options = new DisplayImageOptions.Builder()
        .showImageForEmptyUri(R.drawable.ic_item_noimage) 
        .showImageOnFail(R.drawable.ic_item_noimage) 
        .cacheInMemory(true) 
        .cacheOnDisk(true) 
        .considerExifParams(true) 
        .bitmapConfig(Bitmap.Config.RGB_565) 
        .build();
    }

    /**
     * Set this before rows are bound. Each getView hands the value current at that moment to a new
     * data-row adapter, so a later change reaches only rows bound afterwards.
     */
    public void setOnLinkToClickedListener(OnLinkToClickedListener onLinkToClickedListener) {
        this.onLinkToClickedListener = onLinkToClickedListener;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
    	// Only a fresh row is inflated and has its views looked up. A recycled row reuses the
    	// holder stored in its tag, so every visibility below must be set on each call.
    	if(convertView == null){
    		  holder = new ViewHolder();
              LayoutInflater li = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
              convertView = li.inflate(R.layout.item_extservice_component,null);
              holder.lineItem = convertView.findViewById(R.id.line_item);
              holder.lnTitle = (LinearLayout)convertView.findViewById(R.id.ln_title);
              holder.tvTitle = (TextView)convertView.findViewById(R.id.tv_sub_title);
              holder.tvDescription = (TextView)convertView.findViewById(R.id.tv_description);
              holder.ivPic = (ImageView)convertView.findViewById(R.id.iv_pic);
              holder.btMore = (Button)convertView.findViewById(R.id.bt_more);
              holder.gvPic = (GridView)convertView.findViewById(R.id.gv_pic);
              holder.lvDataBottom = (ListView)convertView.findViewById(R.id.lv_data_bottom);
              holder.lvDataTop = (ListView)convertView.findViewById(R.id.lv_data_top);
              convertView.setTag(holder);
          } else {
              holder = (ViewHolder)convertView.getTag();
          }

         // The load and click callbacks run after getView returns and need final references to the
         // holder and the item.
         final ViewHolder holderRef = holder;
    	 final ExtServiceDetailComponent component = getItem(position);

         // component types 1 and 2 show their data list above the content
         ListView lvData;
         if(componentType == 1 || componentType == 2) {
             lvData = holder.lvDataTop;
         } else {
             lvData = holder.lvDataBottom;
         }


    	 // When the title is empty the whole title block is hidden. The text color and line color
    	 // are only touched when it is shown.
    	 if(!component.getTitle().isEmpty()){
    		 holder.lnTitle.setVisibility(View.VISIBLE);
    		 holder.tvTitle.setText(component.getTitle());
             holder.tvTitle.setTextColor(colorTone);
             holder.lineItem.setBackgroundColor(colorTone);
         }
    	 else
    		 holder.lnTitle.setVisibility(View.GONE);
    	 
    	 if(!component.getDescription().isEmpty()){
    		 holder.tvDescription.setVisibility(View.VISIBLE);
    	 }else{
    		 holder.tvDescription.setVisibility(View.GONE);
    	 }
    	 holder.tvDescription.setText(component.getDescription());

         // Reset first because a recycled row may still show the previous row's image. It stays
         // hidden unless the checks below pass.
         holder.ivPic.setVisibility(View.GONE);
    	 // if there is one image then show it in imageview
         if(componentType != 1 && component.getImages().size() == 1) {
             // The path is the local directory plus "/" plus the stored name. No load is attempted
             // unless that file exists, so a missing file leaves ivPic hidden rather than showing
             // the placeholder.
             if (!TextUtils.isEmpty(component.getImages().get(0).getImage()) && new File(Constant.getLocalDir(context) + "/" + component.getImages().get(0).getImage()).exists()) {
                 holder.ivPic.setVisibility(View.VISIBLE);

                 // With inJustDecodeBounds set, decodeFile fills only outWidth and outHeight
                 // without allocating pixels. Those bounds and contentWidth go to
                 // Utils.refreshAspectRatioHorizontalImageViewSize before the real load starts.
                 BitmapFactory.Options bounds = new BitmapFactory.Options();
                 bounds.inJustDecodeBounds = true;
                 BitmapFactory.decodeFile(Constant.getLocalDir(context) + "/" + component.getImages().get(0).getImage(), bounds);

                 Utils.refreshAspectRatioHorizontalImageViewSize(holder.ivPic, contentWidth, bounds);

                 // The listener hides the view if loading fails and shows it again on completion.
                 // A start or cancel leaves it as it is.
                 ImageLoader.getInstance().displayImage(Constant.getLocalFilePath(context, component.getImages().get(0).getImage()), holder.ivPic, options, new ImageLoadingListener() {
                     @Override
                     public void onLoadingStarted(String imageUri, View view) {

                     }

                     @Override
                     public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                         holderRef.ivPic.setVisibility(View.GONE);
                     }

                     @Override
                     public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                         holderRef.ivPic.setVisibility(View.VISIBLE);
                     }

                     @Override
                     public void onLoadingCancelled(String imageUri, View view) {

                     }
                 });
             }
         }

         //TO SHOW MULTIPLE IMAGES IN GRID VIEW
         holder.gvPic.setVisibility((component.getImages().size() > 1)? View.VISIBLE : View.GONE);
         // Exactly one image with componentType 1 shows neither ivPic nor the grid. With two or
         // more images the grid is used whatever the component type.
         if (component.getImages().size() > 1) {
             // A third of the content width minus twice the value Scale.cvDPtoPX returns for 10f.
             // For example, contentWidth 900 with a returned 30 gives 300 - 60 = 240.
             int itemWidth = (contentWidth / 3) - Scale.cvDPtoPX(context, 10f) * 2;
             // The grid adapter applies this value as each cell's height.
             ExtServiceImageGridAdapter extServiceImageGridAdapter = new ExtServiceImageGridAdapter(context, component.getImages(), itemWidth);
             holder.gvPic.setAdapter(extServiceImageGridAdapter);
             holder.gvPic.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                 @Override
                 public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                     // The array holds the raw stored image names in list order, the same order
                     // the grid shows, so the tapped position indexes the same image in the
                     // gallery.
                     String[] imageUrls = new String[component.getImages().size()];

                     for (int i = 0; i < component.getImages().size(); i++) {
                         imageUrls[i] = component.getImages().get(i).getImage();
                     }

                     Intent intent = new Intent(context, GalleryViewActivity.class);
                     intent.putExtra("images", imageUrls);
                     intent.putExtra("selectedIndex", position);
                     context.startActivity(intent);
                 }
             });
         }

         // TO SHOW DATA LIST COMPONENT DATA
         lvData.setVisibility((!component.getDatas().isEmpty())? View.VISIBLE : View.GONE);
         // The SERVICE_HOUSE scan stops at the first row whose URL is non-null and non-empty. Rows
         // with a null or empty URL keep the divider on.
         if(!component.getDatas().isEmpty()) {
            // for service type 3 the divider is hidden when any data row has a link
            boolean showDivider = true;
            if(serviceType == Constant.SERVICE_HOUSE){
                for(final ExtServiceComponentData data : component.getDatas()){
                    if(data.getUrl()!=null && !data.getUrl().isEmpty()){
                        showDivider = false;
                        break;
                    }
                }
            }

            // A new data-row adapter is built on every bind, so a recycled row never keeps another
            // component's rows.
            ExtServiceComponentDataAdapter extServiceComponentDataAdapter = new ExtServiceComponentDataAdapter(context, R.layout.item_extservice_component_data, R.id.tv_title, component.getDatas(), serviceType, colorTone, btnColorTone, componentType, showDivider);
            extServiceComponentDataAdapter.setOnMoreClickListener(onLinkToClickedListener);
            lvData.setAdapter(extServiceComponentDataAdapter);
         }


          // IF LINK IS PRESENT WITH COMPONENT THEN SHOW MORE BUTTON
         holder.btMore.setVisibility((!component.getUrl().isEmpty())? View.VISIBLE : View.GONE);
         // Other component types keep whatever text the button already holds.
         if(componentType == 1) {
             holder.btMore.setText(context.getString(R.string.bt_ext_price_detail));
         }

         if(!component.getUrl().isEmpty()) {
             // btnColorTone is a drawable resource id here.
             holder.btMore.setBackgroundResource(btnColorTone);
             holder.btMore.setOnClickListener(new View.OnClickListener() {
                 @Override
                 public void onClick(View v) {
                     // Sends the component's URL together with the button's current text, so for
                     // type 1 the listener receives the price-detail label.
                     onLinkToClickedListener.onLinkToClicked(component.getUrl(), holderRef.btMore.getText().toString());
                 }
             });
         }

        
        return convertView;
    }
}
