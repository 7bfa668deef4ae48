/*
 * Shows the entries of a list preference as a horizontal strip of tappable items inside a popup,
 * and writes the tapped entry back into the preference. Initialize stores the preference and
 * rebuilds a list of per-entry maps (value, text, icon, id) from its entries. It then drops the
 * first entry and inflates one item view per remaining entry into a scrolling container. Each
 * item's title color, icon and selection frame come from comparing the preference's current value
 * with that map's "value". A tap sets the value, notifies the SubPopupListener, detaches all item
 * click listeners for a short time and refreshes the strip; Release removes the listeners and the
 * pending message.
 */
package com.almero.app.vegacamera.menu.popup;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.TextView;

import com.almero.app.vegacamera.R;
import com.almero.app.vegacamera.menu.AbstractPopupList;
import com.almero.app.vegacamera.preference.HelpInsertListPreference;
import com.almero.app.vegacamera.preference.ListPreference;
import com.almero.app.vegacamera.ui.RotateLayout;
import com.almero.app.vegacamera.util.CameraLog;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The popup is its own click listener for every item view, and onClick maps a click back to its
 * entry through the view id each item layout receives.
 */
public class SubPopupDualScroll extends AbstractPopupList implements View.OnClickListener
{
    private static final String TAG = "SubPopupDualScroll";
    /**
     * Serves as the Message.what code for re-enabling clicks, not as the delay; the delay is the
     * 300 ms passed in onClick.
     */
    private static final int CLICK_DELAY_TIME = 112;

    private static final int LAYOUT_ID_HSCROLL_LIST = R.layout.menu_popup_dual_insert_hscroll_list_item;
    private static final int LAYOUT_ID_ITEM_SCROLL_LIST_VIEW = R.id.dual_insert_scroll_list_view;
    private static final int LAYOUT_SCROLL_LIST_ITEM_VIEW = R.id.dual_insert_scroll_list_item_view;

    private static final int ID_LAYOUT_HSCROLL_VIEW = R.id.dual_insert_scroll_item_l;
    private static final int ID_LAYOUT_ROTATE_SUB_DEPTH = R.id.dual_sub_popup_item_rotate_l;
    private static final int ID_HSCROLL_ITEM_ICON = R.id.dual_insert_scroll_item_icon;
    private static final int ID_HSCROLL_ITEM_TITLE = R.id.dual_insert_scroll_item_title;
    private static final int ID_HSCROLL_ITEM_SELECTED = R.id.dual_insert_scroll_item_selected;

    private static final int ID_H_SCROLL_VIEW = R.id.dual_insert_h_scroll_v;
    private static final int ID_LIST_VIEW_ARROW_LEFT = R.id.dual_insert_scroll_list_arrow_left;
    private static final int ID_LIST_VIEW_ARROW_RIGHT = R.id.dual_insert_scroll_list_arrow_right;

    private static final int IMAGE_HSCROLL_ITEM_BTN_SELECTOR = R.drawable.menu_popup_dual_insert_hscroll_list_selector;
    private static final int IMAGE_HSCROLL_ITEM_BTN_SELECTED = R.drawable.camera_frame_focus;

    /**
     * Set by Initialize; when true, item layouts are created with click sound effects turned off.
     */
    private boolean mFromRecord = false;							

    private SubPopupListener mListener = null;
    /**
     * Holds one map per displayed entry, keyed "value", "text", "image", "set_image" and "id".
     * After _AddListView removes the first entry, a map's list position is one less than its "id",
     * and positions match the child order of vgScrollListItemView.
     */
    private ArrayList<HashMap<String, Object>> mListItem = null;
    private ListPreference mPreference = null;
    private View ivArrowLeft = null;
    private View ivArrowRight = null;

    private ViewGroup vgScrollListView = null;
    private ViewGroup vgScrollListItemView = null;
    private HorizontalScrollView hsvScroll = null;

    private ViewTreeObserver vto = null;

    private String sCurrentKey = null;
    private String sCurrentValue = null;    
    /**
     * Value last applied to the strip; onClick compares against it to skip refreshing when the
     * tapped value did not change.
     */
    private String iCurrentValue = null;
    /**
     * _ListGetData sets this as an index before the first entry is removed, and onClick sets it as
     * a position after removal. Values of 9 or more make the first layout pass scroll the strip
     * fully right.
     */
    private int iCurrentIndex = -1;
    /**
     * Furthest horizontal scroll offset, the child width minus the viewport width (for example
     * 1200 - 800 = 400); stays -1 until the first global layout.
     */
    private int iMaxScrollx = -1;

    /**
     * Clickable layout views of the items, in the same order as mListItem, so SetClickListener can
     * detach and reattach them all.
     */
    private ArrayList<View> mScrollItemList = null;

    /**
     * Handles only the message posted by onClick, restoring item click listeners once the delay
     * has passed.
     */
    private Handler mHandler = new Handler()
    {
        public void handleMessage(Message msg)
        {
            switch(msg.what)
            {
                case CLICK_DELAY_TIME:
                    SetClickListener(true);
                    break;
            }
        }
    };

    public SubPopupDualScroll(final Context context, final AttributeSet attrs)
    {
        super(context, attrs);
    }

    public void setSubPopupListener(final SubPopupListener listener)
    {
        mListener = listener;
    }

    /**
     * The preference must be a HelpInsertListPreference, because _ListGetData casts to it. A
     * second call on the same view detaches old item listeners and removes old item views before
     * rebuilding. The order matters: _AddListView needs the data from _ListGetData and the
     * container found by _InitLayout, and the layout listener registered in _SetListViewStyle
     * reads iCurrentIndex.
     */
    public void Initialize(final ListPreference preference, boolean isRecoding)
    {
        CameraLog.v(TAG, "[SubPopupDualScroll] Initialize()");
        mPreference = preference;
        mFromRecord = isRecoding;
        sCurrentKey = preference.GetKey();
        CameraLog.d(TAG, "[SubPopupDualScroll] Initialize() : sCurrentKey = " + sCurrentKey);

        // Detaching here keeps views from an earlier call from reaching onClick with the new data.
        if(mScrollItemList != null)
        {
            for(int i = 0 ; i < mScrollItemList.size() ; i++)
            {
                mScrollItemList.get(i).setOnClickListener(null);
            }
            mScrollItemList.clear();
            mScrollItemList = null;
        }

        mScrollItemList = new ArrayList<View>();

        if(mListItem != null)
        {
            if(vgScrollListItemView != null)
            {
                vgScrollListItemView.removeAllViews();
            }
            mListItem.clear();
            mListItem = null;
        }

        _InitLayout();

        mListItem = _ListGetData();

        _SetListViewStyle();

        _AddListView();
    }

    /**
     * Each lookup runs only while its field is null, so found views are reused across calls, while
     * hsvScroll, which Release clears, is looked up again.
     */
    private void _InitLayout()
    {
        if(vgScrollListView == null)
            vgScrollListView = (ViewGroup)findViewById(LAYOUT_ID_ITEM_SCROLL_LIST_VIEW);

        if(vgScrollListItemView == null)
            vgScrollListItemView = (ViewGroup)findViewById(LAYOUT_SCROLL_LIST_ITEM_VIEW);

        if(hsvScroll == null)
            hsvScroll = (HorizontalScrollView)findViewById(ID_H_SCROLL_VIEW);

        if(ivArrowLeft == null)
            ivArrowLeft = (View)findViewById(ID_LIST_VIEW_ARROW_LEFT);

        if(ivArrowRight == null)
            ivArrowRight = (View)findViewById(ID_LIST_VIEW_ARROW_RIGHT);

    }

    /**
     * With true, shows the scroll view and ties arrow visibility to the scroll offset; with false,
     * hides it and removes the touch listener.
     */
    private void _HScrollViewInit(boolean state)
    {
        CameraLog.v(TAG, "[SubPopupDualScroll] _HScrollViewInit() : enable : " + state);

        if(state)
        {
            if(hsvScroll != null)
            {
                hsvScroll.setVisibility(View.VISIBLE);

                // At the start position there is nothing to the left, so the left arrow starts
                // hidden.
                if(hsvScroll.getScrollX() == 0)
                {
                    if(ivArrowLeft != null)
                    {
                        ivArrowLeft.setVisibility(View.INVISIBLE);
                    }
                }

                try
                {
                    vto = hsvScroll.getViewTreeObserver();
                }
                catch (NoSuchMethodError e) {}
                catch (Exception ee) {}

                if(vto != null)
                {
                    // Runs once: on the first layout, when the content width is known, it removes
                    // itself and computes iMaxScrollx.
                    vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener()
                    {
                        @Override
                        public void onGlobalLayout()
                        {
                            if(hsvScroll != null)
                            {
                                try
                                {
                                    hsvScroll.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                                }
                                catch (NoSuchMethodError e) {}
                                catch (Exception ee) {}

                                iMaxScrollx = hsvScroll.getChildAt(0).getMeasuredWidth() - hsvScroll.getWidth();

                                // When the selection sits at index 9 or later, the strip jumps to
                                // its right end on first layout.
                                if(iCurrentIndex >= 9)
                                {
                                    hsvScroll.fullScroll(View.FOCUS_RIGHT);
                                }
                            }
                        }
                    });
                }

                if(hsvScroll != null)
                {
                    // Updates the arrows from the scroll offset on each touch event, and returning
                    // false lets the scroll view still handle the touch. With iMaxScrollx 400: at
                    // 400 the left arrow shows and the right hides, at 0 the right shows and the
                    // left hides, and in between both show.
                    hsvScroll.setOnTouchListener(new OnTouchListener()
                    {
                        @Override
                        public boolean onTouch(View s, MotionEvent e)
                        {
                            if((hsvScroll != null) && (ivArrowLeft != null) && (ivArrowRight != null))
                            {
                                if(hsvScroll.getScrollX() > 0)
                                {
                                    ivArrowLeft.setVisibility(View.VISIBLE);

                                    if(hsvScroll.getScrollX() == iMaxScrollx)
                                    {
                                        ivArrowRight.setVisibility(View.INVISIBLE);
                                    }
                                }

                                if(hsvScroll.getScrollX() < iMaxScrollx)
                                {
                                    ivArrowRight.setVisibility(View.VISIBLE);

                                    if(hsvScroll.getScrollX() == 0)
                                    {
                                        ivArrowLeft.setVisibility(View.INVISIBLE);
                                    }
                                }                               
                            }
                            return false;
                        }
                    });
                }
            }
        }
        else
        {
            if(hsvScroll != null)
            {
                hsvScroll.setVisibility(View.GONE);

                try
                {
                    vto = hsvScroll.getViewTreeObserver();
                }
                catch (NoSuchMethodError e) {}
                catch (Exception ee) {}

                if(vto != null)
                {
                    vto.addOnGlobalLayoutListener(null);
                }

                hsvScroll.setOnTouchListener(null);
            }
        }
    }

    private void _SetListViewStyle()
    {
        if(vgScrollListView != null)
        {
            vgScrollListView.setVisibility(View.VISIBLE);
        }
        _HScrollViewInit(true);
    }

    /**
     * Builds one item view per entry and appends it to the container; each item's look depends on
     * whether its "value" equals the preference's current value.
     */
    private void _AddListView()
    {
        CameraLog.v(TAG, "[SubPopupDualScroll] _AddListView() ");

        int iconID = -1;
        int iconRes = -1;
        String iconTitle = null;

        // The preference's first entry is never shown as an item, so the id 0 is never given to an
        // item view.
        mListItem.remove(0);

        sCurrentKey = mPreference.GetKey();
        sCurrentValue = mPreference.GetValue();
        CameraLog.d(TAG, "[SubPopupDualScroll] _AddListView() : sCurrentKey = " + sCurrentKey + " sCurrentValue = " + sCurrentValue);

        // iconID, iconRes and iconTitle are declared outside the loop, so an entry missing a key
        // keeps the previous entry's value, or -1 or null for the first entry.
        for(int i = 0 ; i < mListItem.size() ; i++)
        {
            if(mListItem.get(i).get("id") != null)
                iconID = Integer.parseInt(mListItem.get(i).get("id").toString());

            if(mListItem.get(i).get("image") != null)
                iconRes = Integer.parseInt(mListItem.get(i).get("image").toString());

            if(mListItem.get(i).get("text") != null)
                iconTitle = mListItem.get(i).get("text").toString();

            int layoutID = LAYOUT_ID_HSCROLL_LIST;

            if(layoutID != -1)
            {
                ListItemView item = new ListItemView(getContext(), layoutID);

                item.SetViews(iconRes, iconTitle, iconID);

                // The item was just appended, so get(i) returns this item's clickable layout.
                mScrollItemList.add(item.ItemHScrollLayout());
                mScrollItemList.get(i).setOnClickListener(this);

                _HScrollItemSetBackGround(item.ItemHScrollLayout(), i);
                _CurrentHScrollItemTitleSetTextColor(item.ItemHScrollTitleView(), i);
                _CurrentHScrollItemIconSetImage(item.ItemHScrollIconView(), i);
                _CurrentHScrollItemSelectd(item.ItemHScrollSelected(), i);

                if(vgScrollListItemView != null)
                {
                    vgScrollListItemView.addView(item.ItemView());
                }
            }
        }
    }

    /**
     * After the value changes, re-applies title color, icon and selection frame to every existing
     * child, using child index i as the position in mListItem. The background is not re-applied
     * because it never depends on the selection.
     */
    private void _UpdateListView()
    {
        CameraLog.v(TAG, "[SubPopupDualScroll] _UpdateListView()");

        if(vgScrollListItemView != null)
        {
            for(int i = 0 ; i < vgScrollListItemView.getChildCount() ; i++)
            {
                _CurrentHScrollItemTitleSetTextColor((TextView)vgScrollListItemView.getChildAt(i).findViewById(ID_HSCROLL_ITEM_TITLE), i);
                _CurrentHScrollItemIconSetImage((ImageView)vgScrollListItemView.getChildAt(i).findViewById(ID_HSCROLL_ITEM_ICON), i);
                _CurrentHScrollItemSelectd((ImageView)vgScrollListItemView.getChildAt(i).findViewById(ID_HSCROLL_ITEM_SELECTED), i);
            }
        }        
    }

    /**
     * Every item gets the same selector drawable; pos is not used.
     */
    private void _HScrollItemSetBackGround(View view, int pos)
    {
        if(view != null)
        {
            Drawable draw = getResources().getDrawable(IMAGE_HSCROLL_ITEM_BTN_SELECTOR);

            view.setBackground(draw);
        }
    }

    /**
     * Uses the select color when this entry's "value" equals the preference's value, and the
     * normal color otherwise.
     */
    private void _CurrentHScrollItemTitleSetTextColor(TextView tv, int pos)
    {
        int color1 = getResources().getColor(R.color.menu_popup_help_insert_hscroll_list_item_text_color_normal);

        if(mPreference.GetValue().equals(mListItem.get(pos).get("value").toString()))
            color1 = getResources().getColor(R.color.menu_popup_help_insert_hscroll_list_item_text_color_select);

        if(tv != null)
            tv.setTextColor(color1);
    }

    /**
     * Selected items take "set_image" and others take "image"; both come from the same icon array
     * in _ListGetData. icon stays -1 when the key is absent.
     */
    private void _CurrentHScrollItemIconSetImage(ImageView iv, int pos)
    {
        int icon = -1;

        if(mPreference.GetValue().equals(mListItem.get(pos).get("value").toString()))
        {
            if(mListItem.get(pos).get("set_image") != null)
                icon = Integer.parseInt(mListItem.get(pos).get("set_image").toString());
        }
        else
        {
            if(mListItem.get(pos).get("image") != null)
                icon = Integer.parseInt(mListItem.get(pos).get("image").toString());
        }

        if(iv != null)
            iv.setImageResource(icon);
    }

    /**
     * A null drawable clears the frame, so an item loses the frame from an earlier selection once
     * it is no longer selected.
     */
    private void _CurrentHScrollItemSelectd(ImageView iv, int pos)
    {
        Drawable draw = null;

        if(mPreference.GetValue().equals(mListItem.get(pos).get("value").toString()))
        {
            draw = getResources().getDrawable(IMAGE_HSCROLL_ITEM_BTN_SELECTED);
        }

        if(iv != null)
        {
            iv.setBackground(draw);
        }
    }

    /**
     * Rotates each item's RotateLayout to the new orientation; the superclass is told only once
     * the item container has been found.
     */
    @Override
    public void setOrientation(final int orientation)
    {
        if(vgScrollListItemView != null)
        {
            for(int i = 0 ; i < vgScrollListItemView.getChildCount() ; i++)
            {
                if((RotateLayout)vgScrollListItemView.getChildAt(i).findViewById(ID_LAYOUT_ROTATE_SUB_DEPTH) != null)
                    ((RotateLayout)vgScrollListItemView.getChildAt(i).findViewById(ID_LAYOUT_ROTATE_SUB_DEPTH)).setOrientation(orientation);
            }

            super.setOrientation(orientation);
        }
    }

    /**
     * Finds the entry whose "id" equals the clicked view's id, as set by ListItemView.SetViews.
     * The listener is notified on every matching click, even when the value is unchanged; only the
     * refresh is skipped in that case.
     */
    @Override
    public void onClick(final View v)
    {
        for(int i = 0 ; i < mListItem.size() ; i++)
        {
            if(v.getId() == Integer.parseInt(mListItem.get(i).get("id").toString()))
            {
                // Clicks stay blocked for 300 ms so rapid taps do not fire repeated changes, and
                // the handler then reattaches them.
                SetClickListener(false);

                mHandler.sendEmptyMessageDelayed(CLICK_DELAY_TIME, 300);

                mPreference.SetValue(mListItem.get(i).get("value").toString());
                // mListener must be set before clicks arrive, and Release sets it to null.
                mListener.OnChangedMenuItemValue(mPreference.GetKey(), mPreference.GetValue());

                sCurrentKey = mPreference.GetKey();
                sCurrentValue = mPreference.GetValue();
                CameraLog.d(TAG, "[SubPopupDualScroll] onClick() : sCurrentKey = " + sCurrentKey + " sCurrentValue = " + sCurrentValue);

                if(iCurrentValue.equals(sCurrentValue))
                {
                    return;
                }
                else
                {
                    iCurrentValue = sCurrentValue;
                    // Here i is a position in the trimmed list, not the original entry index.
                    iCurrentIndex = i;
                    _UpdateListView();
                }
            }
        }
    }

    /**
     * Rotation is disabled on every measure pass, before the superclass measures.
     */
    @Override
    protected void onMeasure(final int widthSpec, final int heightSpec)
    {
        SetDisableRotation(true);
        super.onMeasure(widthSpec, heightSpec);
    }

    /**
     * Left empty, since the strip reads the preference value directly each time it refreshes.
     */
    @Override
    public void _ReloadPreference()
    {
    }

    /**
     * With true, attaches this popup as listener to every item layout; with false, detaches them
     * all. Does nothing once Release has cleared the list.
     */
    private void SetClickListener(boolean state)
    {
        if(mScrollItemList != null)
        {
            if(state)
            {
                for(int i = 0 ; i < mScrollItemList.size() ; i++)
                {
                    mScrollItemList.get(i).setOnClickListener(this);
                }
            }
            else
            {
                for(int i = 0 ; i < mScrollItemList.size() ; i++)
                {
                    mScrollItemList.get(i).setOnClickListener(null);
                }
            }
        }
    }

    /**
     * Drops the listener, the items' click listeners and the scroll view reference, and removes a
     * pending re-enable message so it no longer fires. A later Initialize rebuilds the items and
     * looks the scroll view up again.
     */
    @Override
    public void Release()
    {
        CameraLog.d(TAG, "[MenuContainer] :: SubPopupDualScroll :: Release()");

        if(mListener != null)
            mListener = null;

        if(mScrollItemList != null)
        {
            for(int i = 0 ; i < mScrollItemList.size() ; i++)
            {
                mScrollItemList.get(i).setOnClickListener(null);
            }
            mScrollItemList.clear();
            mScrollItemList = null;
        }        

        if(hsvScroll != null)
        {
            hsvScroll.setOnTouchListener(null);
            hsvScroll = null;
        }

        mHandler.removeMessages(CLICK_DELAY_TIME);
    }

    /**
     * Builds a map per entry holding the entry value, label, icon ids when the preference supplies
     * them, and its index as "id". entryValues, and the icon array when present, must be at least
     * as long as entries. Besides returning the list, it also assigns it to mListItem. It records
     * the index and value of the entry matching the current value; if none matches, iCurrentValue
     * keeps its earlier value.
     */
    private ArrayList<HashMap<String, Object>> _ListGetData()
    {
        mListItem = new ArrayList<HashMap<String, Object>>();

        CharSequence[] entries = mPreference.GetEntries();
        CharSequence[] entryValues = mPreference.GetEntryValues();

        CameraLog.d(TAG, "[SubPopupDualScroll] _ListGetData() : mPreference.GetValue() = " + mPreference.GetValue());

        HelpInsertListPreference _pref = ((HelpInsertListPreference)mPreference);
        int[] iconIds = _pref.getaSubItemIconIds();

        for(int i = 0 ; i < entries.length ; i++)
        {
            HashMap<String, Object> map = new HashMap<String, Object>();
            map.put("value", entryValues[i].toString());
            map.put("text", entries[i].toString());

            if(iconIds != null)
            {
                map.put("image", iconIds[i]);
            }

            if(iconIds != null)
            {
                map.put("set_image", iconIds[i]);
            }

            map.put("id", i);

            mListItem.add(map);
            CameraLog.i(TAG, "[SubPopupDualScroll] _ListGetData() i : " + i + " entryValues[i].toString() : " + entryValues[i].toString());

            if(mPreference.GetValue().equals(entryValues[i].toString()))
            {
                iCurrentValue = mPreference.GetValue();
                iCurrentIndex = i;
                CameraLog.e(TAG, "[SubPopupDualScroll] _ListGetData() iCurrentValue : " + iCurrentValue);
            }
        }

        return mListItem;
    }

    /**
     * Inflates one item layout and keeps its inner views: the clickable layout, icon, title and
     * selection frame.
     */
    class ListItemView
    {
        private LayoutInflater inflater = null;
        private View viewer = null;

        //horizontal
        private View _HScrollLayout = null;
        private View _HScrollIconIv = null;
        private View _HScrollTitleTv = null;
        private View _HScrollSelectdIv = null;

        public ListItemView(Context context, int layout)
        {
            CameraLog.v(TAG, "[SubPopupDualScroll] ListItemView() ");

            inflater = LayoutInflater.from(context);

            // Inflated without a parent; _AddListView later adds this root to the container.
            viewer = inflater.inflate(layout, null);

            _HScrollLayout = (View)viewer.findViewById(ID_LAYOUT_HSCROLL_VIEW);

            // Whether the item plays a click sound follows mFromRecord.
            if(mFromRecord == true)							
            {
                _HScrollLayout.setSoundEffectsEnabled(false);
            }
            else
            {
                _HScrollLayout.setSoundEffectsEnabled(true);
            }

            _HScrollIconIv = (View)viewer.findViewById(ID_HSCROLL_ITEM_ICON);
            _HScrollTitleTv = (View)viewer.findViewById(ID_HSCROLL_ITEM_TITLE);
            _HScrollSelectdIv = (View)viewer.findViewById(ID_HSCROLL_ITEM_SELECTED);
        }

        /**
         * id is the entry's original index, which onClick uses to find the entry; -1 keeps the
         * layout's own id.
         */
        public void SetViews(int icon, String text, int id)
        {
            if(id != -1)
            {
                _HScrollLayout.setId(id);
            }
            _AddHScrollItem(icon, text);
        }

        public View ItemView()
        {
            return viewer;
        }

        public View ItemHScrollLayout()
        {
            return _HScrollLayout;
        }

        public TextView ItemHScrollTitleView()
        {
            return (TextView)_HScrollTitleTv;
        }

        public ImageView ItemHScrollIconView()
        {
            return (ImageView)_HScrollIconIv;
        }

        private void _AddHScrollItem(int icon, String text)
        {
            CameraLog.v(TAG, "[SubPopupDualScroll] _AddHScrollItem() icon : " + icon + " text : " + text);

            // -1 means no icon, so the layout's default image stays.
            if(icon != -1)
                ((ImageView)_HScrollIconIv).setImageResource(icon);

            // The title is also put into the selected state.
            if(text != null)
            {
                ((TextView)_HScrollTitleTv).setText(text);
                ((TextView)_HScrollTitleTv).setSelected(true);
            }
        }

        public ImageView ItemHScrollSelected()
        {
            return (ImageView)_HScrollSelectdIv;
        }

        private void _Free()
        {
            inflater = null;
            viewer = null;

            _HScrollLayout = null;
            _HScrollIconIv = null;
            _HScrollTitleTv = null;
            _HScrollSelectdIv = null;
        }

        /**
         * Drops the held references when the holder is finalized, then calls the superclass.
         */
        @Override
        protected void finalize() throws Throwable
        {
            try
            {
                _Free();
            }
            finally
            {
                super.finalize();
            }
        }
    }

    /**
     * Receives the preference key and new value after each item tap.
     */
    public interface SubPopupListener
    {
        void OnChangedMenuItemValue(String key, String value);
    }
}
