/*
 * Lets the user create or edit one vehicle damage report by choosing a damage area (from a list or
 * by tapping the vehicle drawing), a damage type, a comment and one photo, and then hands the
 * report to the hosting listener. An existing report arrives as LoganSquare JSON in the arguments
 * and is parsed in onCreate. After that, the report field is shared by the pickers, the image
 * callbacks and the buttons, and each of them creates a FeedbackReport the first time one is
 * needed. Every submit button runs validateForm first, which also copies the trimmed comment into
 * the report.
 */
package com.glide.io.fragments.report;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.bluelinelabs.logansquare.LoganSquare;
import com.glide.io.R;
import com.glide.io.activities.ImageViewerActivity;
import com.glide.io.activities.OnDamageReportsFragmentsInteractionListener;
import com.glide.io.adapter.DialogAdapter;
import com.glide.io.fragments.BaseFragment;
import com.glide.io.models.booking.FeedbackReport;
import com.glide.io.models.booking.VehiclePart;
import com.glide.io.utils.AlertDialogHelper;
import com.glide.io.utils.ImageUtils;
import com.glide.io.utils.StringUtils;
import com.glide.io.views.ClickableVehicleView;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;

import pl.aprilapps.easyphotopicker.DefaultCallback;
import pl.aprilapps.easyphotopicker.EasyImage;

public class CreateEditDamageReportFragment extends BaseFragment implements ClickableVehicleView.VehiclePartListener {

	public static final String TAG = "CreateEditDamageReportFragment";

	/**
	 * Argument keys written by newInstance and read back in onCreate.
	 */
	public static final String ARG_REPORT = "report";
	public static final String ARG_IS_COMMERCIAL = "isCommercial";
	public static final String ARG_VEHICLE_PART = "vehiclePart";

	/**
	 * Request codes: the first goes with the permission request in askForCameraPermission, the
	 * second lets onActivityResult tell the image viewer's result apart from EasyImage results.
	 */
	public static final int CAMERA_PERMISSIONS_CODE = 509;
	public static final int VIEW_IMAGE_REQUEST_CODE = 462;

	/**
	 * Set only when the host context implements the listener interface and cleared in onDetach, so
	 * every use checks it for null.
	 */
	public OnDamageReportsFragmentsInteractionListener mListener;

	public ClickableVehicleView vehicleView;
	public TextView tvDamageArea;
	public TextView tvDamageType;
	public EditText etComments;
	public Button btnAddShowImage;

	/**
	 * Null for a new report until a picker, a photo or the add-another button creates one.
	 */
	public FeedbackReport report;
	public boolean isVehicleCommercial;
	public VehiclePart vehiclePart;

	/**
	 * Not final: it is replaced with the list from FeedbackReport.sortedDamageAreasForVehiclePart
	 * each time a vehicle part is chosen, and the area picker reads whatever list is current.
	 */
	public String[] damageAreaKeys = FeedbackReport.ALL_DAMAGE_AREAS;
	public final String[] damageTypeKeys = FeedbackReport.ALL_DAMAGE_TYPES;

	/**
	 * Use this factory method to create a new instance of this fragment.
	 *
	 * @param report to edit if any otherwise pass null
	 * @param isVehicleCommercial true for commercial and false otherwise
	 * @param vehiclePart of the vehicle if available
	 * @return A new instance of fragment CreateEditDamageReportFragment.
	 */
	public static CreateEditDamageReportFragment newInstance(@Nullable FeedbackReport report,
                                                             boolean isVehicleCommercial, VehiclePart vehiclePart) {
        // If serialization throws, the report key is left out and the error is only printed. The
        // vehicle part is stored either way, as a Serializable.
        CreateEditDamageReportFragment fragment = new CreateEditDamageReportFragment();
        Bundle args = new Bundle();
        if (report != null) {
        	try {
		        args.putString(ARG_REPORT, LoganSquare.serialize(report));
	        } catch (IOException e) {
        		e.printStackTrace();
	        }
        }
        args.putBoolean(ARG_IS_COMMERCIAL, isVehicleCommercial);
        args.putSerializable(ARG_VEHICLE_PART, vehiclePart);
        fragment.setArguments(args);
        return fragment;
    }

	public String getTitle() {
		// The pickers also create report, so this returns the edit title once the user has picked
		// anything, even on a new report.
		return report == null ? getString(R.string.title_fragment_create_damage_report)
				: getString(R.string.title_fragment_edit_damage_report);
	}

	@Override
	public Bundle getAnalyticsParams() {
		Bundle params = new Bundle();
		params.putString("pageTopCategory", "DamageReport");
		// The category is StartDamageReport only when a listener is attached and reports
		// START_BOOKING; a missing listener or any other type gives EndDamageReport.
		boolean isStart = mListener != null && "START_BOOKING".equals(mListener.getFeedbackType());
		params.putString("pageCategory", isStart ?
				"StartDamageReport" : "EndDamageReport");
		params.putString("screenName", report == null ?
				"CreateDamage" : "EditDamage");
		return params;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The viewer is opened only when report has a local image, so report is non-null here. The
		// path is cleared only when the viewer returns RESULT_OK with ImageDeleted set.
		if (requestCode == VIEW_IMAGE_REQUEST_CODE) {
			if (resultCode == Activity.RESULT_OK) {
				boolean deleted = data.getBooleanExtra("ImageDeleted", false);
				if (deleted) {
					report.setLocalFilePath(null);
					btnAddShowImage.setText(R.string.damage_reports_add_image);
				}
			}
		} else {
			// Every other request code goes to EasyImage, which handles both the camera result and
			// a cancel.
			EasyImage.handleActivityResult(requestCode, resultCode, data, getActivity(), new DefaultCallback() {

				@Override
				public void onImagesPicked(@NonNull List<File> imageFiles, EasyImage.ImageSource source, int type) {
					// Only the first picked file is used, and the path of its resized copy is
					// stored. On an IOException the report keeps its earlier path and the button
					// label stays the same.
					if (imageFiles.size() > 0) {
						if (report == null) report = new FeedbackReport();
						try {
							File resized = ImageUtils.resizeImageFileToStandardSize(Objects.requireNonNull(getContext()),
									imageFiles.get(0));
							report.setLocalFilePath(resized.getAbsolutePath());
							btnAddShowImage.setText(R.string.damage_reports_show_image);
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}

				@Override
				public void onImagePickerError(Exception e, EasyImage.ImageSource source, int type) {
					e.printStackTrace();
				}

				@Override
				public void onCanceled(EasyImage.ImageSource source, int type) {
					// Remove the photo taken with the camera if it was canceled
					if (source == EasyImage.ImageSource.CAMERA) {
						// Deletes the file left behind by a camera capture the user canceled.
						File photoFile = EasyImage.lastlyTakenButCanceledPhoto(Objects.requireNonNull(getActivity()));
						if (photoFile != null) photoFile.delete();
					}
				}
			});
		}
	}

	@Override
	@TargetApi(23)
	public void onAttach(Context context) {
		super.onAttach(context);
		// The listener is bound here. The Activity overload below only calls super.
		onAttachToContext(context);
	}

	/**
	 * Deprecated in API 23
	 */
	@SuppressWarnings("deprecation")
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	/**
	 * Keeps the context as listener when it implements the interaction listener.
	 */
	public void onAttachToContext(Context context) {
		if (context instanceof OnDamageReportsFragmentsInteractionListener) {
			mListener = (OnDamageReportsFragmentsInteractionListener) context;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// When editing, the vehicle part comes from the report itself; the part passed in the
		// arguments is used only for a new report.
		Bundle bundle = getArguments();
		if (bundle != null) {
			try {
				// Any exception here is caught and printed, which leaves report null.
				report = LoganSquare.parse(bundle.getString(ARG_REPORT), FeedbackReport.class);
			} catch (Exception ignore) {
				ignore.printStackTrace();
			}
			isVehicleCommercial = bundle.getBoolean(ARG_IS_COMMERCIAL, false);
			if (report != null) {
				vehiclePart = report.getVehiclePart();
			} else {
				vehiclePart = (VehiclePart) bundle.get(ARG_VEHICLE_PART);
			}
		}
	}

	@Override
	public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_new_damage_report, container, false);

		vehicleView = view.findViewById(R.id.clickable_vehicle_view);
		tvDamageArea = view.findViewById(R.id.new_damage_report_tv_area);
		tvDamageType = view.findViewById(R.id.new_damage_report_tv_type);
		etComments = view.findViewById(R.id.new_damage_report_et_comments);
		btnAddShowImage = view.findViewById(R.id.new_damage_report_btn_add_show_image);

		vehicleView.setListener(this);

		// A commercial vehicle switches the drawing to its utility form.
		if (isVehicleCommercial) vehicleView.setUtility(true);

		// OTHER is neither highlighted nor used to reorder the list, so the full area list stays
		// in place.
		if (vehiclePart != null && vehiclePart != VehiclePart.OTHER) {
			vehicleView.selectCarPart(vehiclePart);
			damageAreaKeys = FeedbackReport.sortedDamageAreasForVehiclePart(vehiclePart);
		}

		view.findViewById(R.id.new_damage_report_btn_area).setOnClickListener(view1 -> showDamageAreaPicker());

		view.findViewById(R.id.new_damage_report_btn_type).setOnClickListener(view12 -> {
			// The dialog shows translated strings, but the raw key is what gets stored with
			// setType. The -1 below means no row starts out checked.
			TranslatedKeysAdapter adapter = new TranslatedKeysAdapter(getContext(), Arrays.asList(damageTypeKeys));
			AlertDialog.Builder builder = new AlertDialog.Builder(Objects.requireNonNull(getActivity()))
					.setTitle(getString(R.string.damage_reports_damage_type));
			builder.setNegativeButton(getString(R.string.cancel), null);
			builder.setSingleChoiceItems(adapter, -1, (dialog, which) -> {
				tvDamageType.setText(StringUtils.getStringResourceByName(tvDamageType.getContext(), damageTypeKeys[which]));
				if (report == null) {
					report = new FeedbackReport();
				}
				report.setType(damageTypeKeys[which]);
				dialog.dismiss();
			});
			builder.show();
		});

		btnAddShowImage.setOnClickListener(view13 -> {
			// With a local image this opens the viewer, whose result goes back to
			// onActivityResult. Otherwise it starts the camera flow.
			if (report != null && report.hasLocalImage()) {
				Intent imageViewerIntent = new Intent(getActivity(), ImageViewerActivity.class);
				imageViewerIntent.putExtra("localFilePath", report.getLocalFilePath());
				startActivityForResult(imageViewerIntent, VIEW_IMAGE_REQUEST_CODE);
			} else {
				takePicture();
			}
		});

		View btnAddAnotherDamage = view.findViewById(R.id.new_damage_report_btn_another_damage);
		btnAddAnotherDamage.setOnClickListener(view14 -> {
			// The finished report goes to the listener and then report is replaced by a new
			// object, so the listener keeps the old instance. The drawing, labels, comment and
			// image button are then reset for the next damage.
			if (validateForm()) {
				onAddDamageReportAction(report);
				report = new FeedbackReport();
				vehicleView.selectCarPart(null);
				tvDamageArea.setText(R.string.damage_reports_damage_area);
				tvDamageType.setText(R.string.damage_reports_damage_type);
				etComments.setText(null);
				btnAddShowImage.setText(R.string.damage_reports_add_image);
			}
		});

		View btnSave = view.findViewById(R.id.new_damage_report_btn_save);
		btnSave.setOnClickListener(view15 -> {
			// Adds the current report and then asks the listener to save all reports.
			if (validateForm()) {
				onSaveAction(report);
			}
		});

		View btnDeleteDamage = view.findViewById(R.id.new_damage_report_btn_delete_damage);
		// After confirmation, the listener deletes by the report's local id and the screen is
		// popped.
		btnDeleteDamage.setOnClickListener(view16 -> AlertDialogHelper.showYesOrNoAlert(getContext(),
				getString(R.string.damage_reports_delete_damage_confirmation), (dialogInterface, i) -> {
					if (mListener != null) mListener.onDeleteDamageReportAction(report.getLocalId());
					if (getActivity() != null) getActivity().onBackPressed();
				}));

		View btnSaveDamage = view.findViewById(R.id.new_damage_report_btn_save_damage);
		btnSaveDamage.setOnClickListener(view17 -> {
			// Edit mode: the validated report goes back to the listener and the screen is popped.
			if (validateForm()) {
				onAddDamageReportAction(report);
				Objects.requireNonNull(getActivity()).onBackPressed();
			}
		});

		// Edit mode fills the form from the report and shows delete and save-damage buttons
		// instead of add-another and save.
		if (report != null) {
			tvDamageArea.setText(report.getDamageAreaTranslated(getContext()));
			tvDamageType.setText(report.getDamageTypeTranslated(getContext()));
			etComments.setText(report.getComment());
			if (report.hasLocalImage()) btnAddShowImage.setText(R.string.damage_reports_show_image);
			btnAddAnotherDamage.setVisibility(View.GONE);
			btnSave.setVisibility(View.GONE);
			btnDeleteDamage.setVisibility(View.VISIBLE);
			btnSaveDamage.setVisibility(View.VISIBLE);
		}

		return view;
	}

	@Override
	public void onDetach() {
		super.onDetach();
		mListener = null;
	}

	@Override
	public void onVehiclePartSelected(VehiclePart vehiclePart) {
		// Tapping a part on the drawing reorders the areas for that part and opens the picker at
		// once.
		damageAreaKeys = FeedbackReport.sortedDamageAreasForVehiclePart(vehiclePart);
		showDamageAreaPicker();
	}

	private void onAddDamageReportAction(FeedbackReport report) {
		if (mListener != null) mListener.onDamageReportCreated(report);
	}

	private void onSaveAction(FeedbackReport report) {
		// Both calls run only when a listener is attached; the report is handed over before the
		// save request.
		if (mListener != null) {
			mListener.onDamageReportCreated(report);
			mListener.onSaveDamageReportsAction();
		}
	}

	public void takePicture() {
		// Opens the camera only when the permissions are already granted. Otherwise the request is
		// sent and this call returns without opening anything.
		if (askForCameraPermission()) {
			EasyImage.configuration(Objects.requireNonNull(getActivity()))
					.setAllowMultiplePickInGallery(false);
			//noinspection deprecation
			EasyImage.openCamera(this, 0);
		}
	}

	private void showDamageAreaPicker() {
		// After a choice, the area key is stored, mapped back to its vehicle part, highlighted on
		// the drawing, and the list is reordered for the next time it opens.
		TranslatedKeysAdapter adapter = new TranslatedKeysAdapter(getContext(), Arrays.asList(damageAreaKeys));
		AlertDialog.Builder builder = new AlertDialog.Builder(Objects.requireNonNull(getActivity()))
				.setTitle(getString(R.string.damage_reports_damage_area));
		builder.setNegativeButton(getString(R.string.cancel), null);
		builder.setSingleChoiceItems(adapter, -1, (dialog, which) -> {
			tvDamageArea.setText(StringUtils.getStringResourceByName(tvDamageArea.getContext(), damageAreaKeys[which]));
			if (report == null) {
				report = new FeedbackReport();
			}
			report.setArea(damageAreaKeys[which]);
			dialog.dismiss();
			VehiclePart vehiclePart = FeedbackReport.getVehiclePartFromArea(damageAreaKeys[which]);
			vehicleView.selectCarPart(vehiclePart);
			damageAreaKeys = FeedbackReport.sortedDamageAreasForVehiclePart(vehiclePart);
		});
		builder.show();
	}

	private boolean validateForm() {
		// Checks run in order (area, type, photo) and stop at the first failure with an error
		// dialog. Example: a report with an area and type but no photo shows the photo error, and
		// the comment is not copied.
		if (report == null || TextUtils.isEmpty(report.getArea())) {
			DialogAdapter.generateAndShowSimpleDialog(getActivity(), getString(R.string.damage_reports_zone_error));
			return false;
		}
		if (TextUtils.isEmpty(report.getType())) {
			DialogAdapter.generateAndShowSimpleDialog(getActivity(), getString(R.string.damage_reports_type_error));
			return false;
		}
		if (!report.hasLocalImage()) {
			DialogAdapter.generateAndShowSimpleDialog(getActivity(), getString(R.string.damage_reports_photo_error));
			return false;
		}
		report.setComment(etComments.getText().toString().trim());
		return true;
	}

	/**
	 * Returns true only when both CAMERA and WRITE_EXTERNAL_STORAGE are granted. Example: if
	 * camera is granted but storage is not, only storage is requested and false is returned.
	 */
	private boolean askForCameraPermission() {
		List<String> permissions = new ArrayList<>();
		if (ContextCompat.checkSelfPermission(Objects.requireNonNull(getActivity()), Manifest.permission.CAMERA)
				!= PackageManager.PERMISSION_GRANTED) {
			permissions.add(Manifest.permission.CAMERA);
		}
		if (ContextCompat.checkSelfPermission(Objects.requireNonNull(getActivity()), Manifest.permission.WRITE_EXTERNAL_STORAGE)
				!= PackageManager.PERMISSION_GRANTED) {
			permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		}
		if (!permissions.isEmpty()) {
			ActivityCompat.requestPermissions(getActivity(), permissions.toArray(new String[0]), CAMERA_PERMISSIONS_CODE);
		}
		return permissions.isEmpty();
	}

	/**
	 * Turns each resource-name key into its translated string. getView casts the row to a
	 * TextView, so the row layout's root must be one.
	 */
	public class TranslatedKeysAdapter extends ArrayAdapter<String> {

		public TranslatedKeysAdapter(Context context, List<String> damages) {
			super(context, R.layout.damage_report_grouped_item_row, damages);
		}

		@NonNull
		@Override
		public View getView(int position, View convertView, @NonNull ViewGroup parent) {
			View view = convertView;

			if (view == null) {
				view = LayoutInflater.from(getContext()).inflate(R.layout.damage_report_grouped_item_row, parent, false);
			}

			String item = getItem(position);
			// A null item gives back the row without text set.
			if (item == null) {
				return view;
			}

			TextView title = (TextView) view;
			title.setText(StringUtils.getStringResourceByName(title.getContext(), item));

			return view;
		}
	}
}
