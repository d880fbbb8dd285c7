package com.lanmelix.core.async;

import com.lanmelix.core.Exceptions.CaughtExceptionManager;

public class SynchronizeSemaphore implements ISynchronized
{
   private final Object lock = new Object();

   @Override
   public void doNotify()
   {
      synchronized(lock)
      {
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
            lock.wait();
         }
         catch(InterruptedException e)
         {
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
            lock.wait(timeoutInMillis);
         }
         catch(InterruptedException e)
         {
            CaughtExceptionManager.handleException(e);
         }
      }
   }
}
