/*
 * Installs a TextWatcher that reformats the text of an EditText into groups divided by spaceChar
 * as the user types. beforeTextChanged counts the separators present and clears the shared buffer,
 * onTextChanged copies the new text into buffer and decides through isChanged whether to reformat,
 * and afterTextChanged strips every separator, inserts new ones, writes the text back and restores
 * the cursor. Type 4 makes groups of four and type 2 groups of two, up to four separators each;
 * any other type only removes separators.
 */
package com.letv.lepaysdk.view;

import android.text.Editable;
import android.text.Selection;
import android.text.TextWatcher;
import android.widget.EditText;

/**
 * @ClassName: SetBankNumStyleUtil
 * @Description: 为输入的银行卡号添加空格
 */

public class SetBankNumStyleUtil {

    public static void bankCardNumAddSpace(final EditText cardId,
                                           final char spaceChar, final int type) {
        cardId.addTextChangedListener(new TextWatcher() {

            private int beforeTextLength = 0;
            private int onTextLength = 0;
            private boolean isChanged = false;
            private int location = 0;// 记录光标的位置
            private char[] tempChar;
            private StringBuffer buffer = new StringBuffer();
            // The number of separators before the edit, compared later with the new count to shift
            // the cursor.
            private int konggeNumberB = 0;

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // The buffer is cleared here because onTextChanged appends, and each edit must
                // start from an empty buffer.
                beforeTextLength = s.length();
                if (buffer.length() > 0) {
                    buffer.delete(0, buffer.length());
                }
                konggeNumberB = 0;
                for (int i = 0; i < s.length(); i++) {
                    if (s.charAt(i) == spaceChar) {
                        konggeNumberB++;
                    }
                }
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                onTextLength = s.length();
                buffer.append(s.toString());
                if (type == 4) {
                    // Type 4 skips formatting when the length is unchanged or is 3 or less, type 2
                    // when it is 1 or less. A true isChanged here means this is the nested call
                    // caused by setText below, so it is cleared and ignored.
                    if (onTextLength == beforeTextLength || onTextLength <= 3
                            || isChanged) {
                        isChanged = false;
                        return;
                    }
                } else if (type == 2) {
                    if (onTextLength == beforeTextLength || onTextLength <= 1
                            || isChanged) {
                        isChanged = false;
                        return;
                    }
                } else if (isChanged) {
                    isChanged = false;
                    return;
                }
                // Any other type reformats on each change that is not the nested call.
                isChanged = true;
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (isChanged) {
                    location = cardId.getSelectionEnd();
                    int index = 0;
                    // index advances only when nothing is deleted, so runs of adjacent separators
                    // are all removed.
                    while (index < buffer.length()) {
                        if (buffer.charAt(index) == spaceChar) {
                            buffer.deleteCharAt(index);
                        } else {
                            index++;
                        }
                    }

                    index = 0;
                    int konggeNumberC = 0;
                    if (type == 4) {
                        // Positions are checked after earlier insertions have been made. For
                        // example, "12345678" becomes "1234 5678", and 16 digits get separators at
                        // 4, 9 and 14.
                        while (index < buffer.length()) {
                            if (index == 4 || index == 9 || index == 14 || index == 19) {
                                buffer.insert(index, spaceChar);
                                konggeNumberC++;
                            }
                            index++;
                        }
                    } else if (type == 2) {
                        while (index < buffer.length()) {
                            // For example, "123456789" becomes "12 34 56 78 9".
                            if (index == 2  || index == 5 || index == 8 || index == 11) {
                                buffer.insert(index, spaceChar);
                                konggeNumberC++;
                            }
                            index++;
                        }
                    }

                    //输入字符空格后,光标向后移动
                    if (konggeNumberC > konggeNumberB) {
                        location += (konggeNumberC - konggeNumberB);
                    }

                    tempChar = new char[buffer.length()];
                    buffer.getChars(0, buffer.length(), tempChar, 0);
                    String str = buffer.toString();
                    // The cursor is clamped to 0..length, since removing separators can leave the
                    // old position past the end.
                    if (location > str.length()) {
                        location = str.length();
                    } else if (location < 0) {
                        location = 0;
                    }

                    // setText runs this watcher again while isChanged is still true, so the nested
                    // onTextChanged clears it and the nested afterTextChanged does nothing;
                    // isChanged is reset only after the selection is set.
                    cardId.setText(str);
                    Selection.setSelection(cardId.getText(), location);

                    isChanged = false;
                }

            }
        });

    }
}
