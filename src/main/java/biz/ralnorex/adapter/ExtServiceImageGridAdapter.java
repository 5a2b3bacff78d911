/*
 * Supplies gallery images to a grid, one ImageView per image, loaded through the shared
 * ImageLoader from the local file path of each stored image name. A null list is treated as empty
 * by the count, item and id methods. Every cell's height is forced to the single value given to
 * the constructor.
 */
package biz.ralnorex.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import biz.ralnorex.R;
import biz.ralnorex.model.ExtServiceGalleryImage;
import biz.ralnorex.util.Constant;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class ExtServiceImageGridAdapter extends BaseAdapter {
    private List<ExtServiceGalleryImage> galleryImages;
    private Context context;
    private DisplayImageOptions options;
    /**
     * Applied as the height of every cell's ImageView. ExtServiceComponentAdapter passes a third
     * of the content width minus a margin.
     */
    private int itemHeight;

    public ExtServiceImageGridAdapter(Context context, List<ExtServiceGalleryImage> galleryImages, int itemHeight)
    {
        this.galleryImages = galleryImages;
        this.itemHeight = itemHeight;
        this.context = context;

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
    public int getCount()
    {
        // A null list counts as zero items, so the grid never asks for a view.
        if (galleryImages != null)
        {
            return galleryImages.size();
        }
        else
        {
            return 0;
        }
    }

    @Override
    public ExtServiceGalleryImage getItem(int position)
    {
        // Returns null for a null list or any position outside 0 to count - 1.
        if (galleryImages != null && (position >= 0 && position < getCount()))
        {
            return galleryImages.get(position);
        }
        else
        {
            return null;
        }
    }

    @Override
    public long getItemId(int position)
    {
        // Returns the image's own id, or 0 for a null list or an out-of-range position.
        if (galleryImages != null && (position >= 0 && position < getCount()))
        {
            return galleryImages.get(position).getId();
        }
        else
        {
            return 0;
        }
    }

    public class ViewHolder
    {
        public ImageView imageView;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        ViewHolder holder;
        if (convertView == null)
        {
            LayoutInflater li = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflating against the parent without attaching keeps the layout's root layout
            // params.
            convertView = li.inflate(R.layout.item_extservice_image_grid, parent, false);
            holder = new ViewHolder();

            holder.imageView = (ImageView) convertView.findViewById(R.id.iv_pic);

            convertView.setTag(holder);
        }
        else
        {
            holder = (ViewHolder) convertView.getTag();
        }

        // getItem is non-null here because the grid asks only for positions below getCount.
        ImageLoader.getInstance().displayImage(Constant.getLocalFilePath(context, getItem(position).getImage()), holder.imageView, options);

        ViewGroup.LayoutParams layoutParams = holder.imageView.getLayoutParams();
        // setLayoutParams requests a new layout, so the params are written back only when the
        // height actually differs, as on a freshly inflated cell.
        if (layoutParams.height != itemHeight)
        {
            layoutParams.height = itemHeight;
            holder.imageView.setLayoutParams(layoutParams);
        }

        return convertView;
    }
}
