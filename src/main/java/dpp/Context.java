package dpp;

import java.util.HashMap;
import java.util.Map;
import java.util.Stack;

/**
 * Stack for checking if we are inside other block or not.
 */
public class Context
{
   /**
    * Names of open blocks. The top holds the innermost block.
    */
   protected Stack stack = new Stack();

   protected Map variables = new HashMap();

   /**
    * Push value to stack.
    */
   public void push (String value)
   {
      stack.push (value);
   }

   /**
    * Pop value from stack.
    */
   public void pop (String value) throws ProcessException
   {
      if (stack.isEmpty())
      {
         throw new ProcessException ("Context stack is empty");
      }
      // Every pop must name the top entry, so blocks must close in the reverse order they were
      // opened.
      String top = (String) stack.pop();
      if (!top.equals (value))
      {
         throw new ProcessException ("\"" + top + "\" expected, \"" + value + "\" got instead");
      }
   }

   public void set (String var, Object value)
   {
      variables.put (var, value);
   }

   public Object get (String var)
   {
      return variables.get (var);
   }

   public void clear (String var)
   {
      variables.remove (var);
   }

   /**
    * Check if context is inside value at given level.
    *
    * @return -1 if not inside otherwise level deapth.
    */
   public int inside (String value)
   {
      // Returns the distance from the top to the nearest matching entry. For the stack [A, B, C]
      // with C on top, inside("C") is 0 and inside("A") is 2.
      if (stack.isEmpty()) { return -1; }

      int level = 0;
      while (level < stack.size())
      {
         if (value.equals (stack.get (stack.size() - 1 - level)))
         {
            return level;
         }
         level ++;
      }
      return -1;
   }

   /**
    * Check if at given level is given value.
    */
   public boolean inside (String value, int level)
   {
      // True only when the nearest match sits at exactly this level. A deeper duplicate does not
      // count.
      return inside (value) == level;
   }

   public String toString()
   {
      return "Context(stack=" + stack + ", variables=" + variables + ")";
   }
}
