/*
 * Shows a centered, undimmed dialog for entering a four-digit password, fed either by an on-screen
 * key grid or by the remote's number keys. Both input paths append to the current text of the
 * VerifyCodeView and pass the result through setPWValue. When four characters don't match the
 * password stored under "secret_channel_pw", setPWValue clears the field and shows a hint toast.
 * When the view reports a completed input equal to that stored password, the registered
 * OnOKListener is called and the dialog closes. setOKListener must be called before a match
 * happens, or the match neither notifies nor dismisses.
 */
package com.weltevel.tv.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.leanback.widget.ArrayObjectAdapter;
import androidx.leanback.widget.FocusHighlightHelper;
import androidx.leanback.widget.ItemBridgeAdapter;
import androidx.leanback.widget.VerticalGridView;

import com.weltevel.tv.R;
import com.weltevel.tv.main.bean.KeyboardBean;
import com.weltevel.tv.main.presenter.KeyboardItemPresenter1;
import com.weltevel.tv.utils.MMKVUtil;
import com.weltevel.tv.utils.StringUtils;
import com.weltevel.tv.view.VerifyCodeView;

import java.util.List;

/**
 * @Des: 输入密码
 */
public class InputPassWordDialog extends Dialog {

    /**
     * Assigned only in onCreate, so it stays null until the dialog is first created, which is why
     * onKeyDown checks it before use.
     */
    private VerifyCodeView et_input;
    /**
     * Notified once a completed four-character input equals the stored password.
     */
    private OnOKListener mOnClick;

    public InputPassWordDialog(Context context) {
        super(context, R.style.DialogScaleStyle);
    }

    public InputPassWordDialog(Context context, int themeResId) {
        super(context, R.style.DialogScaleStyle);
    }

    protected InputPassWordDialog(Context context, boolean cancelable, OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_input_pw);
        setCanceledOnTouchOutside(false);
        Window window = getWindow();
        if (window != null) {
            window.setGravity(Gravity.CENTER);
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.dimAmount = 0; // 去背景遮盖
            lp.width = ViewGroup.LayoutParams.WRAP_CONTENT;
            lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            window.setBackgroundDrawableResource(android.R.color.transparent);
            window.setAttributes(lp);
        }
        et_input = ((VerifyCodeView) findViewById(R.id.et_input));

        VerticalGridView listView = (VerticalGridView) findViewById(R.id.ry_keyboard);
        // Keys come from StringUtils; an item with valueType 2 deletes, and any other item appends
        // its showStr.
        List<KeyboardBean> dataList = StringUtils.getPWKeyboardList();

        final ArrayObjectAdapter adapter = new ArrayObjectAdapter(new KeyboardItemPresenter1(item -> {
            //点击键盘，设置输入内容，输入密码
            //按D-KEY删除内容 其他按键设置内容
            String text = et_input.getText().toString();
            if (item.valueType == 2) {
                //2代表D-KEY，删除，其他设置内容
                if (!TextUtils.isEmpty(text)) {
                    // Removes only the last character; on an empty field nothing is removed and
                    // the text stays empty.
                    text = text.substring(0, text.length() - 1);
                }
            } else {
                text += item.showStr;
            }
            // Routed through setPWValue so that the fourth digit is checked at once, e.g. field
            // "123" plus key "4" gives "1234", which is then compared with the stored password.
            setPWValue(text);
        }));
        ItemBridgeAdapter bridgeClassAdapter = new ItemBridgeAdapter(adapter);
        listView.setAdapter(bridgeClassAdapter);
        // Three columns lay the keys out as a keypad grid.
        listView.setNumColumns(3);
        // Passing false keeps focused keys highlighted without the scale-up effect.
        FocusHighlightHelper.setupHeaderItemFocusHighlight(bridgeClassAdapter, false);
        adapter.addAll(0, dataList);
        // Runs on the view's completion callback; only a four-character entry equal to the stored
        // value, or to the built-in default when nothing is stored, proceeds.
        et_input.setInputCompleteListener(s -> {
            if (s.length() == 4) {
                String pw = (String) MMKVUtil.getValue("secret_channel_pw", "1818");
                if (TextUtils.equals(s, pw)) {
                    if (mOnClick != null) {
                        mOnClick.onOK();
                        // The dismiss is inside the null check, so without a listener a correct
                        // password leaves the dialog open.
                        dismiss();
                    }
                }
            }
        });
    }

    /**
     * Text under four characters is shown as is; at exactly four it must equal the stored
     * password, otherwise the field is emptied and a hint toast replaces the wrong digits.
     */
    private void setPWValue(String text) {
        if (!TextUtils.isEmpty(text) && text.length() == 4) {
            String pw = (String) MMKVUtil.getValue("secret_channel_pw", "1818");
            if (!TextUtils.equals(text, pw)) {
                et_input.setText("");
                Toast.makeText(getContext(), getContext().getString(R.string.input_password_hint_str), Toast.LENGTH_SHORT).show();
                return;
            }
        }
        et_input.setText(text);
    }

    /**
     * Appends one digit to the current field text and validates it the same way as a key-grid
     * press.
     */
    public void setText(String number) {
        String text = et_input.getText().toString();
        text += number;
        setPWValue(text);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Digit keys that arrive before onCreate has bound the view are ignored.
        if (et_input != null) {
            switch (keyCode) {
                case KeyEvent.KEYCODE_0:
                    setText("0");
                    break;
                case KeyEvent.KEYCODE_1:
                    setText("1");
                    break;
                case KeyEvent.KEYCODE_2:
                    setText("2");
                    break;
                case KeyEvent.KEYCODE_3:
                    setText("3");
                    break;
                case KeyEvent.KEYCODE_4:
                    setText("4");
                    break;
                case KeyEvent.KEYCODE_5:
                    setText("5");
                    break;
                case KeyEvent.KEYCODE_6:
                    setText("6");
                    break;
                case KeyEvent.KEYCODE_7:
                    setText("7");
                    break;
                case KeyEvent.KEYCODE_8:
                    setText("8");
                    break;
                case KeyEvent.KEYCODE_9:
                    setText("9");
                    break;
                default:
                    break;
            }
        }
        // The default handling still runs after a digit is appended, so keys such as BACK keep
        // their normal effect.
        return super.onKeyDown(keyCode, event);

    }

    /**
     * Replaces any earlier listener; only the latest one is notified on a match.
     */
    public void setOKListener(OnOKListener onClickListener) {
        this.mOnClick = onClickListener;
    }

    public interface OnOKListener {
        void onOK();
    }

}
