/*
 * Holds one queued JSON request (target URL, body, creation timestamp, expiry time and retry
 * counters) as a restricted folder item. It stays valid while the current time is before the
 * expiry time and the retry count is under the limit, and callers raise the count with
 * increaseNumberOfRetries after each attempt. The private writeObject and readObject hooks only
 * defer to default serialization.
 */
package com.lanmelix.core.io;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public class JsonRequestItem implements IRestrictedFolderItem
{
   private int maxRetries;
   private int numberOfRetries;
   private long expiryTime, timestamp;
   private String url, jsonData;

   public JsonRequestItem( final String url
                           , final String jsonData
                           , final long expiryTime )
   {
      // The timestamp defaults to now; expiryTime is an absolute time in milliseconds, not a
      // duration, since isValid compares it with the current clock.
      this( url, jsonData, System.currentTimeMillis(), expiryTime );
   }

   public JsonRequestItem( final String url
                           , final String jsonData
                           , final long timestamp
                           , final long expiryTime )
   {
      // Without an explicit limit, an item allows five retries.
      this( url, jsonData, timestamp, expiryTime, 5 );
   }

   public JsonRequestItem( final String url
                           , final String jsonData
                           , final long timestamp
                           , final long expiryTime
                           , final int maxRetries )
   {
      this.url = url;
      this.jsonData = jsonData;
      numberOfRetries = 0;
      this.timestamp = timestamp;
      this.expiryTime = expiryTime;
      this.maxRetries = maxRetries;
   }

   @Override
   public long getItemTimestamp()
   {
      return timestamp;
   }

   public String getJsonData()
   {
      return jsonData;
   }

   public int getNumberOfRetries()
   {
      return numberOfRetries;
   }

   public String getUrl()
   {
      return url;
   }

   public int increaseNumberOfRetries()
   {
      return ++numberOfRetries;
   }

   // A non-positive retry limit means the retries are not limited.
   @Override
   public boolean isValid()
   {
      // Example: with maxRetries 5, after five increments numberOfRetries is 5, so 5 > 5 fails and
      // the item becomes invalid even before it expires.
      return expiryTime > System.currentTimeMillis() && (maxRetries <= 0 || maxRetries > numberOfRetries);
   }

   private void writeObject(ObjectOutputStream out) throws IOException
   {
      out.defaultWriteObject();
   }

   private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException
   {
      in.defaultReadObject();
   }
}
