/*
 * Command-line entry that loads a Handler class by name, passes it every argument after the first
 * two, and runs a Processor over the given file or directory. Failures print the exception chain
 * with each cause one indent deeper, then exit with status 2; fewer than two arguments exit with
 * 1.
 */
package dpp;

import java.io.File;

/**
 * Testing app.
 */
public class Main
{
   /**
    * Processing of file dir.
    * 
    * Arguments: [handler] [files] [args]*
    * 
    * Arguments may specify file options or any other arguments for particular
    * handler.
    */
   public static void main (String[] args)
   {
      try
      {
         if (args.length < 2)
         {
            System.err.println ("Usage: java " + Main.class.getName() + " <handler_class> <file|dir> <handler_param_1> <handler_param_2> ...");
            System.exit (1);
         }

         Handler h = (Handler) Class.forName (args[0]).newInstance();

         File f = new File (args[1]);

         String[] parms = new String[args.length - 2];
         for (int i = 0; i < parms.length; i++)
         {
            parms[i] = args[2 + i];
         }
         h.params (parms);

         new Processor (h).processDir (f);
      }
      catch (Exception e)
      {
         Throwable t = e;
         System.err.println ("Process error:");
         int indent = 1;
         while (t != null)
         {
            for (int i = 0; i < indent; i++) { System.err.print ("  "); }
            // A ProcessException shows only its message, other exceptions their class name and
            // message.
            System.err.println (t instanceof ProcessException ? t.getMessage() : t.toString());
            t = t.getCause();
            indent++;
         }
         System.exit (2);
      }
   }
}
