/*
 * Runs nativeOnRun on its own Java thread at priority 8. start creates the runnable and the thread
 * only when their fields are null. The thread calls playback, which runs nativeOnRun and then
 * clears both fields. stop polls every 2 ms until that clearing happens.
 */
package com.telvinex.OSMPUtils;

public class voOSThread{
    //java thread

    private long                        nativeContext_      = 0;
    private voRunnable                  runnable_;
    /**
     * Volatile so that stop's polling loop sees the null written by the worker thread.
     */
    private volatile Thread             threadPlayback;
    private final static String 		TAG 		        = "@@@voOSThread";

    public voOSThread()
    {
        if( voLog.enablePrintLog())
            voLog.i(TAG, "Construct!");
    }

    public int start()
    {
        if( voLog.enablePrintLog())
            voLog.i(TAG, "voOSThread start");

        if (runnable_ == null) {
            runnable_ = new voRunnable(this);
        }
        if (threadPlayback == null) 
        {
            threadPlayback = new Thread(runnable_, "voOS Java Thread for C");  
            threadPlayback.setPriority(8);
            threadPlayback.start();
        }

        return 0;
    }

    public int stop()
    {
        // wait until playback() has finished and cleared the thread
        while (threadPlayback != null)
        {
            // An interrupt is only printed; polling continues.
            try {
                Thread.sleep(2);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        if( voLog.enablePrintLog())
            voLog.i(TAG, "voOSThread stopped!");


        return 0;
    }

    protected native int nativeOnRun();

    public void playback()
    {
        if( voLog.enablePrintLog())
            voLog.i(TAG, "voOSThread running");
        nativeOnRun();
        runnable_ = null;
        // Cleared last, so stop returns only after nativeOnRun has returned, and a later start
        // makes a new thread.
        threadPlayback = null;
    }

    private class voRunnable implements Runnable
    {
        private voOSThread thread_;

        public voRunnable(voOSThread thread) 
        {
            thread_ = thread;
        }

        @Override
        public void run()
        {
            thread_.playback();
        }
    }
}
