/*
 * Base for commands that throws ProcessException on a wrong argument count or wrong nesting, and
 * gives an empty end for commands with no closing action.
 */
package dpp;

public abstract class CommonCommand implements Command
{
   protected void checkArgCount (String[] args, int count) throws ProcessException
   {
      if (args.length != count)
      {
         throw new ProcessException ("Wrong number of arguments (" + count + " expected, " + args.length + " got)");
      }
   }

   protected void checkInside (Context context, String name) throws ProcessException
   {
      checkInside (context, name, 0);
   }

   protected void checkInside (Context context, String name, int level) throws ProcessException
   {
      // Level counts down from the stack top and the nearest match decides. A command's own name
      // is pushed only after its begin, so during begin level 0 means name is the directly
      // enclosing block.
      if (!context.inside (name, level))
      {
         throw new ProcessException ("Not allowed outside " + name + " on level " + level);
      }
   }

   public void end (Context context) throws ProcessException
   {
   }
}
