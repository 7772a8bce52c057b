/*
 * Runs whole conversions end to end. Each test writes source documents into a JUnit temporary
 * folder, loads a handler class by name, points it at an out folder and lets a Processor walk the
 * input, then reads the generated files back. Output mirrors the input path below out, so
 * docs/sub/page.dpp becomes out/docs/sub/page.html or .tex.
 */
package dpp;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;

/**
 * Conversions run the way Main runs them, into a temporary folder.
 */
class JobsTest
{
   @TempDir
   Path tmp;

   /**
    * Smallest complete document: plus lines open PAGE, LAYOUT, WINDOW and TEXT, minus lines close
    * them in reverse order, and hello is the text the tests look for.
    */
   private static final String[] PAGE = { "+PAGE", "+LAYOUT", "+WINDOW", "+TEXT", "hello", "-TEXT", "-WINDOW", "-LAYOUT", "-PAGE" };

   /**
    * Missing parent folders are created first, so nested names like docs/sub/page.dpp work.
    */
   private Path write (String name, String... lines) throws IOException
   {
      Path p = tmp.resolve (name);
      Files.createDirectories (p.getParent());
      return Files.write (p, Arrays.asList (lines));
   }

   private void convert (String handler, Path input) throws Exception
   {
      // Any Handler subclass with a public no-argument constructor fits; params gets the output
      // folder as its only argument before any file is processed.
      Handler h = (Handler) Class.forName (handler).getDeclaredConstructor().newInstance();
      h.params (new String[] { tmp.resolve ("out").toString() });
      // As the later tests show, processDir takes a single document file as well as a folder.
      new Processor (h).processDir (input.toFile());
   }

   private String read (String name) throws IOException
   {
      return Files.readString (tmp.resolve ("out").resolve (name));
   }

   private void writeTree() throws IOException
   {
      write ("docs/index.dpp", PAGE);
      write ("docs/sub/page.dpp", PAGE);
      // Its +NOPE line would fail as a document, so the run passing with no copy of it in out
      // shows non-.dpp files are skipped.
      write ("docs/notes.txt", "+NOPE");
   }

   @Test
   void leporeloWritesHtmlTreeLinkingTheStylesheet() throws Exception
   {
      writeTree();
      convert ("dpp.handler.Leporelo", tmp.resolve ("docs"));
      // The stylesheet link is relative to each page: no prefix at the top level, ../ for a page
      // one folder deeper.
      assertTrue (read ("docs/index.html").contains ("href=\"leporelo/style.css\""));
      String page = read ("docs/sub/page.html");
      assertTrue (page.contains ("href=\"../leporelo/style.css\""), page);
      assertTrue (page.contains ("<div class=\"window-text\">\nhello\n"), page);
      assertFalse (Files.exists (tmp.resolve ("out/docs/notes.txt")));
   }

   @Test
   void latexWritesTexTreeWithPreamble() throws Exception
   {
      writeTree();
      convert ("dpp.handler.Latex", tmp.resolve ("docs"));
      assertTrue (Files.exists (tmp.resolve ("out/docs/index.tex")));
      String page = read ("docs/sub/page.tex");
      assertTrue (page.startsWith ("\\documentclass[final,a4,10pt]{article}\n"), page);
      assertTrue (page.contains ("\\begin{document}\nhello\n\\end{document}\n"), page);
   }

   @Test
   void variablesReachTextArgumentsAndTitle() throws Exception
   {
      // The escaped space keeps My Page one value. $(name) expands in arguments, after the
      // semicolon and in plain lines, an unset name expands to nothing, and TITLE also fills the
      // page title.
      Path doc = write ("vars.dpp", ".SET TITLE My\\ Page", ".SET url x.html", "+PAGE", "+LAYOUT", "+WINDOW", "+TEXT",
                        ".REF $(url);see $(TITLE)", ".PRINT TITLE", "$(unset)end", "-TEXT", "-WINDOW", "-LAYOUT", "-PAGE");
      convert ("dpp.handler.Leporelo", doc);
      String html = read ("vars.html");
      assertTrue (html.contains ("<title>My Page</title>"), html);
      assertTrue (html.contains ("<a href=\"x.html\" class=\"ref\">see My Page\n</a>My Page\nend\n"), html);
   }

   @Test
   void includeWritesIntoTheIncludingOutput() throws Exception
   {
      // The included file's variables serve its own later lines, and its output lands in
      // main.html.
      Path part = write ("part.inc", ".SET who you", ".STRONG;included for $(who)");
      Path doc = write ("main.dpp", "+PAGE", "+LAYOUT", "+WINDOW", "+TEXT", ".INCLUDE " + part, "-TEXT", "-WINDOW", "-LAYOUT", "-PAGE");
      convert ("dpp.handler.Leporelo", doc);
      String html = read ("main.html");
      assertTrue (html.contains ("<span class=\"strong\">included for you\n</span>"), html);
   }

   @Test
   void layoutAndImageConvertWithBothHandlers() throws Exception
   {
      // Widths 1 and 2 give 1/3 and 2/3 of the page, written as 33% and 66%; two windows take
      // exactly one separator.
      Path doc = write ("cols.dpp", "+PAGE", "+LAYOUT 1 2", "+WINDOW", "+TEXT", "+IMAGE pic.png", "A caption", "-IMAGE",
                        "-TEXT", "-WINDOW", ".LAYOUT-SEPARATOR", "+WINDOW", "-WINDOW", "-LAYOUT", "-PAGE");
      convert ("dpp.handler.Leporelo", doc);
      String html = read ("cols.html");
      assertTrue (html.contains ("width: 33%") && html.contains ("width: 66%"), html);
      assertTrue (html.contains ("<img src=\"pic.png\" class=\"image-img\"/>"), html);
      convert ("dpp.handler.Latex", doc);
      assertTrue (read ("cols.tex").contains ("\\begin{document}\nA caption\n\\end{document}"));
   }

   /**
    * The lines are joined by a bar, and ~ separates the fields so commas in messages don't split
    * them. Comment and blank lines still count, so in the third case the failing line is the
    * fourth.
    */
   @ParameterizedTest
   @CsvSource (delimiter = '~', value = {
      "#|+NOPE ~ 2 ~ Command not found for \"NOPE\"",
      "+LIST|+ITEM|-LIST ~ 3 ~ \"ITEM\" expected, \"LIST\" got instead",
      "+LIST|#||.STRONG;.ITEM;x ~ 4 ~ Not allowed outside LIST on level 0",
      "+SET x ~ 1 ~ Wrong number of arguments (2 expected, 1 got)",
      "+PAGE|+LAYOUT|.LAYOUT-SEPARATOR ~ 3 ~ No separators allowed in this layout",
      "+PAGE|+LAYOUT 1 2|.LAYOUT-SEPARATOR|.LAYOUT-SEPARATOR ~ 4 ~ Only 1 separators allowed in this layout",
      "+PAGE|+LAYOUT 1 x ~ 2 ~ Cannot parse layout width value as number: \"x\"" })
   void errorsNameTheLine (String lines, int line, String message) throws Exception
   {
      // The -1 limit keeps empty strings between adjacent bars, so || stands for a blank line.
      Path doc = write ("bad.dpp", lines.split ("\\|", -1));
      ProcessException e = assertThrows (ProcessException.class, () -> convert ("dpp.handler.Leporelo", doc));
      assertEquals ("Error while processing file \"" + doc.toRealPath() + "\"", e.getMessage());
      String chain = "";
      // The first cause must start with the line number; the expected fragment may sit at any
      // depth of the chain.
      for (Throwable t = e.getCause(); t != null; t = t.getCause())
      {
         chain += t.getMessage() + "\n";
      }
      assertTrue (chain.startsWith ("Process error at line " + line + " "), chain);
      assertTrue (chain.contains (message), chain);
   }
}
