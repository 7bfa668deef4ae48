/*
 * Gathers the remote-shot constants into one class that has only static fields and no methods. It
 * holds flags and modes, two socket ports and wait values, broadcast action and message strings,
 * JSON key names, shared preference names, and integer codes for states, commands, lifecycle,
 * dialogs and init-service messages. Any value written in one place and checked in another must
 * use the same constant, because a match depends on equal strings or equal ints. Several int
 * groups reuse the same numbers, so a code means something only within the group it came from.
 */
package com.almero.app.vegacamera.remoteshot;

/**
 * Holds no instance state, so members are read as RemoteConstants.NAME.
 */
public class RemoteConstants {
	/**
	 * DEBUG is a compile-time constant, so every test against it is fixed when the reading class
	 * is compiled, and changing it means rebuilding those readers.
	 */
	public static final boolean DEBUG = true;
	public static final String TAG = "RemoteShot";
	/**
	 * TRUE, ON, TUTORIAL_MODE and ORIENTATION_LANDSCAPE are all 1, and their partners are all 0,
	 * so a stored 1 or 0 says nothing about which pair it belongs to.
	 */
	public static final int TRUE = 1;
	public static final int FALSE = 0;
	public static final int ON  = 1;
	public static final int OFF = 0;
	public static final int NONE_MODE = 0;
	public static final int TUTORIAL_MODE = 1;
	public static final int ORIENTATION_PORTRAIT = 0;
	public static final int ORIENTATION_LANDSCAPE = 1;

    
    //socket
	public static final int SKYCAMERA_PORT			= 8988;
	/**
	 * REMOCON_PORT is one above SKYCAMERA_PORT (8988 and 8989). Both are above 1023, outside the
	 * privileged range, and because they differ a socket can be bound to each on one host at the
	 * same time.
	 */
	public static final int REMOCON_PORT	   		= 8989;
	/**
	 * CONNECTING_WAIT is an int, while the three timers after it are long values.
	 */
	public static final int CONNECTING_WAIT 		= 34;
	/**
	 * 41000 is 6000 more than CONNECTION_TIMER_WFD (35000) and 26000 more than CONNECTION_TIMER_BT
	 * (15000).
	 */
	public static final long CONNECTION_WAIT_TIME 	= 41000;
	public static final long CONNECTION_TIMER_WFD 	= 35000;
	public static final long CONNECTION_TIMER_BT 	= 15000;
	
    //intent action
	public static final String REMOTE_SERVICE_BROADCAST = "Service_Broadcast";
    /**
     * Action and extra names are matched as plain text, so renaming one must be done everywhere it
     * is sent or filtered on.
     */
    public static final String REMOTE_TOAST_BROADCAST   = "Remote_Toast_Broadcast";
    public static final String REMOTE_TOAST_EXTRA       = "remote_toast";
    /**
     * The five Wi-Fi Direct connection names are distinct strings, so equals tells each step
     * apart.
     */
    public static final String REMOCON_WFD_CONNECTION_REQ          = "Remocon_WFD_Connection_Req";
    public static final String REMOCON_WFD_CONNECTION_CONNECT      = "Remocon_WFD_Connection_Connect";
    public static final String REMOCON_WFD_CONNECTION_CONNECTED    = "Remocon_WFD_Connection_Connected";
    public static final String REMOCON_WFD_CONNECTION_DISCONNECTED = "Remocon_WFD_Connection_Disconnected";
    public static final String REMOCON_WFD_CONNECTION_DEVICE_LOST  = "Remocon_WFD_Connection_Device_Lost";
    /**
     * Unlike the short action names above, these two service actions are package-qualified strings
     * that begin with this class's own package name.
     */
    public static final String REMOTE_INIT_SERVICE_ACTION		   = "com.almero.app.vegacamera.remoteshot.RemoteInitService";
    public static final String REMOTE_SERVICE_WD_ACTION   		   = "com.almero.app.vegacamera.remoteshot.wfd.RemoteTransferServiceWFD";
    
    public static final String REMOCON_CAMERA_BROADCAST 		   = "Remocon_Camera_Broadcast";
    public static final String START_SERVER_COMMAND_THREAD_BROADCAST   = "start_server_command_thread_Broadcast";
    public static final String START_CLINET_COMMAND_THREAD_BROADCAST   = "start_client_command_thread_Broadcast";
    public static final String COMMAND_SNAPSHOT_BROADCAST 		   = "dosnap_Broadcast";
    

    /**
     * RECEIVE_ and SEND_ message names share one set of strings, and two pairs hold identical
     * text, so a string match cannot tell which of such a pair was meant.
     */
    public static final String RECEIVE_FOCUS                       = "focus";
    public static final String SEND_CAMERA_FOCUS_DONE              = "focus_done";
    public static final String RECEIVE_TERMINATE_CLIENT            = "terminate_client";
    public static final String SEND_TERMINATE_SERVER               = "terminate_server";
    public static final String RECEIVE_SNAPSHOT                    = "snapshot";
    public static final String RECEIVE_SNAPSHOT_MODE_DONE		   = "snapshotModeDone";
    public static final String RECEIVE_ZOOM_VALUE                  = "zoomValue";
    public static final String RECEIVE_RESOLUTION                  = "resolution";
    public static final String SEND_CAMERA_RESTART_PREVIEW         = "restartCameraPreview";
    public static final String RECEIVE_FLASH_MODE				   = "flashMode";
    public static final String SEND_CAMERA_STOP_PREVIEW			   = "stopCameraPreview";
    public static final String RECEIVE_ERROR_PREVIEW_SOCKET		   = "error_preview_socket";
    /**
     * SEND_ZOOM_VALUE and RECEIVE_ZOOM_VALUE are both "zoomValue", so an equals check against
     * either one matches both.
     */
    public static final String SEND_ZOOM_VALUE 					   ="zoomValue";
    public static final String SEND_CAMERA_KEY_VALUE_UPDATE 	   = "cameraKeyValueUpdate";
    public static final String SEND_CAMERA_SERVER_READY            = "cameraServerReady";
    public static final String SEND_CAMERA_PREFERENCE_UPDATED      = "cameraPreferenceUpdated";
    public static final String RECEIVE_REMOCON_SERVER_READY        = "remocon_server_ready";
    public static final String SEND_CAMERA_INFO_UPDATE             = "cameraInfoUpdate";
    /**
     * SEND_CAMERA_INFO_UPDATE and RECEIVE_CAMERA_INFO_UPDATE are both "cameraInfoUpdate".
     * "cameraInfoUpdateComplete" is kept apart from them only by an exact equals: a
     * startsWith("cameraInfoUpdate") test would match all three.
     */
    public static final String RECEIVE_CAMERA_INFO_UPDATE          = "cameraInfoUpdate";
    public static final String RECEIVE_CAMERA_INFO_UPATE_COMPLETE  = "cameraInfoUpdateComplete";
    public static final String SEND_CAMERA_ORIENTATION_CHANGE      = "cameraPreviewDegreeChange";
    public static final String SEND_CAMERA_PICTURE_SIZE_CHANGE     = "cameraPictureSizeChange";
    public static final String SEND_CAMERA_FLASH_MODE_CHANGE       = "cameraFlashModeChange";
    public static final String SEND_CAMERA_ID_CHANGE               = "cameraIdChange";
    public static final String RECEIVE_CAMERA_DELETE_IMAGE         = "cameraDeleteImage";
    /**
     * "snapshot_done" begins with the text of RECEIVE_SNAPSHOT, so only exact comparison keeps
     * "snapshot" and "snapshot_done" apart.
     */
    public static final String SEND_CAMERA_SNAPSHOT_DONE           = "snapshot_done";
    public static final String RECEIVE_REMOCON_STOP_PREVIEW        = "remoconStopPreview";
    public static final String RECEIVE_REMOCON_RESTART_PREVIEW     = "remoconRestartPreview";
    public static final String SEND_CAMERA_PRE_ID_CHANGE		   = "cameraPreIdChange";
    public static final String SEND_CAMERA_SEND_SERVER_READY       = "cameraSendServerReady";
    public static final String RECEIVE_REMOCON_IMAGE_RECEIVE_READY = "remocon_image_receive_ready";
    public static final String RECEIVE_REMOCON_ALL_SERVER_READY    = "remoconAllServerReady";
    
    /**
     * Neither result string equals any message string above.
     */
    public static final String CONNECTION_SUCCESS				   = "connection_success";
    public static final String CONNECTION_FAIL					   = "connection_fail";
    
    // toast
    public static final String REMOTE_TOAST_WIFI_AP_DISABLE        = "toast_wifi_ap_disable";
    public static final String PATH_DIVIDER	    				   = "/";
    
    // state key
    public static final String LOCAL_MAC_ADDRESS				   = "Local_Mac_Address";
    
    // state define
    public static final int STATE_NONE				              = 0;
    /**
     * Progress states run from 0 to 14, plus 18, leaving 15 to 17 unused. Every error state below
     * is negative, so a value below 0 marks exactly the errors of this group.
     */
    public static final int STATE_BLUETOOTH_ON						= 1;
    public static final int STATE_LISTEN						    = 2; // wait for connecting
    public static final int STATE_CONNECTING					    = 3; // now initiating an outgoing connection
    public static final int STATE_CONNECTED						    = 4; // now connected to a remote device
    /**
     * Receive states 5 to 7 and send states 8 to 10 each rise in the order start, ongoing, done.
     */
    public static final int STATE_FILE_RECEIVE_START				= 5; 
    public static final int STATE_FILE_RECEIVING                    = 6;
    public static final int STATE_FILE_RECEIVED					    = 7;
    public static final int STATE_FILE_SEND_START				    = 8;
    public static final int STATE_FILE_SENDING                      = 9;
    public static final int STATE_FILE_SENDED					    = 10;
    public static final int STATE_WFD_ON						    = 11;
    public static final int STATE_WFD_GET_ADDRESS				    = 12;
    public static final int STATE_WFD_CONNECTING				    = 13;
    public static final int STATE_WFD_CONNECTED				        = 14;
    public static final int STATE_WFD_GET_DEVICE				    = 18;
    
    // error state
    public static final int STATE_FILE_TRANSFER_ERROR               = -1;
    public static final int STATE_FILE_TRANSFER_CANCEL              = -2;
    public static final int STATE_NOT_ENOUGH_INTERNAL_STORAGE       = -3;
    public static final int STATE_BT_NOT_READY                      = -4;
    public static final int STATE_WF_DISCONNECTED					=-5;    

    //state define end
    //service id
    public static final int DISCOVERY_DEVICE                        = 19;
    public static final int SERVICE_FILE_SENDER                     = 20;
    public static final int SERVICE_FILE_RECEIVER                   = 21;
    
    //json key
    public static String KEY_REQUEST_COMMAND						= "key-command";
    public static String KEY_CAMERA_SURFACEVIEW_WIDTH				= "key-camera-surfaceview-width";
    public static String KEY_CAMERA_SURFACEVIEW_HEIGHT				= "key-camera-surfaceview-height";
    public static String KEY_CAMERA_SURFACEVIEW_LOCATION			= "key-camera-surfaceview-location";
    public static String KEY_CAMERA_SURFACEVIEW_LEFT				= "key-camera-surfaceview-left";
    public static String KEY_CAMERA_SURFACEVIEW_RIGHT				= "key-camera-surfaceview-right";
    public static String KEY_CAMERA_SURFACEVIEW_TOP					= "key-camera-surfaceview-top";
    public static String KEY_CAMERA_SURFACEVIEW_BOTTOM				= "key-camera-surfaceview-bottom";
    public static String KEY_CAMERA_SHUTTER_AREA					= "key-camera-shutter-area";
    public static String KEY_CAMERA_SHORTCUTBAR_AREA				= "key-camera-shortcutbar-area";
    public static String KEY_CAMERA_ZOOMCTRLBAR_AREA				= "key-camera-zoomctrlbar-area";
    public static String KEY_CAMERA_ANIMATION_AREA					= "key-camera-animation-area";
    public static String KEY_CAMERA_PREVIEW_WIDTH					= "key-camera-preview-width";
    public static String KEY_CAMERA_PREVIEW_HEIGHT					= "key-camera-preview-height";
    public static String KEY_CAMERA_RESOLUTION_SIZE					= "key-camera-resolution-size";
    public static String KEY_CAMERA_RESOLUTION_INFO					= "key-camera-resolution-info";
    public static String KEY_CAMERA_FOCUS_RESULT					= "key-camera-focus-result";
    public static String KEY_CAMERA_FOCUS_TOUCHED					= "key-camera-focus-touched";
    public static String KEY_CAMERA_FOCUS_INFO 						= "key-camera-focus-info";
    public static String KEY_CAMERA_RESOLUTION_REQ_SIZE				= "key-camera-resolution-req-size";
    public static String KEY_CAMERA_PICTURE_SIZE					= "key-camera-picture-size";
    public static String KEY_REMOCON_PICTURE_SIZE					= "key-remocon-picture-size";
    public static String KEY_CAMERA_CHANGED_PICTURE_SIZE			= "key-camera-changed-picture-size";
    public static String KEY_CAMERA_CHANGED_ORIENTATION_DEGREE		= "key-camera-changed-orientation-degree";
    public static String KEY_CAMERA_ORIENTATION_DEGREE				= "key-camera-orientation-degree";
    public static String KEY_CAMERA_FLASH_MODE						= "key-camera-flash-mode";
    public static String KEY_CAMERA_CHANGED_FLASH_MODE				= "key-camera-changed-flash-mode";
    public static String KEY_REMOCON_FLASH_MODE						= "key-remocon-flash-mode";
    /**
     * Whatever the field name suggests, its text is "key-camera-changed-camera-id", and that is
     * the key a payload built with it carries.
     */
    public static String KEY_CAMERA_ID								= "key-camera-changed-camera-id";
    public static String KEY_CAMERA_DISPLAY_WIDTH					= "key-camera-display-width";
    public static String KEY_CAMERA_DISPLAY_HEIGHT					= "key-camera-display-height";
    public static String KEY_CAMERA_FILE_NAME						= "key-camera-file-name";
    public static String KEY_CAMERA_FILE_DELETE_NAME				= "key-camera-file-delete-name";
    public static String KEY_ZOOM_VALUE								= "key-zoom-value";
    public static String KEY_ZOOM_MAX_VALUE							= "key-zoom-max-value";
    /**
     * The not-group-owner keys are hyphenated like the other JSON keys. The plain GROUP_OWNER
     * names below use underscores, so the two pairs never share text.
     */
    public static String KEY_NOT_GROUP_OWNER_IP						= "key-not-group-owner-ip";
    public static String KEY_NOT_GROUP_OWNER_PORT					= "key-not-group-owner-port";
    public static String KEY_CAMERA_FLASH_SIZE						= "key-camera-flash-size";
    public static String KEY_CAMERA_FLASH_INFO						= "key-camera-flash-info";
    
    /**
     * REMOCON_FILE_PATH and the two GROUP_OWNER names are also non-final, with the same
     * reassignment and switch limits as the keys above.
     */
    public static String REMOCON_FILE_PATH		 					= "remocon-file-path";
    public static String GROUP_OWNER_IP								= "group_owner_ip";
    public static String GROUP_OWNER_PORT							= "group_owner_port";

   
    
    // shared preference
    public static final String PREF_ACTIVITY                       = "Pref_Activity";
    public static final String PREF_STATE                          = "Pref_State";
    public static final String PREF_WIFI_STATE                      = "Pref_wifi_state";
    public static final String PREF_WIFI_NETWORK_STATE              = "Pref_wifi_network_state";
    public static final String PREF_WIFIDIRECT_ON					= "Pref_wifidirect_on";
    public static final String PREF_WIFI_AP_DISCONNECT_TOAST        = "Pref_wifi_ap_disconnect_toast";
    public static final String PREF_INIT_NFC_DIALOG                 = "Pref_init_nfc_dialog";
    public static final String PREF_INIT_NFC_TUTORIAL                 = "Pref_init_nfc_tutorial";
    /**
     * The Wi-Fi preference states take 25 to 30 in on/off pairs, with STATE_COMPLETE just below at
     * 24.
     */
    public static final int STATE_WIFI_ON                           = 25;
    public static final int STATE_WIFI_OFF                          = 26;
    public static final int STATE_WIFI_NETWORK_ON                   = 27;
    public static final int STATE_WIFI_NETWORK_OFF                  = 28;
    public static final int STATE_WIFI_AP_DISCONNECT_TOAST_ON       = 29;
    /**
     * 30 is also REMOCON_RESUME, so the two cannot be told apart if both are compared in one
     * place.
     */
    public static final int STATE_WIFI_AP_DISCONNECT_TOAST_OFF      = 30;
    public static final int STATE_COMPLETE                          = 24;
    /**
     * From 65 through 106, each number is used exactly once, so codes in that block never collide
     * with one another.
     */
    public static final int ERROR_EXCEPTION                         = 67;
    public static final int DOSNAP_COMPLETED                        = 66;    
    public static final int MSG_CONNECTED                           = 65;
    
    /**
     * FOCUS (70) and FOCUS_DONE (71) are adjacent, but SNAPSHOT is 69 and SNAPSHOT_DONE is 75, so
     * a request code plus one does not give its completion code.
     */
    public static final int COMMAND_FOCUS                       = 70;
    public static final int COMMAND_SNAPSHOT                    = 69;
    public static final int COMMAND_SNAPSHOT_DONE               = 75;
    
    /**
     * ZOOMIN and ZOOMOUT are 72 and 73; the separate value-change codes are 98 and 99.
     */
    public static final int COMMAND_ZOOMIN                      = 72;
    public static final int COMMAND_ZOOMOUT                     = 73;
    public static final int COMMAND_RESOLUTION                  = 74;
    /**
     * 110 sits above the 65 to 106 block.
     */
    public static final int BACK_KEY_PRESSED					= 110;
    
   
    
    /**
     * 68 falls inside the command block and is distinct from CAMERA_SEND_SERVER_READY (103), even
     * though the names are alike.
     */
    public static final int PREVIEW_SEND_SERVER_READY           = 68;
    
    /**
     * The preview and socket codes fill 91 to 95 together with REMOCON_PREFERENCE_UPDATE_FLAG
     * (92).
     */
    public static final int COMMAND_RESTART_PREVIEW             = 94;
    public static final int ERROR_PREVIEW_SOCKET                = 91;
    public static final int ERROR_SOCKET_EXCEPTION              = 93;
    public static final int COMMAND_STOP_PREVIEW                = 95;
    /**
     * The image send results are 105 and 106, the top of the block.
     */
    public static final int IMAGE_SEND_SUCCESS					= 105;
    public static final int IMAGE_SEND_FAIL						= 106;
    
    /**
     * Each ready signal has its own code: 78, 81, 89, 103 and 104.
     */
    public static final int COMMAND_REMOCON_SERVER_READY        = 81;
    public static final int COMMAND_FOCUS_DONE                  = 71;
    
    public static final int COMMAND_SNAPSHOT_SEND               = 76;
    public static final int COMMAND_CAMERA_KEY_VALUE_UPDATE 	= 102;
    public static final int COMMAND_CAMERA_INFO_UPDATE			= 77;
    public static final int COMMAND_CAMERA_INFO_UPDATE_COMPLETE = 84; 
    public static final int COMMAND_CAMERA_ORIENTATION_CHANGE   = 83;
    public static final int COMMAND_CAMERA_PICTURE_SIZE_CHANGE  = 82;
    public static final int COMMAND_CAMERA_FLASH_MODE_CHANGE    = 85;
    public static final int COMMAND_CAMERA_ID_CHANGE            = 87;
    public static final int COMMAND_CAMERA_PICTURE_DELETE       = 88;
    public static final int COMMAND_CAMERA_IMAGE_SEND           = 90; 
    public static final int COMMAND_REMOCON_FLASH_MODE_CHANGE   = 86;
    public static final int COMMAND_CAMERA_PRE_ID_CHANGE		= 100;
    public static final int CAMERA_SERVER_READY                 = 78;
    public static final int CAMERA_SEND_SERVER_READY            = 103;
    public static final int REMOCON_ALL_SERVER_READY            = 104;
    public static final int COMMAND_REMOCON_IMAGE_RECEIVE_READY = 89;
    public static final int REMOCON_PREFERENCE_UPDATE           = 79;   
    public static final int REMOCON_PREFERENCE_UPDATED          = 80;     
    /**
     * The termination codes (998, 999) and disconnect codes (993, 994) lie far above every other
     * command, so they never overlap with the block.
     */
    public static final int COMMAND_TERMINATE_CAMERA            = 999;
    public static final int COMMAND_TERMINATE_SERVER            = 998;
    public static final int CONNECTION_DISCONNECTED_CLIENT      = 993;
    public static final int CONNECTION_DISCONNECTED_SERVER      = 994;
    /**
     * 101 fills the slot between 100 and 102.
     */
    public static final int COMMAND_SNAPSHOT_MODE_DONE          = 101;
    
     
    /**
     * 920 directly follows MSG_CONNECTION_RESULT (919) of the init-service block, so the ranges
     * 909 to 920 are contiguous.
     */
    public static final int MSG_START_PREVIEW                     = 920;
    /**
     * The pause and resume state checks are 96 and 97, separate from the lifecycle codes 30 to 33.
     */
    public static final int REMOCON_RESUME_STATE_CHECK          = 97;
    public static final int REMOCON_PAUSE_STATE_CHECK             = 96;   
    public static final int COMMAND_ZOOM_VALUE_CHANGE             = 98; 
    public static final int REMOCON_ZOOM_VALUE_CHANGE             = 99;  
    public static final int REMOCON_PREFERENCE_UPDATE_FLAG        = 92;
    
    /**
     * The lifecycle codes are not in call order: CREATE is 31, RESUME 30, PAUSE 32 and DESTROY 33,
     * so comparing their size does not follow the lifecycle.
     */
    public static final int REMOCON_RESUME                = 30;
    public static final int REMOCON_PAUSE                 = 32;
    public static final int REMOCON_CREATE                = 31;     
    public static final int REMOCON_DESTROY                = 33; 
    
    // remote init service
    public static final int MSG_STOP_INIT_SERVICE                  = 909;
    public static final int MSG_START_NFC_INIT_SERVICE             = 910;
    public static final int MSG_START_NFC_DERVICE                  = 911;
    public static final int MSG_HIDE_WIFI_CONFIRM                  = 912;
    public static final int MSG_HIDE_NFC_CONFIRM                   = 913;
    public static final int MSG_HIDE_NFC_HELP                      = 914;
    public static final int MSG_SHOW_WIFI_CONFIRM                  = 915;
    public static final int MSG_SHOW_NFC_CONFIRM                   = 916;
    public static final int MSG_SHOW_NFC_HELP                      = 917;
    public static final int MSG_DIALOG_ORIENTATION                 = 918;
    public static final int MSG_CONNECTION_RESULT                  = 919;  
    
   
    /**
     * These thread names differ from the START_ broadcast names above, so each set of strings is
     * matched separately.
     */
    public static final String DO_SERVER_COMMAND_THREAD = "do_server_command_thread";
    public static final String DO_CLIENT_COMMAND_THREAD = "do_client_command_thread";
    
    public static final String CONNECTION_STATUS_INFO_BROADCAST = "connection_status_info_Broadcast";
    
    
    /**
     * The finish codes 901 to 903 sit just below the init-service range, with no overlap.
     */
    public static final int FINISH_ACTIVITY             		 = 901;
    public static final int FINISH_SERVICE_READY             	 = 902;
    public static final int FINISH_SERVICE            			 = 903;
    
    /**
     * The two intent kinds, 400 and 401, share no value with any other group here.
     */
    public static final int INTENT_KIND_ANDROID_BEAM    		 = 400;
    public static final int INTENT_KIND_NOTIFICATION    		 = 401;
    
    /**
     * REMOTE_NONE_DIALOG is -1, outside the 0 to 2 range of the real dialog kinds, so it cannot be
     * taken for one of them. REMOTE_NFC_DIALOG is 0, the same as STATE_NONE and FALSE.
     */
    public static final int REMOTE_NFC_DIALOG		     		 = 0;
    public static final int REMOTE_REFRESH_DIALOG   			 = 1;
    public static final int REMOTE_WARNNING_DIALOG  			 = 2;
    public static final int REMOTE_NONE_DIALOG 			 		 = -1;
    
    /**
     * The L suffix makes the product long from the first step: 500 × 1024 × 1024 = 524,288,000.
     */
    public static final long INTERNAL_MEMORY_FREE_SPACE_LIMIT    = 500L * 1024 * 1024;
    
   //file transfer
    public static final int FILE_BUFFER_SIZE = 4096;
    /**
     * The product is computed in int as 5,242,880, which fits, and is then widened to long.
     */
    public static final long FILE_SIZE_JUNCTION = 1024 * 1024 * 5;
    
    /**
     * CAMERA_VER is a String, so a check needs equals on the text: "3" matches, but "03" or the
     * int 3 does not.
     */
    public static final String CAMERA_VER = "3";

}
