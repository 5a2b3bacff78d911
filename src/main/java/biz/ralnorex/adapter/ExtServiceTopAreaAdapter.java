/*
 * Binds each service detail to a row showing its name and an icon loaded from the local file path
 * of its icon name. Every row gets the same arrow tint and the same background drawable, both
 * taken from the constructor.
 */
package biz.ralnorex.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import biz.ralnorex.R;
import biz.ralnorex.model.ExtServiceDetail;
import biz.ralnorex.util.Constant;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class ExtServiceTopAreaAdapter extends ArrayAdapter<ExtServiceDetail> {

    public static class ViewHolder {
		public LinearLayout lnItem;
		public TextView tvTitle;
        public ImageView ivPic;
	}
    
    private Context context;
    private DisplayImageOptions options;
    /**
     * A color value used as the arrow's color filter.
     */
    int colorTone;
    /**
     * A drawable resource id set as each row's background.
     */
    int listSelectorTone;

    public ExtServiceTopAreaAdapter(Context context, int resource, int textViewResourceId, List<ExtServiceDetail> objects, int colorTone, int listSelectorTone) {
        super(context, resource, textViewResourceId, objects);

    	this.context = context;
        this.colorTone = colorTone;
        this.listSelectorTone = listSelectorTone;
        // The placeholder appears for an empty URI or a failed load. Icons are cached in memory
        // and on disk as RGB_565.
        options = new DisplayImageOptions.Builder()
        .showImageForEmptyUri(R.drawable.ic_item_noimage) 
        .showImageOnFail(R.drawable.ic_item_noimage) 
        .cacheInMemory(true) 
        .cacheOnDisk(true) 
        .considerExifParams(true) 
        .bitmapConfig(Bitmap.Config.RGB_565) 
        .build();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
    	// Only a fresh row is inflated and has its views looked up. A recycled row reuses the
    	// holder in its tag.
    	if(convertView == null){
    		  holder = new ViewHolder();
              LayoutInflater li = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
              convertView = li.inflate(R.layout.item_extservice_toparea,null);
              holder.tvTitle = (TextView)convertView.findViewById(R.id.tv_title);
              holder.ivPic = (ImageView)convertView.findViewById(R.id.iv_pic);
              holder.lnItem = (LinearLayout) convertView.findViewById(R.id.ln_item);
              convertView.setTag(holder);
          } else {
              holder = (ViewHolder)convertView.getTag();
          }

         ExtServiceDetail extServiceDetail = getItem(position);

    	 holder.tvTitle.setText(extServiceDetail.getName());
    	 ImageLoader.getInstance().displayImage(Constant.getLocalFilePath(context, extServiceDetail.getIcon()), holder.ivPic, options);
         // The arrow is not kept in the holder, so it is looked up on every bind and re-tinted
         // even on recycled rows.
         ImageView ivArrow = ((ImageView)convertView.findViewById(R.id.iv_arrow));
         ivArrow.setColorFilter(colorTone);
         holder.lnItem.setBackgroundResource(listSelectorTone);

        return convertView;
    }
}
