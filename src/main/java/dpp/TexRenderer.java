/*
 * Writes TeX through the Renderer print methods, escaping a fixed set of characters in command
 * arguments and turning arrows into math symbols.
 */
package dpp;

/**
 * Tex renderer.
 */
public class TexRenderer extends Renderer
{
   private String replace (String string, String old, String nu)
   {
      // start begins at -nu.length() so the first search starts at 0; each later search starts
      // just past the inserted text, so it is never scanned again: replacing _ with \_ in "a_b_"
      // gives "a\_b\_".
      int start = -nu.length();
      while ((start = string.indexOf (old, start + nu.length())) >= 0)
      { 
         string = string.substring (0, start) + nu + string.substring (start + old.length());
      }
      return string;
   }
   
   public String escape (String text)
   {
      // Replacements run in sequence, so where patterns overlap the earlier one wins: "<->"
      // becomes "<$\rightarrow$" because -> is replaced before <-.
      text = replace (text, "#", "\\#");
      text = replace (text, "{", "\\{");
      text = replace (text, "}", "\\}");
      text = replace (text, "|", "$|$");
      text = replace (text, "_", "\\_");
      text = replace (text, "=>", "$\\Rightarrow$");
      text = replace (text, "<=", "$\\Leftarrow$");
      text = replace (text, "->", "$\\rightarrow$");
      text = replace (text, "<-", "$\\leftarrow$");
      text = replace (text, "LaTeX", "\\LaTeX");
      return text;
   }
   
   public void cmd (String name, String arg, String options) throws ProcessException
   {
      p ("\\" + name);
      if (options != null)
      {
         // The options are written unescaped, while arg is escaped. cmd("section", "A_B") writes
         // "\section{A\_B}".
         p ("[" + options + "]");
      }
      if (arg != null)
      {
         p ("{" + escape (arg) + "}");
      }
      pl();
   }
   
   public void cmd (String name, String arg) throws ProcessException
   {
      cmd (name, arg, null);
   }
   
   public void cmd (String name) throws ProcessException
   {
      cmd (name, null);
   }
   
   public void begin() throws ProcessException
   {
      p ("{");
   }
   
   public void end() throws ProcessException
   {
      pl ("}");
   }
}
