/*
 * Shows a fragment dialog whose text contains the titles of the service terms and the privacy
 * policy, each wrapped in 《》 and made clickable. A tap on a title starts WebViewActivity with a
 * "from" key and the title as extras. The dialog has no title bar and cannot be dismissed with
 * back or an outside tap.
 */
package com.galriro.maitexi.view;

import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.galriro.maitexi.R;
import com.galriro.maitexi.activity.WebViewActivity;

/**
 * Asks the user to agree to the terms of service and the privacy policy, each of which opens in
 * WebViewActivity. It cannot be cancelled: tv_ok (agree) or tv_no (decline) closes it and is
 * handed to the listener.
 */
public class PrivacyDialog extends DialogFragment {
    private View.OnClickListener mListener;

    public static PrivacyDialog newInstance() {
        return new PrivacyDialog();
    }

    public void setOnClickListener(View.OnClickListener listener) {
        mListener = listener;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Style 0 with STYLE_NO_TITLE keeps the default theme and only removes the title bar.
        setStyle(STYLE_NO_TITLE, 0);
        // Disabling cancel means tv_ok or tv_no is the only way to close the dialog.
        setCancelable(false);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.privacy_dialog, container, false);
        // The bracketed titles are substituted into privacy_dialog_text, and indexOf then finds
        // their first occurrence. Each link covers the brackets as well as the title.
        String service = "《" + getString(R.string.user_service) + "》";
        String privacy = "《" + getString(R.string.user_privacy) + "》";
        String text = getString(R.string.privacy_dialog_text, service, privacy);
        SpannableString content = new SpannableString(text);
        setLink(content, text.indexOf(service), service.length(), "service", R.string.user_service);
        setLink(content, text.indexOf(privacy), privacy.length(), "privacy", R.string.user_privacy);
        TextView tvContent = (TextView) view.findViewById(R.id.tv_privacy_content);
        tvContent.setText(content);
        // Without LinkMovementMethod, taps would not reach the ClickableSpans.
        tvContent.setMovementMethod(LinkMovementMethod.getInstance());

        View.OnClickListener click = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is dismissed before the listener runs. The listener receives the
                // tapped view, so it can tell tv_ok from tv_no by its id.
                dismiss();
                if (mListener != null) {
                    mListener.onClick(v);
                }
            }
        };
        view.findViewById(R.id.tv_ok).setOnClickListener(click);
        view.findViewById(R.id.tv_no).setOnClickListener(click);
        return view;
    }

    /**
     * from tells WebViewActivity which page to open ("service" or "privacy"), and title is a
     * string resource that is resolved only when the link is tapped. The span ends at start +
     * length, exclusive.
     */
    private void setLink(SpannableString content, int start, int length, final String from, final int title) {
        content.setSpan(new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                Intent intent = new Intent(getActivity(), WebViewActivity.class);
                intent.putExtra("from", from);
                intent.putExtra("title", getString(title));
                startActivity(intent);
            }
        }, start, start + length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    }
}
