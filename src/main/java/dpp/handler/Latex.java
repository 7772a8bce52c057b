/*
 * Turns the document commands into LaTeX source through one TexRenderer that every command object
 * shares. The constructor binds each command name to a CommonCommand whose begin and end run
 * around that command's content. Many names are bound to EmptyCommand, so their markup is dropped
 * while any text inside them still reaches renderText. params hands its single argument to
 * setOutputDir, open then creates the .tex file under outputDir and records the source path in the
 * context, and body text is escaped before it is written.
 */
package dpp.handler;

import dpp.CommonCommand;
import dpp.CommonCommandHandler;
import dpp.Context;
import dpp.ProcessException;
import dpp.TexRenderer;

import java.io.File;

public class Latex extends CommonCommandHandler {

    /**
     * The inherited renderer, held under its concrete type so that cmd, begin, end, pl and escape
     * can be called without casting at each use.
     */
    private TexRenderer r;

    /**
     * Emits nothing and takes any arguments, so for example LAYOUT widths and an IMAGE source are
     * accepted and ignored.
     */
    public class EmptyCommand extends CommonCommand {
        public void begin(Context context, String[] args) throws ProcessException {
        }

        public void end(Context context) throws ProcessException {
        }
    }

    public Latex() {
        super(new TexRenderer());
        r = (TexRenderer) renderer;
        
        // === STRUCTURE ELEMENTS ==========================================

        addCommand("PAGE", new CommonCommand() {
            // Writes the preamble in a fixed order: class, packages, page lengths, running head,
            // page style, then begin document. String.valueOf turns a missing TITLE into the text
            // "null" instead of throwing.
            public void begin(final Context context, String[] args) throws ProcessException {
                checkArgCount(args, 0);
                r.cmd("documentclass", "article", "final,a4,10pt"); r.pl();
                r.cmd("usepackage", "czech"); r.cmd("usepackage", "inputenc", "utf8");
                r.cmd("usepackage", "color", "usenames"); r.cmd("usepackage", "hyperref"); r.pl();
                setLength("topmargin", "-0.5in"); setLength("headheight", "0in");
                setLength("headsep", "0.5in"); setLength("textheight", "9in");
                setLength("textwidth", "6.5in"); setLength("oddsidemargin", "0in");
                setLength("evensidemargin", "0in"); r.pl();
                r.cmd("markright", String.valueOf(context.get("TITLE")));
                r.cmd("pagestyle", "myheadings"); r.pl();
                r.cmd("begin", "document");
            }

            // Issues two cmd calls: setlength with no argument, then the length name with its
            // value, so ("topmargin", "-0.5in") yields setlength followed by topmargin carrying
            // -0.5in.
            private void setLength(String name, String value) throws ProcessException {
                r.cmd("setlength");
                r.cmd(name, value);
            }

            public void end(Context context) throws ProcessException {
                r.cmd("end", "document");
            }
        });
        
        // Produces no LaTeX, but TITLE still checks that it sits inside a WINDOW.
        addCommand("WINDOW", new EmptyCommand());

        addCommand("TITLE", new CommonCommand() {
            public void begin(Context context, String[] args) throws ProcessException {
                checkArgCount(args, 0);
                checkInside(context, "WINDOW");
                // The title body falls between r.begin() here and r.end() in end, so it becomes
                // the content of the unnumbered section.
                r.cmd("section*");
                r.begin();
            }
            public void end(Context context) throws ProcessException {
                r.end();
            }
        });

        addCommand("LIST", new CommonCommand() {
            public void begin(Context context, String[] args) throws ProcessException {
                checkArgCount(args, 0);
                r.cmd("begin", "itemize");
            }
            public void end(Context context) throws ProcessException {
                r.cmd("end", "itemize");
            }
        });

        addCommand("ITEM", new CommonCommand() {
            public void begin(Context context, String[] args) throws ProcessException {
                checkArgCount(args, 0);
                checkInside(context, "LIST");
                // Only the item marker is written; end adds nothing, because in LaTeX an item runs
                // until the next item or the end of the itemize.
                r.cmd("item");
            }
            public void end(Context context) throws ProcessException {
            }
        });
        addCommand("TEXT", new EmptyCommand());

        
        // === LAYOUT ELEMENTS =============================================

        addCommand("LAYOUT", new EmptyCommand());
        addCommand("LAYOUT-SEPARATOR", new EmptyCommand());

        
        // === INLINE ELEMENTS =============================================

        addCommand("REF", new CommonCommand() {
            public void begin(Context context, String[] args) throws ProcessException {
                checkArgCount(args, 1);
                // Opens two nested groups, colour outside and link inside, which is why end calls
                // r.end() twice.
                r.cmd("textcolor", "Blue"); r.begin();
                r.cmd("href", args[0]); r.begin();
            }
            public void end(Context context) throws ProcessException {
                r.end(); r.end();
            }
        });
        
        addCommand("IMAGE", new EmptyCommand());
        addCommand("CODE", new EmptyCommand());
        addCommand("STRONG", new EmptyCommand());

    
        // === MISC COMMANDS ===============================================
        
        addCommand("HEADER", new CommonCommand() {
            public void begin(Context context, String[] args) throws ProcessException {
                checkInside(context, "TEXT");
                // A second argument is accepted but never read in this handler.
                if (args.length != 1 && args.length != 2)
                    throw new ProcessException("Wrong number of arguments - " +
                                                "only 1 or 2 allowed (got " + args.length + ")");
                // A non-numeric level throws the unchecked NumberFormatException rather than
                // ProcessException. Level 1 gives subsection*, and any other number, such as 2 or
                // 5, gives subsubsection*.
                int value = Integer.parseInt(args[0]);
                r.cmd(value == 1 ? "subsection*" : "subsubsection*");
                r.begin();
            }
            public void end(Context context) throws ProcessException {
                r.end();
            }
        });
        
        addCommand("RAW", new EmptyCommand());
    }
    
    public void params(String[] args) throws ProcessException {
        if (args.length != 1) throw new ProcessException("Wrong number of handler parameters");
        setOutputDir(args[0]);
    }

    public void open(String filename) throws ProcessException {
        // String.replace swaps every ".dpp" in the name, not only the extension, so "a.dpp.dpp"
        // becomes "a.tex.tex", and a name without ".dpp" is kept unchanged.
        renderer.open(new File(outputDir, filename.replace(".dpp", ".tex")));
        context.set("path", filename);
    }

    public void renderText(String text) throws ProcessException {
        // All text is escaped, including text inside RAW, because RAW is an EmptyCommand here.
        r.pl(r.escape(text));
    }

    /**
     * Blank lines in the source produce no output in this format.
     */
    public void emptyLines(int count) throws ProcessException {
    }

}
