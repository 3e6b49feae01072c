/*
 * Html.fromHtml calls handleTag for each opening and closing of a tag it does not know, passing
 * the text built so far. center and code take two steps. Opening leaves a zero-length mark at the
 * current end. Closing finds the latest mark of the same span class and puts a real span from that
 * mark to the current end. hr acts only on opening.
 */
package app.core;

import android.text.Editable;
import android.text.Html;
import android.text.Layout;
import android.text.Spannable;
import android.text.style.AlignmentSpan;
import android.text.style.TypefaceSpan;

import org.xml.sax.XMLReader;

/**
 * Renders the tags Html.fromHtml leaves to its caller in the info pages: {@code <center>}
 * (centred text), {@code <code>} (monospace) and {@code <hr>} (a paragraph break).
 */
public class HtmlTagHandler implements Html.TagHandler {

    @Override
    public void handleTag(boolean opening, String tag, Editable output, XMLReader xmlReader) {
        if (tag.equalsIgnoreCase("center")) {
            span(opening, output, new AlignmentSpan.Standard(Layout.Alignment.ALIGN_CENTER));
        } else if (tag.equalsIgnoreCase("code")) {
            span(opening, output, new TypefaceSpan("monospace"));
        } else if (tag.equalsIgnoreCase("hr") && opening) {
            output.append("\n\n");
        }
    }

    /** Marks where a tag opens; on closing, stretches the mark of the same kind over the text. */
    private static void span(boolean opening, Editable output, Object what) {
        int length = output.length();
        if (opening) {
            output.setSpan(what, length, length, Spannable.SPAN_MARK_MARK);
            return;
        }
        // Only spans of the same class are searched, so an open center mark never closes a code
        // tag.
        Object[] marks = output.getSpans(0, length, what.getClass());
        // Searching from the end finds the most recent open mark, so nested tags of one kind close
        // innermost first.
        for (int i = marks.length - 1; i >= 0; i--) {
            // Finished spans are EXCLUSIVE_EXCLUSIVE, so this flag check matches only open marks.
            if (output.getSpanFlags(marks[i]) == Spannable.SPAN_MARK_MARK) {
                int start = output.getSpanStart(marks[i]);
                output.removeSpan(marks[i]);
                // An element with no text leaves no span at all.
                if (start != length) {
                    output.setSpan(what, start, length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                return;
            }
        }
    }
}
