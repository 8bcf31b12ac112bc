package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Pages of text from word.txt. In that file a line "#n" opens section n, a line "@key" opens
 * an entry of the section, and a line starting with '>' opens a speaker's turn. Every other
 * line that is not blank is text, kept as a line break of its own and wrapped at word breaks
 * by layout.
 */
public final class TextRenderer {
    /**
     * Set by layout. Pages are numbered from 1.
     */
    public int pageCount;
    private int lineHeight;
    private int lineGap;
    private String text;
    private Vector pages = new Vector();
    /**
     * Holds one Boolean per entry of pages, at the same index.
     */
    private Vector speakerPages = new Vector();

    public TextRenderer(int lineHeight, int lineGap) {
        this.lineHeight = lineHeight;
        this.lineGap = lineGap;
    }

    /**
     * Keeps the text of the given section, and within it the entry named key when key is not
     * null. A missing section or entry leaves no text.
     */
    public final void loadSection(String path, int section, String key) {
        // Cleared first, so a failed read or a missing section never leaves the previous text.
        this.text = null;
        String all = readAll(path);
        if (all == null) {
            return;
        }
        // The marker must equal the whole trimmed line, so "#3" does not open on a line "#30". Any
        // other line starting with '#' ends the section.
        String part = between(all, "#" + section);
        if (part != null && key != null) {
            part = between(part, "@" + key);
        }
        this.text = part;
    }

    /**
     * The lines after the line that equals marker, up to the next line that starts with the
     * marker's first character.
     */
    private static String between(String source, String marker) {
        // Stays null until the marker line is found. After that it is "", so a found but empty
        // body gives "" and not null.
        String body = null;
        StringBuffer out = new StringBuffer();
        int start = 0;
        while (start < source.length()) {
            int end = source.indexOf('\n', start);
            if (end < 0) {
                end = source.length();
            }
            // trim also drops a trailing '\r', so files with CRLF line ends split the same way.
            String line = source.substring(start, end).trim();
            start = end + 1;
            if (line.length() == 0) {
                continue;
            }
            // Before the marker, other lines with its first character are skipped. After it, the
            // first such line ends the body.
            if (line.charAt(0) == marker.charAt(0)) {
                if (body != null) {
                    break;
                }
                if (line.equals(marker)) {
                    body = "";
                }
            } else if (body != null) {
                // Every kept line ends in '\n', and layout relies on that to split lines.
                out.append(line).append('\n');
            }
        }
        return body == null ? null : out.toString();
    }

    private static String readAll(String path) {
        try {
            // A missing resource gives a null stream, and the first read then throws, which ends
            // in null.
            InputStream in = "a".getClass().getResourceAsStream(path);
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            int b;
            while ((b = in.read()) != -1) {
                bytes.write(b);
            }
            in.close();
            return new String(bytes.toByteArray(), "UTF-8");
        } catch (Exception e) {
            System.out.println(path + ": " + e);
            return null;
        }
    }

    /**
     * Wraps the text to width and cuts it into pages of the lines that fit in height. Each
     * speaker's turn starts a page; every turn but the first is a speaker change.
     */
    public final void layout(Font font, int lineGap, int width, int height) {
        // Kept for later drawPage calls, which space lines with the last gap given here.
        this.lineGap = lineGap;
        this.pages.removeAllElements();
        this.speakerPages.removeAllElements();
        // With height 100, lineHeight 12 and gap 4, a page holds 100 / 16 = 6 lines. It holds at
        // least 1, even when height is smaller than one line.
        int perPage = Math.max(1, height / (this.lineHeight + lineGap));
        Vector page = new Vector();
        boolean firstTurn = true;
        boolean speakerChange = false;
        int start = 0;
        while (this.text != null && start < this.text.length()) {
            int end = this.text.indexOf('\n', start);
            // Every line of text ends in '\n', as between builds it, so end is never -1 here.
            String line = this.text.substring(start, end);
            start = end + 1;
            if (line.startsWith(">")) {
                // The rest of a '>' line is the turn's first text line. A bare '>' still adds one
                // empty row.
                line = line.substring(1).trim();
                // The page is only closed when it holds lines, so a turn at the very start makes
                // no empty page.
                if (page.size() > 0) {
                    addPage(page, speakerChange);
                    page = new Vector();
                }
                // The flag belongs to the page the turn opens and is passed on to addPage when
                // that page closes.
                speakerChange = !firstTurn;
                firstTurn = false;
            }
            String row = "";
            int wordStart = 0;
            // The bound is <=, so the text after the last space is still taken as a word. Two
            // spaces in a row give an empty word.
            while (wordStart <= line.length()) {
                int wordEnd = line.indexOf(' ', wordStart);
                if (wordEnd < 0) {
                    wordEnd = line.length();
                }
                String word = line.substring(wordStart, wordEnd);
                wordStart = wordEnd + 1;
                // A word wider than width on its own is not broken. It takes a row of its own and
                // runs past the width.
                if (row.length() > 0 && font.stringWidth(row + " " + word) > width) {
                    speakerChange = addLine(page, row, perPage, speakerChange);
                    row = word;
                } else {
                    row = row.length() > 0 ? row + " " + word : word;
                }
            }
            speakerChange = addLine(page, row, perPage, speakerChange);
        }
        if (page.size() > 0) {
            addPage(page, speakerChange);
        }
        this.pageCount = this.pages.size();
    }

    /**
     * Adds a line, first closing the page when it is full. Returns whether the page that the
     * line stands on still starts a speaker's turn.
     */
    private boolean addLine(Vector page, String row, int perPage, boolean speakerChange) {
        // addPage copies the lines out, so the same Vector can be emptied and reused for the next
        // page.
        if (page.size() == perPage) {
            addPage(page, speakerChange);
            page.removeAllElements();
            // A page that continues a turn is not a speaker change.
            speakerChange = false;
        }
        page.addElement(row);
        return speakerChange;
    }

    private void addPage(Vector page, boolean speakerChange) {
        String[] lines = new String[page.size()];
        page.copyInto(lines);
        this.pages.addElement(lines);
        this.speakerPages.addElement(speakerChange ? Boolean.TRUE : Boolean.FALSE);
    }

    public final void drawPage(Graphics g, int page, int x, int y) {
        drawPageSpaced(g, page, x, y, this.lineGap);
    }

    public final void drawPageSpaced(Graphics g, int page, int x, int y, int lineGap) {
        // A page outside 1..pageCount draws nothing.
        if (page < 1 || page > this.pageCount) {
            return;
        }
        String[] lines = (String[]) this.pages.elementAt(page - 1);
        for (int i = 0; i < lines.length; i++) {
            g.drawString(lines[i], x, y + i * (this.lineHeight + lineGap), Graphics.TOP | Graphics.LEFT);
        }
    }

    public final boolean isSpeakerChange(int page) {
        return page >= 1 && page <= this.pageCount && ((Boolean) this.speakerPages.elementAt(page - 1)).booleanValue();
    }

    public final boolean isFinished(int page) {
        // With no pages, page 1 already counts as finished.
        return page > this.pageCount;
    }

    public final void reset() {
        this.text = null;
        this.pages.removeAllElements();
        this.speakerPages.removeAllElements();
        this.pageCount = 0;
    }
}
