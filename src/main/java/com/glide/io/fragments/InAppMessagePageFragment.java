/*
 * Shows one page of an in-app message pager. onCreate copies the title, description, image URL,
 * position and last-page flag from the arguments, and onCreateView displays them. Only the last
 * page shows a quit button, which finishes the host activity and tracks a SkipTutorial event
 * carrying the page position.
 */
package com.glide.io.fragments;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.glide.io.R;
import com.glide.io.utils.analytics.TrackingUtils;
import com.glide.io.views.WebImageView;

import app.support.util.AppUtils;

public class InAppMessagePageFragment extends Fragment {
    public static final String ARG_POSITION = "position";
    public static final String ARG_TITLE = "title";
    public static final String ARG_DESCRIPTION = "description";
    public static final String ARG_IMAGE_URL = "imageUrl";
    public static final String ARG_IS_LAST = "isLast";

    public boolean isLastPage;
    public int position;
    public String title;
    public String description;
    public String imageUrl;

    /**
     * The page position is stored under eventLabel as an int, while the category and action are
     * strings.
     */
    private void trackSkipTutorialEvent() {
        Bundle bundle = AppUtils.createStringBundle("eventCategory", "InAppMessage",
                "eventAction", "SkipTutorial");
        bundle.putInt("eventLabel", position);
        TrackingUtils.trackEvent(bundle);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();
        if (args != null) {
            // Missing keys keep the defaults: not last, position 0 and null texts. These are also
            // the values when there are no arguments at all.
            isLastPage = args.getBoolean(ARG_IS_LAST, false);
            position = args.getInt(ARG_POSITION, 0);

            title = args.getString(ARG_TITLE);
            description = args.getString(ARG_DESCRIPTION);
            imageUrl = args.getString(ARG_IMAGE_URL);
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_in_app_message_page, container, false);
        TextView tvTitle = view.findViewById(R.id.tv_tutorial_title);
        TextView tvContent = view.findViewById(R.id.tv_tutorial_content);
        WebImageView ivPicture = view.findViewById(R.id.iv_tutorial_picture);

        if (isLastPage) {
            view.findViewById(R.id.btn_tutorial_quit).setVisibility(View.VISIBLE);
            // The activity is finished first; the event is tracked even if the fragment has no
            // activity.
            view.findViewById(R.id.btn_tutorial_quit).setOnClickListener(v -> {
                if (getActivity() != null) {
                    getActivity().finish();
                }
                trackSkipTutorialEvent();
            });
        }

        tvTitle.setText(title);
        tvContent.setText(description);
        // An empty or missing URL leaves the picture as the layout defines it.
        if (!TextUtils.isEmpty(imageUrl)) ivPicture.setImageUrl(imageUrl);
        return view;
    }
}
