package dpp;

import java.io.File;

/**
 * Abstract command handler including common standard commands.
 */
public abstract class CommonCommandHandler extends CommandHandler
{
   protected File outputDir;

   protected Renderer renderer;

   public CommonCommandHandler (Renderer renderer)
   {
      this.renderer = renderer;

      addStandardCommands();
   }

   /**
    * Add standard commands.
    */
   protected void addStandardCommands()
   {
      addCommand ("SET", new CommonCommand()
      {
         public void begin (Context context, String[] args) throws ProcessException
         {
            // Sets a context variable that later $(name) references in the same handler will
            // expand.
            checkArgCount (args, 2);
            context.set (args[0], args[1]);
         }
      });
      addCommand ("PRINT", new CommonCommand()
      {
         public void begin (Context context, String[] args) throws ProcessException
         {
            checkArgCount (args, 1);
            String value = (String) context.get (args[0]);
            // An unset variable prints nothing. The value goes to text directly, so $(...) inside
            // it is not expanded again.
            if (value != null) { text (value); }
         }
      });
      addCommand ("INCLUDE", new CommonCommand()
      {
         public void begin (Context context, String[] args) throws ProcessException
         {
            checkArgCount (args, 1);
            try
            {
               // The path resolves against the working directory. The included file shares this
               // handler's context, stack and open output.
               processor.processInclude (new File (args[0]));
            }
            catch (Exception e)
            {
               throw new ProcessException ("Error while processing include \"" + args[0] + "\"", e);
            }
         }
      });
   }

   protected void setOutputDir (String dir)
   {
      outputDir = new File (dir);
   }

   public void open (String path) throws ProcessException
   {
      // The path keeps the input tree layout and the .dpp name, for example docs/a/b.dpp, so
      // without an output directory it would name the input file itself.
      if (outputDir == null) { throw new ProcessException ("No output directory set"); }
      renderer.open(new File (outputDir, path));
   }

   public void close() throws ProcessException
   {
      // Ends the file's last text run, so the next file starts a new one.
      stopText();
      renderer.close();
   }
}
