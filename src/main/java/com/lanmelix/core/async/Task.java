/*
 * Base for a unit of work that returns a value of type R from execute, carrying an integer token,
 * an optional context and a status with timing. Status changes go through updateTaskStatus, which
 * records times: Pending resets the start time, Running marks when execution began, and either
 * finished status derives the running and total times from those marks.
 */
package com.lanmelix.core.async;

import com.lanmelix.core.util.IContext;
import com.lanmelix.core.util.Status;

public abstract class Task<R> extends ICallback<R>
{
   private final int token;
   private long totalTime;
   private long runningTime;
   private Status taskStatus;
   private IContext contextSdk;
   private long runningStartTime;
   private long startTime;

   public Task( final int token )
   {
      this( token, null );
   }

   public Task( final int token
                     , final IContext contextSdk )
   {
      this.token = token;
      this.contextSdk = contextSdk;
      taskStatus = Status.Initialize;
      // Set here so the total time is measured from creation if Pending is never reported.
      startTime = System.currentTimeMillis();
   }

   final long getRunningTime()
   {
      return runningTime;
   }

   public abstract R execute();

   public IContext getContextSdk()
   {
      return contextSdk;
   }

   public Status getTaskStatus()
   {
      return taskStatus;
   }

   public int getToken()
   {
      return token;
   }

   final long getTotalTime()
   {
      return totalTime;
   }

   final void updateTaskStatus( final Status status )
   {
      taskStatus = status;

      long currentTime = System.currentTimeMillis();

      if(status == Status.FinishedSuccessfully
         || status == Status.FinishedWithError)
      {
         // Example: Pending at 1000, Running at 1200 and finished at 1500 give a running time of
         // 300 and a total time of 500; if Running was never reported, runningStartTime is still
         // 0.
         runningTime = currentTime - runningStartTime;
         totalTime = currentTime - startTime;
      }
      else if(status == Status.Pending)
      {
         startTime = currentTime;
      }
      else if(status == Status.Running)
      {
         runningStartTime = currentTime;
      }
   }

   public void setContext( final IContext context )
   {
      contextSdk = context;
   }
}
