/*
 * Shows a fixed-size notice that a registration page timed out, with the text and button behaviour
 * chosen by the integer "type" argument. Type 1 shows a confirm button that dismisses the dialog
 * and pops the back stack. Type 2 shows a log-in button that dismisses the dialog and finishes the
 * host activity. Any other type keeps the layout's default text, and the button then does nothing.
 */
package com.prirator.studyfun.app.phone.logic.account.fragment;

import android.app.Dialog;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.prirator.studyfun.app.phone.R;
import com.prirator.support.util.Utils;

public class ExceptionHintDialog extends BaseDialogFragment implements
        View.OnClickListener {

    public static final int PAGE_TIMEOUT_BEFORE_REGIST_SUCCESS = 1;// 页面超时(注册成功之前)

    public static final int PAGE_TIMEOUT_AFTER_REGIST_SUCCESS = 2;// 页面超时(注册成功之后)

    public static ExceptionHintDialog newInstance() {
        ExceptionHintDialog f = new ExceptionHintDialog();
        f.setDebugTag("ExceptionHintDialog");
        return f;
    }

    /**
     * -1 means no recognised type; it is also what getInt returns when the argument is missing.
     */
    private int type = -1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments() is used without a null check, so the caller must set arguments.
        type = getArguments().getInt("type", -1);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        super.onCreateDialog(savedInstanceState);
        Dialog dialog = new Dialog(getActivity(), R.style.CalendarDialogStyle);
        LinearLayout rootView = new LinearLayout(getActivity());
        dialog.setContentView(rootView);
        setDialogSize(dialog);
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.dialog_exception_hint, container,
                false);

        TextView desc = (TextView) view.findViewById(R.id.tv_desc);

        Button btn = (Button) view.findViewById(R.id.button1);
        btn.setOnClickListener(this);

        // The text and button label are set here, after inflation; other type values leave the
        // layout's own strings.
        if (type == PAGE_TIMEOUT_BEFORE_REGIST_SUCCESS) {
            desc.setText(R.string.page_timeout_before_regist_success);
            btn.setText(R.string.confirm);

        } else if (type == PAGE_TIMEOUT_AFTER_REGIST_SUCCESS) {
            desc.setText(R.string.page_timeout_after_regist_success);
            btn.setText(R.string.login_app);
        }

        return view;
    }

    private void setDialogSize(Dialog dialog) {
        Window dialogWindow = dialog.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        dialogWindow.setGravity(Gravity.CENTER);

        DisplayMetrics display = Utils.getDisplayMetrics(getActivity());
        // Width is the screen width less 100 dp; height is a fixed 140 dp regardless of text
        // length.
        lp.width = display.widthPixels - Utils.dip2px(100);
        lp.height = Utils.dip2px(140);
        dialogWindow.setAttributes(lp);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.button1:
            // Dismisses first, then reverts the latest back-stack transaction, returning to the
            // page shown before it.
            if (type == PAGE_TIMEOUT_BEFORE_REGIST_SUCCESS) {
                dismiss();
                getFragmentManager().popBackStack();

            } else if (type == PAGE_TIMEOUT_AFTER_REGIST_SUCCESS) {
                // After a successful registration, the whole activity is closed instead of
                // stepping back.
                dismiss();
                getActivity().finish();
            }
            break;

        default:
            break;
        }
    }
}
