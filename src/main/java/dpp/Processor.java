/*
 * Reads .dpp files line by line and turns them into handler callbacks: a line starting with +
 * opens a block, - closes one, . opens and closes a block around optional inline text, and other
 * lines are text. A directory walk opens one handler output per file, while processInclude nests a
 * file into the current output. $(name) references in arguments and text are replaced from the
 * handler's context first, and each run of blank lines reaches the handler as one count.
 */
package dpp;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Processor for simple formats.
 */
public class Processor
{
   protected Handler handler;
   protected Pattern varPattern;

   public Processor (Handler handler)
   {
      this.handler = handler;
      // Linking the handler back lets its commands call processInclude.
      this.handler.setProcessor (this);

      // Matches $(name) where name is letters, digits or underscores; group 1 is the name.
      varPattern = Pattern.compile ("\\$\\(([a-zA-Z0-9_]+)\\)");
   }

   // dir //

   protected boolean isProceedable (File file) throws IOException
   {
      return file.getName().endsWith (".dpp");
   }

   public void processDir (String dir) throws IOException, ProcessException
   {
      processDir (new File (dir));
   }

   public void processDir (File dir) throws IOException, ProcessException
   {
      processDir (dir, null);
   }

   private void processDir (File file, String path) throws IOException, ProcessException
   {
      // The first call uses the root's own name, so walking docs that holds a/b.dpp gives the path
      // docs/a/b.dpp.
      String npath = path == null ? file.getName() : (path + "/" + file.getName());

      if (file.isDirectory())
      {
         // listFiles gives no fixed order, so files are handled in whatever order the file system
         // reports.
         File[] files = file.listFiles();
         for (int i = 0; i < files.length; i++)
         {
            processDir (files[i], npath);
         }
      }
      else if (isProceedable (file))
      {
         // Files not ending in .dpp are skipped; directories are entered whatever their name.
         processFile (file, npath);
      }
   }

   // file //

   protected void processFile (File file, String path) throws IOException, ProcessException
   {
      // open runs outside the try, so a failed open does not lead to close.
      handler.open (path);
      try
      {
         processInclude (file);
      }
      finally
      {
         // Closed on errors too, so the output written so far is flushed.
         handler.close();
      }
   }

   public void processInclude (File file) throws IOException, ProcessException
   {
      InputStream in = null;
      try
      {
         in = new FileInputStream (file);
         // Any failure, including one from a nested include, is wrapped with this file's canonical
         // path, so the cause chain names each enclosing file.
         process (in);
      }
      catch (Exception e)
      {
         throw new ProcessException ("Error while processing file \"" + file.getCanonicalPath() + "\"", e);
      }
      finally
      {
         if (in != null) { in.close(); }
      }
   }

   /**
    * Process input stream.
    */
   public void process (InputStream in) throws IOException, ProcessException
   {
      process (new InputStreamReader (in, "UTF-8"));
   }

   /**
    * Process lines in the reader.
    */
   public void process (Reader reader) throws IOException, ProcessException
   {
      BufferedReader in = new BufferedReader (reader);
      int lineNumber = 0;
      int emptyLines = 0;
      String line;
      while ((line = in.readLine()) != null)
      {
         lineNumber++;

         // A # line is dropped without ending a blank-line run, so blank lines on both sides of it
         // count as one run.
         if (line.startsWith ("#")) continue;

         boolean empty = line.trim().length() == 0;

         if (empty)
         {
            emptyLines++;
            continue;
         }
         else
         {
            // Blank lines are reported only when a non-blank line follows, as a count: three blank
            // lines give one emptyLines(3) before that line's callback.
            if (emptyLines > 0) 
            {
               handler.emptyLines(emptyLines); 
               emptyLines = 0;
            }

            try
            {
               processLine (line);
            }
            catch (Exception e)
            {
               // lineNumber counts every physical line, comments and blank lines included, so it
               // matches the file.
               throw new ProcessException ("Process error at line " + lineNumber + " \"" + line + "\"", e);
            }
         }
      }
      // Blank lines at the end of input are still reported.
      if (emptyLines > 0) handler.emptyLines(emptyLines); 
   }

   /**
    * Process given line. Handle line according to begin, end, text or render.
    */
   public void processLine (String line) throws ProcessException
   {
      if (line.length() == 0) { return; }
      // A one-character line is always text, so a lone + or - is not a command.
      if (line.length() == 1) { processText (line); return; }
      char c = line.charAt (0);
      String rest = line.substring(1);
      switch (c)
      {
         // "+name a b" gives begin("name", ["a", "b"]); variables are replaced in the arguments
         // but not in the name.
         case '+': processBegin (split (rest)); break;
         // The end name is only trimmed, not split or variable-replaced.
         case '-': processEnd (rest.trim()); break;
         case '.': processRender (rest); break;
         default: processText (line); break;
      }
   }

   // begin/end/render parsing //

   /**
    * Split line to words. You may quote any symbol using \ and use special
    * quoting for \n, \r and \t.
    */
   protected String[] split (String line)
   {
      List args = new ArrayList();
      StringBuffer b = new StringBuffer();
      for (int i = 0; i < line.length(); i++)
      {
         char c = line.charAt (i);
         if (Character.isWhitespace (c))
         {
            // Runs of whitespace act as one separator, and leading or trailing whitespace yields
            // no empty words.
            if (b.length() > 0) 
            { 
               args.add (b.toString());
               b.setLength(0);
            }
         }
         else
         {
            if (c == '\\')
            {
               // The character after a backslash is always kept, so "a\ b c" splits to "a b" and
               // "c". A backslash that ends the line is kept itself.
               c = ++i < line.length() ? line.charAt (i) : '\\';
               switch (c)
               {
                  case 'n': b.append ('\n'); break;
                  case 'r': b.append ('\r'); break;
                  case 't': b.append ('\t'); break;
                  default: b.append (c);
               }
            }
            else
            {
               b.append (c);
            }
         }
      }
      // Adds the last word, which no trailing whitespace ended.
      if (b.length() > 0)
      {
         args.add (b.toString());
      }
      return (String[]) args.toArray (new String[args.size()]);
   }

   /**
    * Replace all variables in string using context.
    */
   protected String replaceVars (String value) throws ProcessException
   {
      if (value == null) { return null; }
      StringBuffer b = new StringBuffer();
      Context c = handler.getContext();
      Matcher m = varPattern.matcher (value);
      int end = 0;
      // Unknown names become nothing, so with x set to 1, "a$(x)b$(y)" becomes "a1b". Replacement
      // is one pass: a value holding $(...) is not expanded again.
      while (m.find())
      {
         Object v = c.get (m.group (1));
         b.append (value.substring (end, m.start()));
         if (v != null) { b.append (v.toString()); }
         end = m.end();
      }
      if (end < value.length()) { b.append (value.substring (end)); }
      return b.toString();
   }
   
   /**
    * Process render line form.
    */
   protected void processRender (String line) throws ProcessException
   {
      String text = null;
      String tag = null;
      String[] args;
      // Only the first ; splits, and the rest is parsed again as a line, so ".b;.i;word" gives
      // begin b, begin i, text word, end i, end b.
      int ix = line.indexOf (';');
      if (ix != -1)
      {
         tag = line.substring (0, ix);
         text = line.substring (ix + 1);
      }
      else
      {
         tag = line;
      }
      String[] tagargs = split (tag);
      args = new String[tagargs.length - 1];
      for (int i = 0; i < args.length; i++)
      {
         // Arguments get variables replaced; the tag name does not.
         args[i] = replaceVars (tagargs[i + 1]);
      }
      tag = tagargs[0];
      handler.begin (tag, args);
      // The text after ; is not trimmed, so "b; hi" passes " hi" to processLine, which treats it
      // as text with the space kept.
      if (text != null) { processLine (text); }
      handler.end (tag);
   }

   /**
    * Process begin line form.
    */
   protected void processBegin (String[] tagargs) throws ProcessException
   {
      String[] args = new String[tagargs.length - 1];
      for (int i = 0; i < args.length; i++)
      {
         args[i] = replaceVars (tagargs[i + 1]);
      }
      handler.begin (tagargs[0], args);
   }

   /**
    * Process end line form.
    */
   protected void processEnd (String tag) throws ProcessException
   {
      handler.end (tag);
   }

   /**
    * Process text line.
    */
   protected void processText (String line) throws ProcessException
   {
      handler.text (replaceVars (line));
   }
}
