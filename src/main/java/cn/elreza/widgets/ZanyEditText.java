/*
 * EditText whose input connection catches delete key presses from the input method and does the
 * deletion itself by rebuilding the text; it can also paint itself a random background colour. The
 * wrapper connection is created in onCreateInputConnection, so only keys sent through the input
 * method get the custom delete handling. Every other key event passes to the wrapped connection
 * unchanged.
 */
package cn.elreza.widgets;

import android.content.Context;
import android.graphics.Color;
import android.text.Selection;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputConnectionWrapper;
import android.widget.EditText;

import java.util.Random;

/**
 * 自定义EditText，自行处理删除键
 */
public class ZanyEditText extends EditText {
    private class ZanyInputConnection extends InputConnectionWrapper {

        public ZanyInputConnection(InputConnection target, boolean mutable) {
            super(target, mutable);
        }

        @Override
        public boolean sendKeyEvent(KeyEvent event) {
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                switch (event.getKeyCode()) {
                case KeyEvent.KEYCODE_DEL:
                    ZanyEditText edit = ZanyEditText.this;
                    String strOld = edit.getText().toString();
                    int len = strOld.length();
                    int selectionStart = edit.getSelectionStart();
                    int selectionEnd = edit.getSelectionEnd();
                    // A non-empty selection is removed in full, whichever way it was dragged; e.g.
                    // "abcde" with selection 4..1 keeps "a" and "e", giving "ae" with the cursor
                    // at 1.
                    if (selectionStart != selectionEnd) {
                        int from = Math.min(selectionStart, selectionEnd);
                        int to = Math.max(selectionStart, selectionEnd);
                        edit.setText(strOld.substring(0, from) + strOld.substring(to, len));
                        Selection.setSelection(edit.getText(), from);
                    } else if (selectionStart != 0) {
                        String str = strOld.substring(0, selectionStart - 1) + strOld.substring(selectionStart, len);
                        edit.setText(str);
                        Selection.setSelection(edit.getText(), selectionStart - 1);
                    }
                    // Returns false without forwarding the key, so the wrapped connection never
                    // sees this delete press.
                    return false;
                }
            }

            return super.sendKeyEvent(event);
        }
    }

    private Random random;

    public ZanyEditText(Context context) {
        super(context);
        random = new Random();
    }

    public ZanyEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        random = new Random();
    }

    public ZanyEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        random = new Random();
    }

    @Override
    public InputConnection onCreateInputConnection(EditorInfo outAttrs) {
        return new ZanyInputConnection(super.onCreateInputConnection(outAttrs), true);
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
    }

    @Override
    public boolean onTextContextMenuItem(int id) {
        return super.onTextContextMenuItem(id);
    }

    /**
     * Each channel is drawn from 0 to 255 inclusive, so any opaque RGB colour can result.
     */
    public void setRandomBackgroundColor() {
        int r = random.nextInt(256);
        int g = random.nextInt(256);
        int b = random.nextInt(256);
        setBackgroundColor(Color.rgb(r, g, b));
    }

}
