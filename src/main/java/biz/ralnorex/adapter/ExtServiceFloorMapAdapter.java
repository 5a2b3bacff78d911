/*
 * Binds each floor map entry to a row with an optional colored title and the floor map picture.
 * The picture is loaded from the app's local directory and sized from the file's own dimensions
 * and the content width. The picture is hidden when the entry has no picture name or the named
 * file is not on disk.
 */
package biz.ralnorex.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import biz.ralnorex.R;
import biz.ralnorex.model.ExtServiceDetailFloorMap;
import biz.ralnorex.util.Constant;
import biz.ralnorex.util.Utils;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.List;

public class ExtServiceFloorMapAdapter extends ArrayAdapter<ExtServiceDetailFloorMap> {

    public static class ViewHolder {
        public View lineItem;
        public LinearLayout lnTitle;
		public TextView tvTitle;
        public ImageView ivPic;
    }
    
    private Context context;
    private int contentWidth;
    private DisplayImageOptions options;
    private int colorTone;

    /**
     * colorTone is a color value for the title text and line. contentWidth is passed along when
     * sizing the picture.
     */
    public ExtServiceFloorMapAdapter(Context context, int resource, int textViewResourceId, List<ExtServiceDetailFloorMap> objects, int colorTone, int contentWidth) {
        super(context, resource, textViewResourceId, objects);

    	this.context = context;
        this.colorTone = colorTone;
        this.contentWidth = contentWidth;
        // A placeholder is set only for an empty URI. Loads are cached in memory and on disk and
        // decoded as RGB_565, at 2 bytes per pixel.
        options = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.drawable.ic_item_noimage)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
    	// A fresh row is inflated and its views are looked up once. A recycled row reuses the
    	// holder in its tag.
    	if(convertView == null){
    		  holder = new ViewHolder();
              LayoutInflater li = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
              convertView = li.inflate(R.layout.item_extservice_floormap,null);
              holder.lineItem = convertView.findViewById(R.id.line_item);
              holder.lnTitle = (LinearLayout)convertView.findViewById(R.id.ln_title);
              holder.tvTitle = (TextView)convertView.findViewById(R.id.tv_sub_title);
            holder.ivPic = (ImageView)convertView.findViewById(R.id.iv_pic);
              convertView.setTag(holder);
          } else {
              holder = (ViewHolder)convertView.getTag();
          }

         final ExtServiceDetailFloorMap floorMap = getItem(position);

    	 // An empty title hides the whole title block. Colors are applied only when it is shown.
    	 if(!floorMap.getTitle().isEmpty()){
    		 holder.lnTitle.setVisibility(View.VISIBLE);
    		 holder.tvTitle.setText(floorMap.getTitle());
             holder.tvTitle.setTextColor(colorTone);
             holder.lineItem.setBackgroundColor(colorTone);
         }
    	 else
    		 holder.lnTitle.setVisibility(View.GONE);
    	 

         // show the floor map image if its local file exists
         if(!TextUtils.isEmpty(floorMap.getPic()) && new File(Constant.getLocalDir(context) + "/" + floorMap.getPic()).exists()) {
             // With inJustDecodeBounds, decodeFile fills only outWidth and outHeight without
             // allocating pixels. Those bounds size ivPic through
             // Utils.refreshAspectRatioHorizontalImageViewSize before the real load.
             BitmapFactory.Options bounds = new BitmapFactory.Options();
             bounds.inJustDecodeBounds = true;
             BitmapFactory.decodeFile(Constant.getLocalDir(context) + "/" + floorMap.getPic(), bounds);

             Utils.refreshAspectRatioHorizontalImageViewSize(holder.ivPic, contentWidth, bounds);
            holder.ivPic.setVisibility(View.VISIBLE);
            // The path given to the loader comes from Constant.getLocalFilePath, while the
            // existence check above builds its path from getLocalDir plus "/".
            ImageLoader.getInstance().displayImage(Constant.getLocalFilePath(context, floorMap.getPic()), holder.ivPic, options);
        }else{
             // Hides the view explicitly, so a recycled row does not keep the previous entry's
             // picture visible.
             holder.ivPic.setVisibility(View.GONE);
         }

        return convertView;
    }

}
