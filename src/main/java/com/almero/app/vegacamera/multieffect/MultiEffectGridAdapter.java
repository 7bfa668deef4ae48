/*
 * Builds the cells of a grid of effects, each showing a name from an array passed to
 * setFilterName, a selection highlight, an optional direct-shutter button and content rotated by a
 * stored angle. setOrientation and setDirectShutterEnable store their value and call
 * notifyDataSetChanged so visible cells are rebound. setFilterName only stores its values and does
 * not refresh. A tap on a cell's shutter button reports that cell's position to the
 * IOnDirectShutterClick listener, which has to be registered before any tap.
 */
package com.almero.app.vegacamera.multieffect;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.almero.app.vegacamera.R;
import com.almero.app.vegacamera.ui.RotateLayout;

public class MultiEffectGridAdapter extends ArrayAdapter<String>{
	
	String[] mFilter_Name;
	/**
	 * Angle handed to RotateLayout.setOrientation on every bind.
	 */
	int mDegree = 0;
	boolean mIsDirectShutterEnable = false;
	
    private Context mContext;
    IOnDirectShutterClick mIDirectShutterClick;
    
    public interface IOnDirectShutterClick {
		public boolean onShutterClick(int position);
	}
    
    public void setOnDirectShutterClickListener(IOnDirectShutterClick listener)
	{
		mIDirectShutterClick = listener;
	}
    
	public MultiEffectGridAdapter(Context context, int textViewResourceId) {
		super(context, textViewResourceId);
        mContext = context;
	}

    /**
     * Always 9, whatever the name array holds, so getView and getItem index mFilter_Name with
     * positions 0 to 8 and need at least nine entries.
     */
    public int getCount() {
        return 9;
    }

    public String getItem(int position) {
    	
        // Unlike getView, this does not check mFilter_Name for null.
        return mFilter_Name[position];
    }

    public long getItemId(int position) {
        return position;
    }

    // create a grid item view for each filter referenced by the Adapter
    public View getView(final int position, View convertView, ViewGroup parent) {
    	View v = convertView;
        if (convertView == null) {  // if it's not recycled, inflate a new item view

    		LayoutInflater inflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    		v = inflater.inflate(R.layout.grid_multieffect_item, parent, false);

        }
        
        RotateLayout rotatelayout = (RotateLayout)v.findViewById(R.id.rotate_layout);
        TextView textview = (TextView)v.findViewById(R.id.current_title);
        ImageView beforeLayout = (ImageView)v.findViewById(R.id.before_layout);
        LinearLayout btn_direct_shutter = (LinearLayout)v.findViewById(R.id.grid_multi_effect_direct_shutter_button);
        
        // The click listener is attached only when the view is first inflated; a recycled view
        // keeps its listener, and the tag refreshed below makes each click report the position of
        // the current bind.
        if(convertView == null) {
	        btn_direct_shutter.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View view) {
					// The listener's boolean result is ignored; a tap before
					// setOnDirectShutterClickListener leaves mIDirectShutterClick null.
					mIDirectShutterClick.onShutterClick((Integer) view.getTag());
				}
			});
        }
        btn_direct_shutter.setTag(position);
        if (mFilter_Name != null)
        {
        	textview.setText(mFilter_Name[position]);
        }

        // Selection is read from the view's own state, and the first child and the thumbnail
        // background are set to match it.
        if (v.isSelected()) {
        	((RelativeLayout)v).getChildAt(0).setSelected(true);
        	v.setSelected(true);
        	beforeLayout.setBackgroundResource(R.drawable.camera_mode_grid_tips_thumb_sel);
        } else {
        	((RelativeLayout)v).getChildAt(0).setSelected(false);
        	v.setSelected(false);
        	beforeLayout.setBackground(null);
        }
        
		// Visibility is set on every bind so a recycled cell does not keep the previous setting.
		if(mIsDirectShutterEnable){
			btn_direct_shutter.setVisibility(View.VISIBLE);
		} else {
			btn_direct_shutter.setVisibility(View.GONE);
		}

        rotatelayout.setOrientation(mDegree);
        

        return v;
    }
    
    /**
     * No notifyDataSetChanged here, so cells already on screen show the new names and angle only
     * after their next bind.
     */
    public void setFilterName(String[] name, int orientation) {
    	mFilter_Name = name;
    	mDegree = orientation;
    }
    
	public void setOrientation(int value) {
		mDegree = value;
		notifyDataSetChanged();
	}
	
	public void setDirectShutterEnable(boolean isDirectShutterEnable){
		mIsDirectShutterEnable = isDirectShutterEnable;
		notifyDataSetChanged();
	}

}
