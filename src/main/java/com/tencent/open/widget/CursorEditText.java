/*
 * Keeps the cursor of an editable text field out of the interior of spans of one chosen class, so
 * such spans act as single units. setSpannedClassToSkip picks the class; until it is set,
 * onSelectionChanged does nothing, and after that each selection change is checked against all
 * spans of that class and reapplied through setSelection.
 */
package com.tencent.open.widget;

import android.content.Context;
import android.text.Editable;
import android.util.AttributeSet;
import android.widget.EditText;

public class CursorEditText extends EditText {
    private Class<?> mSpannedToSkip;

    public CursorEditText(Context context) {
        super(context);
    }

    public CursorEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CursorEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setSpannedClassToSkip(Class<?> clz) {
        this.mSpannedToSkip = clz;
    }

    @Override
    protected void onSelectionChanged(int selStart, int selEnd) {
        if (this.mSpannedToSkip != null) {
            Editable text = getEditableText();
            int len = text.length();
            Object[] spans = text.getSpans(0, len, this.mSpannedToSkip);
            for (Object span : spans) {
                int spanStart = text.getSpanStart(span);
                int spanEnd = text.getSpanEnd(span);
                // Comparisons are strict, so span edges count as outside: for a span 3..7,
                // selStart 5 is inside while 3 or 7 is not.
                if (selStart < spanEnd && selStart > spanStart) {
                    // Selection start lies inside a span: collapse the cursor, pushing it past any span the end is in
                    for (Object endSpan : spans) {
                        int endSpanStart = text.getSpanStart(endSpan);
                        int endSpanEnd = text.getSpanEnd(endSpan);
                        if (selEnd < endSpanEnd && selEnd > endSpanStart) {
                            // Collapses the selection to a single cursor at that span's end.
                            setSelection(endSpanEnd);
                            return;
                        }
                    }
                    setSelection(selEnd);
                    return;
                }
            }
            // Only the selection end may lie inside a span: collapse the cursor to the start
            for (Object span : spans) {
                int spanStart = text.getSpanStart(span);
                int spanEnd = text.getSpanEnd(span);
                // Here the start is outside every span, so the whole selection collapses to the
                // start.
                if (selEnd < spanEnd && selEnd > spanStart) {
                    setSelection(selStart);
                    return;
                }
            }
            // Neither end is inside a span, so the original range is kept as is.
            setSelection(selStart, selEnd);
        }
    }
}
