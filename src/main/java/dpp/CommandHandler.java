/*
 * Dispatches begin and end events to commands registered by name and keeps the context stack in
 * step with them. Consecutive text calls form one run between beginText and endText. Any begin or
 * end first closes an open run, so a text run never spans a command boundary.
 */
package dpp;

import java.util.HashMap;
import java.util.Map;

/**
 * Command handler.
 */
public abstract class CommandHandler extends Handler
{
   /**
    * Commands.
    */
   protected Map commands = new HashMap();

   /**
    * Add new command.
    */
   public void addCommand (String name, Command command)
   {
      commands.put (name, command);
   }

   /**
    * Get command for name.
    */
   protected Command getCommand (String name) throws ProcessException
   {
      Command command = (Command) commands.get (name);
      // An unknown name fails here, before the context stack changes.
      if (command == null)
      {
         throw new ProcessException ("Command not found for \"" + name + "\"");
      }
      return command;
   }

   public void begin (String name, String[] args) throws ProcessException
   {
      stopText();
      Command command = getCommand (name);
      try
      {
         command.begin (context, args);
         // The name is pushed only after the command's begin succeeds, so a failed begin leaves no
         // entry for a later end to match.
         context.push (name);
      }
      catch (Exception e)
      {
         throw new ProcessException ("Error while processing begin of \"" + name + "\"", e);
      }
   }

   public void end (String name) throws ProcessException
   {
      stopText();
      Command command = getCommand (name);
      try
      {
         // The name is popped before the command's end runs, so a mismatched or unopened name
         // fails and the command's end is skipped.
         context.pop (name);
         command.end (context);
      }
      catch (Exception e)
      {
         throw new ProcessException ("Error while processing end of \"" + name + "\"", e);
      }
   }

   /**
    * True while a text run is open; startText and stopText share it to call beginText and endText
    * once per run.
    */
   protected boolean continueText = false;

   public void text (String text) throws ProcessException
   {
      startText();
      renderText (text);
   }

   protected void startText() throws ProcessException
   {
      if (!continueText)
      {
         beginText();
      }
      continueText = true;
   }

   protected void stopText() throws ProcessException
   {
      if (continueText) { endText(); }
      continueText = false;
   }

   public void beginText() throws ProcessException
   {
   }

   public abstract void renderText (String text) throws ProcessException;

   public void endText() throws ProcessException
   {
   }
}
