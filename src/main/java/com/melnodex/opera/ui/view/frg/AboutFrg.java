/*
 * Builds the About screen. It fills the app-name line with the name, version code and channel, and
 * turns the privacy label into a tappable span. Tapping the span opens WebViewActivity, passing
 * the page address and the label as the "url" and "title" extras.
 */
package com.melnodex.opera.ui.view.frg;

import android.content.Intent;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melnodex.opera.AppInfo;
import com.melnodex.opera.R;
import com.melnodex.oldboy.kuaixiu.WebViewActivity;
import com.melnodex.opera.ui.base.BaseTitleFrg;

public class AboutFrg extends BaseTitleFrg {
    @Override
    protected View createView(ViewGroup container) {
        View v = getInflater().inflate(R.layout.fragment_about, container, false);
        TextView tvName= (TextView) v.findViewById(R.id.about_app_name);
        if(tvName!=null){
            // The null check skips this step for a layout without the view. The format "%s(%s_%s)"
            // with app name "X", VERSION_CODE 12 and UMENG_CHANNEL "c" gives "X(12_c)".
            tvName.setText(String.format("%s(%s_%s)",AppInfo.getString(R.string.app_name),AppInfo.VERSION_CODE,AppInfo.UMENG_CHANNEL));
        }
        TextView tvPrivacy  = (TextView) v.findViewById(R.id.privacy_text);
        SpannableString spannableString = new SpannableString("隐私声明");
        ClickableSpan clickPrivacySpan = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                Intent intent = new Intent(getActivity(), WebViewActivity.class);
                intent.putExtra("url", "http://policy.example/private_policy.html");
                intent.putExtra("title", "隐私声明");
                getActivity().startActivity(intent);
            }
        };
        // The span covers the whole label, from 0 to its length of 4. EXCLUSIVE_EXCLUSIVE keeps
        // text inserted at either edge out of the clickable range.
        spannableString.setSpan(clickPrivacySpan, 0, "隐私声明".length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        tvPrivacy.setText(spannableString);
        // Without LinkMovementMethod the TextView does not pass taps on to the ClickableSpan, so
        // the label would not open the page.
        tvPrivacy.setMovementMethod(LinkMovementMethod.getInstance());
        return v;
    }

    @Override
    protected String getTitle() {
        return "关于";
    }
}
