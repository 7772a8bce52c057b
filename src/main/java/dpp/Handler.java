package dpp;

/**
 * Handler used by processor for callback methods.
 */
public abstract class Handler
{
   /**
    * Processor which uses this handler.
    */
   protected Processor processor;

   /**
    * Context. You can gather information for rendering which may not be
    * available immediately. You can create own context class with info.
    */
   protected Context context;

   protected Handler()
   {
      // Each handler starts with its own empty context.
      this.context = new Context();
   }

   /**
    * Called by the Processor constructor, so processor stays null until a Processor is built
    * around this handler.
    */
   public void setProcessor (Processor processor)
   {
      this.processor = processor;
   }

   public Context getContext()
   {
      return context;
   }

   public abstract void params (String[] parms) throws ProcessException;

   public abstract void open (String path) throws ProcessException;

   public abstract void close() throws ProcessException;

   public abstract void begin (String name, String[] args) throws ProcessException;

   public abstract void end (String name) throws ProcessException;

   public abstract void text (String line) throws ProcessException;

   /**
    * count is the length of one run of blank lines and is at least 1.
    */
   public abstract void emptyLines (int count) throws ProcessException;
}
