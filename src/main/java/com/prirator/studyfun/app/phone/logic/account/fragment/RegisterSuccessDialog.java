/*
 * Tells the user that registration succeeded, in a centered dialog of fixed size whose single
 * button dismisses it and closes the host activity.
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
import android.widget.LinearLayout;

import com.prirator.studyfun.app.phone.R;
import com.prirator.support.util.Utils;

public class RegisterSuccessDialog extends BaseDialogFragment implements View.OnClickListener {

  public static RegisterSuccessDialog newInstance() {
    RegisterSuccessDialog f = new RegisterSuccessDialog();
    f.setDebugTag("RegisterSuccessDialog");
    return f;
  }

  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState) {
    // Called only for the base class log line; its null result is ignored.
    super.onCreateDialog(savedInstanceState);
    Dialog dialog = new Dialog(getActivity(), R.style.CalendarDialogStyle);
    LinearLayout rootView = new LinearLayout(getActivity());
    // Placeholder content; the DialogFragment replaces it with the view from onCreateView.
    dialog.setContentView(rootView);
    setDialogSize(dialog);
    return dialog;
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    super.onCreateView(inflater, container, savedInstanceState);
    View view = inflater.inflate(R.layout.dialog_register_success, container, false);

    // Only this button gets a listener, so onClick handles just its id.
    View btnLogin = view.findViewById(R.id.btn_login);
    btnLogin.setOnClickListener(this);

    return view;
  }

  private void setDialogSize(Dialog dialog) {
    Window dialogWindow = dialog.getWindow();
    WindowManager.LayoutParams lp = dialogWindow.getAttributes();
    dialogWindow.setGravity(Gravity.CENTER);

    DisplayMetrics display = Utils.getDisplayMetrics(getActivity());
    // Width is the screen width minus 100 dp and height a fixed 140 dp, both converted to pixels
    // by Utils.dip2px.
    lp.width = display.widthPixels - Utils.dip2px(100);
    lp.height = Utils.dip2px(140);
    dialogWindow.setAttributes(lp);
  }

  @Override
  public void onClick(View v) {
    switch (v.getId()) {
      case R.id.btn_login:
        // Closing the activity ends the whole registration flow; nothing is returned to the caller
        // here.
        dismiss();
        getActivity().finish();
        break;

      default:
        break;
    }
  }
}
