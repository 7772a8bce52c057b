/*
 * Renders the document commands as an HTML page through one HtmlRenderer that all command objects
 * share. The constructor registers a CommonCommand for each name, and most of them delegate to
 * begin/end helper pairs that open nested named blocks and close them in exactly the reverse
 * order. LAYOUT and LAYOUT-SEPARATOR share state through the context keys "layout-widths" and
 * "layout-separators", and PAGE reads the "path" key, which only open sets. So open has to run
 * before PAGE begins. renderText and emptyLines choose their output from the commands currently
 * open.
 */
package dpp.handler;

import dpp.CommonCommand;
import dpp.CommonCommandHandler;
import dpp.Context;
import dpp.HtmlRenderer;
import dpp.ProcessException;

import java.io.File;

public class Leporelo extends CommonCommandHandler {

    /**
     * The inherited renderer, held under its concrete type so that HTML-specific calls need no
     * cast at each use.
     */
    private HtmlRenderer r;
    
    public Leporelo() {
        super(new HtmlRenderer());
        r = (HtmlRenderer) renderer;
        
        // === STRUCTURE ELEMENTS ==========================================

        addCommand("PAGE", new CommonCommand() {
            public void begin(Context context, String[] args) throws ProcessException {
                checkArgCount(args, 0);
                // Builds the relative prefix to the stylesheet from the slashes in the source
                // path: "a/b/index.dpp" has 2 slashes, so the prefix is "../leporelo". Paths with
                // 0 or 1 slash give plain "leporelo". A null path, when open has not run, throws
                // at length().
                String path = (String) context.get("path");
                int upLevel = 0;
                for (int i = 0; i < path.length(); i++)
                    if (path.charAt(i) == '/') upLevel++;
                String up = "";
                for (int i = 0; i < upLevel-1; i++) up += "../";
                String leporelo = up + "leporelo";
            
                // Writes the header, the doctype, a head holding title, charset meta and
                // stylesheet link, then the body, a centered div and the frame, which wraps all
                // later page content.
                r.renderXmlHeader();
                r.renderDoctype();

                r.beginHtml();
                r.beginl("head");
                r.renderl("title", null, String.valueOf(context.get("TITLE"))); 
                r.renderl("meta", "http-equiv=\"Content-Type\" content=\"text/html; charset=UTF-8\"", null);
                r.renderStyleLink(leporelo + "/style.css");
                r.endl("head");
                
                r.beginl("body");
                r.begin("div", "align=\"center\"");

                beginFrame();
            }

            // Closes in reverse: the frame first, then the no-name endBlock call sits where the
            // centered div opened in begin must close, then body and html.
            public void end(Context context) throws ProcessException {
                endFrame();
                r.endBlock();

                r.endl("body");
                r.endHtml();
            }
        });
        
        addCommand("WINDOW", new CommonCommand() {
            public void begin(Context context, String[] args) throws ProcessException {
                checkArgCount(args, 0);
                beginWindow();
            }

            public void end(Context context) throws ProcessException {
                // A clear block becomes the last child of the window content before the five
                // window blocks close.
                renderClear();
                endWindow();
            }
        });

        addCommand("TITLE", new CommonCommand() {
            public void begin(Context context, String[] args) throws ProcessException {
                checkArgCount(args, 0);
                checkInside(context, "WINDOW");
                // The title block sits inside the stripe blocks, so end closes the title first.
                beginWindowStripe();
                beginTitle();
            }

            public void end(Context context) throws ProcessException {
                endTitle();
                endWindowStripe();
            }
        });

        addCommand("LIST", new CommonCommand() {
            public void begin(Context context, String[] args) throws ProcessException {
                checkArgCount(args, 0);
                r.beginBlock("list");
            }

            public void end(Context context) throws ProcessException {
                r.endBlock("list");
            }
        });

        addCommand("ITEM", new CommonCommand() {
            public void begin(Context context, String[] args) throws ProcessException {
                checkArgCount(args, 0);
                checkInside(context, "LIST");
                r.beginBlock("list-item");
            }
    
            public void end(Context context) throws ProcessException {
                r.endBlock("list-item");
            }
        });

        addCommand("TEXT", new CommonCommand() {
            public void begin(Context context, String[] args) throws ProcessException {
                checkInside(context, "WINDOW");
                r.beginBlock("window-text");
            }
            public void end(Context context) throws ProcessException {
                r.endBlock("window-text");
            }
        });
        
        
        // === LAYOUT ELEMENTS =============================================

        addCommand("LAYOUT", new CommonCommand() {
            public void begin(Context context, String[] args) throws ProcessException {
                checkInside(context, "PAGE");
                // With no widths given, LAYOUT is one column of weight 1.
                if (args.length == 0) args = new String[] { "1" };
                int[] widths = new int[args.length];
                int sum = 0;
                for (int i = 0; i < widths.length; i++) {
                    int val;
                    try { val = Integer.parseInt(args[i]); }
                    catch (Exception e) { 
                        throw new ProcessException("Cannot parse layout width value " +
                                       "as number: \"" + args[i] + "\"", e);
                    }
                    sum += val;
                    widths[i] = val;
                }
                // Turns the weights into whole percentages, truncated: "1 2" has sum 3 and gives
                // 33 and 66, while "2 3" gives 40 and 60. Weights that sum to 0 throw
                // ArithmeticException here.
                for (int i = 0; i < widths.length; i++) widths[i] = widths[i]*100/sum;
                context.set("layout-widths", widths);
                // Counts the separators already seen in this layout, for LAYOUT-SEPARATOR to check
                // against.
                context.set("layout-separators", new Integer(0));

                // A single column uses a plain gap block, while several columns build a table and
                // open the first cell.
                if (widths.length == 1) {
                    beginLayoutGap();
                } else {
                    beginLayout();
                    beginLayoutCell(widths[0], true);
                }
            }
            public void end(Context context) throws ProcessException {
                // Reads the widths back from the context so that end takes the same branch begin
                // took.
                if (((int[]) context.get("layout-widths")).length == 1) {
                    endLayoutGap();
                } else {
                    endLayoutCell();
                    endLayout();
                }
            }
        });

        // Closes the current cell and opens the next one. With 3 widths, separators 0 and 1 open
        // cells 1 and 2, and a third throws "Only 2 separators allowed".
        addCommand("LAYOUT-SEPARATOR", new CommonCommand() {
            public void begin(Context context, String[] args) throws ProcessException {
                checkInside(context, "LAYOUT");
                int[] widths = (int[]) context.get("layout-widths");
                int sep = ((Integer) context.get("layout-separators")).intValue();
                if (widths.length == 1)
                    throw new ProcessException("No separators allowed in this layout");
                if (sep >= widths.length - 1)
                    throw new ProcessException("Only " + (widths.length-1) + " separators " +
                                   "allowed in this layout");
                endLayoutCell();
                beginLayoutCell(widths[sep+1], false);
                context.set("layout-separators", new Integer(sep+1));
            }
        });

        
        // === INLINE ELEMENTS =============================================

        addCommand("REF", new CommonCommand() {
            public void begin(Context context, String[] args) throws ProcessException {
                checkArgCount(args, 1);
                // The target is passed through r.encode before it is placed inside the quoted
                // attribute.
                r.begin("a", "href=\"" + r.encode(args[0]) + "\" class=\"ref\"");
            }
            public void end(Context context) throws ProcessException {
                r.end("a");
            }
        });
        
        addCommand("IMAGE", new CommonCommand() {
            public void begin(Context context, String[] args) throws ProcessException {
                checkInside(context, "TEXT");
                checkArgCount(args, 1);
                // Opens the image wrappers with the picture already emitted, so the command's body
                // text lands in the image-text block beneath it.
                beginImage(args[0]);
            }
            public void end(Context context) throws ProcessException {
                endImage();
            }
        });
        
        addCommand("CODE", new CommonCommand() {
            public void begin(Context context, String[] args) throws ProcessException {
                checkInside(context, "TEXT");
                r.beginBlock("code", false);
            }
            public void end(Context context) throws ProcessException {
                r.endBlock("code");
            }
        });
        
        addCommand("STRONG", new CommonCommand() {
            public void begin(Context context, String[] args) throws ProcessException {
                r.beginInline("strong");
            }
            public void end(Context context) throws ProcessException {
                r.endInline();
            }
        });
        
        
        // === MISC COMMANDS ===============================================
        
        addCommand("HEADER", new CommonCommand() {
            public void begin(Context context, String[] args) throws ProcessException {
                checkInside(context, "TEXT");
                if (args.length != 1 && args.length != 2)
                    throw new ProcessException("Wrong number of arguments - " +
                                                "only 1 or 2 allowed (got " + args.length + ")");
                // A non-numeric level throws the unchecked NumberFormatException. An optional
                // second argument writes an empty named anchor just before the header-N block, for
                // example header-2.
                int value = Integer.parseInt(args[0]);
                if (args.length == 2) { 
                    r.begin("a", "name=\"" + r.encode(args[1]) + "\"");
                    r.end("a"); 
                }
                r.beginBlock("header-" + value);
            }

            public void end(Context context) throws ProcessException {
                // Passes the pattern "header-*" rather than the exact name, so end never has to
                // know which level begin used.
                r.endBlock("header-*");
            }
        });
        
        // Writes nothing itself; renderText checks for an open RAW and then writes its text
        // unchanged.
        addCommand("RAW", new CommonCommand() {
            public void begin(Context context, String[] args) throws ProcessException {
            }
        });
    }
    
    
    /**
     * Opens five nested window blocks; endWindow has to close them in the reverse order.
     */
    public void beginWindow() throws ProcessException {
        r.beginBlock("window");
        r.beginBlock("window-tshade");
        r.beginBlock("window-lshade");
        r.beginBlock("window-ltshade");
        r.beginBlock("window-content");
    }
    
    public void endWindow() throws ProcessException {
        r.endBlock("window-content");
        r.endBlock("window-ltshade");
        r.endBlock("window-lshade");
        r.endBlock("window-tshade");
        r.endBlock("window");
    }
    
    /**
     * Six wrapper blocks and a gap come before frame-content; endFrame closes them innermost
     * first.
     */
    public void beginFrame() throws ProcessException {
        r.beginBlock("frame");
        r.beginBlock("frame-rshade");
        r.beginBlock("frame-bshade");
        r.beginBlock("frame-rtshade");
        r.beginBlock("frame-lbshade");
        r.beginBlock("frame-rbshade");
        r.beginBlock("frame-gap");
        
        r.beginBlock("frame-content");
    }
    
    public void endFrame() throws ProcessException {
        r.endBlock("frame-content");
        
        r.endBlock("frame-gap");
        r.endBlock("frame-rbshade");
        r.endBlock("frame-lbshade");
        r.endBlock("frame-rtshade");
        r.endBlock("frame-bshade");
        r.endBlock("frame-rshade");
        r.endBlock("frame");
    }
    
    /**
     * The stripe wraps two nested content blocks; endWindowStripe mirrors this order.
     */
    public void beginWindowStripe() throws ProcessException {
        r.beginBlock("window-stripe");
        r.beginBlock("window-stripe-bshade");
        r.beginBlock("window-stripe-lbshade");
        
        r.beginBlock("window-stripe-content");
        r.beginBlock("window-stripe-content-2");
    }
    
    public void endWindowStripe() throws ProcessException {
        r.endBlock("window-stripe-content-2");
        r.endBlock("window-stripe-content");
        
        r.endBlock("window-stripe-lbshade");
        r.endBlock("window-stripe-bshade");
        r.endBlock("window-stripe");
    }
    
    public void beginTitle() throws ProcessException {
        r.beginBlock("title");
    }

    public void endTitle() throws ProcessException {
        r.endBlock("title");
    }
    
    /**
     * A block around a one-row full-width table; each column is a td in that row.
     */
    public void beginLayout() throws ProcessException {
        r.beginBlock("layout");

        r.beginl("table", "class=\"layout-table\" cellpadding=\"0\" cellspacing=\"0\" width=\"100%\"");
        r.beginl("tr");
    }

    public void endLayout() throws ProcessException {
        r.endl("tr");
        r.endl("table");
        
        r.endBlock("layout");
    }
    
    /**
     * The width is a percentage computed by LAYOUT. Only the first cell gets the class
     * layout-cell-first, and endLayoutCell closes either form through the pattern layout-cell*.
     */
    public void beginLayoutCell(int width, boolean first) throws ProcessException {
        r.beginl("td", "class=\"layout-cell-td\" " +
                    "style=\"width: " + width + "%;\" valign=\"top\"");
        r.beginBlock("layout-cell" + (first?"-first":""));
    }

    public void endLayoutCell() throws ProcessException {
        r.endBlock("layout-cell*");
        r.endl("td");
    }
    
    public void beginLayoutGap() throws ProcessException {
        r.beginBlock("layout-gap");
    }
    
    public void endLayoutGap() throws ProcessException {
        r.endBlock("layout-gap");
    }
    
    /**
     * Six wrapper blocks and a gap, then content holding the img tag with its encoded src, then
     * image-text for the caption.
     */
    public void beginImage(String src) throws ProcessException {
        r.beginBlock("image");
        r.beginBlock("image-rshade");
        r.beginBlock("image-bshade");
        r.beginBlock("image-rtshade");
        r.beginBlock("image-lbshade");
        r.beginBlock("image-rbshade");
        r.beginBlock("image-gap");
        
        r.beginBlock("image-content");
        r.render("img", "src=\"" + r.encode(src) + "\" class=\"image-img\"");
        r.beginBlock("image-text");
    }
    
    public void endImage() throws ProcessException {
        r.endBlock("image-text");
        r.endBlock("image-content");
        
        r.endBlock("image-gap");
        r.endBlock("image-rbshade");
        r.endBlock("image-lbshade");
        r.endBlock("image-rtshade");
        r.endBlock("image-bshade");
        r.endBlock("image-rshade");
        r.endBlock("image");
    }
    
    public void renderClear() throws ProcessException {
        r.renderBlock("clear");
    }
    
    public void params(String[] args) throws ProcessException {
        if (args.length != 1) throw new ProcessException("Wrong number of handler parameters");
        setOutputDir(args[0]);
    }

    /**
     * As in the LaTeX handler, every ".dpp" in the name is replaced, now with ".html", and the
     * path is stored for PAGE to read.
     */
    public void open(String filename) throws ProcessException {
        renderer.open(new File(outputDir, filename.replace(".dpp", ".html")));
        context.set("path", filename);
    }

    public void renderText(String text) throws ProcessException {
        // A result of zero or more means a RAW command is open. Its text is written unchanged,
        // while other text goes through pe followed by a separate line end.
        if (context.inside("RAW") >= 0) {
            r.pl(text);
        } else {
            r.pe(text);
            r.pl();
        }
    }

    /**
     * Blank lines count only inside TEXT: 1 gives a linebreak, any other count gives vspace, and 3
     * or more also add a clear block.
     */
    public void emptyLines(int count) throws ProcessException {
        if (context.inside("TEXT") < 0) return;
        r.renderBlock(count == 1 ? "linebreak" : "vspace");
        if (count > 2) renderClear();
    }

}
