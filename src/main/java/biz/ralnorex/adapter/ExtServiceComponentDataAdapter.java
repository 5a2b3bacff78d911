/*
 * Binds one data row of a component: a name, an optional note, a value and an optional booking
 * button, or just tvFree in place of lnNoFree when the value is exactly "0".
 * ExtServiceComponentAdapter creates this adapter, works out showDivider from the rows and
 * supplies the click listener. How a row looks depends on serviceType, componentType and each
 * row's own type. SERVICE_HOUSE rows hold a column for the button even when no button is shown.
 */
package biz.ralnorex.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import biz.ralnorex.R;
import biz.ralnorex.dto.ExtServiceComponentData;
import biz.ralnorex.listener.OnLinkToClickedListener;
import biz.ralnorex.util.Constant;

import java.util.List;

public class ExtServiceComponentDataAdapter extends ArrayAdapter<ExtServiceComponentData> {

    public static class ViewHolder {
        public LinearLayout lnNoFree;
		public TextView tvName;
        public TextView tvNote;
        public TextView tvValue;
        public TextView tvFree;
        public Button btBooking;
	}
    
    private Context context;
    private int serviceType;
    private OnLinkToClickedListener onMoreClickListener;
    private int colorTone;
    private int btnColorTone;
    private int componentType;
    /**
     * When false, no row shows its divider. When true, a divider still shows only where the next
     * row is not of type 1.
     */
    private boolean showDivider;

    public ExtServiceComponentDataAdapter(Context context, int resource, int textViewResourceId, List<ExtServiceComponentData> objects, int serviceType, int colorTone, int btnColorTone, int componentType, boolean showDivider) {
        super(context, resource, textViewResourceId, objects);

    	this.context = context;
    	this.serviceType = serviceType;
        this.colorTone = colorTone;
        this.btnColorTone = btnColorTone;
        this.componentType = componentType;
        this.showDivider = showDivider;

    }

    /**
     * Called with the row URL and the button text when a booking button is tapped.
     */
    public void setOnMoreClickListener(OnLinkToClickedListener onMoreClickListener) {
        this.onMoreClickListener = onMoreClickListener;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
    	// Only a fresh row is inflated and has its views looked up. A recycled row brings back its
    	// holder through the tag.
    	if(convertView == null){
    		  holder = new ViewHolder();
              LayoutInflater li = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
              convertView = li.inflate(R.layout.item_extservice_component_data,null);
              holder.tvName = (TextView)convertView.findViewById(R.id.tv_name);
              holder.tvNote = (TextView)convertView.findViewById(R.id.tv_note);
              holder.tvValue = (TextView)convertView.findViewById(R.id.tv_value);
              holder.tvFree = (TextView)convertView.findViewById(R.id.tv_free);
              holder.btBooking = (Button)convertView.findViewById(R.id.bt_booking);
              holder.lnNoFree = (LinearLayout) convertView.findViewById(R.id.ln_nofree);
              convertView.setTag(holder);
          } else {
              holder = (ViewHolder)convertView.getTag();
          }

        final ViewHolder holderRef = holder;
    	 // Below, the divider shows when showDivider holds and the row is either last or followed
    	 // by a row whose type is not 1. For types [0, 1, 0], row 0 hides it because the next row
    	 // is type 1, row 1 shows it, and row 2 shows it as the last row.
    	 final ExtServiceComponentData data = getItem(position);


        (convertView.findViewById(R.id.v_divider)).setVisibility(
                (showDivider && (position >= getCount()-1 || getItem(position+1).getType() != 1))?
                View.VISIBLE : View.GONE);

    	 // A reused row view may still show another row's note; only a row with a note shows one.
    	 holder.tvNote.setVisibility(View.GONE);
    	 // In the "0" case lnNoFree becomes INVISIBLE, which keeps its space, and only tvFree is
    	 // shown. The name, value and button are not set in this branch.
    	 if(data.getValue().equals("0")) {
             holder.lnNoFree.setVisibility(View.INVISIBLE);
             holder.tvFree.setVisibility(View.VISIBLE);
         } else {
             holder.lnNoFree.setVisibility(View.VISIBLE);
             holder.tvFree.setVisibility(View.GONE);


             // A null or empty note keeps the note hidden from the reset above.
             if (data.getNote() != null && !data.getNote().isEmpty()) {
                 holder.tvNote.setText(data.getNote());
                 holder.tvNote.setVisibility(View.VISIBLE);
             }

             holder.tvValue.setText(data.getValue());

             // For componentType 1 the value's typeface and color are left unchanged here. For
             // other types, on SERVICE_RENT only position 0 is bold with the text_value color.
             if (componentType != 1) {

                 if (serviceType == Constant.SERVICE_RENT && position == 0) {
                     holder.tvValue.setTypeface(null, Typeface.BOLD);
                     holder.tvValue.setTextColor(context.getResources().getColor(R.color.text_value));
                 } else {
                     holder.tvValue.setTypeface(null, Typeface.NORMAL);
                     holder.tvValue.setTextColor(context.getResources().getColor(R.color.text_content));
                 }
             }

             // Width 0 with weight 1 makes the value share the row's leftover width by weight. The
             // text_value color set here overrides the one set just above.
             if (serviceType == Constant.SERVICE_HOUSE) {
                 LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1.0f);
                 holder.tvValue.setLayoutParams(params);
                 holder.tvValue.setTextColor(context.getResources().getColor(R.color.text_value));
             }

             // Type 0 shows the name in colorTone beside a separate value column. Any other type
             // puts the value inline after the name in red and hides the value column. For name
             // "Price " and value "100", the HTML is "Price <font color="#ff0000">100</font>".
             if (data.getType() == 0) {
                 holder.tvName.setText(data.getName());
                 holder.tvName.setTextColor(colorTone);
                 holder.tvValue.setVisibility(View.VISIBLE);
             } else {
                 holder.tvName.setTextColor(context.getResources().getColor(R.color.text_content));
                 holder.tvName.setText(Html.fromHtml(data.getName() + "<font color=\"#ff0000\">" + data.getValue() + "</font>"));
                 holder.tvValue.setVisibility(View.GONE);
             }

             // A non-empty URL shows the button. Without one, SERVICE_HOUSE uses INVISIBLE so the
             // column keeps its width, and other service types use GONE.
             holder.btBooking.setVisibility((data.getUrl() != null && !data.getUrl().isEmpty()) ? View.VISIBLE : ((serviceType == Constant.SERVICE_HOUSE) ? View.INVISIBLE : View.GONE));
             if (data.getUrl() != null && !data.getUrl().isEmpty()) {
                 holder.btBooking.setVisibility(View.VISIBLE);
                 // btnColorTone is a drawable resource id applied as the button background.
                 holder.btBooking.setBackgroundResource(btnColorTone);
                 holder.btBooking.setOnClickListener(new View.OnClickListener() {
                     @Override
                     public void onClick(View v) {
                         onMoreClickListener.onLinkToClicked(data.getUrl(), holderRef.btBooking.getText().toString());

                     }
                 });
             } else
                 holder.btBooking.setVisibility((serviceType == Constant.SERVICE_HOUSE) ? View.INVISIBLE : View.GONE);
         }
        
        return convertView;
    }

}
