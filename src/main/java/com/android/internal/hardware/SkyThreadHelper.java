/*
 * Base thread that keeps calling work until it returns false or a stop is requested, with pause
 * and resume built on this object's monitor. Other threads call stopSignal, suspendSignal or
 * exitSuspend, while the worker itself calls enterSuspend to sleep for a time or until woken.
 */
package com.android.internal.hardware;

public abstract class SkyThreadHelper extends Thread
{

    public SkyThreadHelper()
    {
        mIsRunning = false;
        mIsSuspend = false;
        mIsReceiveStopSignal = false;
        mIsReceiveSuspendSignal = false;
    }


    public final boolean isRunning()
    {
        return mIsRunning;
    }



    /**
     * The flag is set first, then a suspended worker is woken so run sees it; the loop exits once
     * the current work call returns.
     */
    public final void stopSignal()
    {
        synchronized( this )
        {
            mIsReceiveStopSignal = true;
        }

        exitSuspend();
    }

    protected final boolean isReceiveStopSignal()
    {
        return mIsReceiveStopSignal;
    }


    /**
     * Accepted only while run is active; the worker then suspends at the top of its next iteration
     * until exitSuspend.
     */
    public final boolean suspendSignal()
    {
        boolean bRet = false;

        synchronized( this )
        {
            if( true == mIsRunning )
            {
                mIsReceiveSuspendSignal = true;
                bRet = true;
            }
        }

        return bRet;
    }

    /**
     * Does nothing when not running, already suspended or asked to stop. A positive waitMS waits
     * in slices until the elapsed time reaches waitMS or exitSuspend clears mIsSuspend, so a
     * spurious wake at 200 ms of a 500 ms wait waits about 300 ms more; zero or negative waits
     * until exitSuspend.
     */
    protected final void enterSuspend( int waitMS )
    {

        if( mIsRunning )
        {
            try
            {
                synchronized( this )
                {
                    if( false == mIsSuspend
                        && false == mIsReceiveStopSignal )
                    {
                        mIsSuspend = true;

                        if( waitMS > 0 )
                        {
                            long startWaitTime = System.currentTimeMillis();
                            long cal = 0;
                            do
                            {
                                if( mIsSuspend )
                                {
                                    // The argument stays positive, since the loop only continues
                                    // while cal is below waitMS, so this never becomes an
                                    // unlimited wait(0).
                                    wait(waitMS - cal);
                                    cal = System.currentTimeMillis() - startWaitTime;
                                }
                                else
                                {
                                    break;
                                }
                            }while( cal < waitMS );

                            // Cleared here so a timeout leaves the thread unsuspended even if
                            // exitSuspend was never called.
                            mIsSuspend = false;
                        }
                        else
                        {
                            while( mIsSuspend )
                            {
                                wait();
                            }
                        }
                    }
                }
            }
            catch(Exception e)
            {
            }
        }
    }

    /**
     * Returns true only if a suspended worker was woken, and also drops any pending suspend
     * request.
     */
    public final boolean exitSuspend()
    {
        boolean z = false;

        boolean bTryWake = false;

        if( mIsRunning )
        {
            synchronized( this )
            {
                if( true == mIsSuspend )
                {
                    mIsSuspend = false;

                    bTryWake = true;

                    notify();

                    mIsReceiveSuspendSignal = false;
                }
                z = bTryWake;
            }
        }


        return z;
    }

    public abstract boolean work();

    /**
     * The stop flag is read before the first work call, so a stop signalled before start skips
     * work entirely.
     */
    public void run()
    {

        mIsRunning = true;

        boolean bDoWork = true;
        boolean bRecvStopSignal = mIsReceiveStopSignal;
        boolean bRecvSuspendSignal = false;

        while( ( true == bDoWork ) && ( false == bRecvStopSignal ) )
        {
            bRecvSuspendSignal = mIsReceiveSuspendSignal;
            if( bRecvSuspendSignal )
            {
                // The request is consumed before suspending, so one suspendSignal causes one
                // pause.
                mIsReceiveSuspendSignal = false;

                enterSuspend(0);
            }
            else
            {
                bDoWork = work();
            }

            bRecvStopSignal = mIsReceiveStopSignal;
        }

        mIsRunning = false;

    }


    private final String LOG_TAG = "SkyThreadHelper";
    private final boolean DEBUG = false;

    private boolean mIsRunning = false;
    private boolean mIsSuspend = false;

    private boolean mIsReceiveStopSignal = false;
    private boolean mIsReceiveSuspendSignal = false;
}
