/*
 * Map fragment that tells a listener when the user touches the map. onCreateView lays a
 * transparent, full-size frame over the map's view, but only when that view is a view group. The
 * frame reports the press and the release of each touch to the listener set through setListener.
 * It then passes the event on through normal dispatch, so the map still receives its gestures.
 */
package com.glide.io.views;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;

import com.google.android.gms.maps.MapFragment;

public class CustomMapFragment extends MapFragment {

    public OnTouchListener onTouchListener;

    /**
     * The inner wrapper reads the listener through this method at each touch, so a listener set or
     * replaced after the view is created still takes effect.
     */
    public static OnTouchListener getOnTouchListener(CustomMapFragment fragment) {
        return fragment.onTouchListener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);

        FrameLayout frameLayout = new TouchableWrapper(getActivity());
        frameLayout.setBackgroundColor(getResources().getColor(android.R.color.transparent));

        // If the fragment's view is not a view group, no overlay is added and the listener is
        // never called.
        if (view instanceof ViewGroup)
            ((ViewGroup) view).addView(frameLayout, new ViewGroup.LayoutParams
                    (ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        return view;
    }

    public void setListener(OnTouchListener onTouchListener) {
        this.onTouchListener = onTouchListener;
    }

    public interface OnTouchListener {
        void onTouch();
    }

    public class TouchableWrapper extends FrameLayout {

        public TouchableWrapper(Context context) {
            super(context);
        }

        @Override
        public boolean dispatchTouchEvent(@NonNull MotionEvent event) {
            // Both a press and a release call the same onTouch, so a simple tap gives two calls.
            // Moves and cancels are ignored.
            CustomMapFragment.OnTouchListener touchListener = getOnTouchListener(CustomMapFragment.this);

            if (touchListener != null) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        getOnTouchListener(CustomMapFragment.this).onTouch();
                        break;

                    case MotionEvent.ACTION_UP:
                        getOnTouchListener(CustomMapFragment.this).onTouch();
                        break;
                }
            }

            // The event continues through the default dispatch, so this overlay only watches
            // touches and does not use them up.
            return super.dispatchTouchEvent(event);
        }
    }
}
