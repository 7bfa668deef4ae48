/*
 * Shows a Dialog in one of two forms, chosen by the style string set beforehand. The help form
 * shows a tips layout with links to more tips. The other form shows a ListPreference's entries as
 * a selectable list, with some rows dimmed. Initialize inflates and caches the views once, fills a
 * DialogItem list for MenuDialogAdapter, sets the content view and shows the dialog. Choosing a
 * row writes the chosen value into the preference and reports it through Listener. For the
 * record-size preference, a button also flips the video HFR preference in the shared
 * PreferenceGroup. Release drops every reference, and any later call needs a fresh Initialize.
 */
package com.almero.app.vegacamera.menu.popup;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.almero.app.vegacamera.CameraFeatures;
import com.almero.app.vegacamera.CameraSettings;
import com.almero.app.vegacamera.R;
import com.almero.app.vegacamera.menu.adapter.MenuDialogAdapter;
import com.almero.app.vegacamera.preference.ActivityPreference;
import com.almero.app.vegacamera.preference.ListPreference;
import com.almero.app.vegacamera.preference.PopupDialogPreference;
import com.almero.app.vegacamera.preference.PreferenceGroup;
import com.almero.app.vegacamera.ui.RotateLayout;
import com.almero.app.vegacamera.util.CameraLog;
import com.almero.app.vegacamera.util.Storage;
import com.almero.app.vegacamera.util.Util;

import java.util.ArrayList;

public class PopupDialog extends Dialog implements AdapterView.OnItemClickListener, DialogInterface.OnCancelListener,
		View.OnClickListener {
	private static final String	TAG							="PopupDialog";
	private static final float		SETTING_MENU_DIMMED_ALPHA	=0.3f;

	/**
	 * Style strings compared against _DialogStyle; TIPS selects the help form, and
	 * INCLUDE_SUB_TITLE shows each entry's tip under its name.
	 */
	public static final String		DIALOG_STYLE_TIPS					= "type_none";
	public static final String		DIALOG_STYLE_SELECTABLE_ALL			= "type_all";
	public static final String		DIALOG_STYLE_SELECTABLE_ENTRY_ONLY	= "type_entry_only";
	public static final String		DIALOG_STYLE_INCLUDE_SUB_TITLE		= "type_include_sub_title";

	private PreferenceGroup						mPreferenceGroup	=null;
	private ListPreference						mPreference			=null;
	private MenuDialogAdapter					mAdapter			=null;
	private ArrayList<DialogItem>				mItemView			=null;
	private View								mDialogView			=null;
	private RotateLayout						mDialogLayout		=null;
	private ViewGroup							vgPoupDialogLayout =null;
	private ViewGroup							vgDialogItem		=null;
	private View								mTipsView			=null;
	private ListView							mListView			=null;
	private TextView							mTitleView			=null;
	private ImageView							ivDialogCancel		=null;
	private ImageView							ivDialogTimerMore	=null;
	private ImageView							ivDialogPhotoViewMore=null;
	private LinearLayout						mHelpVoiceLayout	=null;
	private Listener							mListener			=null;

	private ViewGroup							vgButton			=null;
	private Button								mDialogButton		=null;

	private ViewGroup                           vgToggleBtnArea     =null;
	private View                                mToggleBtn1         =null;
	private View								mToggleBtn1_text    =null;

	/**
	 * Dereferenced by Initialize and SetOrientation, so SetDialogStyle has to be called before
	 * either.
	 */
	private String								_DialogStyle		=null;
	/**
	 * Entry values shown disabled; it only takes effect if set through OverrideDimmedItems before
	 * Initialize builds the rows.
	 */
	private String[]							_Dimmed				=null;
	/**
	 * Last row chosen since construction or Release; -1 means none yet, so the first tap always
	 * applies.
	 */
	private int									iCurrPosition		=-1;

	/**
	 * Storage root prefixes with a trailing slash, computed once when the class loads;
	 * _ListGetPath matches the current save path against them.
	 */
	private static final String					_IntDir				=
                                                Util.MakeStringBuilder(Environment.getExternalStorageDirectory().toString(),"/");
	private static final String					_ExtDir				=
                                                Util.MakeStringBuilder(Storage.Get2ndExternalStorageDirectory().toString(),"/");
	/**
	 * Static, so the last path seen on each storage is kept across dialog instances and shown even
	 * when that storage is not the current one.
	 */
	private static String						sInternalPath		=Storage.DEFAULT_INTERNAL_DIR;
	private static String						sExternalPath		=Storage.DEFAULT_EXTERNAL_DIR;

	public interface Listener {
		void OnChangedMenuItemValue(String _Key, String _Value);
		void OnDialogDismissed();
		void OnButtonClicked();
		void OnDialogHelpMoreTips(int _Type) ;
	}

	public void SetItemChangedListener(Listener listener) {
		mListener			=listener;
	}

	public PopupDialog(Context context, PreferenceGroup _PrefGroup) {
		super(context);
		mPreferenceGroup = _PrefGroup;
		// Requested once here, since the window feature cannot be requested after content is
		// added and Initialize may run again on this dialog.
		requestWindowFeature(android.view.Window.FEATURE_NO_TITLE);
	}

	public void SetDialogStyle(String _Style) {
		_DialogStyle	=_Style;
	}

	/**
	 * Views are inflated and looked up only on the first call; later calls reuse them and only
	 * refresh content, visibility and listeners.
	 */
	public void Initialize(ListPreference pref) {
		LayoutInflater inflater	=(LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mPreference				=pref;

		if(mDialogView==null) {
			mDialogView			=inflater.inflate(R.layout.menu_popup_dialog, null);
		}
		if(mDialogLayout==null) {
			mDialogLayout		=(RotateLayout) mDialogView.findViewById(R.id.setting_dialog_rotate_layout);
		}
		if(vgPoupDialogLayout==null) {
			vgPoupDialogLayout=(ViewGroup) mDialogView.findViewById(R.id.popup_dialog_layout);
		}
		if(vgDialogItem==null) {
			vgDialogItem		=(ViewGroup) mDialogView.findViewById(R.id.setting_dialog_item_view);
		}
		if(mTitleView==null) {
			mTitleView			=(TextView) mDialogView.findViewById(R.id.setting_dialog_title);
		}

		if(vgToggleBtnArea==null) {
			vgToggleBtnArea = (ViewGroup) mDialogView.findViewById(R.id.popup_dialog_toggle_btn1);
		}

        // Read up front because the HFR toggle is disabled in some capture modes.
        String _CurMode = mPreferenceGroup.FindPreference("pref_mode_group").GetValue();
		if(_DialogStyle.equals(DIALOG_STYLE_TIPS)) {
			vgToggleBtnArea.setVisibility(ViewGroup.GONE);
		} else {
			// The HFR toggle appears only in the list form, when the device supports HFR video and
			// the preference is the record size.
			if (CameraFeatures.IsSupportedVideoHFR() && mPreference.GetKey().equals("pref_setting_record_size")) {
				vgToggleBtnArea.setVisibility(ViewGroup.VISIBLE);
				mToggleBtn1 = (Button) mDialogView.findViewById(R.id.popup_dialog_toggle_btn1_button);
				mToggleBtn1_text = (View) mDialogView.findViewById(R.id.popup_dialog_toggle_btn1_text);
				mToggleBtn1.setOnClickListener(this);

                // The button starts out matching the stored HFR value, using the same text,
                // background and colour that updateToggleButton applies.
                if (mPreferenceGroup.FindPreference("pref_setting_video_hfr").GetValue()
                        .equals("on")) {
                    ((Button) mToggleBtn1).setText(R.string.setting_video_hfr_on);
                    Drawable toggleon = getContext().getResources().getDrawable(R.drawable.camera_settings_toggle_btn_on);
                    ((Button) mToggleBtn1).setBackground(toggleon);
                    ((Button) mToggleBtn1).setTextColor(Color.parseColor("#ffffff"));
                } else {
                    ((Button) mToggleBtn1).setText(R.string.setting_video_hfr_off);
                    Drawable toggleoff = getContext().getResources().getDrawable(R.drawable.camera_settings_toggle_btn_off);
                    ((Button) mToggleBtn1).setBackground(toggleoff);
                    ((Button) mToggleBtn1).setTextColor(Color.parseColor("#404040"));
                }
                // The toggle is dimmed to 0.3 alpha and disabled at 3840x2160 recording, in the
                // face-effect, time-lapse and slow-motion modes, in normal mode with multi effects
                // on, and when HFR is not supported.
                if(mPreferenceGroup.FindPreference("pref_setting_record_size").GetValue().equals("3840x2160")
                        || _CurMode.equals("pref_mode_face_effect")
						|| _CurMode.equals("pref_mode_video_timelapse")
						|| _CurMode.equals("pref_mode_video_slowmotion")
						|| (_CurMode.equals("pref_mode_normal")
						&& mPreferenceGroup.FindPreference("pref_multi_effects").GetValue().equals("on"))
						|| CameraSettings.getHFRSupported() == false) {
                    mToggleBtn1_text.setAlpha(0.3f);
                    ((Button) mToggleBtn1).setAlpha(0.3f);
                    ((Button) mToggleBtn1).setEnabled(false);
                }
			} else {
				vgToggleBtnArea.setVisibility(ViewGroup.GONE);
			}
		}

		// The cancel icon and button views are looked up here for both forms, because each branch
		// below shows or hides them.
		if(ivDialogCancel==null) {
			ivDialogCancel		=(ImageView) mDialogView.findViewById(R.id.setting_dialog_cancel);
		}
		if(vgButton==null) {
			vgButton			=(ViewGroup) mDialogView.findViewById(R.id.setting_dialog_button_view);
		}
		if(mDialogButton==null) {
			mDialogButton		=(Button) mDialogView.findViewById(R.id.setting_dialog_button);
		}

// Help layout
		if(_DialogStyle.equals(DIALOG_STYLE_TIPS)) {
			// The help form ignores the preference's title and entries.
			mTitleView.setText(getContext().getResources().getString(R.string.setting_help_title));

// Set cancel listner.
			ivDialogCancel.setOnClickListener(this);
// Help tips layout set.
			vgDialogItem.removeView(mTipsView);
			// The previous tips view is removed before a new one is inflated, so repeated calls do
			// not stack tips views in the item area.
			mTipsView					=inflater.inflate(R.layout.menu_popup_dialog_help, null);

// Timer more button.
			ivDialogTimerMore			=(ImageView) mTipsView.findViewById(R.id.setting_help_more_timer);
			ivDialogTimerMore.setOnClickListener(this);

// Photo view more button.
			ivDialogPhotoViewMore		=(ImageView) mTipsView.findViewById(R.id.setting_help_more_photoview);
			ivDialogPhotoViewMore.setOnClickListener(this);

// NOTE : Voice shot icon hide if unsupported voice recognition.
			mHelpVoiceLayout			=(LinearLayout) mTipsView.findViewById(R.id.setting_help_voiceshot);
			// The help form has no action button.
			vgButton.setVisibility(ViewGroup.GONE);

			// Runs after mHelpVoiceLayout is found, because it may hide that layout.
			CompareFeature();
			vgDialogItem.addView(mTipsView);
		} else {
// Popup dialog layout
			mTitleView.setText(mPreference.GetTitle());
// Hide help render only.
			ivDialogCancel.setVisibility(View.GONE);
			// In the list form the cancel icon is hidden, so the dialog closes by back press or by
			// the button.
			mListView					=(ListView) mDialogView.findViewById(R.id.DialogList);

			int							_Resource			=0;
			if(mItemView==null)
				mItemView			=new ArrayList<DialogItem>();
			// Rebuilt on each call, so the rows show the current value and no row is added twice.
			mItemView.clear();

			// Storage-location preferences list paths and show the change-folder button, while all
			// others list entries with their values or tips.
			if(mPreference instanceof ActivityPreference) {
				_ListGetPath();

				_Resource				=R.layout.menu_popup_dialog_vert_item;
				vgButton.setVisibility(ViewGroup.VISIBLE);
				mDialogButton.setOnClickListener(this);
				mDialogButton.setText(getContext().getResources().getString(R.string.setting_storage_popup_change_folder));
			} else {
				// This path casts the preference to PopupDialogPreference to read its tips.
				_ListGetData();
				if(_DialogStyle.equals(DIALOG_STYLE_INCLUDE_SUB_TITLE))
					_Resource			=R.layout.menu_popup_dialog_include_sub_title_item;
				else
					_Resource			=R.layout.menu_popup_dialog_item;
				vgButton.setVisibility(ViewGroup.GONE);
			}
			// The adapter is built once with the row layout chosen on that first call; later calls
			// refill mItemView in place.
			if(mAdapter==null) {
				mAdapter			=new MenuDialogAdapter(getContext(), _Resource, mItemView, _DialogStyle);
			}
			mListView.setAdapter(mAdapter);
			mListView.setSelector(R.drawable.menu_popup_list_selector);
			mListView.setOnItemClickListener(this);
			// Scrolls to the current value's index in the full entry list.
			mListView.setSelection(mPreference.FindIndexOfValue(mPreference.GetValue()));
		}

		// The transparent window background lets the inflated layout draw its own frame; every
		// call ends by showing the dialog.
		getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		setContentView(mDialogView);
		setOnCancelListener(this);
		show();
	}

	/**
	 * Builds one row per entry, in entry order, so row positions match entry indexes for
	 * onItemClick.
	 */
	private void _ListGetData() {
		CharSequence[] 		_EntryName 		= mPreference.GetEntries();
		CharSequence[] 		_EntryValue 		= mPreference.GetEntryValues();
		CharSequence[]		_EntrySubTip		= ((PopupDialogPreference)mPreference).GetTips();
		for (int i=0; i<_EntryName.length; i++) {
			boolean _Disable		=false;
			// A row is disabled when its entry value matches any string passed to
			// OverrideDimmedItems.
			int _Len				=(_Dimmed==null)?0:_Dimmed.length;
			for(int j=0;j<_Len;j++) {
				if(_Dimmed[j].equals(_EntryValue[i].toString())) {
					_Disable		=true;
				}
			}
			// The row whose entry value equals the preference's current value is marked checked.
			boolean _Checked			=mPreference.GetValue().equals(_EntryValue[i].toString())?true:false;
			String _Value				=null;
			boolean _NotSubTitle		=false;
			// In the sub-title style the row value is the entry's tip, or null if the preference
			// has no tips. An empty tip flags the row as having no sub-title. Other styles show
			// the entry value itself.
			if(_DialogStyle.equals(DIALOG_STYLE_INCLUDE_SUB_TITLE)) {
				if(_EntrySubTip!=null) {
					_Value			=_EntrySubTip[i].toString();
					_NotSubTitle	=_Value.equals("")?true:false;
				}
			} else {
				_Value				=_EntryValue[i].toString();
			}

			DialogItem _Item		= new DialogItem(_Value, _EntryName[i].toString(), _Checked, _Disable, _NotSubTitle);
			// DialogItem keeps Object's identity equality and each row here is a new object, so
			// this check never matches and every entry gets a row.
			if (!mItemView.contains(_Item))  		
				mItemView.add(_Item);
		}
	}

	private void _ListGetPath() {
		CharSequence[] 		_EntryName 		= mPreference.GetEntries();
		CharSequence[] 		_EntryValue 		= mPreference.GetEntryValues();
		String _CurrentPath						= Storage.GetDirPath();

		for (int i=0; i<_EntryName.length; i++) {
			// The entry value "1" stands for the second external storage, and its row is disabled
			// unless that storage reports "mounted".
			boolean _Disable		=false;
// if unmount external path.
			if(_EntryValue[i].equals("1")&&
				!Storage.Get2ndExternalStorageState().equals("mounted"))
				_Disable				=true;

			boolean _Checked			=false;
			String _Path				=null;
			if(_EntryValue[i].equals("0")) {
				// Value "0" is internal storage. The row is checked when the current save path
				// starts with the internal root, and that path is then remembered. The row shows
				// the remembered internal path, which is the default until a match is seen.
				if(_CurrentPath.startsWith(_IntDir)) {
					_Checked			= true;
					sInternalPath		= _CurrentPath;
				}
				_Path					= sInternalPath;
			}
			if(_EntryValue[i].equals("1")) {
				if(_CurrentPath.startsWith(_ExtDir)) {
					_Checked			= true;
					sExternalPath		= _CurrentPath;
				}
				_Path					= sExternalPath;
			}

			boolean _NotSubTitle		=false;
			// The row's value is the path, which onItemClick writes into an ActivityPreference.
			DialogItem _Item		= new DialogItem(_Path, _EntryName[i].toString(), _Checked, _Disable, _NotSubTitle);
			if (!mItemView.contains(_Item))  		
				mItemView.add(_Item);
		}
	}

	/**
	 * Immutable row data read by MenuDialogAdapter; the constructor takes the value first and the
	 * title second.
	 */
	public class DialogItem {
		private String _Title			=null;
		private String _Value			=null;
		private boolean _Checked		=false;
		private boolean _Disabled		=false;
		private boolean _NotSubTitle	=false;

		public DialogItem(String _V, String _T, boolean _C, boolean _D, boolean _Sub){
			_Title				= _T;
			_Value				= _V;
			_Checked			= _C;
			_Disabled			= _D;
			_NotSubTitle		= _Sub;
		}

		public String GetItemTitle() {
			return _Title;
		}

		public String GetItemValue() {
			return _Value;
		}

		public boolean IsChecked() {
			return _Checked;
		}

		public boolean IsDisabled() {
			return _Disabled;
		}

		public boolean IsNotSubTitle() {
			return _NotSubTitle;
		}
	}

	@Override
	public void 
	onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Tapping the same row twice in a row does nothing the second time.
		if(iCurrPosition!=position) {
			iCurrPosition			=position;
			if(mPreference instanceof ActivityPreference) {
				// Storage rows store the row's path, and other rows store the entry value at the
				// same index, which relies on rows being in entry order.
				mPreference			.SetValue(mItemView.get(position).GetItemValue());
			} else {
				mPreference.SetValue(mPreference.GetEntryValues()[position].toString());
			}
			if (mListener!=null)
				mListener.OnChangedMenuItemValue(mPreference.GetKey(), mPreference.GetValue());
		}
	}

	/**
	 * Does not dismiss the dialog; it only drops references and unbinds drawables, so Initialize
	 * and SetOrientation need a new instance or fresh setup afterwards.
	 */
	public void Release() {
		CameraLog.d(TAG, "[MenuContainer] :: PopUpDialog :: Release()");
		mPreferenceGroup	= null;
		mPreference			= null;
		mListener			= null;

		mAdapter			= null;
		if(mItemView!=null) {
			mItemView			.clear();
			mItemView			= null;
		}

		// Runs before mDialogView is nulled, because it walks that view tree.
		Util.UnBindDrawables(mDialogView);
		mDialogView			= null;
		mDialogLayout		= null;
		vgPoupDialogLayout	= null;
		vgDialogItem		= null;
		mTipsView			= null;
		if(mListView!=null) {
			mListView.setOnItemClickListener(null);
			mListView			= null;
		}
		mTitleView			= null;
		ivDialogCancel		= null;
		ivDialogTimerMore	= null;
		ivDialogPhotoViewMore= null;
		mHelpVoiceLayout	= null;
		vgButton			= null;
		mDialogButton		= null;

		vgToggleBtnArea		= null;
		mToggleBtn1			= null;
		mToggleBtn1_text	= null;

		iCurrPosition		= -1;
		_DialogStyle		= null;
		_Dimmed				= null;
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		// Runs for back presses and for every cancel() call in onClick. For the cancel icon, this
		// means OnDialogDismissed is called once there and once here.
		if(mListener!=null) {
			mListener.OnDialogDismissed();
		}
	}

	/**
	 * Replaces, not adds to, the dimmed set; call it with no arguments to clear the set before the
	 * next Initialize.
	 */
	public void OverrideDimmedItems(String ... _Items) {
		CameraLog.d(TAG, "[MenuController] PopupDialog :: OverrideDimmedItems()");
		_Dimmed				=_Items;
	}

	public void SetOrientation(int _Orietation) {
		// Uses mDialogLayout, so Initialize must have run first.
		mDialogLayout.setOrientation(_Orietation);
		// Only the help form is resized, to its fixed help dimensions.
		if(_DialogStyle.equals(DIALOG_STYLE_TIPS)) {
			if(vgPoupDialogLayout!=null) {
				ViewGroup.LayoutParams _Params	=vgPoupDialogLayout.getLayoutParams();
				_Params.width		=(int) getContext().getResources().getDimension(R.dimen.menu_popup_dialog_help_width);
				_Params.height		=(int) getContext().getResources().getDimension(R.dimen.menu_popup_dialog_help_height);
				vgPoupDialogLayout.setLayoutParams(_Params);
			}
		}
	}

	@Override
	public void onClick(View v) {
		// Each branch except the toggle notifies the listener and then cancels the dialog.
		if(v.getId()==R.id.setting_dialog_cancel) {
			mListener.OnDialogDismissed();
			cancel();
		}   else if (v.getId()==R.id.setting_dialog_button) {
			mListener.OnButtonClicked();
			cancel();
		}   else if (v.getId()==R.id.setting_help_more_timer) {
			// Tip type 0 is sent for the timer link and type 2 for the photo-view link.
			mListener.OnDialogHelpMoreTips(0);
			cancel();
		}   else if (v.getId()==R.id.setting_help_more_photoview) {
			mListener.OnDialogHelpMoreTips(2);
			cancel();
        }   else if (v.getId()==R.id.popup_dialog_toggle_btn1_button) {
            updateToggleButton();
        }
	}

	private void CompareFeature() {
// NOTE : Voice shot icon hide if unsupported voice recognition.
		if(!CameraFeatures.IsSupportedVoiceRecognition())
			mHelpVoiceLayout.setVisibility(View.GONE);
	}
	
    /**
     * Flips the shared pref_setting_video_hfr value between "on" and "off" and restyles the button
     * to match, so it needs mToggleBtn1 from Initialize. It does nothing when HFR video is
     * unsupported.
     */
    protected void updateToggleButton() {
        if (CameraFeatures.IsSupportedVideoHFR()) {
            if(mPreferenceGroup.FindPreference("pref_setting_video_hfr").GetValue().equals("on")) {
                mPreferenceGroup.FindPreference("pref_setting_video_hfr").SetValue("off");
                ((Button)mToggleBtn1).setText(R.string.setting_video_hfr_off);
                Drawable toggleoff = getContext().getResources().getDrawable(R.drawable.camera_settings_toggle_btn_off);
                ((Button)mToggleBtn1).setBackground(toggleoff);
                ((Button)mToggleBtn1).setTextColor(Color.parseColor("#404040"));
            } else {
                mPreferenceGroup.FindPreference("pref_setting_video_hfr").SetValue("on");
                ((Button)mToggleBtn1).setText(R.string.setting_video_hfr_on);
                Drawable toggleon = getContext().getResources().getDrawable(R.drawable.camera_settings_toggle_btn_on);
                ((Button)mToggleBtn1).setBackground(toggleon);
                ((Button)mToggleBtn1).setTextColor(Color.parseColor("#ffffff"));
            }
        }
    }
}
