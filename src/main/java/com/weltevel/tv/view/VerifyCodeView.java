/*
 * Shows a four-character code with one character per box, while the text itself lives in a single
 * input view. On each change to the input, the watcher copies its first four characters into the
 * box TextViews and blanks the rest. Once four or more characters are present, it also passes the
 * full text to the InputCompleteListener. getText and setText read and write the input view, so
 * setText also refreshes the boxes through the watcher.
 */
package com.weltevel.tv.view;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.weltevel.tv.R;

public class VerifyCodeView extends RelativeLayout{

    private TextView[] textViews;
    private TextView editText;

    public VerifyCodeView(final Context context) {
        this(context, null);
    }

    public VerifyCodeView(final Context context, final AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VerifyCodeView(final Context context, final AttributeSet attrs, final int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        View.inflate(context, R.layout.layout_verify_code, this);
        // The array is sized by MAX while exactly four box ids are looked up, so MAX and these
        // lookups must change together.
        textViews = new TextView[MAX];
        textViews[0] = findViewById(R.id.tvVerification1);
        textViews[1] = findViewById(R.id.tvVerification2);
        textViews[2] = findViewById(R.id.tvVerification3);
        textViews[3] = findViewById(R.id.tvVerification4);
        editText = findViewById(R.id.etVerification);
        setEditTextListener();
    }

    private static int MAX = 4;
    private void setEditTextListener() {
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                try {
                    String content = editText.getText().toString();
                    // The listener receives the whole text, even beyond four characters, and is
                    // called before the boxes are updated.
                    if (inputCompleteListener != null && content.length() >= MAX) {
                        inputCompleteListener.inputComplete(content);
                    }
                    // E.g. "12" fills the boxes with "1", "2", "", ""; "123456" shows "1" to "4".
                    for (int i = 0; i < MAX; i++) {
                        if (i < content.length()) {
                            textViews[i].setText(String.valueOf(content.charAt(i)));
                        } else {
                            textViews[i].setText("");
                        }
                    }
                } catch (Throwable throwable) {
                    throwable.printStackTrace();
                }
            }
        });
    }

    public interface InputCompleteListener {
        void inputComplete(String content);
    }

    /**
     * Null until set, in which case the watcher skips notification.
     */
    private InputCompleteListener inputCompleteListener;

    public void setInputCompleteListener(InputCompleteListener inputCompleteListener) {
        this.inputCompleteListener = inputCompleteListener;
    }

    /**
     * Returns an empty string when the input view is absent.
     */
    public CharSequence getText() {
        if(editText != null)
        return editText.getText();
        return "";
    }
    public void setText(String text) {
        if(editText != null)
        editText.setText(text);
    }

}
