/*
 * Checks the Processor's line rules and the renderers' escaping in isolation. Recorder turns each
 * handler callback into a string so a whole parse compares as one list, and Runs keeps
 * CommonCommandHandler's file handling while recording only text runs.
 */
package dpp;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.StringReader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The rules the conversions rest on: line forms, blank-line runs, argument splitting and the
 * renderers' escaping.
 */
class RulesTest
{
   /**
    * Records each callback the Processor makes.
    */
   static class Recorder extends Handler
   {
      List<String> calls = new ArrayList<>();

      public void params (String[] parms) { }
      public void open (String path) { }
      public void close() { }
      public void begin (String name, String[] args) { calls.add ("begin " + name + " " + Arrays.asList (args)); }
      public void end (String name) { calls.add ("end " + name); }
      public void text (String line) { calls.add ("text " + line); }
      public void emptyLines (int count) { calls.add ("empty " + count); }
   }

   @Test
   void lineFormsAndBlankRuns() throws Exception
   {
      Recorder h = new Recorder();
      // Variable values come from the handler's context; none is unset and expands to nothing.
      h.getContext().set ("v", "1");
      // Trailing spaces after -B are ignored. On a dot line the command ends at the first
      // semicolon, the rest is parsed as a line of its own, then the command closes, so .R;+N
      // opens N inside R. A lone + is text. Comments don't break a blank run, so the blanks around
      // # c report once as 2; whitespace-only lines are blank, and a run open at the end is
      // reported.
      new Processor (h).process (new StringReader (
         "+B x $(v)\n-B  \n.R y$(none);text $(v); more\n.R;+N\n+\n#c\n\n# c\n\na\n\n  \n"));
      assertEquals (Arrays.asList ("begin B [x, 1]", "end B", "begin R [y]", "text text 1; more", "end R",
                                   "begin R []", "begin N []", "end R", "text +", "empty 2", "text a", "empty 2"),
                    h.calls);
   }

   /**
    * Keeps CommonCommandHandler's own open and close, and records the text runs.
    */
   static class Runs extends CommonCommandHandler
   {
      List<String> calls = new ArrayList<>();

      Runs() { super (new HtmlRenderer()); }
      public void params (String[] parms) { setOutputDir (parms[0]); }
      public void beginText() { calls.add ("beginText"); }
      public void renderText (String text) { calls.add (text); }
      public void endText() { calls.add ("endText"); }
      public void emptyLines (int count) { }
   }

   @Test
   void eachFileEndsItsTextRun (@TempDir Path tmp) throws Exception
   {
      Path docs = Files.createDirectories (tmp.resolve ("docs"));
      Files.write (docs.resolve ("a.dpp"), Arrays.asList ("text"));
      Runs h = new Runs();
      h.params (new String[] { tmp.resolve ("out").toString() });
      new Processor (h).processDir (docs.toFile());
      // A second Processor on the same handler: endText closes each file's run, so nothing carries
      // over between passes.
      new Processor (h).processDir (docs.toFile());
      assertEquals (Arrays.asList ("beginText", "text", "endText", "beginText", "text", "endText"), h.calls);
   }

   @Test
   void openRefusesToWriteWithoutOutputFolder (@TempDir Path tmp) throws Exception
   {
      Path docs = Files.createDirectories (tmp.resolve ("docs"));
      Files.write (docs.resolve ("a.dpp"), Arrays.asList ("text"));
      // Runs never got params, so opening the first file fails with this message as the
      // exception's own.
      ProcessException e = assertThrows (ProcessException.class, () -> new Processor (new Runs()).processDir (docs.toFile()));
      assertEquals ("No output directory set", e.getMessage());
   }

   @Test
   void splitKeepsEscapedCharacters()
   {
      // Whitespace runs split words and edge whitespace is dropped; a backslash keeps the next
      // character, with t and n turning into tab and newline.
      String[] words = new Processor (new Recorder()).split ("  a\\ b  c\\td\\n \\\\ ");
      assertArrayEquals (new String[] { "a b", "c\td\n", "\\" }, words);
   }

   @Test
   void htmlEncodesSpecialCharacters()
   {
      assertEquals ("&lt;a href=&apos;x&apos;&gt;&amp;&quot;", new HtmlRenderer().encode ("<a href='x'>&\""));
   }

   @Test
   void texEscapesSpecialCharacters()
   {
      // Hashes, braces and underscores get backslashes, the bar and arrows become math symbols,
      // and the word LaTeX becomes its macro.
      assertEquals ("\\#\\#\\{x\\}\\_$|$ $\\Rightarrow$ $\\Leftarrow$ $\\rightarrow$ $\\leftarrow$ \\LaTeX",
                    new TexRenderer().escape ("##{x}_| => <= -> <- LaTeX"));
   }
}
