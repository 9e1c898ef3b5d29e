/*
 * Lets the user pick a country dialing code from a list in a centered dialog, then passes the
 * choice to the security-verification step of registration. onCreate reads the default code and
 * the country list from the arguments, and it must run first: onCreateDialog sizes the window from
 * the list length, and onCreateView fills the adapter from the list. The adapter holds the
 * highlighted row. Taps move it, and the OK button hands the selected country to the fragment
 * found by tag and then dismisses.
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
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.prirator.studyfun.api.json.CountryResult;
import com.prirator.studyfun.app.phone.R;
import com.prirator.studyfun.app.phone.logic.account.activity.RegisterActivity;
import com.prirator.studyfun.app.phone.logic.account.adapter.CountryListAdapter;
import com.prirator.support.util.Utils;

import java.util.ArrayList;

public class ChooseCountryDialog extends BaseDialogFragment implements
        View.OnClickListener, AdapterView.OnItemClickListener {

    /**
     * Created in onCreateView; the click handlers read the selected position and country from it.
     */
    protected CountryListAdapter mCountryListAdapter;

    public static ChooseCountryDialog newInstance() {
        ChooseCountryDialog f = new ChooseCountryDialog();
        f.setDebugTag("ChooseCountryDialog");
        return f;
    }

    private String mDefaultMobilePhoneCode;
    private ArrayList<CountryResult> mCountryList;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        // The arguments bundle is required and is used without a null check.
        mDefaultMobilePhoneCode = bundle.getString("mobilePhoneCode");
        // Unchecked cast: the caller must store an ArrayList of CountryResult under "countryList".
        mCountryList = (ArrayList<CountryResult>) bundle
                .getSerializable("countryList");
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        super.onCreateDialog(savedInstanceState);
        Dialog dialog = new Dialog(getActivity(), R.style.CalendarDialogStyle);
        // Placeholder content only; the DialogFragment later installs the view returned by
        // onCreateView in the dialog.
        LinearLayout rootView = new LinearLayout(getActivity());
        dialog.setContentView(rootView);
        setDialogSize(dialog);
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.dialog_choose_country, container,
                false);

        View btnLogin = view.findViewById(R.id.btn_ok);
        btnLogin.setOnClickListener(this);

        ListView countryList = (ListView) view.findViewById(R.id.country_list);
        mCountryListAdapter = new CountryListAdapter(getActivity());
        mCountryListAdapter.addAll(mCountryList);
        // Highlights the row matching the default code before the list is attached.
        mCountryListAdapter.setSelectedPos(getSelectedPos());
        countryList.setAdapter(mCountryListAdapter);
        countryList.setOnItemClickListener(this);

        return view;
    }

    /**
     * Linear search for the first country whose code equals the default. For example, codes [86,
     * 852, 1] with default 852 give 1. No match, a null default or an empty list give 0.
     */
    private int getSelectedPos() {
        int size = mCountryList.size();
        int pos = 0;
        for (int i = 0; i < size; i++) {
            CountryResult country = mCountryList.get(i);
            if (country.getMobilePhoneCode().equals(mDefaultMobilePhoneCode)) {
                pos = i;
                break;
            }
        }
        return pos;
    }

    private void setDialogSize(Dialog dialog) {
        Window dialogWindow = dialog.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        dialogWindow.setGravity(Gravity.CENTER);

        DisplayMetrics display = Utils.getDisplayMetrics(getActivity());
        lp.width = display.widthPixels - Utils.dip2px(60);

        // Height grows with the list: for 5 countries it is 5*40 + 92 + (int)2.5 = 294 dp before
        // conversion to pixels.
        int countryCount = mCountryList.size();
        // 40*countryCount表示列表控件的高度，
        // 92表示title+列表下面的确定按钮区域的高度，
        // countryCount*0.5表示单项之间的间距高度
        lp.height = Utils
                .dip2px(countryCount * 40 + 92 + (int) (0.5 * countryCount));

        dialogWindow.setAttributes(lp);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.btn_ok:
            // The cast assumes a RegistrationSecurityVerificationFragment is registered under that
            // tag in the same FragmentManager.
            RegistrationSecurityVerificationFragment fragment = (RegistrationSecurityVerificationFragment) getFragmentManager()
                    .findFragmentByTag(RegisterActivity.FRAGMENT_SECURITY_VERIFICATION_TAG);
            fragment.updateCountry(mCountryListAdapter.getSelectedCountry());
            dismiss();
            break;

        default:
            break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
            long id) {
        // Redraws the list only when the highlight actually moves.
        if (position != mCountryListAdapter.getSelectedPos()) {
            mCountryListAdapter.setSelectedPos(position);
            mCountryListAdapter.notifyDataSetChanged();
        }
    }
}
