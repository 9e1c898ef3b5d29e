/*
 * Base fragment that logs each life-cycle callback under a tag that subclasses can set, after
 * first delegating to the support Fragment implementation. The dbg flag is private and false, so
 * the overrides write no logs unless that flag is changed here.
 */
package com.prirator.studyfun.app.phone.logic.home.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Debug logging for the fragment life cycle.
 */
public class BaseFragment extends Fragment {
    /**
     * Log tag, starting as "BaseFragment" and replaced through setTag.
     */
    protected String tag = "BaseFragment";
    /**
     * Guards every log call; while false, each override only forwards to the superclass.
     */
    private boolean dbg = false;

    /**
     * Changes only the log tag; the FragmentManager tag given when the fragment is added is
     * separate.
     */
    protected void setTag(final String tag) {
        this.tag = tag;
    }

    @Override
    public void onAttach(final Activity activity) {
        super.onAttach(activity);
        if (dbg) {
            Log.e(tag, "onAttach");
        }
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (dbg) {
            Log.e(tag, "onCreate");
        }
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        if (dbg) {
            Log.e(tag, "onCreateView");
        }
        return null;
    }

    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (dbg) {
            Log.e(tag, "onActivityCreated");
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        if (dbg) {
            Log.e(tag, "onStart");
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (dbg) {
            Log.e(tag, "onResume");
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (dbg) {
            Log.e(tag, "onPause");
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (dbg) {
            Log.e(tag, "onStop");
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (dbg) {
            Log.e(tag, "onDestroyView");
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (dbg) {
            Log.e(tag, "onDestroy");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        if (dbg) {
            Log.e(tag, "onDetach");
        }
    }
}
