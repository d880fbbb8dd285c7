/*
 * Lets one thread block until another signals it, using a boolean flag guarded by a private
 * monitor. A notify sets the flag and wakes one waiter, and a wait clears it, so a signal sent
 * before anyone waits is kept for the next wait, and several signals before a wait merge into one.
 */
package com.lanmelix.core.async;

import com.lanmelix.core.Exceptions.CaughtExceptionManager;

public class SynchronizeSemaphore implements ISynchronized
{
   private final Object lock = new Object();
   private boolean signalled = false;

   @Override
   public void doNotify()
   {
      synchronized(lock)
      {
         signalled = true;
         lock.notify();
      }
   }

   @Override
   public void doWait()
   {
      synchronized(lock)
      {
         try
         {
            // Looping on the flag stops a spurious wakeup from returning before a real signal.
            while(!signalled)
            {
               lock.wait();
            }
            signalled = false;
         }
         catch(InterruptedException e)
         {
            // Restores the interrupt status so callers can still see it after the exception is
            // handled here.
            Thread.currentThread().interrupt();
            CaughtExceptionManager.handleException(e);
         }
      }
   }

   @Override
   public void doWait( long timeoutInMillis )
   {
      synchronized(lock)
      {
         try
         {
            // A single timed wait: the method returns on a signal or on timeout, and the flag ends
            // up false either way.
            if(!signalled)
            {
               lock.wait(timeoutInMillis);
            }
            signalled = false;
         }
         catch(InterruptedException e)
         {
            Thread.currentThread().interrupt();
            CaughtExceptionManager.handleException(e);
         }
      }
   }
}
