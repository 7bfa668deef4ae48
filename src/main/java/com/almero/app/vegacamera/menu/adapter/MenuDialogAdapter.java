/*
 * Builds the rows of a popup dialog list from PopupDialog.DialogItem entries. Each row has a
 * title, an optional value line and a radio image that shows the checked state. The style string
 * passed to the constructor decides how the value line is shown. Disabled items are dimmed.
 */
package com.almero.app.vegacamera.menu.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.almero.app.vegacamera.R;
import com.almero.app.vegacamera.menu.popup.PopupDialog;

import java.util.List;

public class MenuDialogAdapter extends ArrayAdapter<PopupDialog.DialogItem> {

    /**
     * Caches the views of one inflated row in the row's tag. A field is null when the layout lacks
     * that id.
     */
    private class ViewHolder {
    	public LinearLayout lPopupLayout = null;
    	public TextView tvCurrTitle = null;
    	public TextView tvSubItemCurrValue = null;
    	public ImageView ivRadioButton = null;
    }
    
    private ViewHolder viewHolder = null;
    private LayoutInflater inflater = null;
    private int iLayoutId = -1;
    /**
     * Starts at -1 so that the first SetOrientation call with any other value triggers a redraw.
     */
    private int iOrientation = -1;
    /**
     * Must be non-null whenever the row layout has an info_text view, because getView calls equals
     * on it.
     */
    private String sListType = null;
    
    public MenuDialogAdapter(Context context, int textViewResourceId, List<PopupDialog.DialogItem> objects, String style) {
		super(context, textViewResourceId, objects);
        inflater = LayoutInflater.from(context);
        iLayoutId = textViewResourceId;
        sListType = style;
	}

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
    	View v = convertView;
    	
    	// A new row is inflated with no parent and gets its holder through setTag. A recycled row
    	// takes the holder back from its tag.
    	if (v == null) {
    		viewHolder = new ViewHolder();
    		v = inflater.inflate(iLayoutId, null);
    		viewHolder.lPopupLayout = (LinearLayout)v.findViewById(R.id.menu_popup_dialog_item);
    		viewHolder.tvCurrTitle = (TextView)v.findViewById(R.id.title_text);
    		viewHolder.tvSubItemCurrValue = (TextView)v.findViewById(R.id.info_text);
    		viewHolder.ivRadioButton = (ImageView)v.findViewById(R.id.radio_btn);
    		v.setTag(viewHolder);
    	} else {
    		viewHolder = (ViewHolder) v.getTag();
    	}
    	
    	if(viewHolder.lPopupLayout != null) {
    		// Enabled rows are fully opaque and not clickable. Disabled rows are drawn at 30%
    		// opacity and made clickable, so the layout takes their touches itself.
    		if(!getItem(position).IsDisabled()) {
    			viewHolder.lPopupLayout.setAlpha((float)1);
    			viewHolder.lPopupLayout.setClickable(false);
    		} else {
    			viewHolder.lPopupLayout.setAlpha((float)0.3);
    			viewHolder.lPopupLayout.setClickable(true);    			
    		}
    	}
    	
    	if(viewHolder.tvCurrTitle != null) {
    		viewHolder.tvCurrTitle.setText(getItem(position).GetItemTitle());
    	}
    	
    	if(viewHolder.tvSubItemCurrValue != null) {    		
    		// "type_all" always shows the value text. "type_include_sub_title" hides the line when
    		// the value is null or IsNotSubTitle is true, but still sets the text. Any other style
    		// makes the line invisible while it keeps its space in the layout.
    		if(sListType.equals("type_all")) {
    			viewHolder.tvSubItemCurrValue.setText(getItem(position).GetItemValue());
    		} else if (sListType.equals("type_include_sub_title")) {
    			if(getItem(position).GetItemValue() == null) {
    				// Unlike the other branches, this one sets no text, so the view keeps whatever
    				// text it had before.
    				viewHolder.tvSubItemCurrValue.setVisibility(View.GONE);
    			} else {
    				if(getItem(position).IsNotSubTitle()) {
						viewHolder.tvSubItemCurrValue.setVisibility(View.GONE);
					} else {
	    				viewHolder.tvSubItemCurrValue.setVisibility(View.VISIBLE);
					}
    				viewHolder.tvSubItemCurrValue.setText(getItem(position).GetItemValue());
    			}
    		} else {
    			viewHolder.tvSubItemCurrValue.setVisibility(View.INVISIBLE);
    		}
    	}
    	
    	if(viewHolder.ivRadioButton != null) {
    		int resImageId = 0;
    		// The radio image is set on every bind, so a recycled row never keeps the checked
    		// state of its previous item.
    		if(getItem(position).IsChecked() == true) {
    			resImageId = R.drawable.camera_setting_radio_on;
    		} else {
    			resImageId = R.drawable.camera_setting_radio_off;
    		}
    		viewHolder.ivRadioButton.setImageResource(resImageId);
    	}
    	
    	return v;
    }
    
	/**
	 * Clears the references, then always runs the superclass finalizer in the finally block; any
	 * error from _Free is passed on.
	 */
	@Override
	protected void finalize() throws Throwable {
		try {
			_Free();
		} catch(Throwable t) {
			throw t;
		} finally {
			super.finalize();
		}
	}
	
	private void _Free() {
		inflater = null;
		viewHolder = null;
		iLayoutId = -1;
	}	
	
	/**
	 * Only a change of value triggers notifyDataSetChanged; getView does not read the stored
	 * orientation.
	 */
	public void SetOrientation(int orientation) {
		if(iOrientation != orientation) {
			iOrientation = orientation;
			notifyDataSetChanged();
		}
	}
}
