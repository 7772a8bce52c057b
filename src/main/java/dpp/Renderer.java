/*
 * Holds one output file at a time. open creates missing parent directories and a UTF-8 writer, p
 * and pl print to it, and close flushes it and drops it. Printing outside an open/close pair fails
 * with ProcessException.
 */
package dpp;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;

/**
 * Basic renderer working to single file.
 */
public abstract class Renderer 
{
   protected File file;
   protected PrintWriter out;
   
   public void open (File file) throws ProcessException
   {
      this.file = file;
      
      try
      {
         File dir = file.getParentFile();
         if (dir != null) { dir.mkdirs(); }
         
         out = new PrintWriter (new OutputStreamWriter (new FileOutputStream (this.file), "UTF-8"));
      }
      catch (Exception e)
      {
         throw new ProcessException("Error while opening file " + file, e);
      }
   }
   
   public void close() throws ProcessException
   {
      out.flush();
      out.close();
      // Clearing out makes later p calls fail until the next open.
      out = null;
      file = null;
   }
   
   public void p (String val) throws ProcessException
   {
      if (out == null) { throw new ProcessException ("Output is null"); }
      out.print (val);
   }
   
   public void pl (String val) throws ProcessException
   {
      p (val); pl();
   }
   
   public void pl() throws ProcessException
   {
      p ("\n");
   }
}
