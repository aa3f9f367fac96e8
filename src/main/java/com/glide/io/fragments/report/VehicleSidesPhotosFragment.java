/*
 * Shows the vehicle-side photos of a damage report and sends the user to a camera activity to take
 * or retake each side. onResume reads the DamageReportPhotos held by the host listener's feedback,
 * or uses an empty one, and draws a thumbnail and a retake button for each side that has a local
 * file. openVehicleSidesCameraScreen passes those photos to the camera as LoganSquare JSON,
 * together with a side index. onActivityResult parses the returned JSON back onto the feedback,
 * and the next onResume redraws from it. The commercial flag comes from the arguments; it switches
 * to utility drawables and shows the trunk slot.
 */
package com.glide.io.fragments.report;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bluelinelabs.logansquare.LoganSquare;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.glide.io.R;
import com.glide.io.activities.OnDamageReportsFragmentsInteractionListener;
import com.glide.io.activities.VehicleSidesCameraActivity;
import com.glide.io.fragments.BaseFragment;
import com.glide.io.models.booking.DamageReportPhotos;
import com.glide.io.utils.PreferenceHelper;
import com.glide.io.utils.analytics.TrackingUtils;

import java.io.File;
import java.io.IOException;
import java.util.Objects;

public class VehicleSidesPhotosFragment extends BaseFragment implements View.OnClickListener {
    public static final String ARG_IS_COMMERCIAL = "isCommercial";
    public static final String TAG = "VehicleSidesPhotosFragment";
    /**
     * Request code sent with the camera intent; onActivityResult handles only results that carry
     * this code.
     */
    public static final int REQUEST_CODE_VEHICLE_PHOTOS_CAMERA = 7834;

    /**
     * Set only when the host context implements the interface, and reset to null in onDetach, so
     * every use checks for null first.
     */
    public OnDamageReportsFragmentsInteractionListener mListener;

    public View layoutTop;
    public View btnContinue;
    public ImageView ivFrontLeft;
    public ImageView ivFrontRight;
    public ImageView ivBackRight;
    public ImageView ivBackLeft;
    public ImageView ivTrunk;
    public View btnRetakeFrontLeft;
    public View btnRetakeFrontRight;
    public View btnRetakeBackRight;
    public View btnRetakeBackLeft;
    public View btnRetakeTrunk;

    /**
     * Working copy of the photos: replaced from the feedback in each onResume and serialized into
     * every camera intent.
     */
    public DamageReportPhotos damageReportPhotos;
    public boolean isCommercial;

    /**
     * Puts the flag in the arguments Bundle rather than a field, so it is still there when the
     * system recreates the fragment; onCreateView reads it back.
     */
    public static VehicleSidesPhotosFragment newInstance(boolean isCommercial) {
        VehicleSidesPhotosFragment fragment = new VehicleSidesPhotosFragment();
        Bundle args = new Bundle();
        args.putBoolean(ARG_IS_COMMERCIAL, isCommercial);
        fragment.setArguments(args);
        return fragment;
    }

    public VehicleSidesPhotosFragment() {
        // Required empty public constructor
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled result or any other request code is passed to super, so the stored photos
        // stay as they were.
        if (resultCode == Activity.RESULT_OK && requestCode == REQUEST_CODE_VEHICLE_PHOTOS_CAMERA) {
            if (data.hasExtra("vehiclePhotos")) {
                try {
                    String photos = data.getStringExtra("vehiclePhotos");
                    if (mListener != null && mListener.getFeedback() != null) {
                        // Replaces the feedback's whole photo set with the camera's JSON. If the
                        // listener or feedback is null the parsed result is dropped, and a parse
                        // error is only printed. Nothing on screen changes here; onResume redraws
                        // from the feedback.
                        mListener.getFeedback().setDamageReportPhotos(LoganSquare.parse(photos, DamageReportPhotos.class));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        onAttachToContext(context);
    }

    public void onAttachToContext(Context context) {
        // A host that does not implement the interface leaves mListener null; continue, the
        // start-feedback flag and tracking then fall back to their defaults.
        if (context instanceof OnDamageReportsFragmentsInteractionListener) {
            mListener = (OnDamageReportsFragmentsInteractionListener) context;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_continue:
                if (mListener != null) {
                    mListener.onOpenDamageHistoryAction();
                }
                break;
            case R.id.btn_camera:
                // When the preference allows the tutorial, the safety warning dialog is shown
                // first and the camera opens only from the dialog's callback. Either way the
                // camera starts at side 0.
                if (PreferenceHelper.getInstance().canShowDrPhotosTutorial()) {
                    VehicleSidesSafetyWarningFragment fragment = new VehicleSidesSafetyWarningFragment();
                    fragment.setListener(() -> {
                        openVehicleSidesCameraScreen(0);
                    });
                    // requireNonNull throws if the fragment has no fragment manager at this point,
                    // instead of showing nothing.
                    fragment.show(Objects.requireNonNull(getFragmentManager()), "VehicleSidesSafetyWarningFragment");
                    trackVehiclePhotosWarningScreen();
                } else {
                    openVehicleSidesCameraScreen(0);
                }
                break;
            // Side indices sent as "currentSide": 0 front left, 1 front right, 2 back right, 3
            // back left, 4 trunk.
            case R.id.btn_retake_photo_front_left:
                openVehicleSidesCameraScreen(0);
                break;
            case R.id.btn_retake_photo_front_right:
                openVehicleSidesCameraScreen(1);
                break;
            case R.id.btn_retake_photo_back_right:
                openVehicleSidesCameraScreen(2);
                break;
            case R.id.btn_retake_photo_back_left:
                openVehicleSidesCameraScreen(3);
                break;
            case R.id.btn_retake_photo_trunk:
                openVehicleSidesCameraScreen(4);
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             @SuppressWarnings("unused") Bundle savedInstanceState) {
        // Without arguments isCommercial keeps its field default of false.
        Bundle args = getArguments();
        if (args != null) {
            isCommercial = args.getBoolean(ARG_IS_COMMERCIAL, false);
        }
        View view = inflater.inflate(R.layout.fragment_vehicle_sides_photos, container, false);

        layoutTop = view.findViewById(R.id.layout_top);
        btnContinue = view.findViewById(R.id.btn_continue);
        btnContinue.setOnClickListener(this);

        ivFrontLeft = view.findViewById(R.id.iv_vehicle_side_front_left_icon);
        ivFrontRight = view.findViewById(R.id.iv_vehicle_side_front_right_icon);
        ivBackRight = view.findViewById(R.id.iv_vehicle_side_back_right_icon);
        ivBackLeft = view.findViewById(R.id.iv_vehicle_side_back_left_icon);
        ivTrunk = view.findViewById(R.id.iv_vehicle_side_trunk);

        btnRetakeFrontLeft = view.findViewById(R.id.btn_retake_photo_front_left);
        btnRetakeFrontRight = view.findViewById(R.id.btn_retake_photo_front_right);
        btnRetakeBackRight = view.findViewById(R.id.btn_retake_photo_back_right);
        btnRetakeBackLeft = view.findViewById(R.id.btn_retake_photo_back_left);
        btnRetakeTrunk = view.findViewById(R.id.btn_retake_photo_trunk);
        btnRetakeFrontLeft.setOnClickListener(this);
        btnRetakeFrontRight.setOnClickListener(this);
        btnRetakeBackRight.setOnClickListener(this);
        btnRetakeBackLeft.setOnClickListener(this);
        btnRetakeTrunk.setOnClickListener(this);

        // The camera button is wired here but not kept in a field, since onResume never changes
        // it.
        view.findViewById(R.id.btn_camera).setOnClickListener(this);

        // Non-commercial vehicles keep the layout's default text, icons and trunk visibility. The
        // trunk views are still looked up and wired, but the trunk slot becomes visible only here.
        if (isCommercial) {
            TextView tvDescription = view.findViewById(R.id.tv_vehicle_photos_explanation);
            tvDescription.setText(R.string.vehicle_photos_explanation_utility);
            ivFrontLeft.setImageResource(R.drawable.ic_car_front_left_utility);
            ivFrontRight.setImageResource(R.drawable.ic_car_front_right_utility);
            ivBackRight.setImageResource(R.drawable.ic_car_rear_right_utility);
            ivBackLeft.setImageResource(R.drawable.ic_car_rear_left_utility);
            view.findViewById(R.id.layout_side_trunk).setVisibility(View.VISIBLE);
        }

        return view;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Dropping the reference stops clicks and tracking from calling a host that is no longer
        // attached.
        mListener = null;
    }

    @Override
    public void onResume() {
        // The feedback is read on every resume, so a result stored by onActivityResult shows as
        // soon as the screen comes back.
        if (mListener != null && mListener.getFeedback() != null) {
            damageReportPhotos = mListener.getFeedback().getDamageReportPhotos();
        }
        // An empty object lets hasPhotos and serialization work before any photo exists, so the
        // first camera launch sends an empty photo set.
        if (damageReportPhotos == null) {
            damageReportPhotos = new DamageReportPhotos();
        }
        // Once any photo exists the intro block is hidden and continue is shown. It is enabled
        // only when hasAllPhotos holds for the current flag; otherwise it is disabled and drawn at
        // half opacity.
        if (damageReportPhotos.hasPhotos()) {
            layoutTop.setVisibility(View.GONE);
            btnContinue.setVisibility(View.VISIBLE);
            if (damageReportPhotos.hasAllPhotos(isCommercial)) {
                btnContinue.setEnabled(true);
                btnContinue.setAlpha(1);
            } else {
                btnContinue.setEnabled(false);
                btnContinue.setAlpha(0.5F);
            }
            // One square size for all five thumbnails, taken from the front-left view's current
            // width: a width of 240 px requests 240x240 for each side.
            int photoDimension = ivFrontLeft.getWidth();

            // Each side is handled on its own. An empty or null path leaves that side's icon and
            // keeps its retake button hidden; a present file is loaded, center-cropped and given a
            // visible retake button.
            if (!TextUtils.isEmpty(damageReportPhotos.getFrontLeftPhotoLocalFilePath())) {
                Glide.with(ivFrontLeft.getContext())
                        .load(new File(damageReportPhotos.getFrontLeftPhotoLocalFilePath()))
                        .apply(new RequestOptions().override(photoDimension, photoDimension))
                        .into(ivFrontLeft);
                ivFrontLeft.setScaleType(ImageView.ScaleType.CENTER_CROP);
                btnRetakeFrontLeft.setVisibility(View.VISIBLE);
            }
            if (!TextUtils.isEmpty(damageReportPhotos.getFrontRightPhotoLocalFilePath())) {
                Glide.with(ivFrontRight.getContext())
                        .load(new File(damageReportPhotos.getFrontRightPhotoLocalFilePath()))
                        .apply(new RequestOptions().override(photoDimension, photoDimension))
                        .into(ivFrontRight);
                ivFrontRight.setScaleType(ImageView.ScaleType.CENTER_CROP);
                btnRetakeFrontRight.setVisibility(View.VISIBLE);
            }
            if (!TextUtils.isEmpty(damageReportPhotos.getBackRightPhotoLocalFilePath())) {
                Glide.with(ivBackRight.getContext())
                        .load(new File(damageReportPhotos.getBackRightPhotoLocalFilePath()))
                        .apply(new RequestOptions().override(photoDimension, photoDimension))
                        .into(ivBackRight);
                ivBackRight.setScaleType(ImageView.ScaleType.CENTER_CROP);
                btnRetakeBackRight.setVisibility(View.VISIBLE);
            }
            if (!TextUtils.isEmpty(damageReportPhotos.getBackLeftPhotoLocalFilePath())) {
                Glide.with(ivBackLeft.getContext())
                        .load(new File(damageReportPhotos.getBackLeftPhotoLocalFilePath()))
                        .apply(new RequestOptions().override(photoDimension, photoDimension))
                        .into(ivBackLeft);
                ivBackLeft.setScaleType(ImageView.ScaleType.CENTER_CROP);
                btnRetakeBackLeft.setVisibility(View.VISIBLE);
            }
            if (!TextUtils.isEmpty(damageReportPhotos.getTrunkPhotoLocalFilePath())) {
                Glide.with(ivTrunk.getContext())
                        .load(new File(damageReportPhotos.getTrunkPhotoLocalFilePath()))
                        .apply(new RequestOptions().override(photoDimension, photoDimension))
                        .into(ivTrunk);
                ivTrunk.setScaleType(ImageView.ScaleType.CENTER_CROP);
                btnRetakeTrunk.setVisibility(View.VISIBLE);
            }
        }
        // super.onResume runs after the views are refreshed.
        super.onResume();
    }

    /**
     * getString throws when the fragment is not attached to a context, and the title is then the
     * empty string.
     */
    public String getTitle() {
        try {
            return getString(R.string.vehicle_photos_screen_title);
        } catch (Exception ex) {
            return "";
        }
    }

    /**
     * If serialization fails, the intent goes out without "vehiclePhotos" and the camera still
     * starts. isStartFeedback is true only when an attached listener reports the feedback type
     * "START_BOOKING".
     */
    private void openVehicleSidesCameraScreen(int currentSide) {
        Intent intent = new Intent(getContext(), VehicleSidesCameraActivity.class);
        try {
            intent.putExtra("vehiclePhotos", LoganSquare.serialize(damageReportPhotos));
        } catch (IOException e) {
            e.printStackTrace();
        }
        intent.putExtra("isCommercial", isCommercial);
        intent.putExtra("currentSide", currentSide);
        intent.putExtra("isStartFeedback", mListener != null && "START_BOOKING".equals(mListener.getFeedbackType()));
        startActivityForResult(intent, REQUEST_CODE_VEHICLE_PHOTOS_CAMERA);
    }

    /**
     * Logs the warning dialog as its own screen view. The page category is "StartDamageReport" for
     * a START_BOOKING feedback and "EndDamageReport" otherwise, including when no listener is
     * attached.
     */
    private void trackVehiclePhotosWarningScreen() {
        Bundle params = new Bundle();
        params.putString("pageTopCategory", "DamageReport");
        params.putString("pageCategory",
                (mListener != null && "START_BOOKING".equals(mListener.getFeedbackType())) ? "StartDamageReport" : "EndDamageReport");
        params.putString("screenName", "VehiclePhotosWarning");
        TrackingUtils.trackScreenView(params);
    }

    /**
     * The screen name tells the empty screen from the photo list: before the first onResume
     * damageReportPhotos is null, which gives "VehiclePhotosBeginning".
     */
    @Override
    public Bundle getTrackingParams() {
        Bundle params = new Bundle();
        params.putString("pageTopCategory", "DamageReport");
        params.putString("pageCategory",
                (mListener != null && "START_BOOKING".equals(mListener.getFeedbackType())) ? "StartDamageReport" : "EndDamageReport");
        // As soon as at least one side has a photo, the name is "VehiclePhotosList", the same rule
        // onResume uses to hide the intro block.
        params.putString("screenName",
                (damageReportPhotos != null && damageReportPhotos.hasPhotos()) ?
                        "VehiclePhotosList" : "VehiclePhotosBeginning");
        return params;
    }
}
