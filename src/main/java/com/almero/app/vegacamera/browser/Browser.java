/*
 * Lets the user pick a folder on primary or secondary storage and returns it to the caller as an
 * activity result. The caller passes key, value and type extras. The value seeds the selected
 * path, and on OK the key and type are sent back with the chosen path. Navigation goes through
 * browseTo, which makes a directory current and has fill rebuild directoryEntries and set a fresh
 * BrowserAdapter; that adapter checks the row whose full path equals storedDirectory.
 * CameraFeatures.IsSupportedSettingMenuStorage chooses between two UI modes: a storage spinner in
 * the action bar with a back image, or a ".." row with per-row radio buttons and action-bar menu
 * items. Media broadcasts registered in onResume rerun checkStorage, which resets the listing when
 * storage goes away.
 */
package com.almero.app.vegacamera.browser;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Environment;
import android.text.SpannableString;
import android.text.style.StyleSpan;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.almero.app.vegacamera.CameraFeatures;
import com.almero.app.vegacamera.OnClickAttr;
import com.almero.app.vegacamera.R;
import com.almero.app.vegacamera.controller.Thumbnail;
import com.almero.app.vegacamera.util.CameraLog;
import com.almero.app.vegacamera.util.Storage;
import com.almero.app.vegacamera.util.Util;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.List;

public class Browser extends ListActivity implements View.OnClickListener{
    private String TAG = "Browser";
    
    /**
     * Default folders on each storage. The spinner and the menu items both list the parent of
     * these, so the folder itself appears as a selectable row.
     */
    private static final String DEFAULT_INTERNAL_DIR = Storage.DEFAULT_INTERNAL_DIR;
    private static final String DEFAULT_EXTERNAL_DIR = Storage.DEFAULT_EXTERNAL_DIR;
    
    /**
     * Child folder names relative to currentDirectory, in adapter order; a row's position and id
     * index straight into this list.
     */
    private List<String> directoryEntries = new ArrayList<String>();
    /**
     * Directory whose subfolders are listed; browseTo only replaces it with an existing directory.
     */
    private File currentDirectory = null;
    /**
     * Full path of the selected folder, which is the value returned on OK; while null, OK returns
     * no result.
     */
    private String storedDirectory = null;
    /**
     * Path of the starting folder, captured before the first browse; bChangeFolder is computed by
     * comparing against it.
     */
    private String originalDirectory = null;
       
    private  ListView mListView = null;
    private Button mOk;
    private Button mCancel;
    private TextView mTitleText;
    /**
     * Extras read from the launching intent. The value seeds storedDirectory, and the key and type
     * are sent back unchanged.
     */
    private String mValue = null;
    private String mKey = null;
    private String mType = null;
    private Menu mMenu = null;
    private MenuItem mInternal = null;
    private MenuItem mExternal = null;
    /**
     * Set while primary storage is shared, so that the next mounted state re-lists the default
     * internal folder.
     */
    private boolean mNeedBrowse;
    private boolean mBackKeyUpOneLevel = false;
    
    /**
     * Theme ids compared against BrowserTheme. onCreate overwrites BrowserTheme from a resource
     * integer, so the field default only holds until then.
     */
    public final int THEME_BLACK = 1;
    public final int THEME_WHITE = 2;
    public final int THEME_WHITEPT = 3;
    private int BrowserTheme = THEME_WHITE;
    
    private View mAccountSpinner;
    private ViewGroup mSpinnerContainer;
    private ViewGroup mActionBarCustomView;
    private TextView mSpinnerTitle;
    private ActionBar mActionBar;
    
    private ImageView mSortingBack;
    private TextView mFolderName;
    
    /**
     * True once, in storage-spinner mode, a clicked folder differs from originalDirectory; back
     * then asks for confirmation instead of leaving.
     */
    private boolean bChangeFolder = false;
    
    /**
     * Index into the storage popup list: 0 for internal, and 1 for secondary storage when it is
     * mounted.
     */
    private int mSelectedIndex = 0;
    
    private View mNoItemView = null;
    
    /**
     * In secure-camera mode the window may show over the lock screen, so it is closed when the
     * screen turns off; otherwise screen-off is ignored.
     */
    private BroadcastReceiver mScreenOffReceiver  = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if(Util.getSecureCamera()){
                CameraLog.d(TAG,"[Browser] onReceive :: mScreenOffReceiver >> finish()");
                Browser.this.finish();
            }
            
        }
    };
    
    @Override    
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CameraLog.d(TAG, "[Browser] onCreate()");
        
        // Registered here and unregistered in onDestroy, so the receiver lives for the whole
        // activity.
        _RegisterScreenOffReceiver();
        
        BrowserTheme = getResources().getInteger(R.integer.browser_theme_white);
        // initLayout must come first: it creates the buttons, title views and action bar that
        // browseTo and fill write to when reached through initIntent.
        initLayout();
        
        initIntent();
        initListView();
        
    }
    
    /**
     * Sets a vendor OEM flag on the window attributes. Where that field does not exist at run
     * time, the NoSuchFieldError is logged and the window is left as it was.
     */
    protected void _AddBlockDualWindowFlag(Window w){
        if(w != null){
            try {
                WindowManager.LayoutParams attr = w.getAttributes();
                android.view.VendorWindow.setOemFlags(attr, 49152);
                w.setAttributes(attr);
            }  catch (NoSuchFieldError e) {
                CameraLog.e(TAG, "_AddBlockDualWindowFlag : NoSuchFieldError");
            }
        }
    }

    protected void _AddShowWhenLockWindowFlag(Window w){
        // FLAG_SHOW_WHEN_LOCKED lets the window appear above the keyguard; it is applied only in
        // secure-camera mode.
        if(Util.getSecureCamera() && w != null){
            try {
                WindowManager.LayoutParams params = w.getAttributes();
                params.flags |= WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED;
                w.setAttributes(params);
            } catch (NoSuchFieldError e) {
                CameraLog.e(TAG, "_AddShowWhenLockWindowFlag : NoSuchFieldError");
            }
        }
    }
    
    private void _RegisterScreenOffReceiver()
    {
        CameraLog.v(TAG, "_RegisterScreenOffReceiver");
        IntentFilter ScreenOffFilter = new IntentFilter(Intent.ACTION_SCREEN_OFF);
                      registerReceiver(mScreenOffReceiver, ScreenOffFilter);
    }

    private void _UnregisterScreenOffReceiver()
    {
        CameraLog.v(TAG, "_UnregisterScreenOffReceiver");
        unregisterReceiver(mScreenOffReceiver);
    }

    
    /**
     * Builds the action bar. It is called from initLayout and again on every checkStorage, so the
     * spinner list is rebuilt to match the current mount state.
     */
    private void _SetActionBar(){
        mActionBar = getActionBar();
        if(BrowserTheme != THEME_WHITEPT)
            getActionBar().setBackgroundDrawable(
                    getResources().getDrawable(R.drawable.pt_ab_transparent_light_holo));
        
        // Without the storage setting the bar gets a plain title; otherwise it gets a custom view
        // holding a storage spinner.
        if(!CameraFeatures.IsSupportedSettingMenuStorage()){
            getActionBar().setTitle(R.string.browser_header);
        }
        else {
            mActionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_HOME | ActionBar.DISPLAY_SHOW_CUSTOM);
            mActionBar.setCustomView(R.layout.browser_action_bar);
            
            mActionBarCustomView = (ViewGroup) mActionBar.getCustomView();
          
            // Prepare the custom view for storage selection
            mSpinnerContainer = (ViewGroup) mActionBarCustomView.findViewById(R.id.spinner_container);
            if (mSpinnerContainer != null) {
                mSpinnerContainer.setFocusableInTouchMode(true);
            }
            
            mAccountSpinner = mActionBarCustomView.findViewById(R.id.title_layout);
            mSpinnerTitle = (TextView) mActionBarCustomView.findViewById(R.id.spinner_title);
            
            final BrowserListPopup popup = new BrowserListPopup(this, mAccountSpinner);
            popup.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    popup.dismiss();
                    mSpinnerTitle.setText((CharSequence)popup.getAdapter().getItem(position));
                    
                    // Position 0 is internal and 1 is external. Both make the default folder the
                    // selection and list its parent, so that folder shows as a checked row.
                    if(position == 0){                                
                        currentDirectory = new File(DEFAULT_INTERNAL_DIR);
                        storedDirectory = DEFAULT_INTERNAL_DIR;
                        browseTo(currentDirectory.getParentFile());
                    }
                    else if(position == 1){
                        
                        storedDirectory = DEFAULT_EXTERNAL_DIR;
                        File f = new File(storedDirectory);
                        // The external default folder is created with mkdir if missing, so it
                        // exists to appear in its parent's listing; mkdir does not create missing
                        // parents.
                        if(!f.exists()){
                            f.mkdir();
                        }
                       
                        currentDirectory = new File(DEFAULT_EXTERNAL_DIR);
                        browseTo(currentDirectory.getParentFile());
                    }
                    // Picking a storage counts as a choice, so OK becomes active.
                    setOKButtonEnable(true);
                }
            });
            
            // The external entry is added only while the SD card is mounted, so index 1 exists
            // only then; checkStorageIndex follows the same rule.
            ArrayList<String> list = new ArrayList<String>();
            list.add(getString(R.string.setting_storage_popup_internal));
            if(Storage.IsSDCardmounted()){
                list.add(getString(R.string.setting_storage_popup_external));
            } else {
                if(list.contains(getString(R.string.setting_storage_popup_external)))
                    list.remove(getString(R.string.setting_storage_popup_external));
                
                mSelectedIndex = 0;
            }
            popup.setAdapter(list);
            popup.setWidth(getResources().getDimensionPixelSize(R.dimen.browser_spinner_popup_width));
            // The spinner title names the storage that holds the current save path.
            mSelectedIndex = checkStorageIndex(Storage.GetDirPath());
            mSpinnerTitle.setText((CharSequence)popup.getAdapter().getItem(mSelectedIndex));
            
            mAccountSpinner.setOnClickListener(new View.OnClickListener() {
                
                @Override
                public void onClick(View v) {
                    popup.show();
                }
            });
 
            if (mSpinnerContainer != null) {
                mSpinnerContainer.setVisibility(View.VISIBLE);
            }
            
        }
        mActionBar.setDisplayHomeAsUpEnabled(true);    
    }
    
    /**
     * Maps a path to a popup index. Paths under primary storage, or on neither storage, give 0.
     * Paths under secondary storage give 1 only while it is mounted, which matches when
     * _SetActionBar adds that entry.
     */
    private int checkStorageIndex(String path){
        if(path.startsWith(Environment.getExternalStorageDirectory().toString())){
            return 0;
        } else if(path.startsWith(Storage.Get2ndExternalStorageDirectory())){
            if(Storage.IsSDCardmounted())
                return 1;
        }
        
        return 0;
    }
    
    private void initLayout(){        
        // requestWindowFeature must run before setContentView, which is why the window setup comes
        // first here.
        requestWindowFeature(Window.FEATURE_ACTION_BAR);
        _AddBlockDualWindowFlag(getWindow());
        _AddShowWhenLockWindowFlag(getWindow());
        setContentView(R.layout.browser);
        
        // Shows one of the two header layouts, depending on the mode.
        if(!CameraFeatures.IsSupportedSettingMenuStorage()){
            ((LinearLayout)findViewById(R.id.ex_header)).setVisibility(View.VISIBLE);
            ((LinearLayout)findViewById(R.id.browser_header)).setVisibility(View.GONE);
        }
        else {
            ((LinearLayout)findViewById(R.id.ex_header)).setVisibility(View.GONE);
            ((LinearLayout)findViewById(R.id.browser_header)).setVisibility(View.VISIBLE);
        }
        
        // setLayout_for_Theme runs after the action bar and locates the title, back image and
        // buttons that later steps use.
        _SetActionBar();
        setLayout_for_Theme();
    }

    private void initIntent(){        
        Intent intent = getIntent();
        if(intent != null){
            mValue = intent.getStringExtra("pref_intent_value");
            // With no value extra, the current save path from Storage becomes the initial
            // selection.
            if(mValue == null){
                mValue = Storage.GetDirPath();
            }
            mKey = intent.getStringExtra("pref_intent_key");
            mType = intent.getStringExtra("pref_intent_type");
            storedDirectory = mValue;
            CameraLog.d(TAG, "[Browser] storedDirectory = " + storedDirectory);
            if(currentDirectory == null){
                // The starting folder is the thumbnail storage location, or the default internal
                // folder when that is null.
                currentDirectory = new File(Thumbnail.GetStorageLocationDir()== null ? DEFAULT_INTERNAL_DIR : Thumbnail.GetStorageLocationDir());
                if(currentDirectory != null && !currentDirectory.exists()){
                    currentDirectory = new File(Thumbnail.GetStorageLocationDir() == null ? DEFAULT_INTERNAL_DIR : Thumbnail.GetStorageLocationDir());                    
                }
            }
            
            CameraLog.d(TAG, "[Browser] currentDirectory = " + currentDirectory);
            if(currentDirectory != null){
                // originalDirectory must be taken before browseTo, which replaces currentDirectory
                // with its parent.
                originalDirectory = currentDirectory.getPath();
                // Lists the parent, so the starting folder appears as a row that is checked when
                // it equals storedDirectory.
                browseTo(currentDirectory.getParentFile());
            }
        } else {
            // Without an intent there are no extras to work from, so the activity closes.
            finish();
        }
    }

    
    private void initListView(){
        mListView = getListView();
        mListView.setItemsCanFocus (true);
        // Single-choice mode lets the adapter's setItemChecked calls keep one checked row.
        mListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        // mNoItemView was found by setLayout_for_Theme, which ran earlier; it is only looked up in
        // storage-spinner mode.
        mListView.setEmptyView(mNoItemView);
    }
    
    /**
     * Applies the theme's button bar and header colors, then looks up the views of the active
     * mode.
     */
    private void setLayout_for_Theme(){
        if(BrowserTheme == THEME_WHITEPT){
            ((LinearLayout)findViewById(R.id.btn_bg_blue)).setVisibility(View.VISIBLE);
            ((LinearLayout)findViewById(R.id.btn_bg_general)).setVisibility(View.GONE);
            ((LinearLayout)findViewById(R.id.ex_header)).setBackgroundColor(Color.parseColor("#cad8e8"));
            ((LinearLayout)findViewById(R.id.browser_header)).setBackgroundColor(Color.parseColor("#cad8e8"));
            ((TextView)findViewById(R.id.titleText)).setTextColor(Color.parseColor("#20364f"));
        } else {
            if(BrowserTheme == THEME_WHITE){                
                ((LinearLayout)findViewById(R.id.btn_bg_blue)).setVisibility(View.GONE);
                ((LinearLayout)findViewById(R.id.btn_bg_general)).setVisibility(View.VISIBLE);
            } else {    // THEME_BLACK
                ((LinearLayout)findViewById(R.id.btn_bg_blue)).setVisibility(View.GONE);
                ((LinearLayout)findViewById(R.id.btn_bg_general)).setVisibility(View.VISIBLE);
                ((LinearLayout)findViewById(R.id.ex_header)).setBackgroundColor(Color.parseColor("#6A7A8A"));
                ((LinearLayout)findViewById(R.id.browser_header)).setBackgroundColor(Color.parseColor("#6A7A8A"));
                ((TextView)findViewById(R.id.titleText)).setTextColor(Color.parseColor("#E9ECEF"));
            }
        }
                
        // In storage mode the title is titlePath and the back image and folder-name views exist.
        // Otherwise titleText is the title and those fields stay null, which fill checks before
        // touching mSortingBack.
        if(CameraFeatures.IsSupportedSettingMenuStorage())
        {
            mNoItemView = (LinearLayout)findViewById(R.id.noItem);
            mSortingBack = (ImageView)findViewById(R.id.btn_browser_back);
            mTitleText = (TextView)findViewById(R.id.titlePath);
            mFolderName = (TextView)findViewById(R.id.folder_name);
        } else {
            mTitleText = (TextView)findViewById(R.id.titleText);
        }
            
        // Needs mSortingBack and mTitleText, found just above.
        setBtnListener();
    }
    /**
     * Picks the OK/Cancel pair for the theme; the PT theme uses the blue pair, which onClick also
     * matches by id.
     */
    private void setBtnListener(){
        if(BrowserTheme == THEME_WHITEPT){
            mOk = (Button)findViewById(R.id.ok_blue);
            mCancel  = (Button)findViewById(R.id.cancel_blue);
        }else {
            mOk = (Button)findViewById(R.id.ok);
            mCancel  = (Button)findViewById(R.id.cancel);
        }
        
        
        // In storage mode OK starts disabled until a storage, folder or back step enables it.
        if(CameraFeatures.IsSupportedSettingMenuStorage())
        {
            mSortingBack.setVisibility(View.VISIBLE);
            mSortingBack.setOnClickListener(this);
            mSortingBack.setFocusable(true);
            setOKButtonEnable(false);
        } else {
            mOk.setEnabled(true);
            mOk.setClickable(true);
            mOk.setFocusable(true);
        }
        
        mTitleText.setSelected(true);
        mCancel.setOnClickListener(this);
        mOk.setOnClickListener(this);
        mCancel.setEnabled(true);
        mCancel.setClickable(true);
        mCancel.setFocusable(true);
    }    
    
    /**
     * Changes enabled, clickable and focusable state together with text color and background
     * drawable, so the button's look follows its state; direct mOk.setEnabled calls elsewhere
     * change only the state.
     */
    private void setOKButtonEnable(boolean val){
       
        if(val){
            mOk.setTextColor(Color.parseColor("#000000"));
			mOk.setEnabled(true);
            mOk.setClickable(true);
            mOk.setFocusable(true);
            mOk.setBackgroundResource(R.drawable.btn_default_holo_light);
        }else{
            mOk.setTextColor(Color.parseColor("#7c7c7c"));
			mOk.setEnabled(false);
            mOk.setClickable(false);
            mOk.setFocusable(false);
            mOk.setBackgroundResource(R.drawable.btn_default_disabled_holo_light);
        }
            
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Menu items are taken by position, so the menu resource must list internal first and
        // external second; checkStorage then sets their visibility.
        mMenu = menu;

        mMenu.findItem(-123456);
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.browser_actionbar_menu, mMenu);    
        mInternal = mMenu.getItem(0);
        mExternal = mMenu.getItem(1);
        checkStorage();
        
        return true;
    }
    
    /**
     * Unregisters the receiver registered in onCreate and drops references to the list, paths and
     * views.
     */
    protected void onDestroy(){
        super.onDestroy();     
        
        if(directoryEntries != null){
            directoryEntries.clear();
        }
        
        _UnregisterScreenOffReceiver();
        
        directoryEntries = null;
        currentDirectory = null;
        storedDirectory = null;
        mTitleText = null;
        mOk = null;
        mCancel = null;
        
        mValue = null;
        mKey = null;
        mType = null;
    }
    
    public Menu getMenu(){
        return mMenu;
    }
    
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        CameraLog.d(TAG, "[Browser] onConfigurationChanged()");
        super.onConfigurationChanged(newConfig);
    }
    
    @Override
    public void onBackPressed() {
        // When set, back walks up one level and only leaves once upOneLevel reports it is at the
        // top.
        if (mBackKeyUpOneLevel) {
            if (!upOneLevel()) super.onBackPressed();
        } else {
            if(CameraFeatures.IsSupportedSettingMenuStorage())
            {
                // In storage mode a changed selection asks for confirmation before leaving without
                // a result.
                if(bChangeFolder == true)
                    showAlertDialog();                
                else
                    super.onBackPressed();
            }
            else
                super.onBackPressed();
        }
    }
    
    /**
     * Returns false when currentDirectory is exactly the primary or secondary storage root, which
     * stops navigation above a storage root. If the secondary-storage call is missing at run time,
     * only the primary root is checked.
     */
    private boolean isPanrentAccessible(){
        boolean result = true;        
        try {
            if(currentDirectory.getAbsolutePath().equals(Storage.Get2ndExternalStorageDirectory()) ||
                    currentDirectory.getAbsolutePath().equals(Environment.getExternalStorageDirectory().toString())){
                result = false;
            }        
        } catch(java.lang.NoSuchMethodError e){            
            CameraLog.d(TAG, "NoSuchMethodError " + e);
            if(currentDirectory.getAbsolutePath().equals(Environment.getExternalStorageDirectory().toString())){
                result = false;
            }
        }  
        
        return result;
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home finishes without setting a result.
        if(item.getItemId() == android.R.id.home)
            finish();
        else if (item.getItemId() == R.id.menu_id_internal) {
            
            // Internal menu item: selects the default internal folder and lists its parent.
            currentDirectory = new File(DEFAULT_INTERNAL_DIR);
            storedDirectory = DEFAULT_INTERNAL_DIR;
            browseTo(currentDirectory.getParentFile());
        }
        else if(item.getItemId() == R.id.menu_id_external) {
            
            // The external item only acts while secondary storage is mounted; otherwise the tap
            // does nothing.
            if(Storage.Get2ndExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
            storedDirectory = DEFAULT_EXTERNAL_DIR;
            File f = new File(storedDirectory);
            if(!f.exists()){
                f.mkdir();
            }
            
            currentDirectory = new File(DEFAULT_EXTERNAL_DIR);
            browseTo(currentDirectory.getParentFile());
        }
        }
        return true;
    }
    
    /**
     * Returns true after listing the parent, and false when there is no parent or the current
     * folder is a storage root.
     */
    private boolean upOneLevel() {
        CameraLog.d(TAG, "[Browser] upOneLevel()");
        boolean ret = true;
        if(currentDirectory.getParent() != null && isPanrentAccessible()){
            browseTo(currentDirectory.getParentFile());
        } else {
            ret = false;
        }
        return ret;
    }
    
    /**
     * Makes a directory current and lists its subfolders. Given a path that is not a directory, it
     * creates it with mkdirs and leaves the listing and currentDirectory unchanged.
     */
    private void browseTo(final File aDirectory) {
        CameraLog.w(TAG, "[Browser] browseTo() :: aDirectory = " + aDirectory);
        if (aDirectory.isDirectory()) {
            currentDirectory = aDirectory;
            CameraLog.w(TAG, "[Browser] browseTo() :: currentDirectory = " + currentDirectory);
            // listFiles returns null when the directory cannot be read; fill then lists no
            // folders.
            File[] files = aDirectory.listFiles(new DirectoryFilter());
            fill(files);
        } else {
            aDirectory.mkdirs();
        }
    }
    
    /**
     * Keeps only directories whose names do not start with a dot, so files and hidden folders are
     * left out.
     */
    class DirectoryFilter implements FileFilter{
        public boolean accept(File pathname) {
            CameraLog.d(TAG, "[Browser] DirectoryFilter :: accept");
            if (pathname.getName().startsWith("."))
                return false;
            else 
                return pathname.isDirectory();
        }
    }
    
    /**
     * Rebuilds directoryEntries and sets a new adapter; currentDirectory must already be the
     * folder being listed.
     */
    private void fill(File[] files) {
        directoryEntries.clear();
        
       try {
            // Blocks the calling thread for 10 ms; an interrupt only prints the stack trace, and
            // listing continues.
            Thread.sleep(10);
       } catch (InterruptedException e1) {
        e1.printStackTrace();
       }
        
        // The ".." row is added only in radio-button mode and only below a storage root. In
        // storage mode the same test enables or disables the back image instead.
        if (currentDirectory.getParent() != null){
            if(isPanrentAccessible()){
                if(!CameraFeatures.IsSupportedSettingMenuStorage())
                  directoryEntries.add("..");
                
                if(mSortingBack != null)
                {
                    mSortingBack.setImageResource(R.drawable.btn_browser_back);
                    mSortingBack.setEnabled(true);
                }
            } else {
                if(mSortingBack != null)
                {
                    mSortingBack.setImageResource(R.drawable.file_manager_sorting_title_back_disabled);
                    mSortingBack.setEnabled(false);
                }
            }
        }
        // Each child path is cut after the parent path and its slash. For a parent "/mnt/a"
        // (length 6) the cut is at 7, so "/mnt/a/DCIM" becomes "DCIM".
        int currentPathStringLenght = currentDirectory.getAbsolutePath().length() + 1;
        if(files != null){
            for (File file : files) {
                directoryEntries.add(file.getAbsolutePath().substring(currentPathStringLenght));
            }
        }
        
        if(CameraFeatures.IsSupportedSettingMenuStorage())
            _SetLocationString(currentDirectory.getAbsolutePath());
        else {
            // In radio mode OK is enabled only while a selection exists.
            mOk.setEnabled((storedDirectory != null) ? true : false);
            mTitleText.setText(_ChangeLocationString(currentDirectory.getAbsolutePath()));
        }
               
        // Each fill sets a new adapter, so onListItemClick and onClick fetch the current one from
        // the list view.
        setListAdapter(new BrowserAdapter());
    }
    
    /**
     * Its rows are directoryEntries, and each item id equals its position; onListItemClick relies
     * on this to index the list.
     */
    private class BrowserAdapter extends BaseAdapter {
        public int getCount() {
            return directoryEntries.size();
        }

        public Object getItem(int position) {
            return directoryEntries.get(position);
        }

        public long getItemId(int position) {
            return position;
        }
        
        /**
         * The row view may be recycled, so the drawable, checked state and visibility of every row
         * are set again on each call.
         */
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.browser_item, parent, false);
            }
            
            TextView tv = (TextView) convertView.findViewById(R.id.text);
            tv.setSelected(true);
            
            // THEME_WHITE gets the white radio drawable. The black theme also gets white text. The
            // PT theme keeps the layout defaults.
            if(BrowserTheme != THEME_WHITEPT){
                if(BrowserTheme == THEME_WHITE){
                    ((RadioButton) convertView.findViewById(R.id.checkbox)).setButtonDrawable(R.drawable.radiobtn_browser_white);
                } else {
                    ((TextView) convertView.findViewById(R.id.text)).setTextColor(Color.WHITE);
                    ((RadioButton) convertView.findViewById(R.id.checkbox)).setButtonDrawable(R.drawable.radiobtn_browser);
                }
            }
            
            if(CameraFeatures.IsSupportedSettingMenuStorage()){

                convertView.findViewById(R.id.image).setBackgroundResource(R.drawable.file_manager_icon_folder_list_basic);
            }
            
            // Rebuilds the full path and compares it with storedDirectory as an exact string, so a
            // trailing slash or another spelling of the same path leaves the row unchecked.
            File clickedFile = new File(Util.MakeStringBuilder(currentDirectory.getAbsolutePath(), "/", directoryEntries.get(position)));
            CameraLog.d(TAG, "[Browser] clickedFile = " + clickedFile);
            if(clickedFile != null && storedDirectory != null){
                if(clickedFile.getPath().equals(storedDirectory)){
                    ((ListView)parent).setItemChecked(position, true);
                } else {
                    ((ListView)parent).setItemChecked(position, false);
                }
            } else {
                ((ListView)parent).setItemChecked(position, false);
            }
            
            RadioButton radioBtn = (RadioButton) convertView.findViewById(R.id.checkbox);
            radioBtn.setClickable(true);
            // The position is stored as a string tag, so onClick can map the tapped radio button
            // back to its entry.
            radioBtn.setTag(String.valueOf(position));
            radioBtn.setOnClickListener(Browser.this);
            
            if (clickedFile != null) {
                tv.setText(clickedFile.getName());
                // ".." never shows a radio button, and in storage mode no row does; selection
                // there happens by tapping the row.
                if(clickedFile.getName().equals(".."))
                    radioBtn.setVisibility(View.INVISIBLE);
                else
                {
                    if(CameraFeatures.IsSupportedSettingMenuStorage())
                        radioBtn.setVisibility(View.INVISIBLE);    
                    else
                        radioBtn.setVisibility(View.VISIBLE);
                    
                    // The radio button mirrors the checked state the list view was given just
                    // above.
                    if(((ListView)parent).isItemChecked(position)){                    
                        radioBtn.setChecked(true);
                    } else {
                        radioBtn.setChecked(false);
                    }
                }
            }
            
            return convertView;
        }
    }
    
    /**
     * Turns a path into "[label] rest" for the title. Exact storage roots are tried first, then
     * paths under a root plus slash, then the literal "/storage0/" and "/storage1/" prefixes;
     * anything else is returned as is. For a primary root "/R", "/R" gives "[internal label] " and
     * "/R/DCIM" gives "[internal label] DCIM".
     */
    private String _ChangeLocationString(String val){
        String result = null;
        try{
            
            if(val.equals(Environment.getExternalStorageDirectory().toString())){
                result = Util.MakeStringBuilder("[",getResources().getString(R.string.setting_storage_location_internal),"] " , val.substring(Environment.getExternalStorageDirectory().toString().length()));
            } else if(val.equals(Storage.Get2ndExternalStorageDirectory())) {
                result = Util.MakeStringBuilder("[",getResources().getString(R.string.setting_storage_location_external),"] " , val.substring(Storage.Get2ndExternalStorageDirectory().length()));
            } else if(val.startsWith(Util.MakeStringBuilder(Environment.getExternalStorageDirectory().toString(),"/"))) {
                result = Util.MakeStringBuilder("[",getResources().getString(R.string.setting_storage_location_internal),"] " , val.substring(Util.MakeStringBuilder(Environment.getExternalStorageDirectory().toString(), "/").length()));
            } else if(val.startsWith(Util.MakeStringBuilder(Storage.Get2ndExternalStorageDirectory(),"/"))) {
                result = Util.MakeStringBuilder("[",getResources().getString(R.string.setting_storage_location_external),"] " , val.substring(Util.MakeStringBuilder(Storage.Get2ndExternalStorageDirectory(),"/").length()));
            } else if(val.startsWith("/storage0/")){
                result = Util.MakeStringBuilder("[",getResources().getString(R.string.setting_storage_location_internal),"] " , val.substring("/storage0/".length()));
            } else if(val.startsWith("/storage1/")){
                result = Util.MakeStringBuilder("[",getResources().getString(R.string.setting_storage_location_external),"] " , val.substring("/storage1/".length()));
            } else
                result = val;
            
        } catch(java.lang.NoSuchMethodError e){
            // If a storage call is missing at run time, the raw path is shown.
            result = val;
            
            CameraLog.d(TAG, "[Browser] NoSuchMethodError " + e);
        }  
        
        return result;
    }
    
    /**
     * Shows the storage name plus the subpath in the title with the last folder in bold, and puts
     * that last folder name in mFolderName.
     */
    private void _SetLocationString(String val)
    {
        
        CameraLog.i(TAG, "[Browser] _SetLocationString = " + val);
        String changedVal = null;        
        try{
            // The prefix is matched without a trailing slash, so the remainder keeps its leading
            // slash.
            if(val.startsWith(Environment.getExternalStorageDirectory().toString())){
                String sFolderName = val.substring(Environment.getExternalStorageDirectory().toString().length());
                // At the storage root only the label is shown, and mFolderName keeps its previous
                // text.
                if(sFolderName.equals("")){
                    changedVal = getResources().getString(R.string.setting_storage_popup_internal);
                    mTitleText.setText(changedVal);
                } else {
                    // With root "/R" and path "/R/DCIM/Camera", the remainder is "/DCIM/Camera"
                    // and the text becomes the label plus "/DCIM/Camera". The last slash sits just
                    // before "Camera", so "Camera" is bolded and copied to mFolderName.
                    changedVal = Util.MakeStringBuilder(getResources().getString(R.string.setting_storage_popup_internal), sFolderName);
                    int i = changedVal.lastIndexOf('/');
                    SpannableString spanString= new SpannableString(changedVal); 
                    spanString.setSpan(new StyleSpan(Typeface.BOLD), i + 1, changedVal.length(), 0);
                    mTitleText.setText(spanString);
                    
                    String sLastFolderName = changedVal.substring(i+1, changedVal.length());
                    mFolderName.setText(sLastFolderName);                        
                    mFolderName.setSelected(true);
                }
            } else if(val.startsWith(Storage.Get2ndExternalStorageDirectory())){
                // Same handling as the primary branch, using the secondary storage root and label.
                String sFolderName = val.substring(Storage.Get2ndExternalStorageDirectory().length());
                if(sFolderName.equals("")){
                    changedVal = getResources().getString(R.string.setting_storage_popup_external);
                    mTitleText.setText(changedVal);
                } else {
                    changedVal = Util.MakeStringBuilder(getResources().getString(R.string.setting_storage_popup_external), sFolderName);
                    int i = changedVal.lastIndexOf('/');
                    SpannableString spanString= new SpannableString(changedVal); 
                    spanString.setSpan(new StyleSpan(Typeface.BOLD), i + 1, changedVal.length(), 0);
                    mTitleText.setText(spanString);
                    
                    String sLastFolderName = changedVal.substring(i+1, changedVal.length());
                    mFolderName.setText(sLastFolderName);                        
                    mFolderName.setSelected(true);
                }
            } else {
                // Paths on neither storage are shown raw, with no bolding and no folder name.
                changedVal = val;
                mTitleText.setText(changedVal);                
            }
        } catch(java.lang.NoSuchMethodError e){
            // If a storage method is missing at run time, the title is left unchanged.
            CameraLog.d(TAG, "NoSuchMethodError " + e);
        }  
        
    }
    
    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
      CameraLog.d(TAG, "[Browser] onListItemClick()");
        
        int selectionRowID = (int) id;
        String selectedFileString = directoryEntries.get(selectionRowID);
        
        // fill never adds "."; if it appeared, it would re-list the current folder.
        if (selectedFileString.equals(".")) {
            CameraLog.w(TAG, "[Browser] . = " + currentDirectory);
            browseTo(currentDirectory);
        } else if (selectedFileString.equals("..")) {
            CameraLog.w(TAG, "[Browser] .. ");
            upOneLevel();
        } else {
            // Any folder click makes OK active and opens that folder.
            setOKButtonEnable(true);
            File clickedFile = new File(Util.MakeStringBuilder(currentDirectory.getAbsolutePath(), "/", directoryEntries.get(selectionRowID)));
            CameraLog.w(TAG, "[Browser] clickedFile = " + clickedFile);
            if (clickedFile != null) browseTo(clickedFile);
            // In storage mode the opened folder becomes the selection, and bChangeFolder records
            // whether it differs from where the browser started.
            if(CameraFeatures.IsSupportedSettingMenuStorage()){
                if(clickedFile != null)
                    storedDirectory = clickedFile.getAbsolutePath();
                
                if(originalDirectory.equals(storedDirectory)){
                    bChangeFolder = false;
                } else {
                    bChangeFolder = true;
                }
                
                // The adapter is fetched again because browseTo set a new one; notifying it
                // redraws the rows against the new selection.
                BrowserAdapter adapter = ((BrowserAdapter)((ListView)getListView()).getAdapter());
                adapter.notifyDataSetChanged();
                
            }
        }
    }

    /**
     * Handles both button pairs, the row radio buttons and the back image.
     */
    public void onClick(View v) {
        if((v.getId() == R.id.ok) || (v.getId() == R.id.ok_blue)){
            okBtnClicked();
        } else if((v.getId() == R.id.cancel) || (v.getId() == R.id.cancel_blue)){
            cancelBtnClicked();
        } else if(v.getId() == R.id.checkbox) {        
            RadioButton radioBtn = (RadioButton) v;
            // Only a radio button that is now checked changes the selection; its tag gives the
            // entry index.
            if (radioBtn.isChecked()) {
                String pos = String.valueOf(radioBtn.getTag());
                int position = Integer.valueOf(pos);
                
                storedDirectory = Util.MakeStringBuilder(currentDirectory.getAbsolutePath(), "/", directoryEntries.get(position));
                mOk.setEnabled(true);
            }
            
            // Redraws the rows so the radio buttons of the other rows follow the new selection.
            BrowserAdapter adapter = ((BrowserAdapter)((ListView)getListView()).getAdapter());
            adapter.notifyDataSetChanged();
        } else if(v == mSortingBack){
            // A disabled back image, as at a storage root, is ignored; going up also makes OK
            // active.
            if(mSortingBack.isEnabled()){
                upOneLevel();
                setOKButtonEnable(true);
            }
        }        
    }
    
    /**
     * Returns storedDirectory with the original key and type. With no selection the activity
     * closes without setting a result, leaving the default RESULT_CANCELED.
     */
    private void okBtnClicked(){
        CameraLog.d(TAG, "[Browser] okBtnClick() :: " + storedDirectory);
        if(currentDirectory != null){
            Intent intent = new Intent();
            if(storedDirectory == null){
                finish();
            } else {
                intent.putExtra("pref_intent_key", mKey);
                intent.putExtra("pref_intent_value", storedDirectory);
                intent.putExtra("pref_intent_type", mType);
                setResult(RESULT_OK, intent);
            }
        }
        finish();
    }
    
    private void cancelBtnClicked(){
        CameraLog.d(TAG, "[Browser] onClick() :: R.id.cancel");
        // Cancel always reports RESULT_CANCELED with no data.
        setResult(RESULT_CANCELED, null);
        finish();
    }

    /**
     * Handles only the ok and cancel ids of the general button pair, not the blue ones.
     */
    @OnClickAttr
    public void onBtnClicked(View v) {
        CameraLog.d(TAG, "onBtnClicked v.getId() : " + v.getId());
        if (v.getId() == R.id.ok) {
            okBtnClicked();
        } else if (v.getId() == R.id.cancel) {
            cancelBtnClicked();
        }
    }
    
    @Override
    protected void onResume() {
        CameraLog.d(TAG, "[Browser] onResume()");
        super.onResume();

        IntentFilter intentFilter = new IntentFilter(Intent.ACTION_MEDIA_MOUNTED);
        intentFilter.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
        intentFilter.addAction(Intent.ACTION_MEDIA_EJECT);
        intentFilter.addAction(Intent.ACTION_MEDIA_SHARED); 
        // Media broadcasts carry file: URIs, so the filter needs the "file" data scheme to match
        // them.
        intentFilter.addDataScheme("file");
        // Paired with unregisterReceiver in onPause.
        registerReceiver(mReceiver, intentFilter);
        checkStorage();
    }

    /**
     * Any mount, unmount, eject or shared change reruns checkStorage.
     */
    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            
            if (action != null) {
                CameraLog.i(TAG, "[[Browser]] BroadcastReceiver :: " + action);
                if (action.equals(Intent.ACTION_MEDIA_MOUNTED) || action.equals(Intent.ACTION_MEDIA_EJECT)
                        || action.equals(Intent.ACTION_MEDIA_SHARED) || action.equals(Intent.ACTION_MEDIA_UNMOUNTED)) {
                    checkStorage();
                }
            }
        }
    };

    protected void checkMediaScanningState(String action, Intent intent) {
        
    }

    /**
     * Brings the menu items, OK state and listing in line with the current state of both storages,
     * then rebuilds the action bar. It runs from onCreateOptionsMenu, onResume and the media
     * receiver.
     */
    protected void checkStorage() {

        CameraLog.d(TAG, "[Browser] checkStorage()");
        
        String storage1State = Environment.getExternalStorageState();
        String storage2State = Storage.Get2ndExternalStorageState();

        if (storage1State.equals(Environment.MEDIA_MOUNTED)) {
            setEnable_MenuInternal(true);
            // On return from the shared state, the default internal folder is re-listed once.
            if (mNeedBrowse) {
                currentDirectory = new File(DEFAULT_INTERNAL_DIR);
                browseTo(currentDirectory.getParentFile());
                mNeedBrowse = false;
            }
            // If the selection is on secondary storage that is no longer mounted, the browser
            // switches back to the default internal folder and shows the SD-card-removed message.
            if (!storage2State.equals(Environment.MEDIA_MOUNTED) && storedDirectory.startsWith(Storage.Get2ndExternalStorageDirectory())) {
                currentDirectory = new File(DEFAULT_INTERNAL_DIR);
                storedDirectory = DEFAULT_INTERNAL_DIR;
                browseTo(currentDirectory.getParentFile());
                Toast toast = Toast.makeText(this, getResources().getString(R.string.sd_card_removed), Toast.LENGTH_LONG);
                toast.show();
            }
            if(!CameraFeatures.IsSupportedSettingMenuStorage())
              mOk.setEnabled(true);
        }else if (storage1State.equals(Environment.MEDIA_SHARED)) {
            // While primary storage is shared, the internal menu and OK are disabled and a toast
            // explains why; mNeedBrowse asks for a re-list once it is mounted again.
            setEnable_MenuInternal(false);
            Toast toast = Toast.makeText(this, getResources().getString(R.string.usb_connected), Toast.LENGTH_LONG);
            toast.show();
            currentDirectory = new File(DEFAULT_INTERNAL_DIR);
            browseTo(currentDirectory.getParentFile());
            mNeedBrowse = true;
            mOk.setEnabled(false);
        } else {
            setEnable_MenuInternal(false);
            mOk.setEnabled(false);
        }
        // The external menu item is shown only while secondary storage is mounted.
        if (storage2State.equals(Environment.MEDIA_MOUNTED)) {
            setEnable_MenuExternal(true);
        } else if (storage2State.equals(Environment.MEDIA_SHARED)) {
            setEnable_MenuExternal(false);
        } else {
            setEnable_MenuExternal(false);
        }
        
        _SetActionBar();
    }
    @Override
    protected void onPause() {
        super.onPause();
        unregisterReceiver(mReceiver);
        
        // When Util.GetSecretBoxIntent holds and the activity is not already finishing, it closes
        // with RESULT_CANCELED and a "camera-force-finish" extra set to true.
        if (Util.GetSecretBoxIntent(this) && !this.isFinishing()) {
            // Finish camera
            Intent i = new Intent();
            i.putExtra("camera-force-finish", true);
            this.setResult(RESULT_CANCELED, i);
            this.finish();
        }
    }
    
    /**
     * In radio mode the item's visibility and icon follow val; in storage mode the item is always
     * hidden. mInternal stays null until onCreateOptionsMenu runs, so earlier checkStorage calls
     * skip it.
     */
    private void setEnable_MenuInternal(boolean val) {
        
        if (mInternal != null) {
            if(!CameraFeatures.IsSupportedSettingMenuStorage()){
                if (val) {
                    mInternal.setVisible(true);
                    mInternal.setIcon(R.drawable.actionbar_icon_memory1_in_w);
                } else {
                    mInternal.setVisible(false);
                    mInternal.setIcon(R.drawable.actionbar_icon_memory1_in_b);
                }
            } else {
                mInternal.setVisible(false);
            }
        }
    }

    /**
     * Same rules as setEnable_MenuInternal, applied to the external menu item.
     */
    private void setEnable_MenuExternal(boolean val) {
        if (mExternal != null) {
            if(!CameraFeatures.IsSupportedSettingMenuStorage()){
                if (val) {
                    mExternal.setVisible(true);
                    mExternal.setIcon(R.drawable.actionbar_icon_memory_out_w);
                } else {
                    mExternal.setVisible(false);
                    mExternal.setIcon(R.drawable.actionbar_icon_memory_out_b);
                }
            } else {
                mExternal.setVisible(false);
            }
        }
    }
        
    /**
     * Asks before discarding a changed selection: yes finishes without a result, and no only
     * closes the dialog.
     */
    private void showAlertDialog() 
    {
        AlertDialog mAlertDialog = null;
        AlertDialog.Builder mAlertDialogBuilder = new AlertDialog.Builder(this);         

        mAlertDialogBuilder.setMessage(getResources().getString(R.string.browser_cancel_changes_msg));
        
        mAlertDialogBuilder.setTitle(getString(R.string.browser_cancel_changes_title)); 
        mAlertDialogBuilder.setPositiveButton(getString(R.string.popup_button_yes),
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog,int which) {
                                        finish();
                                    }
                                 });
       mAlertDialogBuilder.setNegativeButton(getString(R.string.popup_button_no),
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog,int which) {
                                            dialog.cancel();
                                        }
                                });
       
       mAlertDialog = mAlertDialogBuilder.create();
       mAlertDialog.show();
    }
    
    /**
     * Saves and restores only the default activity state.
     */
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    protected void onRestoreInstanceState(Bundle state) {
        super.onRestoreInstanceState(state);
    }
}
