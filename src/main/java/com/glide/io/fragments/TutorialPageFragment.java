/*
 * Renders one page of a tutorial pager. onCreate reads the page position and the last-page flag
 * from the fragment arguments, then onCreateView inflates the page layout and initView fills in
 * the subtitle, body text and a theme-resolved image chosen by that position. A nested holder
 * looks up the page's child views once per inflation. The quit button on each page marks the
 * tutorial as done for the logged-in member, hands control back to a hosting MainActivity, and
 * records a skip event tagged with the page position.
 */
package com.glide.io.fragments;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.glide.io.R;
import com.glide.io.activities.MainActivity;
import com.glide.io.models.SessionData;
import com.glide.io.utils.PreferenceHelper;
import com.glide.io.utils.ThemeUtils;
import com.glide.io.utils.analytics.TrackingUtils;

import app.support.util.AppUtils;

import java.util.Objects;

public class TutorialPageFragment extends Fragment {

    /**
     * Positions 1 to 4 select specific pages. Position 0, which is the default when the argument
     * is missing, and any other value fall to the default branch, which shows the join-club page.
     */
    public static final int BOOK_A_RIDE = 1;
    public static final int ENJOY_TRIP = 2;
    public static final int FINISH_TRIP = 3;
    public static final int RATE_TRIP = 4;
    /**
     * Both fields are overwritten from the arguments in onCreate, so values assigned before
     * creation do not survive.
     */
    public boolean isLastPage;
    public int position;

    private void initView(View view) {
        FragmentPageViewHolder fragmentPageViewHolder = new FragmentPageViewHolder(view);

        // Only the final page relabels the button. Other pages keep the text defined in the
        // layout.
        if (isLastPage) {
            fragmentPageViewHolder.getQuit().setText(getResources().getString(R.string.tutorial_default_quit));
        }
        fragmentPageViewHolder.getQuit().setOnClickListener(quitOnClickListener());

        String subtitle;
        String content;
        Drawable imageViewDrawable;

        Resources resources = getResources();

        // Example: position 3 loads the tutorial_4 strings and the finish-trip icon. The resource
        // numbers run one ahead of the constants because number 1 belongs to the default page.
        switch (position) {
            case BOOK_A_RIDE:
                subtitle = resources.getString(R.string.tutorial_2_join_title);
                content = resources.getString(R.string.tutorial_2_join_content);
                // requireNonNull throws if the fragment has no context. initView runs from
                // onCreateView, while the fragment is attached, so a context is present there.
                imageViewDrawable = ThemeUtils.getDrawableFromAttribute(Objects.requireNonNull(getContext()), R.attr.glide_tutorial_ic_book_ride);
                break;
            case ENJOY_TRIP:
                subtitle = resources.getString(R.string.tutorial_3_join_title);
                content = resources.getString(R.string.tutorial_3_join_content);
                imageViewDrawable = ThemeUtils.getDrawableFromAttribute(Objects.requireNonNull(getContext()), R.attr.glide_tutorial_ic_enjoy_trip);
                break;
            case FINISH_TRIP:
                subtitle = resources.getString(R.string.tutorial_4_join_title);
                content = resources.getString(R.string.tutorial_4_join_content);
                imageViewDrawable = ThemeUtils.getDrawableFromAttribute(Objects.requireNonNull(getContext()), R.attr.glide_tutorial_ic_finish_trip);
                break;
            case RATE_TRIP:
                subtitle = resources.getString(R.string.tutorial_5_join_title);
                content = resources.getString(R.string.tutorial_5_join_content);
                imageViewDrawable = ThemeUtils.getDrawableFromAttribute(Objects.requireNonNull(getContext()), R.attr.glide_tutorial_ic_rate_trip);
                break;
            default:
                subtitle = resources.getString(R.string.tutorial_1_join_title);
                content = resources.getString(R.string.tutorial_1_join_content);
                imageViewDrawable = ThemeUtils.getDrawableFromAttribute(Objects.requireNonNull(getContext()), R.attr.glide_tutorial_ic_join_club);
                break;
        }

        // The static accessors return the same views as the holder's fields.
        FragmentPageViewHolder.getSubtitle(fragmentPageViewHolder).setText(subtitle);
        FragmentPageViewHolder.getContent(fragmentPageViewHolder).setText(content);
        FragmentPageViewHolder.getImageView(fragmentPageViewHolder).setImageDrawable(imageViewDrawable);
    }

    private View.OnClickListener quitOnClickListener() {
        // If the host is not a MainActivity, or the fragment is detached (getActivity() is null,
        // so instanceof is false), the preference and navigation steps are skipped.
        return v -> {
            MainActivity mainActivity = null;
            if (getActivity() instanceof MainActivity) {
                mainActivity = (MainActivity) getActivity();
            }
            if (mainActivity != null) {
                // The chained call needs SessionData to hold a current member. The "tutorial
                // needed" flag is stored against that member's login.
                String memberId = SessionData.getInstance().getMember().getLogin();
                PreferenceHelper.getInstance().setTutorialNeeded(false, memberId);
                mainActivity.continueAfterTutorial();
            }

            // This runs for every tap, including when no MainActivity was found, so each quit is
            // tracked.
            trackSkipTutorialEvent();
        };
    }

    private void trackSkipTutorialEvent() {
        Bundle bundle = AppUtils.createStringBundle(
                "eventCategory", "Tutorial",
                "eventAction", "SkipTutorial"
        );
        // The label is the raw page position. For example, quitting on the enjoy-trip page sends
        // 2.
        bundle.putInt("eventLabel", position);
        TrackingUtils.trackEvent(bundle);

    }

    // -----------------------------------------------------
    // Fragment
    // -----------------------------------------------------

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        // getArguments() is dereferenced directly, so the fragment must be given an arguments
        // bundle before it is created.
        isLastPage = getArguments().getBoolean("isLastPage", false);
        position = getArguments().getInt("position", 0);

    }

    @Override
    public View onCreateView(@NonNull final LayoutInflater inflater, final ViewGroup container,
                             final Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.layout_tutorial_page, container, false);

        initView(view);

        return view;
    }

    /**
     * Resolves the five child views of layout_tutorial_page once. Instance and static getters
     * return the same fields.
     */
    public static class FragmentPageViewHolder {

        public final TextView title;
        public final TextView subtitle;
        public final ImageView imageView;
        public final TextView content;
        public final Button quit;

        public FragmentPageViewHolder(View view) {
            title = view.findViewById(R.id.tv_tutorial_title);
            subtitle = view.findViewById(R.id.tv_tutorial_subtitle);
            imageView = view.findViewById(R.id.iv_tutorial_picture);
            content = view.findViewById(R.id.tv_tutorial_content);
            quit = view.findViewById(R.id.btn_tutorial_quit);
        }

        public TextView getTitle() {
            return title;
        }

        public static TextView getSubtitle(FragmentPageViewHolder fragmentPageViewHolder) {
            return fragmentPageViewHolder.subtitle;
        }

        public static ImageView getImageView(FragmentPageViewHolder fragmentPageViewHolder) {
            return fragmentPageViewHolder.imageView;
        }

        public TextView getContent() {
            return content;
        }

        public static TextView getContent(FragmentPageViewHolder fragmentPageViewHolder) {
            return fragmentPageViewHolder.content;
        }

        public Button getQuit() {
            return quit;
        }
    }
}
