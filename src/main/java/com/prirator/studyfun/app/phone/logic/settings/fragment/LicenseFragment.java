/*
 * License page that renders a bundled HTML resource in a WebView and pops itself off the back
 * stack when the title bar's back area is tapped.
 */
package com.prirator.studyfun.app.phone.logic.settings.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.prirator.studyfun.app.phone.R;
import com.prirator.support.util.RawResourceHelper;

public class LicenseFragment extends Fragment {

    private RelativeLayout rlBack;
    private Button btnActionBar;
    private TextView tvActionBar;

    private WebView wvDescription;

    private View.OnClickListener btnListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
            case R.id.rl_title_back: {
                // Shows again the fragment hidden when this page was pushed.
                getFragmentManager().popBackStack();
            }
                break;
            }
        }

    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_settings_license, container, false);

        rlBack = (RelativeLayout) rootView.findViewById(R.id.rl_title_back);
        rlBack.setOnClickListener(btnListener);

        btnActionBar = (Button) rootView.findViewById(R.id.btn_title_button3);
        btnActionBar.setVisibility(View.GONE);

        tvActionBar = (TextView) rootView.findViewById(R.id.tv_title_name);
        tvActionBar.setText(R.string.fragment_settings_license);

        wvDescription = (WebView) rootView.findViewById(R.id.wv_description);
        WebSettings settings = wvDescription.getSettings();
        // The default text encoding matches the utf-8 passed when the HTML is loaded below.
        settings.setDefaultTextEncodingName("utf-8");

        String html = RawResourceHelper.getRawHtml(R.raw.license);
        // Loading with a base URL, rather than plain loadData, gives relative references in the
        // HTML something to resolve against; the last argument sets the history URL.
        wvDescription.loadDataWithBaseURL("http://www.google.cn", html, "text/html", "utf-8",
            "http://www.google.cn");

        return rootView;
    }

}
