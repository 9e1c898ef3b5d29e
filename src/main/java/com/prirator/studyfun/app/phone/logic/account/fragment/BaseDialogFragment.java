/*
 * Logs each overridden lifecycle callback of a support-library DialogFragment under a per-instance
 * tag, so every dialog that extends it gets the same tracing. Subclasses set the tag through
 * setDebugTag, as their newInstance factories do, before the fragment is shown.
 */
package com.prirator.studyfun.app.phone.logic.account.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Dialog基类
 */
public class BaseDialogFragment extends DialogFragment {

  /**
   * Tag passed to every Log.i call here; it stays "BaseDialogFragment" unless a subclass calls
   * setDebugTag.
   */
  protected String tag = "BaseDialogFragment";
  /**
   * Logging switch; nothing in this class changes it, so every callback logs.
   */
  private boolean dbg = true;

  /**
   * 设置调试TAG
   * 
   * @param tag
   */
  protected void setDebugTag(String tag){
    this.tag = tag;
  }
  
  @Override
  public void onAttach(Activity activity) {
    super.onAttach(activity);
    if (dbg)
      Log.i(tag, "onAttach");
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    if (dbg)
      Log.i(tag, "onCreate");
  }

  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState) {
    if (dbg)
      Log.i(tag, "onCreateDialog");
    // Returns null without calling super; the subclasses call this only for its log line and build
    // their own Dialog.
    return null;
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    if (dbg)
      Log.i(tag, "onCreateView");
    // Likewise returns null; the subclasses call this only for the log and then inflate and return
    // their own view.
    return null;
  }

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    if (dbg)
      Log.i(tag, "onActivityCreated");
  }

  @Override
  public void onStart() {
    super.onStart();
    if (dbg)
      Log.i(tag, "onStart");
  }

  @Override
  public void onResume() {
    super.onResume();
    if (dbg)
      Log.i(tag, "onResume");
  }

  @Override
  public void onPause() {
    super.onPause();
    if (dbg)
      Log.i(tag, "onPause");
  }

  @Override
  public void onStop() {
    super.onStop();
    if (dbg)
      Log.i(tag, "onStop");
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();
    if (dbg)
      Log.i(tag, "onDestroyView");
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    if (dbg)
      Log.i(tag, "onDestroy");
  }

  @Override
  public void onDetach() {
    super.onDetach();
    if (dbg)
      Log.i(tag, "onDetach");
  }

}
