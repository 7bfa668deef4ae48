/*
 * Runs the camera side of a remote-shot link with three worker threads that share this object's
 * fields. A UDP thread learns a client's address from the first datagram it receives, then
 * compresses each preview frame handed to setPreviewData to JPEG and sends it to that address. A
 * TCP server thread accepts one connection per command, reads a single filtered VegaRemoteData
 * object and turns its request string into callback codes. A TCP client thread opens a fresh
 * connection to the peer for each queued command or captured image and wakes from wait() when
 * sendCommandFlagFunction or a notify method signals it. listen, connect and connectSocketThread
 * start threads; stop and initThreads cancel them, and clearing the registered callback ends both
 * TCP loops.
 */
package com.almero.app.vegacamera.remoteshot.wfd;

import android.graphics.Rect;
import android.graphics.YuvImage;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;

import com.almero.app.vegacamera.data.AppData;
import com.almero.app.vegacamera.remoteshot.RemoteCameraData;
import com.almero.app.vegacamera.remoteshot.RemoteConstants;
import com.almero.app.vegacamera.remoteshot.RemoteShotUtil;
import com.almero.app.vegacamera.util.CameraLog;
import com.almero.app.vegaremoteshot.etc.VegaRemoteData;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketAddress;
import java.net.UnknownHostException;
import java.util.HashMap;

/**
 * The synchronized methods lock this instance, while each worker thread does its wait/notify on
 * its own Thread object, so the two kinds of locking never block each other.
 */
public class RemoteTransferWFD {
	
	private static final String		TAG                         = "RemoteShot";
	
	/**
	 * Static and not final, so it is shared by every instance and set only through
	 * setCameraIdForPreview; a compressed frame is sent only if strictly smaller than this value.
	 * Before setCameraIdForPreview is first called it holds 0, so no frame can pass the size
	 * check.
	 */
	private static int				BUFFER_MINIMUM_SIZE;
	/**
	 * Both limits stay below the 65,507-byte payload ceiling of a single IPv4 UDP datagram, so
	 * each frame that passes the check fits in one packet.
	 */
	private static final int		BUFFER_MAIN_MINIMUM_SIZE    = 40000; 
	private static final int		BUFFER_FRONT_MINIMUM_SIZE   = 50000;
	private static final int		CURRENT_CAMERA_MAIN         = 0;
	private static final int		CURRENT_CAMERA_FRONT        = 1;
	
	/**
	 * Used both as the connect timeout and as the read timeout (setSoTimeout) of the command send
	 * socket, in milliseconds.
	 */
	private static final int        SOCKET_TIMEOUT              = 10000;

    private PreviewSendServerThread	mPreviewSendThread          = null;
    private CommandReceiveServerThread  mCommandReceiveThread   = null;
    private CommandSendServerThread     mCommandSendThread      = null;
    private Handler 				mHandler;
    private int                     mGroupOwnerPort;
    /**
     * Values set in this class are -1 at construction, 2 in listen, 3 in connect, 4 in connected,
     * 24 once the command server socket is bound, and 0 after stop; PreviewSendServerThread
     * compares against 24.
     */
    private int						iState;                             // connection state
    private boolean                 bIsSender;                          // true when sending
    /**
     * Set true when a snapshot_done command is queued and cleared after an image send, on a
     * cameraInfoUpdate command and in initThreads; while true, a stop-preview command is stored
     * but does not wake the send thread.
     */
    private boolean                 bCommandSnap;
    
    /**
     * Refreshed from mCameraData on every pass of the preview loop and cleared by stop; the
     * preview thread reads format and size from it.
     */
    private Camera.Parameters mParameters               = null;
    private AppData	mCameraData                         = null;
    private RemoteCameraData		mRemoteData         = null;
    /**
     * The latest raw preview frame. It is cleared after a successful send, while the preview
     * thread is paused and on cancel; until replaced, an oversized frame stays here and is
     * compressed again on each pass.
     */
    private byte[]					aPreviewData        = null;
	/**
	 * When false the preview thread parks in wait() and skips sending; it starts true so frames
	 * flow as soon as a client is known.
	 */
	private boolean					bRemoconParametersUpdated           = true;
	private boolean					bCameraState		= true;
	/**
	 * False until the preview thread has received a datagram and knows where to send frames;
	 * notifyPreviewSendThread does nothing while it is false.
	 */
	private boolean					bReceiveInfo        = false;
	/**
	 * Set when the remote sends remocon_image_receive_ready and required by
	 * COMMAND_CAMERA_IMAGE_SEND; cleared by an image send, a restart-preview command and the send
	 * thread's cancel.
	 */
	private boolean 				bCheckedFileSendReady = false;
	/**
	 * setCameraParametersUpdated keeps this equal to the inverse of bRemoconParametersUpdated;
	 * while true, received commands are still read off the socket but are discarded instead of
	 * dispatched.
	 */
	private boolean 				bBlockCommandFromRemocon = false;
	
    /**
     * Only stores the handler; no sockets or threads exist until listen, connect or
     * connectSocketThread is called. The initial state -1 matches none of the values set elsewhere
     * here.
     */
    public RemoteTransferWFD(Handler handler, RemoteTransferServiceWFD service){
        CameraLog.w(TAG, "[RemoteTransferWFD] RemoteTransferWFD()" + " ");
        mHandler = handler;
        iState = -1;
    }
    
    /**
     * WFD Set the current state of the connection
     * @param state  An integer defining the current connection state
     */
    public synchronized void setWFDState(int state) {
        CameraLog.v(TAG, "[RemoteTransferWFD] setState() : state = " + state);
        iState = state;
    }
        
    /**
     * WFD Return the current connection state. */
    public synchronized int getWFDState() {
        CameraLog.v(TAG, "[RemoteTransferWFD] setState() : getState = " + iState);
        return iState;
    }
    
    /**
     * WFD Set the is sender state. */
    public synchronized void setIsSender(boolean issender) {
        CameraLog.v(TAG, "[RemoteTransferWFD] setIsSender() : issender = " + issender);
        bIsSender = issender;
    }
        
    /**
     * WFD Return issender. */
    public synchronized boolean getIsSender() {
        CameraLog.v(TAG, "[RemoteTransferWFD] getIsSender() : mIsSender = " + bIsSender);
        return bIsSender;
    }
    
    /**
     * True only in the window between the remote's image-receive-ready message and the next image
     * send, restart-preview command or send-thread cancel.
     */
    public synchronized boolean getFileSendReady(){
        return bCheckedFileSendReady;
    }
    
    /**
     * Commands are dropped without notice when no send thread exists, for example before connect
     * or after stop.
     */
    public void sendCommandSendSocketMessage(int commandNum, HashMap<String, Object> commanObj){
        if(mCommandSendThread!=null){
            CameraLog.e(TAG, "[RemoteTransferWFD] sendCommandSendSocketMessage()" + " : commandNum = " + commandNum);
            mCommandSendThread.sendCommandFlagFunction(commandNum, commanObj);
        }
    }
    
    /**
     * Any id other than 0 selects the front-camera limit; for example id 1 sets the limit to
     * 50000, so a 45,000-byte JPEG frame is sent, while with id 0 the 40000 limit drops it.
     */
    public void setCameraIdForPreview(int cur_camera){
    	if(cur_camera == CURRENT_CAMERA_MAIN)
    	    BUFFER_MINIMUM_SIZE = BUFFER_MAIN_MINIMUM_SIZE;
    	else
    	    BUFFER_MINIMUM_SIZE = BUFFER_FRONT_MINIMUM_SIZE;
    }
    
    
    /**
     * File.length returns 0 for a file that does not exist, so a result of 0 means either no
     * remote data, a missing file or an empty one.
     */
    public synchronized long getFileSize(){
        long fileSize = 0;
        if(mRemoteData != null){
            File f = new File(mRemoteData.getLastFilePath());
            fileSize = f.length();
            CameraLog.v(TAG, "[RemoteTransferWFD] getFileSize() : size = " + fileSize);
        }
        return fileSize;
    }    
    


    /**
     * Calls from this class arrive on the worker threads, not on the caller's thread; received
     * commands and the end of an image copy go to onCommandReceiveServerCb, while connection
     * events and failures go to onSendMessgeHandlerCb.
     */
    public interface RemoteTransferCb {
        
        public void onCommandReceiveServerCb(int command, Object msg);
        public void onPreviewSendServerCb(int command);
        public void onCommandSendServerCb(int command, Object msg);
        public void onSendMessgeHandlerCb(int command);
    }
    
    /**
     * Doubles as the run flag of both TCP thread loops: while it is null they stop looping, and
     * error reports inside the cancel methods are skipped.
     */
    private RemoteTransferCb mTransferCallBack = null;
    
    public void registerCallBack(RemoteTransferCb transferCallBack){
    	mTransferCallBack = transferCallBack;
    }
    
    public void releaseCallBack(){
    	mTransferCallBack = null;
    }
    
    /**
     * Stores the caller's array itself; the preview thread reads it later on its own thread and
     * sets the field to null once the frame is sent.
     */
    public void setPreviewData(byte[] data){
		aPreviewData = data;
	}
    
    /**
     * Routed through the callback with code 80 rather than straight to the send thread, and does
     * nothing when no callback is registered.
     */
    public void setCameraPreferenceUpdated(){
    	if(mTransferCallBack != null){
            mTransferCallBack.onSendMessgeHandlerCb(80);    // REMOCON_PREFERENCE_UPDATED
        }
    }
    
    /**
     * Passing false also parks the preview thread at its next pass. Passing true does not wake a
     * parked preview thread; notifyPreviewSendThread has to follow for frames to resume.
     */
    public void setCameraParametersUpdated(boolean updated){
    	if(!updated)   bBlockCommandFromRemocon = true;
        else        bBlockCommandFromRemocon = false;
		bRemoconParametersUpdated = updated;
	}
    
    /**
     * Within this class the value is only written here and read in a log line.
     */
    public void setCameraState(boolean state){
		bCameraState = state;
	}
    
    public void setCameraData(AppData mCamData){
        mCameraData = mCamData;
    }
    
    public void setRemoteData(RemoteCameraData mReData){
        mRemoteData = mReData;
    }
    
    private  byte[]	getPreviewData(){
		return aPreviewData;
	}
    
    /**
     * notifyAll must be called while holding the Thread object's monitor, which is also the lock
     * the preview thread waits on; otherwise it throws IllegalMonitorStateException. The notify is
     * skipped until the preview thread has a client address.
     */
    public void notifyPreviewSendThread() {
        if(mPreviewSendThread!=null){
            synchronized (mPreviewSendThread) {
                if(bReceiveInfo){
                    mPreviewSendThread.notifyAll();
                }
            }
        }
    }
    
    /**
     * If the send thread wakes with no command pending and no image requested, it writes nothing
     * and the loop opens a fresh connection. A notify sent while the thread is not waiting is
     * lost.
     */
    public void notifyCommandSendThread(){
        if(mCommandSendThread!=null){
            synchronized(mCommandSendThread){
                mCommandSendThread.notifyAll();
            }
        }
    }
    
    /**
     * WFD Start the TCP Server connection & Datagram Packet Server Thread
     */
    public synchronized void listen() {
        CameraLog.v(TAG, "[RemoteTransferWFD] listen()");
        // Cancel any thread attempting to make a connection
        if (mPreviewSendThread != null) {
            mPreviewSendThread.cancel();
            mPreviewSendThread = null;
        }
        
        setWFDState(2);     // listen
        CameraLog.e(TAG, "[RemoteTransferWFD] listen() : Call PreviewSendServerThread() ~~~~~~~~~~");
        
        // Start the thread to listen on a DatagramSocket
        startPreviewSendServerThread(8988);
        
        // Start the thread to listen on a TCP ServerSocket
        startCommandReceiveServerThread(8988);
    }
    
    /**
     * Connect Socket Thread
     */
    public synchronized void connectSocketThread(){
        CameraLog.v(TAG, "[RemoteTransferWFD] connectSocketThread()");
        
        /** Socket Send */
        startPreviewSendServerThread(RemoteShotUtil.getNotGroupOwnerPort());
        startCommandReceiveServerThread(RemoteShotUtil.getNotGroupOwnerPort() + 1);
    }
    

    /**
     * WFD Start the PreviewSendServerThread
     * @param port
     */
    public void startPreviewSendServerThread(int port){
        if (mPreviewSendThread != null) {
            mPreviewSendThread.cancel();
            mPreviewSendThread = null;
        }
        
        // Start the thread to manage the connection and perform transmissions
        mPreviewSendThread = new PreviewSendServerThread(port);
        mPreviewSendThread.start();
    }
    
    /**
     * WFD Start the CommandReceiveServerThread
     * @param port
     */
    public void startCommandReceiveServerThread(int port){
        if (mCommandReceiveThread != null) {
            mCommandReceiveThread.cancel();
            mCommandReceiveThread = null;
        }
        
        // Start the thread to manage the connection and perform transmissions
        mCommandReceiveThread = new CommandReceiveServerThread(port);
        mCommandReceiveThread.start();
    }
    
    /**
     * WFD Start the CommandSendServerThread
     * @param groupOwnerIp
     * @param port
     */
    public void startCommandSendThread(String groupOwnerIp, int port){
        if (mCommandSendThread != null) {
            mCommandSendThread.cancel();
            mCommandSendThread = null;
        }
        
        // Start the thread to manage the connection and perform transmissions
        mCommandSendThread = new CommandSendServerThread(groupOwnerIp, port);
        mCommandSendThread.start();
    }
    

    /**
     * WFD Connecting to a Socket server
     * @param groupOwnerIp    The group owner IP address
     * @param port            The group owner port
     */
    public synchronized void connect(String groupOwnerIp, int port) {   // GroupOwner IP, Port
        CameraLog.v(TAG, "[RemoteTransferWFD] connect()" + " : groupOwnerIp = " + groupOwnerIp + " port = " + port);
        CameraLog.d(TAG, "connect()");
        
        setWFDState(3);     // connecting
        // send
        mGroupOwnerPort = port;
        startCommandSendThread(groupOwnerIp, mGroupOwnerPort);

    }

    /**
     * WFD Mark the connection as established
     * @param socket    The Socket, On which the connection was made
     * @param isSender  Whether this side sends
     */
    public synchronized void connected(Socket socket, boolean isSender) {
        CameraLog.e(TAG, "[RemoteTransferWFD] connected() ~~~~~~~~~~~~");
        CameraLog.v(TAG, "[RemoteTransferWFD] connected()" + " : socket = " + socket + " isSender = " + isSender);

        setWFDState(4);     // connected
        
        if(mHandler!=null){
            mHandler.removeMessages(65);
            Message msg = mHandler.obtainMessage(65);
                            mHandler.sendMessage(msg);
        }
        
        CameraLog.e(TAG, "[RemoteTransferWFD] connected()" + " : mIsSender = " + bIsSender);
        if(getIsSender()){
            CameraLog.i(TAG, "[RemoteTransferWFD] connected()" + " : TO_DO :  FileSendThread ~~~~~~~~~~~~~");
        }else{
            CameraLog.i(TAG, "[RemoteTransferWFD] connected()" + " : TO_DO :  FileReceiveThread ~~~~~~~~~~~~~");
        }
    }

    /**
     * WFD Stop all threads
     */
    public synchronized void stop() {
        CameraLog.v(TAG, "[RemoteTransferWFD] stop()");
        
        //destroy handler
        if(mHandler!=null){
            mHandler = null;
        }
        
        //delete Callback
        if(mTransferCallBack!=null){
            mTransferCallBack = null;
        }
        

        // Used PreviewSendThread
        if (mPreviewSendThread != null) {
            /** DatagramSocket */
            mParameters = null;
            mPreviewSendThread.cancel();
            mPreviewSendThread = null;
        }
        
        // Used CommandSendThread
        if (mCommandSendThread != null) {
            /** Socket */
            mCommandSendThread.cancel();
            mCommandSendThread = null;
        }
        
        // Used CommandReceiveThread
        if (mCommandReceiveThread != null) {
            /** Socket */
            mCommandReceiveThread.cancel();
            mCommandReceiveThread = null;
        }
        
        setWFDState(0);     // none
    }
    
    /**
     * WFD Thread Init
     */
    public synchronized void initThreads() {
        CameraLog.e(TAG, "[RemoteTransferWFD] initThreads() : mPreviewSendThread = " + mPreviewSendThread);
        
     // Used PreviewSendThread
        if (mPreviewSendThread != null) {
            /** DatagramSocket */
            mPreviewSendThread.cancel();
            mPreviewSendThread = null;
        }
        
     // Used CommandReceiveThread
        if (mCommandReceiveThread != null) {
            /** Socket */
            mCommandReceiveThread.cancel();
            mCommandReceiveThread = null;
        }
        
        // Used CommandSendThread
        if (mCommandSendThread != null) {
            /** Socket */
            mCommandSendThread.cancel();
            mCommandSendThread = null;
        }
        
        bCommandSnap = false;
        
    }
    
    /**
     * The log line runs before the assignment, so it prints the previous value.
     */
    public void SetCommandSnap(boolean set){
        CameraLog.i(TAG, "[RemoteTransferWFD] setCommand_Snap() : bCommandSnap = " + bCommandSnap);
        bCommandSnap = set;
    }
    
    public boolean GetCommandSnap(){
        return bCommandSnap;
    }
    
    
    /**
     * This thread connects to the remote command server and sends
     * queued commands or the last captured image (until canceled).
     */
    private class CommandSendServerThread extends Thread {
        private Socket mSocket = null;
        private OutputStream mmOutputStream = null;
        private InputStream mmInputStream = null;
        private ObjectOutputStream mmObjectOutputStream = null;
        private ObjectInputStream mmObjectInputStream = null; 
        /**
         * Chooses the branch after waking: true sends the last captured file as raw bytes, false
         * sends the pending command object.
         */
        private boolean isSnapShotDone = false;
        /**
         * Makes the connection announcement (code 78, or 103 with the local address recorded)
         * happen only after the first successful connect of this thread.
         */
        private boolean isSendVersionInfo = false;
        /**
         * Non-null means a command is waiting; it is cleared just before the object is written.
         */
        private String mSendCommandStr = null;
        
        private Uri mFileUri;
        private SocketAddress mSocketAddr;
        private boolean mCopyFileResult;
        /**
         * The object written for the pending command; each sendCommandFlagFunction case replaces
         * it with a new instance.
         */
        private VegaRemoteData mRemoconData;
        private final String mHost;
        private final int mPort;

        /**
         * No network work here; run() creates, binds and connects the socket.
         */
        public CommandSendServerThread(String ipAddress, int port) {
            CameraLog.v(TAG, "[CommandSendServerThread] CommandSendThread() : groupOwnerIp = " + ipAddress);
            
            mSocket = null;
            
            mHost = ipAddress;
            mPort = port;
        }

        /**
         * Each pass connects anew, announces once, waits for work, then sends one command object
         * or one file and closes, so the peer sees one object or one image per TCP connection. Any
         * failure reports 93 and ends the thread.
         */
        public void run() {
            CameraLog.v(TAG, "[CommandSendServerThread] CommandSendThread()" + " : run() ");
            setName("CommandSendThread");

            while (mTransferCallBack!=null) {
                try {
                    // run holds this monitor for the whole pass, releasing it only inside wait(),
                    // so callers of sendCommandFlagFunction block while a connect or send is in
                    // progress, which can be up to 10 s for a connect.
                    synchronized(this)
                    {
                        /** socket */
                        if(mTransferCallBack!=null){
                            // The previous pass's socket is closed before a new one is made, so at
                            // most one connection is open at a time.
                            if(mSocket != null) mSocket.close();
                            mSocket = new Socket();
                            // Binding to null picks an ephemeral local port on any local address;
                            // that port is what gets recorded for a non-group-owner below.
                            mSocket.bind(null);
                            mSocket.setSoTimeout(SOCKET_TIMEOUT); // 10s
                            
                            // Make a connection to the SocketServer IP, Port
                            if(mHost != null || mPort > 0){
                                mSocketAddr = new InetSocketAddress(mHost, mPort);
                            }else{
                                return;
                            }
                            
                            try {
                                mSocket.connect(mSocketAddr, SOCKET_TIMEOUT);
                                
                                if(mSocket != null){
                                    if(isSendVersionInfo == false){
                                        if(RemoteShotUtil.getGroupOwner()){
                                            // REMOCON_SEND_SERVER_CONNECTED
                                            mTransferCallBack.onSendMessgeHandlerCb(78);
                                        }else{
                                            // Remember the local address for the remote side
                                            RemoteShotUtil.setNotGroupOwnerIpAddress(mSocket.getLocalAddress().getHostAddress());
                                            RemoteShotUtil.setNotGroupOwnerPort(mSocket.getLocalPort());
                                            
                                            /** notify to Service : CAMERA_SEND_SERVER_READY */
                                            mTransferCallBack.onSendMessgeHandlerCb(103);
                                        }
                                        isSendVersionInfo = true;
                                    } 

                                    CameraLog.e(TAG, "[CommandSendServerThread] mCommandSendThread() WAIT !!!");
                                    // The wait is skipped when a command was queued between
                                    // passes, since the monitor is free there briefly, so that
                                    // command goes out at once.
                                    if(mSendCommandStr == null) wait();
                                    CameraLog.e(TAG, "[CommandSendServerThread] mCommandSendThread() WAKE UP !!!" + " mSendCommandStr :: " + mSendCommandStr);
                                }else{
                                    CameraLog.w(TAG, "~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~");
                                    CameraLog.w(TAG, "[CommandSendServerThread] CommandSendThread() : socket is null ~~~~~~~~~~~~~~~~~~~");
                                    CameraLog.w(TAG, "~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~");
                                    break;
                                }
                            } catch (UnknownHostException ue) {
                                // A failed connect or an interrupt during wait reports 93 and ends
                                // the thread; there is no retry, so a new send thread has to be
                                // started.
                                CameraLog.w(TAG, "[CommandSendServerThread] CommandSendThread()" + " : run() : UnknownHostException : socket.connect() failed : " + ue.getMessage());
                                if(mTransferCallBack!=null){
                                    if(mTransferCallBack!=null){
                                        mTransferCallBack.onSendMessgeHandlerCb(93);
                                    }
                                    cancel();
                                }
                                break;
                            } catch(IOException ie){
                                CameraLog.w(TAG, "[CommandSendServerThread] CommandSendThread()" + " : run() : IOException : socket.connect() failed " + ie.getMessage());
                                if(mTransferCallBack!=null){
                                    if(mTransferCallBack!=null){
                                        mTransferCallBack.onSendMessgeHandlerCb(93);
                                    }
                                    cancel();
                                }
                                break;
                            } catch(InterruptedException e){
                                CameraLog.w(TAG, "[CommandSendServerThread] CommandSendThread()" + " : run() : InterruptedException :  : " + e.getMessage());
                                if(mTransferCallBack!=null){
                                    if(mTransferCallBack!=null){
                                        mTransferCallBack.onSendMessgeHandlerCb(93);
                                    }
                                    cancel();
                                }
                                break;
                            }

                            // Socket --> Get the socket's output stream and input stream and wrap them in data streams
                            if(!isSnapShotDone){                                    
                                // Send a Flag message to mmServerSocket
                                if(mTransferCallBack != null){
                                    CameraLog.e(TAG, "[CommandSendServerThread] mCommandSendThread() SEND Message !!! :: "+ mSendCommandStr);
                                    // Only a command queued by sendCommandFlagFunction is written;
                                    // a wake-up with no command pending falls through and the next
                                    // pass reconnects.
                                    if(mSendCommandStr != null){

                                        if(mSocket != null){   
                                        	// The output stream is created and flushed first
                                        	// because an ObjectInputStream constructor blocks
                                        	// until it reads the peer's stream header; if both
                                        	// sides opened input first, each would wait for the
                                        	// other.
                                        	mmObjectOutputStream = new ObjectOutputStream(new BufferedOutputStream(mSocket.getOutputStream()));
                                    		mmObjectOutputStream.flush();
                                    		// Built only to consume the peer's header. With the 10
                                    		// s read timeout, a peer that never writes one causes
                                    		// a timeout that the outer catch reports as 93.
                                    		mmObjectInputStream = new ObjectInputStream(new BufferedInputStream(mSocket.getInputStream()));
                                        }

                                        // Cleared before the write so the next pass waits for a
                                        // new command instead of resending this one.
                                        mSendCommandStr = null;
                                        if(mmObjectOutputStream != null){
                                        	mmObjectOutputStream.writeObject(mRemoconData);
                                        	mmObjectOutputStream.flush();
                                        }

	                                    if(mmObjectOutputStream != null) {
	                                    	// Closing after one object ends this exchange; the
	                                    	// next command gets its own connection on the next
	                                    	// pass.
	                                    	mmObjectOutputStream.close();
	                                    	mmObjectOutputStream = null;
	                                    }
	
	                                    if(mmObjectInputStream != null) {
	                                    	mmObjectInputStream.close();
	                                    	mmObjectInputStream = null;
	                                    }
	
	                                    if(mSocket != null){
	                                        mSocket.close();
	                                        mSocket = null;
	                                    }
                                    }
                                }
                            }else {
                                // Get ContentResolver & lastFilePath To Send
                                mFileUri = Uri.parse("file://"+mRemoteData.getLastFilePath());
                                CameraLog.e(TAG, "[CommandSendServerThread] mFileUri : " + mFileUri);
                                
                                if(mRemoteData.getContentResolver()!=null){
                                    try {
                                        mmOutputStream = mSocket.getOutputStream();
                                        mmInputStream = mRemoteData.getContentResolver().openInputStream(mFileUri);
                                    } catch (FileNotFoundException e1) {
                                        // When the file cannot be opened the input stays null, the
                                        // copy is skipped, and the flags below are still reset, so
                                        // nothing is sent and the socket is closed.
                                        CameraLog.w(TAG, "[CommandSendServerThread] CommandSendServerThread()" + " : FileNotFoundException : " + e1.toString());
                                    } catch (IOException e) {
                                        CameraLog.w(TAG, "[CommandSendServerThread] CommandSendServerThread()" + " : IOException : " + e.toString());
                                        if(mTransferCallBack!=null){
                                            mTransferCallBack.onSendMessgeHandlerCb(93);
                                        }
                                    }
                                    
                                    // copy File (transfer process)
                                    if(mmInputStream!=null && mmOutputStream!=null){
                                        mCopyFileResult = copyFile(mmInputStream, mmOutputStream);
                                        if(!mCopyFileResult){
                                            // close until snap is done again
                                            isSnapShotDone = false;
                                            CameraLog.i(TAG, "[CommandSendServerThread] COMMAND_CAMERA_IMAGE_SEND :: isSnapShotDone :: FALSE");
                                            bCheckedFileSendReady = false;
                                            bCommandSnap = false;
                                            
                                            cancel();
                                            break;
                                        }
                                    }
                                }
                                // close until snap is done again
                                CameraLog.i(TAG, "[CommandSendServerThread] COMMAND_CAMERA_IMAGE_SEND :: isSnapShotDone :: FALSE");
                                // The same reset is applied after a successful copy, so each ready
                                // message from the remote allows exactly one image send.
                                isSnapShotDone = false;
                                bCheckedFileSendReady = false;
                                bCommandSnap = false;
                                                                
                               CameraLog.e(TAG, "[CommandSendServerThread] CommandSendServerThread()" + " : run() : send jpg file : completed ~~~~~~~~~~~~~~~~ result : " + mCopyFileResult);
                                
                               if(mmOutputStream != null) {
                                   mmOutputStream.close();
                                   mmOutputStream = null;
                               }

                               if(mmInputStream != null) {
                                   mmInputStream.close();
                                   mmInputStream = null;
                               }
                               if(mSocket != null){
                                   mSocket.close();
                                   mSocket = null;
                               }
                            } 
                        }
                    }
                    
                } catch (IOException e) {
                    // Covers socket creation, stream setup, object writes and the closes; any of
                    // these ends the thread after reporting 93.
                    CameraLog.w(TAG, "[CommandSendServerThread] CommandSendThread()" + " : run() : IOException [0] : " + e.getMessage());
                    e.printStackTrace();
                    
                    if(mTransferCallBack!=null){
                        mTransferCallBack.onSendMessgeHandlerCb(93);
                        cancel();
                    }
                    break;
                }
            }
            // Runs on every exit from the loop, including when the callback was cleared, so
            // streams and the socket are always released here.
            cancel();
        }
        
        /**
         * Each command case writes its request string into the caller's map under
         * KEY_REQUEST_COMMAND, sets the pending marker, wraps the map in a new VegaRemoteData and
         * wakes run(). The lock is the same monitor run holds, so this call waits until run is
         * inside wait() or between passes.
         */
        public void sendCommandFlagFunction(int commandNum, HashMap<String, Object> mCameraHashData){
            switch(commandNum){
                case RemoteConstants.COMMAND_FOCUS_DONE:
                    CameraLog.i(TAG, "[CommandSendServerThread] COMMAND_FOCUS_DONE");
                    synchronized (this){ 
                        mCameraHashData.put(RemoteConstants.KEY_REQUEST_COMMAND, "focus_done");
                        mSendCommandStr = "focus_done";
                        mRemoconData = new VegaRemoteData();
                        mRemoconData.setCameraHashMapData(mCameraHashData);
                        notifyAll();
                    }
                    break;

                case RemoteConstants.COMMAND_SNAPSHOT_DONE:
                    CameraLog.i(TAG, "[CommandSendServerThread] COMMAND_SNAPSHOT_DONE");
                    synchronized (this){
                        mCameraHashData.put(RemoteConstants.KEY_REQUEST_COMMAND, "snapshot_done");
                        mSendCommandStr = "snapshot_done";
                        // Marks a snapshot in progress; until an image send or a cameraInfoUpdate
                        // clears it, stop-preview commands are queued without waking the thread.
                        bCommandSnap = true;
                        
                        mRemoconData = new VegaRemoteData();
                        mRemoconData.setCameraHashMapData(mCameraHashData);
                        notifyAll();
                    }
                    break;
                case RemoteConstants.COMMAND_SNAPSHOT_SEND:
                    CameraLog.i(TAG, "[CommandSendServerThread] COMMAND_SNAPSHOT_SEND");
                    synchronized (this){ 
                        // Clears any pending command before waking, so run writes nothing on this
                        // wake-up and the next pass opens a new connection.
                        mSendCommandStr = null; // Wait
                        notifyAll();
                    }
                    break;
                case RemoteConstants.COMMAND_TERMINATE_SERVER:
                    CameraLog.i(TAG, "[CommandSendServerThread] COMMAND_TERMINATE_SERVER");
                    synchronized (this ){
                        mCameraHashData.put(RemoteConstants.KEY_REQUEST_COMMAND, "terminate_server");
                        mSendCommandStr = "terminate_server";
                        mRemoconData = new VegaRemoteData();
                        mRemoconData.setCameraHashMapData(mCameraHashData);
                        notifyAll();
                    }
                    
                    break;
                case RemoteConstants.COMMAND_CAMERA_INFO_UPDATE:
                    CameraLog.i(TAG, "[CommandSendServerThread] COMMAND_CAMERA_INFO_UPDATE");
                    synchronized (this ){
                        mCameraHashData.put(RemoteConstants.KEY_REQUEST_COMMAND, "cameraInfoUpdate");
                        mSendCommandStr = "cameraInfoUpdate";
                        // Resets the snapshot flag, so a stop-preview command queued later wakes
                        // the thread normally.
                        bCommandSnap = false; // Inital Value Setting
                        
                        mRemoconData = new VegaRemoteData();
                        mRemoconData.setCameraHashMapData(mCameraHashData);
                        notifyAll();
                    }
                    break;
                // The same number run passes to onSendMessgeHandlerCb after its first connect as
                // group owner, so that callback can answer through this case.
                case 78:
                    CameraLog.i(TAG, "[CommandSendServerThread] REMOCON_SEND_SERVER_CONNECTED");
                    synchronized (this ){
                        mCameraHashData.put(RemoteConstants.KEY_REQUEST_COMMAND, "cameraServerReady");
                        mSendCommandStr = "cameraServerReady";
                        
                        mRemoconData = new VegaRemoteData();
                        mRemoconData.setCameraHashMapData(mCameraHashData);
                        notifyAll();
                    }
                    break;
                case RemoteConstants.CAMERA_SEND_SERVER_READY:
                    CameraLog.i(TAG, "[CommandSendServerThread] CAMERA_SEND_SERVER_READY");
                    synchronized (this ){
                        mCameraHashData.put(RemoteConstants.KEY_REQUEST_COMMAND, "cameraSendServerReady");
                        // Reads the local address and port of the current socket, so it relies on
                        // run holding a connected socket at the time of the call.
                        mCameraHashData.put(RemoteConstants.KEY_NOT_GROUP_OWNER_IP, mSocket.getLocalAddress().getHostAddress());
                        mCameraHashData.put(RemoteConstants.KEY_NOT_GROUP_OWNER_PORT, mSocket.getLocalPort());
                        
                        mSendCommandStr = "cameraSendServerReady";
                        mRemoconData = new VegaRemoteData();
                        mRemoconData.setCameraHashMapData(mCameraHashData);
                        notifyAll();
                    }
                    break;
                case RemoteConstants.COMMAND_RESTART_PREVIEW:
                    CameraLog.i(TAG, "[CommandSendServerThread] COMMAND_RESTART_PREVIEW");    
                    synchronized (this ){
                        // Restarting preview withdraws any earlier image-ready signal, so a
                        // pending image will not be sent until the remote signals again.
                        bCheckedFileSendReady = false;
                        mCameraHashData.put(RemoteConstants.KEY_REQUEST_COMMAND, "restartCameraPreview");
                        mSendCommandStr = "restartCameraPreview";
                         
                        mRemoconData = new VegaRemoteData();
                        mRemoconData.setCameraHashMapData(mCameraHashData);                                
                        notifyAll();
                    }
                    break;
                case RemoteConstants.COMMAND_STOP_PREVIEW:
                    CameraLog.i(TAG, "[CommandSendServerThread] COMMAND_STOP_PREVIEW");    
                    synchronized (this ){
                        mCameraHashData.put(RemoteConstants.KEY_REQUEST_COMMAND, "stopCameraPreview");
                        mSendCommandStr = "stopCameraPreview";
                         
                        mRemoconData = new VegaRemoteData();
                        mRemoconData.setCameraHashMapData(mCameraHashData);
                        // While a snapshot is in progress the command is stored but the thread is
                        // not woken; it goes out on the next wake-up unless a later command
                        // overwrites the pending data first.
                        if(!GetCommandSnap()) notifyAll();
                    }
                    break;        
                case RemoteConstants.COMMAND_CAMERA_IMAGE_SEND:
                    CameraLog.i(TAG, "[CommandSendServerThread] COMMAND_CAMERA_IMAGE_SEND");
                    CameraLog.i(TAG, "[CommandSendServerThread] COMMAND_CAMERA_IMAGE_SEND :: " + mRemoteData.getContentResolver() + ", mRemoteData.getLastFilePath() :: "+ mRemoteData.getLastFilePath() );
                    // Ignored without notice unless a ContentResolver and a last file path exist
                    // and the remote has signalled it is ready; the readiness flag is tested
                    // outside the lock.
                    if((mRemoteData.getContentResolver() != null) && (mRemoteData.getLastFilePath() != null)){      
                        CameraLog.i(TAG, "[CommandSendServerThread] COMMAND_CAMERA_IMAGE_SEND :: isCheckedFileSendReady : " + bCheckedFileSendReady);
                        if(bCheckedFileSendReady){
                            synchronized(this){
                                CameraLog.i(TAG, "[CommandSendServerThread] COMMAND_CAMERA_IMAGE_SEND :: isSnapShotDone :: TRUE");
                                // Consumes the readiness flag, so a second
                                // COMMAND_CAMERA_IMAGE_SEND before the next ready message does
                                // nothing.
                                isSnapShotDone = true;
                                bCheckedFileSendReady = false;
                                notifyAll();
                            }
                        }
                    }
                    break;
                case RemoteConstants.COMMAND_CAMERA_KEY_VALUE_UPDATE: 
                    CameraLog.i(TAG, "[CommandSendServerThread] COMMAND_CAMERA_KEY_VALUE_UPDATE"); 
                    synchronized (this ){
                        mCameraHashData.put(RemoteConstants.KEY_REQUEST_COMMAND, "cameraKeyValueUpdate");
                        
                        mSendCommandStr = "cameraKeyValueUpdate";
                        
                        mRemoconData = new VegaRemoteData();
                        mRemoconData.setCameraHashMapData(mCameraHashData);
                        notifyAll();
                    }
                    break;                                                               
                case RemoteConstants.REMOCON_PREFERENCE_UPDATED:
                    CameraLog.i(TAG, "[CommandSendServerThread] REMOCON_PREFERENCE_UPDATED");
                    synchronized (this ){
                        mCameraHashData.put(RemoteConstants.KEY_REQUEST_COMMAND, "cameraPreferenceUpdated");
                        mSendCommandStr = "cameraPreferenceUpdated";
                         
                        mRemoconData = new VegaRemoteData();
                        mRemoconData.setCameraHashMapData(mCameraHashData); 
                        notifyAll();
                    }
                    break;
                // Handled by the literal 82, which the log line names as a picture-size change.
                case 82:
                    CameraLog.i(TAG, "[CommandSendServerThread] COMMAND_CHANGE_PICTURE_SIZE");
                    synchronized (this ){
                        mCameraHashData.put(RemoteConstants.KEY_REQUEST_COMMAND, "cameraPictureSizeChange");
                        mSendCommandStr = "cameraPictureSizeChange";
                         
                        mRemoconData = new VegaRemoteData();
                        mRemoconData.setCameraHashMapData(mCameraHashData); 
                        notifyAll();
                    }
                    break;
                case RemoteConstants.COMMAND_CAMERA_ORIENTATION_CHANGE:
                    CameraLog.i(TAG, "[CommandSendServerThread] COMMAND_CAMERA_ORIENTATION_CHANGE");
                    synchronized (this ){
                        mCameraHashData.put(RemoteConstants.KEY_REQUEST_COMMAND, "cameraPreviewDegreeChange");
                        mSendCommandStr = "cameraPreviewDegreeChange";
                        
                        mRemoconData = new VegaRemoteData();
                        mRemoconData.setCameraHashMapData(mCameraHashData);
                        notifyAll();
                    }
                    break;
                case RemoteConstants.COMMAND_CAMERA_ID_CHANGE:                     
                    CameraLog.i(TAG, "[CommandSendServerThread] COMMAND_CAMERA_ID_CHANGE");
                    synchronized (this ){
                        mCameraHashData.put(RemoteConstants.KEY_REQUEST_COMMAND, "cameraIdChange");
                        mSendCommandStr = "cameraIdChange";

                        mRemoconData = new VegaRemoteData();
                        mRemoconData.setCameraHashMapData(mCameraHashData);
                        notifyAll();
                    }
                    break;
                case RemoteConstants.COMMAND_CAMERA_FLASH_MODE_CHANGE:                     
                    CameraLog.i(TAG, "[CommandSendServerThread] COMMAND_CAMERA_FLASH_MODE_CHANGE");
                    synchronized (this ){
                        mCameraHashData.put(RemoteConstants.KEY_REQUEST_COMMAND, "cameraFlashModeChange");
                        mSendCommandStr = "cameraFlashModeChange";

                        mRemoconData = new VegaRemoteData();
                        mRemoconData.setCameraHashMapData(mCameraHashData);
                        notifyAll();
                    }
                    break;    
                case RemoteConstants.COMMAND_CAMERA_PRE_ID_CHANGE:
                    CameraLog.i(TAG, "[CommandSendServerThread] COMMAND_CAMERA_PRE_ID_CHANGE");
                    synchronized (this ){
                        mCameraHashData.put(RemoteConstants.KEY_REQUEST_COMMAND, "cameraPreIdChange");
                        mSendCommandStr = "cameraPreIdChange";
                        
                        mRemoconData = new VegaRemoteData();
                        mRemoconData.setCameraHashMapData(mCameraHashData);
                        notifyAll();
                    }
                    break;
                case RemoteConstants.COMMAND_ZOOM_VALUE_CHANGE:                     
                    CameraLog.i(TAG, "[CommandSendServerThread] COMMAND_ZOOM_VALUE_CHANGE");
                    synchronized (this ){
                        mCameraHashData.put(RemoteConstants.KEY_REQUEST_COMMAND, "zoomValue");
                        mSendCommandStr = "zoomValue";

                        mRemoconData = new VegaRemoteData();
                        mRemoconData.setCameraHashMapData(mCameraHashData);
                        notifyAll();
                    }
                    break;
                // Unknown command numbers only log; no marker is set, the map is left unchanged
                // and run is not woken.
                default:
                    CameraLog.i(TAG, "[CommandSendServerThread] sendCommandFlagFunction Error");    
            }
        }
        
        /**
         * Copies the whole input to the socket, closes both streams and then reports code 105;
         * returns true only if no IOException occurred. A null input skips the copy but still
         * reports completion and returns true.
         */
        private boolean copyFile(InputStream mmFileInputStream, OutputStream mmFileOutputStream) {
            CameraLog.v(TAG, "[RemoteTransferWFD] copyFile() ");
            boolean result = false;

            // With a 1024-byte buffer, a 2500-byte file is read as 1024, 1024 and 452 bytes before
            // read returns -1, giving three writes.
            byte[] buf = new byte[1024];

            int len;
            try {
                if(mmFileInputStream!=null){
                    while ((len=mmFileInputStream.read(buf)) != -1) {
                        mmFileOutputStream.write(buf, 0, len);
                    }
                    
                    // Closing the socket's output stream also closes the socket, which is how the
                    // receiving side sees the end of the image.
                    mmFileOutputStream.close();
                    mmFileInputStream.close();
                }
                if(mTransferCallBack != null){
                    mTransferCallBack.onCommandReceiveServerCb(105, null);     // TRANSMIT_COMPLETE
                }
                CameraLog.i(TAG, "[CommandSendServerThread] copyFile() : Success !!!!!!!!!!!!");
                result = true;
            } catch (IOException e) {
                CameraLog.w(TAG, "[CommandSendServerThread] copyFile() : IOException = " + e.getMessage());
                // A failed copy closes everything through cancel, and run then ends the thread.
                cancel();
            }
            
            return result;
        }
        
        /**
         * Resets the shared file-send flags and closes every stream, then the socket. Called from
         * run on failure and from the outer start, stop and initThreads methods on other threads.
         * The two try blocks let the socket close even when a stream close throws.
         */
        public void cancel() {
            try {
                CameraLog.v(TAG, "[CommandSendServerThread] CommandSendThread()" + " : cancel() : dos.close() ~~~~~~~~");
                isSnapShotDone = false;
                CameraLog.i(TAG, "[CommandSendServerThread] COMMAND_CAMERA_IMAGE_SEND :: isSnapShotDone :: FALSE");
                bCheckedFileSendReady = false;
                if(mmOutputStream != null) {
                    mmOutputStream.close();
                    mmOutputStream = null;
                }

                if(mmInputStream != null) {
                    mmInputStream.close();
                    mmInputStream = null;
                }
                
                if(mmObjectOutputStream != null) {
                	mmObjectOutputStream.close();
                	mmObjectOutputStream = null;
                }
                
                if(mmObjectInputStream != null) {
                	mmObjectInputStream.close();
                	mmObjectInputStream = null;
                }
                // Dropping the payload means a command that was never written is lost with the
                // connection.
                if(mRemoconData != null) mRemoconData = null;
                
            } catch (IOException e) {
                CameraLog.w(TAG, "[CommandSendServerThread] CommandSendThread()" + " : cancel() : dos.close() of stream failed : " + e.getMessage());      
                if(mTransferCallBack!=null){
                    mTransferCallBack.onSendMessgeHandlerCb(93);
                }
            }
            try {
                
                CameraLog.v(TAG, "[CommandSendServerThread] CommandSendThread()" + " : cancel() : mmSocket.close() ~~~~~~~~ ");
                if(mSocket != null){
                    mSocket.close();
                    mSocket = null;
                }
               
            } catch (IOException e) {
                CameraLog.w(TAG, "[CommandSendServerThread] CommandSendThread()" + " : cancel() : close() of connect socket failed : " + e.getMessage());
                if(mTransferCallBack!=null){
                    mTransferCallBack.onSendMessgeHandlerCb(93);
                }
            }
        }             
    }
    
    

    
    

    /**
     * Listens on one TCP port and handles each accepted connection as a single request: write the
     * stream header, read one object, dispatch it, close. It runs until the server socket closes,
     * a read fails or the callback is cleared.
     */
    private class CommandReceiveServerThread extends Thread {
        private int mPort = 0;
        private ServerSocket mServerSocket = null;
        private Socket mSocket = null;
        private ObjectInputStream mmObjectInputStream = null;
        private ObjectOutputStream mmObjectOutputStream = null;
        private VegaRemoteData mRemoconData;

        /**
         * WFD Constructor
         */
        public CommandReceiveServerThread(int port) {
            // Only the port is stored; the server socket is opened in run, so a bind failure
            // surfaces there as code 93.
            mPort = port;

            mServerSocket = null;
            mSocket = null;
        }

        /**
         * WFD Run CommandReceiveServerThread
         */
        public void run() {
            // Binding, then announcing code 65 and state 24, then accepting forever; a failure to
            // bind ends the thread without a retry.
            CameraLog.v(TAG, "[CommandReceiveThread] CommandReceiveThread()" + " : run()");
            setName("CommandReceiveThread");

            try {
                CameraLog.e(TAG, "[CommandReceiveThread] CommandReceiveThread()" + " : run()" + " : ServerSocket()"  + " : mPort : " + mPort);
                mServerSocket = new ServerSocket(mPort);
            } catch (IOException e) {
                CameraLog.w(TAG, "[CommandReceiveThread] CommandReceiveThread()" + " : run()" + " : IOException : ServerSocket() failed : " + e.getMessage());
                if(mTransferCallBack!=null) mTransferCallBack.onSendMessgeHandlerCb(93);
                return;
            }

            // Reported only after the bind succeeds, so the receiver knows the port is open before
            // any peer tries to connect.
            if(mTransferCallBack != null) mTransferCallBack.onSendMessgeHandlerCb(65);
            
            /** WFD Set Connection State - accept */
            setWFDState(24);
            
            while (mTransferCallBack!=null) {
                try {
                    if(mTransferCallBack!=null){
                        CameraLog.e(TAG, "[CommandReceiveThread] run()" + " : serverSocket.accept() ~~~~~~~~~~~");
                        // Blocks until a peer connects; cancel closing the server socket makes
                        // this throw, which is how the thread is stopped from outside.
                        mSocket = mServerSocket.accept();
                        
                        if(mSocket != null){
                            // Get input streams
                            try {
                            	// The header is written and flushed before the input stream is
                            	// built, since the peer's ObjectInputStream constructor waits for
                            	// it.
                            	mmObjectOutputStream = new ObjectOutputStream(new BufferedOutputStream(mSocket.getOutputStream()));
                            	mmObjectOutputStream.flush();
                            	// The input stream resolves only classes from java.lang, java.util
                            	// and VegaRemoteData's own package; anything else fails before it
                            	// is built.
                            	mmObjectInputStream = createCommandInputStream(new BufferedInputStream(mSocket.getInputStream()));
                                        
                            	if(mmObjectInputStream != null){
                            		mRemoconData = (VegaRemoteData)mmObjectInputStream.readObject();
                                    // A command that arrives while commands are blocked is read
                                    // and then discarded, not queued for later.
                                    if(mRemoconData != null && !bBlockCommandFromRemocon) commandReceiveFromClient(mRemoconData);
                                }

                            } catch (ClassNotFoundException e) {
                                e.printStackTrace();
                                // An unknown class ends the thread through cancel, without
                                // reporting code 93.
                                CameraLog.w(TAG, "[CommandReceiveThread] run()" + " : ClassNotFoundException : readUTF failed : " + e.getMessage());
                                if(mTransferCallBack!=null) cancel();
                                break;
                            }
                            // Streams and socket are closed after every request, so each command
                            // from the peer needs its own connection.
                            if(mmObjectOutputStream != null) {
                            	mmObjectOutputStream.close();
                            	mmObjectOutputStream = null;
                            }
                            if(mmObjectInputStream != null) {
                            	mmObjectInputStream.close();
                            	mmObjectInputStream = null;
                            }
                            if(mRemoconData != null) mRemoconData = null;
                            if(mSocket != null){
                                mSocket.close();
                                mSocket = null;
                            }
                        }else{
                            CameraLog.w(TAG, "~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~");
                            CameraLog.w(TAG, "[CommandReceiveThread] socket is null ~~~~~~~~~~~~~~~~~~~");
                            CameraLog.w(TAG, "~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~");
                            break;
                        }
                    }else{
                        break;
                    }
                } catch (IOException e) {
                    // Also reached when the filter rejects a class (InvalidClassException is an
                    // IOException) or when cancel closes the server socket; after stop the
                    // callback is null, so the thread ends without reporting 93.
                    CameraLog.w(TAG, "[CommandReceiveThread] run()" + " : IOException [0] : " + e.getMessage());
                    if(mTransferCallBack!=null){
                        mTransferCallBack.onSendMessgeHandlerCb(93);
                        cancel();
                    }
                    break;
                }
            }
            CameraLog.d(TAG, "END mAcceptThread");
        }

        /**
         * Opens an object stream that only resolves the remote data type and
         * the java.lang / java.util types it carries.
         */
        private ObjectInputStream createCommandInputStream(InputStream in) throws IOException {
            // Built from the class name so the allowed package follows VegaRemoteData; for
            // com.almero.app.vegaremoteshot.etc.VegaRemoteData it is
            // com.almero.app.vegaremoteshot.etc.
            final String dataName = VegaRemoteData.class.getName();
            final String dataPackage = dataName.substring(0, dataName.lastIndexOf('.'));
            return new ObjectInputStream(in) {
                @Override
                protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
                    // Array names are reduced to their element type first: for
                    // "[Ljava.lang.String;" the leading "[" is removed, then "L" and ";", leaving
                    // "java.lang.String".
                    String name = desc.getName();
                    String element = name;
                    while (element.startsWith("[")) element = element.substring(1);
                    if (element.length() > 1 && element.startsWith("L") && element.endsWith(";")) {
                        element = element.substring(1, element.length() - 1);
                    } else if (element.length() == 1 && !element.equals(name)) {
                        // A primitive array such as "[I" reduces to the single letter "I", which
                        // differs from the original name, so it is resolved without a package
                        // check.
                        return super.resolveClass(desc);
                    }
                    // A name with no dot gets an empty package, which matches none of the allowed
                    // packages and is rejected.
                    int dot = element.lastIndexOf('.');
                    String pkg = dot > 0 ? element.substring(0, dot) : "";
                    // Packages must match exactly: "java.util.concurrent.ConcurrentHashMap" gives
                    // "java.util.concurrent", which is not "java.util", so it is rejected, as is
                    // anything from "java.net".
                    if (!pkg.equals("java.lang") && !pkg.equals("java.util") && !pkg.equals(dataPackage)) {
                        throw new InvalidClassException(name, "Unexpected class in command data");
                    }
                    return super.resolveClass(desc);
                }
            };
        }

        /** COMMAND FLAG PROCESS
         * @param mRemoconData  the data received from the remote controller
         */
        private void commandReceiveFromClient(VegaRemoteData mRemoconData){
            // Maps the request string from the received map to a callback code; a string that
            // matches no branch is ignored, as is a map without a request string.
            String mCommand = null;
            HashMap<String,Object> mCameraHashData = null;
            
            
            if(mRemoconData!=null){
                mCameraHashData = mRemoconData.getCameraHashMapData();
                // The request value must be a String; the cast fails for any other type.
                mCommand = (String)mCameraHashData.get(RemoteConstants.KEY_REQUEST_COMMAND);
            }
            
            if(mCameraHashData != null && mCommand != null){
                if(mCommand.equals("snapshot")){
                    CameraLog.e(TAG, "[CommandReceiveThread] Snapshot ~~~~~~~~~~~~~~~~~~~ !!!!! ");
                    if(mTransferCallBack!=null) mTransferCallBack.onCommandReceiveServerCb(69, null);
                    
                }else if(mCommand.equals("focus")){
                    CameraLog.e(TAG, "[CommandReceiveThread] focus ~~~~~~~~~~~~~~~~~~~ !!!!! ");
                    // The focus and resolution requests pass their value from the map as a String
                    // to the callback.
                    if(mTransferCallBack!=null) mTransferCallBack.onCommandReceiveServerCb(70, (String)mCameraHashData.get(RemoteConstants.KEY_CAMERA_FOCUS_INFO));
                    
                }else if(mCommand.equals("cameraInfoUpdate")){
                    CameraLog.e(TAG, "[CommandReceiveThread] cameraInfoUpdate ~~~~~~~~~~~~~~~~~~~ !!!!! ");
                    // Shares code 77 with remoconAllServerReady below, so the receiver cannot tell
                    // the two requests apart.
                    if(mTransferCallBack!=null) 
                        mTransferCallBack.onCommandReceiveServerCb(77, null);
                }else if(mCommand.equals("resolution")){
                    CameraLog.e(TAG, "[CommandReceiveThread] resolution ~~~~~~~~~~~~~~~~~~~ !!!!! ");
                    if(mTransferCallBack!=null){
                        mTransferCallBack.onCommandReceiveServerCb(74
                                , (String)mCameraHashData.get(RemoteConstants.KEY_CAMERA_RESOLUTION_REQ_SIZE));
                    }
                }else if(mCommand.equals("remocon_server_ready")){
                    CameraLog.e(TAG, "[CommandReceiveThread] remocon_server_ready ~~~~~~~~~~~~~~~~~~~ !!!!! ");
                    /** notify to Service */
                    if(mTransferCallBack!=null){
                        mTransferCallBack.onSendMessgeHandlerCb(81);
                    }
                }else if(mCommand.equals("cameraInfoUpdateComplete")){
                    CameraLog.e(TAG, "[CommandReceiveThread] camera_info_update_complete ~~~~~~~~~~~~~~~~~~~ !!!!! ");
                    if(mTransferCallBack!=null){
                        mTransferCallBack.onCommandReceiveServerCb(84, null);
                    }
                }                   
                
                else if(mCommand.equals("flashMode")){
                    CameraLog.e(TAG, "[CommandReceiveThread] flashMode ~~~~~~~~~~~~~~~~~~~ !!!!! ");
                    
                    if(mTransferCallBack!=null){
                        mTransferCallBack.onCommandReceiveServerCb(86
                                , ((String)mCameraHashData.get(RemoteConstants.KEY_REMOCON_FLASH_MODE)));
                    }
                }                
                else if(mCommand.equals("terminate_client")){
                    CameraLog.e(TAG, "[CommandReceiveThread] TERMINATE_CLIENT ~~~~~~~~~~~~~~~~~~~ !!!!! ");
                    if(mTransferCallBack != null){
                        mTransferCallBack.onCommandReceiveServerCb(999, null);
                        // Clears the callback after reporting 999, so this thread's loop and the
                        // send thread's loop both stop at their next check.
                        registerCallBack(null);
                    }
                }else if(mCommand.equals("cameraDeleteImage")){
                    CameraLog.e(TAG, "[CommandReceiveThread] CAMERA_DELETE_IMAGE ~~~~~~~~~~~~~~~~~~~ !!!!! ");
                    if(mTransferCallBack != null){
                        mTransferCallBack.onCommandReceiveServerCb(88
                                , ((String)mCameraHashData.get(RemoteConstants.KEY_CAMERA_FILE_DELETE_NAME)));
                    }
                }else if(mCommand.equals("remocon_image_receive_ready")){
                    CameraLog.e(TAG, "[CommandReceiveThread] REMOCON_IMAGE_RECEIVE_READY ~~~~~~~~~~~~~~~~~~~ !!!!! ");
                    /** notify to Service */
                    if(mTransferCallBack!=null){
                        // The flag is set before the callback runs, so whatever code 89 triggers
                        // can already queue COMMAND_CAMERA_IMAGE_SEND and have it accepted.
                        bCheckedFileSendReady = true;
                        mTransferCallBack.onSendMessgeHandlerCb(89);
                    }                    
                }else if(mCommand.equals("remoconStopPreview")){
                    CameraLog.e(TAG, "[CommandReceiveThread] REMOCON_STOP_PREVIEW ~~~~~~~~~~~~~~~~~~~ !!!!! ");
                    /** notify to Service */
                    if(mTransferCallBack!=null){
                        mTransferCallBack.onSendMessgeHandlerCb(96);
                    }                    
                }else if(mCommand.equals("remoconRestartPreview")){
                    CameraLog.e(TAG, "[CommandReceiveThread] REMOCON_RESTART_PREVIEW ~~~~~~~~~~~~~~~~~~~ !!!!! ");
                    /** notify to Service */ 
                    if(mTransferCallBack!=null){
                        mTransferCallBack.onSendMessgeHandlerCb(97);
                    }                    
                }else if(mCommand.equals("zoomValue")){
                    CameraLog.e(TAG, "[CommandReceiveThread] ZOOM_VALUE ~~~~~~~~~~~~~~~~~~~ !!!!! ");
                    /** notify to Service */
                    if(mTransferCallBack!=null){
                        // The zoom value must be stored in the map as an Integer for this cast to
                        // succeed.
                        mTransferCallBack.onCommandReceiveServerCb(99,
                                (Integer)mCameraHashData.get(RemoteConstants.KEY_ZOOM_VALUE));
                    }                    
                }else if(mCommand.equals("snapshotModeDone")){
                    CameraLog.e(TAG, "[CommandReceiveThread] SNAPSHOT_MODE_DONE ~~~~~~~~~~~~~~~~~~~ !!!!! ");
                    /** notify to Service */
                    if(mTransferCallBack!=null){
                        mTransferCallBack.onSendMessgeHandlerCb(101);
                    }                    
                }else if(mCommand.equals("remoconAllServerReady")){
                    CameraLog.e(TAG, "[CommandReceiveThread] RECEIVE_REMOCON_ALL_SERVER_READY ~~~~~~~~~~~~~~~~~~~ !!!!! ");
                    /** notify to Service */
                    if(mTransferCallBack!=null){
                        mTransferCallBack.onCommandReceiveServerCb(77,null);
                    }  
                }
            }
        }
        
        /**
         * Closes the per-connection streams and socket, then the server socket, which also ends a
         * blocked accept in run.
         */
        public void cancel() {
            CameraLog.v(TAG, "[CommandReceiveThread] cancel()");
            CameraLog.d(TAG, "cancel" + this);
            try {
                CameraLog.v(TAG, "[CommandReceiveThread] cancel()" + " : dos.close() ~~~~~~~~");
                
                if(mmObjectOutputStream != null) {
                	mmObjectOutputStream.close();
                	mmObjectOutputStream = null;
                }
                
                if(mmObjectInputStream != null) {
                	mmObjectInputStream.close();
                	mmObjectInputStream = null;
                }
                
                if(mRemoconData != null) mRemoconData = null;
                
                if(mSocket != null){
                    mSocket.close();
                    mSocket = null;
                }
                
                
            } catch (IOException e) {
                CameraLog.w(TAG, "[CommandReceiveThread] cancel()" + " : dos.close() of stream failed : " + e.getMessage());
                if(mTransferCallBack!=null){
                    mTransferCallBack.onSendMessgeHandlerCb(93);
                    cancel();
                }
            }
            try {
                CameraLog.e(TAG, "[CommandReceiveThread] cancel()" + " : serverSocket.close() ~~~~~~~~~ ");
                if(mServerSocket != null){
                    mServerSocket.close();
                    mServerSocket = null;
                }
                // The outer reference is cleared only if it still points to this thread, so a
                // replacement started in the meantime is not lost.
                if(mCommandReceiveThread == this) mCommandReceiveThread = null;
            } catch (IOException e) {
                CameraLog.w(TAG, "[CommandReceiveThread] cancel() : close() of server failed : " + e.getMessage());
                e.printStackTrace();
            }
        }
    }
    
   

    
    /**
     * This thread waits for an incoming UDP packet from the client,
     * then sends the camera preview frames to it as JPEG packets.
     */
    private class PreviewSendServerThread extends Thread {
        /**
         * Created in run; cancel closes it from another thread, which both unblocks receive and
         * ends the loop.
         */
        private DatagramSocket mDataSocket = null;
        private InetAddress mClientInetAddress = null;
        private int mDatagramPort = 0;
        private int mClientPort = 0;
        

        /**
         * Per-frame working fields; the send path sets them to null after each packet so the frame
         * data can be released.
         */
        private byte[] buffer = null;
        private YuvImage yuvImage = null;
        private byte[] byteBuf = null;
        private int format, w, h;
        private Rect rect = null;
        private DatagramPacket sendPacket = null;

        /**
         * WFD Constructor
         */
        public PreviewSendServerThread(int port) {
            mDatagramPort = port;
            mDataSocket = null;
            mClientInetAddress = null;
            mClientPort = 0;
            // Resets the shared client-known flag, so notifyPreviewSendThread stays quiet until
            // this new thread hears from a client.
            bReceiveInfo = false;
        }

        /**
         * WFD Run PreviewSendServerThread 
         */
        public void run() {
            CameraLog.v(TAG, "[Camera] PreviewSendThread() : run()");
            setName("PreviewSendThread");

            try {
                CameraLog.e(TAG, "[Camera] PreviewSendThread()" + " : run() : DatagramSocket()" + " :: mDatagramPort : " + mDatagramPort);
                // A bind failure reports 93 and ends the thread before the loop; there is no
                // retry.
                mDataSocket = new DatagramSocket(mDatagramPort);
            }catch (IOException e) {
                CameraLog.w(TAG, "[Camera] PreviewSendThread()" + " : run()" + " : IOException : DatagramSocket() failed : " + e.getMessage());
                if(mTransferCallBack!=null) mTransferCallBack.onSendMessgeHandlerCb(93);
                return;
            }          
            
            // The loop needs camera data from setCameraData before the thread starts; with none,
            // the thread exits at once and cancels.
            while (mCameraData!=null && mDataSocket!=null) {
                if(!bReceiveInfo){
                    try {
                        // Any datagram of any content marks the client; DatagramPacket keeps only
                        // the first 100 bytes of a longer one.
                        byte[] rbuffer = new byte[100];
                        DatagramPacket receivePacket = new DatagramPacket(rbuffer, rbuffer.length);
                        
                        if(mDataSocket != null) mDataSocket.receive(receivePacket);
                        
                        byte[] msg = new byte[receivePacket.getLength()];
                        System.arraycopy(receivePacket.getData(), 0, msg, 0, receivePacket.getLength());
                        // The text is only logged; the sender's address and port are what matter.
                        String preview_ready = new String(msg);

                        // The sender's address and port become the destination of every later
                        // preview frame until this thread ends.
                        mClientInetAddress = receivePacket.getAddress();
                        mClientPort = receivePacket.getPort();
                        
                        if(!(mClientInetAddress == null || mClientPort <= 0)){
                            RemoteShotUtil.setNotGroupOwnerIpAddress(mClientInetAddress.getHostAddress());
                            RemoteShotUtil.setNotGroupOwnerPort(mClientPort);
                            bReceiveInfo = true;
                            CameraLog.v(TAG, "****************************************************************************");
                            CameraLog.e(TAG, "[Camera] PreviewSendThread()" + " : mClientInetAddress = " + mClientInetAddress + " mClientPort = " + mClientPort);
                            CameraLog.e(TAG, "[Camera] PreviewSendThread()" + " : preview_ready = " + preview_ready);
                            CameraLog.v(TAG, "****************************************************************************");
                            
                            // 68 : preview server ready, 24 : accept state
                            if(RemoteShotUtil.getGroupOwner()){
                                // As group owner, code 68 is skipped while the state is 24.
                                if(getWFDState() != 24) mTransferCallBack.onSendMessgeHandlerCb(68);
                            }else{
                                mTransferCallBack.onSendMessgeHandlerCb(68);
                            }
                        
                            CameraLog.d(TAG, "PreviewSender"
                                    + " - isRemoconParametersUpdated : " + bRemoconParametersUpdated
                                    + ", mDataSocket : " + mDataSocket
                                    + ", mPreviewData : " + aPreviewData
                                    + ", isCameraState : " + bCameraState);
                        }                      
                    } catch (IOException e) {
                        CameraLog.w(TAG, "[Camera] PreviewSendThread()" + " : run()" + " : IOException : receive failed : " + e.getMessage());
                        if(mTransferCallBack != null){
                            mTransferCallBack.onSendMessgeHandlerCb(93);
                            cancel();
                        }
                        break;
                    }
                }else{
                    try {
                        // Parks until notifyPreviewSendThread or cancel wakes it, dropping the
                        // current frame first so a stale image is not sent on resume.
                        if (!bRemoconParametersUpdated) {                            
                            CameraLog.d(TAG, "PreviewSender - WAIT!!");
                            synchronized(this) {
                                aPreviewData = null;
                                wait();
                            }
                            CameraLog.d(TAG, "PreviewSender - WAKE UP!!");
                        }
                        
                        mParameters = mCameraData.GetParam();
                        
                        // Passes with no parameters, no new frame or updates turned off loop
                        // straight back without waiting, checking again at once.
                        if (mDataSocket == null || (mParameters == null) || !bRemoconParametersUpdated || getPreviewData() == null) {
                            continue;
                        }
                        
                        if(aPreviewData != null) buffer = getPreviewData();
                       
                        if(mParameters != null) format = mParameters.getPreviewFormat();
                        if(mParameters != null) w = mParameters.getPreviewSize().width;
                        if(mParameters != null) h = mParameters.getPreviewSize().height;
                        
                        if(mParameters != null){
                        	// The frame is read using the current preview format and size, so the
                        	// buffer must match the camera's present preview settings.
                        	yuvImage = new YuvImage(buffer, format, w, h, null);
                            rect = new Rect(0, 0, w, h);
                            
                            ByteArrayOutputStream baos = new ByteArrayOutputStream();
                            // JPEG quality 40 on a 0–100 scale over the full preview rectangle.
                            yuvImage.compressToJpeg(rect, 40, baos);                    
                            byteBuf = baos.toByteArray();
                            baos.flush();
                            baos.close();
                            
                            // Frames at or over the limit are dropped and the raw frame is kept,
                            // so it is compressed again on the next pass until a new frame
                            // replaces it.
                            if(byteBuf.length < BUFFER_MINIMUM_SIZE){
                                
                                if(bRemoconParametersUpdated){
                                    try {
                                        // send packet
                                        if(mClientPort!=0){
                                            sendPacket = new DatagramPacket(byteBuf, byteBuf.length, mClientInetAddress, mClientPort);
                                            if(mDataSocket != null) mDataSocket.send(sendPacket);
    
                                            // Clearing aPreviewData after a send makes the next
                                            // pass wait for a fresh frame from setPreviewData
                                            // instead of resending this one.
                                            buffer = null;
                                            byteBuf = null;
                                            yuvImage = null;
                                            sendPacket = null;
                                            aPreviewData = null;
                                            rect = null;
                                        }
                                    } catch (IOException e) {
                                        CameraLog.w(TAG, "[Camera] PreviewSendThread()" + " : run()" + " : IOException : mDataSocket send failed : " + e.getMessage());
                                        byteBuf = null;
                                        yuvImage = null;
                                        sendPacket = null;
                                        
                                        if(mTransferCallBack != null){
                                            mTransferCallBack.onSendMessgeHandlerCb(93);
                                        }
                                        // A failed send ends the thread; a new one has to be
                                        // started to resume preview.
                                        cancel();
                                        break;
                                    }
                                }
                            }
                        }                 
                    } catch (IOException e) {
                        CameraLog.w(TAG, "[Camera] PreviewSendThread()" + " : run()" + " : IOException [0] : " + e.getMessage());
                        e.printStackTrace();
                        if(mTransferCallBack != null){
                            mTransferCallBack.onSendMessgeHandlerCb(93);
                            cancel();
                        }
                        break;
                    } catch (InterruptedException e) {
                        // Unlike the other failures, an interrupt reports 93 but does not end the
                        // loop.
                        CameraLog.w(TAG, "[Camera] PreviewSendThread()" + " : run()" + " : InterruptedException [0] : " + e.getMessage());
                        if(mTransferCallBack != null) mTransferCallBack.onSendMessgeHandlerCb(93);
                        e.printStackTrace();
                    }
                }
            }                    
            CameraLog.d(TAG, "END PreviewSendThread");
            // Releases the socket on every exit path; a second cancel after an earlier one finds
            // the fields already cleared.
            cancel();
        }
        
        /**
         * Sets bReceiveInfo true so notifyPreviewSendThread is no longer gated and the loop does
         * not return to receiving, clears the frame, closes the socket and wakes a parked wait, so
         * the thread stops whether it is blocked in receive or in wait.
         */
        public void cancel() {
            CameraLog.v(TAG, "[Camera] PreviewSendThread()" + " : cancel()");
            CameraLog.d(TAG, "cancel" + this);
            
            CameraLog.v(TAG, "[Camera] PreviewSendThread()" + " : cancel()" + " : dos.close() ~~~~~~~~");
            bReceiveInfo = true;
            
            CameraLog.e(TAG, "[Camera] PreviewSendThread()" + " : cancel()" + " : serverSocket.close() ~~~~~~~~~ ");
            if(aPreviewData != null) aPreviewData = null;
            
            if(mDataSocket != null){
                mDataSocket.disconnect();
                // Closing the datagram socket makes a blocked receive throw, which run handles by
                // ending the loop.
                mDataSocket.close();
                mDataSocket = null;
            }
            synchronized(this) {
                notifyAll();
            }
        }
    }

    
     
    
}
