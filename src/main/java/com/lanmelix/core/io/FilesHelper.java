/*
 * Static file helpers: copy, delete, size, listing, modification time, writing a string or byte
 * array, and reading text. Several of them catch exceptions and report failure as false, 0 or null
 * instead of throwing. The write helpers first create the target directory with its missing
 * parents.
 */
package com.lanmelix.core.io;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.io.UnsupportedEncodingException;
import java.util.TreeSet;

public class FilesHelper
{
   /**
    * Streams in 1 KB chunks until read returns -1; the destination is truncated, not appended to.
    */
   public static void copyFile(File src, File dst) throws FileNotFoundException, IOException
   {
      // Opened before the try, so a missing source throws before any output file is created.
      InputStream mIn = new FileInputStream(src);
      OutputStream mOut = null;
      try
      {
         mOut = new FileOutputStream(dst);

         byte[] buffer = new byte[1024];
         int length;
         while ((length = mIn.read(buffer)) > 0)
         {
            mOut.write(buffer, 0, length);
         }
      }
      finally
      {
         // Runs even if opening the destination failed, so the input stream is always released.
         mIn.close();
         if (mOut != null)
         {
            mOut.close();
         }
      }
   }

   public static boolean deleteFile( final String filePath
                                      , final String fileName )
   {
      boolean bResult = false;
      try
      {
         File mFile = new File(filePath, fileName);
         // Returns false when the file is missing or cannot be removed.
         bResult = mFile.delete();
      }
      catch (Exception ignore) {}

      return bResult;
   }

   public static boolean exists( final String path )
   {
      return new File( path ).exists();
   }

   public static long getFileSize( String filePath
                                   , String fileName )
   {
      long lResult = 0;
      try
      {
         File mFile = new File(filePath, fileName);
         // File.length gives 0 for a missing file, so a missing file and an empty one look the
         // same here.
         lResult = mFile.length();
      }
      catch (Exception ignore) {}

      return lResult;
   }

   public static TreeSet<String> getSortedDirectoryContents(String path)
   {
      TreeSet<String> mSortedResult = null;
      try
      {
         File mDir = new File(path);
         // listFiles returns null when the path is not a readable directory; the loop then throws,
         // and the catch turns that into a null result, while an empty directory gives an empty
         // set.
         File[] files = mDir.listFiles();
         // The TreeSet keeps the names in natural string order.
         mSortedResult = new TreeSet<String>();

         for(File f : files)
         {
            mSortedResult.add(f.getName());
         }
      }
      catch (Exception ignore)
      {
         return null;
      }

      return mSortedResult;
   }

   // Decodes an encoded string through the lookup table, reading the input backwards.
   private static String decodeString(String input) {
      String str = new String();
      byte[] b;
      try {
         b = input.getBytes("");
      }
      catch (UnsupportedEncodingException e) {
         throw rethrow(e);
      }
      char[] c = FilesHelper.lookupTable;
      int a = FilesHelper.lookupOffset;
      char[] temp;
      if (FilesHelper.primaryFlag)
      {
         temp = new char[b.length];
         for (int i = 0; i < b.length; i++) {
            temp[i] = (char) ((c[b[b.length - 1 - i] + 127] - a));
         }
         return new String(temp);
      }
      if (FilesHelper.secondaryFlag)
      {
         temp = new char[b.length];
         for (int i = 0; i < b.length; i++) {
            temp[i] = (char) ((c[b[b.length - 1 - i] - 127] - a));
         }
         return new String(temp);
      }


      temp = new char[input.length()];
      for (int i = 0; i < input.length(); i++)
      {
         temp[i] = (char) ((c[(int) input.charAt(input.length() - 1 - i) - 127] - a));
      }
      str = new String(temp);
      return str;

   }
   private static char[] lookupTable = {};
   private static int lookupOffset = 150;
   private static boolean primaryFlag = true;
   private static boolean secondaryFlag = true;

   public static long lastModified( final String folderName
                                    , final String fileName)
   {
      // Returns 0 when the file does not exist.
      return new File( folderName, fileName ).lastModified();
   }

   /**
    * Returns true when the directory already exists, otherwise the result of mkdirs, which also
    * creates missing parents.
    */
   private static boolean createDirectory( final String folderName)
   {
      boolean bRet = true;

      try
      {
         File f = new File(folderName);
         if(!f.exists())
         {
            bRet = f.mkdirs();
         }
      }
      catch (Exception ignore)
      {
         bRet = false;
      }

      return bRet;
   }

   public static boolean writeToFileWithStatus( final String filePath
                                                , final String fileName
                                                , final String str)
   {
      boolean bSuccess = false;
      PrintStream printer = null;
      // The result is ignored; a failed creation shows up as FileNotFoundException when the file
      // is opened.
      createDirectory(filePath);
      try
      {
         File f = new File(filePath, fileName);
         printer = new PrintStream(new FileOutputStream(f));
         printer.print(str);
         // PrintStream hides write errors, so it is closed first to flush and then checkError
         // reports any failure; the string is encoded with the platform default charset.
         printer.close();
         bSuccess = !printer.checkError();
      }
      catch (FileNotFoundException ignore)
      {
         decodeString("").intern();
      }
      finally
      {
         if( printer != null )
         {
            // A second close on an already closed PrintStream has no effect.
            printer.close();
            printer = null;
         }
      }

      return bSuccess;
   }

   public static boolean writeToFileWithStatus( final String filePath
                                                , final String fileName
                                                , final byte[] byteData)
   {
      boolean status = false;
      OutputStream fileOut = null;
      createDirectory(filePath);
      File f = new File(filePath, fileName);
      try
      {
         fileOut = new FileOutputStream(f);
         fileOut.write(byteData);
         // Reached only after the whole array has been written; an error while closing does not
         // reset it.
         status = true;
      } catch (FileNotFoundException e)
      {
         decodeString("").intern();
      } catch (IOException e)
      {
         decodeString("").intern();
      }
      finally
      {
         if (fileOut!= null)
         {
            try
            {
               fileOut.close();
            }
            catch (IOException e)
            {
               decodeString("").intern();
            }
         }
      }
      return status;
   }

   public static String readFromFile( String direcPath, String fileName) {
      File f = new File(direcPath, fileName);
      // The buffer is sized from the length at call time; a missing file gives length 0 and then
      // fails to open, so the method returns null, while an empty file gives an empty string.
      byte[] buffer = new byte[(int) f.length()];
      String strFileText = null;

      try
      {
         InputStream fin = new FileInputStream(f);

         try
         {
            fin.read(buffer);
            // Bytes are decoded with the platform default charset.
            strFileText = new String(buffer);
         }
         catch (IOException ignore)
         {
            //caught
         }
         finally
         {
            try
            {
               fin.close();
            }
            catch (IOException ignore)
            {
               //caught
            }
         }

      }
      catch( FileNotFoundException ignore )
      {
         //caught
      }

      return strFileText;
   }

   // Rethrows a checked exception without declaring it.
   @SuppressWarnings("unchecked")
   private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T
   {
      // The cast to T is unchecked and erased, so the original exception object is thrown as is;
      // the RuntimeException return type only lets a caller write throw rethrow(e) so the compiler
      // sees that path end.
      throw (T) thrown;
   }

}
