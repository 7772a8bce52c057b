/*
 * Writes HTML markup through the Renderer print methods: paired tags, self-closing elements,
 * blocks as div, inlines as span with a class, plus header, meta and link helpers. Methods ending
 * in l add a newline after the tag. Only element text passed to pe, render and renderInline, and
 * the meta values, go through encode; attribute strings, styles, href and src are written as
 * given.
 */
package dpp;

/**
 * HTML renderer. It do not ensure well formed HTML.
 */
public class HtmlRenderer extends Renderer
{
   /* Basics */

   public void comment (String value) throws ProcessException
   {
      p ("<!-- "); p (value); p (" -->");
   }

   /**
    * Escapes the five XML special characters, so "a<b" becomes "a&lt;b". A null input returns
    * null.
    */
   public String encode (String string)
   {
      if (string == null) { return null; }
      StringBuffer b = new StringBuffer();
      for (int i = 0; i < string.length(); i++)
      {
         char c = string.charAt(i);
         switch (c)
         {
            case '<': b.append ("&lt;"); break;
            case '>': b.append ("&gt;"); break;
            case '&': b.append ("&amp;"); break;
            case '"': b.append ("&quot;"); break;
            case '\'': b.append ("&apos;"); break;
            default: b.append (c);
         }
      }
      return b.toString();
   }

   public void pe (String line) throws ProcessException
   {
      p (encode (line));
   }

   public void begin (String tag) throws ProcessException
   {
      begin (tag, null);
   }

   /**
    * args is raw attribute text placed after one space, so begin("p", "id=\"x\"") writes <p
    * id="x">; null writes just <p>.
    */
   public void begin (String tag, String args) throws ProcessException
   {
      p ("<"); p (tag);
      if (args != null) { p (" "); p (args); }
      p (">");
   }

   public void beginl (String tag) throws ProcessException
   {
      beginl (tag, null);
   }

   public void beginl (String tag, String args) throws ProcessException
   {
      begin (tag, args);
      pl();
   }

   public void end (String tag) throws ProcessException
   {
      p ("</"); p (tag); p (">");
   }

   public void endl (String tag) throws ProcessException
   {
      end (tag);
      pl();
   }

   /* Universal */

   public void render (String tag, String args) throws ProcessException
   {
      render (tag, args, null);
   }

   /**
    * With text this writes an open tag, the escaped text and a close tag; without it, one
    * self-closing element, so render("br", null) writes <br/>.
    */
   public void render (String tag, String args, String text) throws ProcessException
   {
      if (text != null)
      {
         begin (tag, args); pe (text); end (tag);
      }
      else
      {
         p ("<"); p (tag);
         if (args != null) { p (" "); p (args); }
         p ("/>");
      }
   }

   public void renderl (String tag, String args) throws ProcessException
   {
      renderl (tag, args, null);
   }

   public void renderl (String tag, String args, String text) throws ProcessException
   {
      render (tag, args, text);
      pl();
   }

   /* Headers */

   public void renderXmlHeader() throws ProcessException
   {
      pl ("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
   }

   /** v@todo implement selection of DTD based on configuration. */
   public void renderDoctype() throws ProcessException
   {
      pl ("<!DOCTYPE html PUBLIC \"-//W3C//DTD XHTML 1.0 Strict//EN\" \"http://www.w3.org/TR/xhtml1/DTD/xhtml1-strict.dtd\">");
   }

   /* HTML */

   /* v@todo implement optional language and locale */
   public void beginHtml() throws ProcessException
   {
      beginl ("html", "xmlns=\"http://www.w3.org/1999/xhtml\" xml:lang=\"en\" lang=\"en\"");
   }

   public void endHtml() throws ProcessException
   {
      endl ("html");
   }

   /* Meta */

   public void renderMeta (String name, String content) throws ProcessException
   {
      // Both values are escaped because they land inside quoted attribute values.
      renderl ("meta", "name=\"" + encode (name) + "\" content=\"" + encode (content) + "\"");
   }

   /* Blocks */

   public void beginBlock (String style) throws ProcessException
   {
      beginBlock (style, true);
   }

   public void beginBlock (String style, boolean newline) throws ProcessException
   {
      // A null style gives a plain <div> with no class attribute.
      begin ("div", style != null ? "class=\"" + style + "\"" : null);
      if (newline) { pl(); }
   }

   public void endBlock() throws ProcessException
   {
      endBlock (null);
   }

   /* v@todo rename comment to commentId */
   public void endBlock (String comment) throws ProcessException
   {
      // The comment follows the closing tag, so endBlock("main") writes </div><!-- .main --> and
      // then a newline.
      end ("div");
      if (comment != null) { comment ("." + comment); }
      pl();
   }

   public void renderBlock (String style) throws ProcessException
   {
      // No newline is written between the tags, so renderBlock("x") writes <div class="x"></div>
      // followed by one newline.
      beginBlock (style, false);
      endBlock();
   }

   /* Inlines */

   public void beginInline (String style) throws ProcessException
   {
      begin ("span", "class=\"" + style + "\"");
   }

   public void endInline() throws ProcessException
   {
      end ("span");
   }

   public void renderInline (String style, String text) throws ProcessException
   {
      beginInline (style);
      // A null text gives an empty span.
      if (text != null) pe (text);
      endInline();
   }

   /* Links */

   public void renderStyleLink (String href) throws ProcessException
   {
      renderLink ("stylesheet", "text/css", href);
   }

   public void renderLink (String rel, String type, String href) throws ProcessException
   {
      // renderStyleLink("a.css") reaches here and writes <link rel="stylesheet" type="text/css"
      // href="a.css"/> plus a newline.
      renderl ("link", "rel=\"" + rel + "\" type=\"" + type + "\" href=\"" + href + "\"");
   }

   /* Images */

   public void img (String clazz, String src) throws ProcessException
   {
      // Self-closing, since render gets no text.
      render ("img", "class=\"" + clazz + "\" src=\"" + src + "\"");
   }
}
