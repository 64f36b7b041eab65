package it.velreto.icolib;

/**
 * Runs the C engine. awaitReady returns only after the engine has been initialized.
 */
public class IcoAppThread extends Thread
{
    private int ready = 0;
    private int reserved = 0;

    public synchronized int awaitReady()
    {
        // Loops so that a spurious wakeup or an interrupt keeps the caller waiting.
        while ( ready == 0 )
        {
            try
            {
                wait();
            }
            catch (InterruptedException e)
            {
            }
        }
        // Resetting the flag uses up the signal, so the next awaitReady blocks again.
        ready = 0;
        return -1;
    }
    /*
        Start the thread and wait until the C engine is initialized
    */
    public void startThread()
    {
        start();
        awaitReady();
    }
    /*
        Set the ready flag
    */
    public void setReady( int value )
    {
        ready = value;
    }
    /*
        Execute application main thread
    */
    @Override
    public void run()
    {
        /*
            Initialize C engine
        */
        IcoApp.IcoCAppInitializeJNI();
        // Initialization completes before the ready signal, so no waiter resumes early.
        IcoApp.IcoCAppInitialize();
        /*
            Synchronize on this instance
        */
        synchronized ( this )
        {
            /*
                Enter executing state
            */
            setReady( -1 );
            /*
                Signal the waiting thread
            */
            notifyAll();
        }
        /*
            Start C engine loop
        */
        IcoApp.IcoCAppLoop();
        /*
            Destroy C engine
        */
        IcoApp.IcoCAppDestroy();
        /*
            Exit application
        */
        IcoApp.iMain_ExitApp( 0 );
    }
}
