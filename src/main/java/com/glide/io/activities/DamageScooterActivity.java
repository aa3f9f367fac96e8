/*
 * Collects simple scooter damage reports, each made of one photo and one comment, into a Feedback
 * built from the intent extras. The photo button either takes a camera picture (after permission)
 * or, once a photo exists, opens it in ImageViewerActivity, which can report it deleted; a picked
 * image is resized and shown as the button's circular background. "Another damage" validates the
 * form, stores it as a report and clears it. "Continue" stores the form if it is filled in, saves
 * the feedback locally, uploads START_BOOKING feedback and finishes with RESULT_OK. Back is
 * disabled, so continue is the only way out.
 */
package com.glide.io.activities;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.glide.io.R;
import com.glide.io.adapter.DialogAdapter;
import com.glide.io.models.booking.Feedback;
import com.glide.io.models.booking.FeedbackReport;
import com.glide.io.utils.FeedbackManager;
import com.glide.io.utils.ImageUtils;
import com.glide.io.utils.PreferenceHelper;
import com.glide.io.utils.TextWatcherAdapter;
import com.google.android.material.card.MaterialCardView;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.Objects;

import pl.aprilapps.easyphotopicker.DefaultCallback;
import pl.aprilapps.easyphotopicker.EasyImage;

public class DamageScooterActivity extends BaseCameraActivity
{
	public static final String ARG_BOOKING_ID = "bookingId";
	public static final String ARG_VEHICLE_ID = "vehicleId";
	public static final String ARG_FEEDBACK_TYPE = "feedbackType";

	public static final String TAG = "DamageScooterActivity";

	public EditText etComments;

	public TextView tvCommentError;
	public MaterialCardView viewCommentContainer;

	/**
	 * Absolute path of the resized photo for the form being edited; empty or null means no photo
	 * yet, which switches the button between taking and viewing a picture.
	 */
	public String imagePath;

	public Feedback feedback;

	public TextView btnAddShowImage;

	/**
	 * Tells the viewer's result apart from EasyImage results in onActivityResult.
	 */
	public static final int VIEW_IMAGE_REQUEST_CODE = 462;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_damage_scooter);

		// A new Feedback is built on each onCreate, and the extras are not checked, so a missing
		// extra leaves that field null.
		feedback = new Feedback();
		feedback.setType(getIntent().getStringExtra(ARG_FEEDBACK_TYPE));
		feedback.setBookingId(getIntent().getStringExtra(ARG_BOOKING_ID));
		feedback.setVehicleId(getIntent().getStringExtra(ARG_VEHICLE_ID));

		etComments = findViewById(R.id.damage_scooter_et_comments);
		tvCommentError = findViewById(R.id.damage_scooter_tv_comment_error);
		viewCommentContainer = findViewById(R.id.damage_scooter_comment_container);

		etComments.addTextChangedListener(new TextWatcherAdapter() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count)
			{
				super.onTextChanged(s, start, before, count);
				// Typing hides a comment error that is showing and restores the normal border
				// colour.
				if(getCommentErrorView(DamageScooterActivity.this).getVisibility() == View.VISIBLE)
				{
					getCommentErrorView(DamageScooterActivity.this).setVisibility(View.GONE);
					getCommentContainer(DamageScooterActivity.this).setStrokeColor(getColor(R.color.gray_lighter_2));
				}
			}
		});

		btnAddShowImage = findViewById(R.id.damage_scooter_btn_add_show_image);
		btnAddShowImage.setOnClickListener(view -> {
			if(!TextUtils.isEmpty(imagePath))
			{
				Intent viewImageIntent = new Intent(this, ImageViewerActivity.class);
				viewImageIntent.putExtra("localFilePath", imagePath);
				startActivityForResult(viewImageIntent, VIEW_IMAGE_REQUEST_CODE);
			}
			else
			{
				takePicture();
			}
		});

		findViewById(R.id.damage_scooter_btn_another_damage).setOnClickListener(view -> {
			// Only a valid form is stored; the form is then reset to its empty state so the next
			// report starts with no photo and no comment.
			if(validateForm())
			{
				// Create and save report into current feedback object
				createDamageFromForm();
				imagePath = null;
				etComments.setText(null);
				btnAddShowImage.setText(R.string.damage_reports_add_image);
				btnAddShowImage.setCompoundDrawablesRelativeWithIntrinsicBounds(null,
						getDrawable(R.drawable.ic_add_new_damage_photo), null, null);
				btnAddShowImage.setBackground(null);
			}
		});

		findViewById(R.id.damage_scooter_btn_continue).setOnClickListener(view -> {
			// A completely empty form sends without adding a report; a partly filled one must pass
			// validation. For example, a photo with no comment shows the comment error and nothing
			// is sent.
			if(TextUtils.isEmpty(imagePath) && TextUtils.isEmpty(etComments.getText()))
			{
				sendFeedbackAndQuit();
			}
			else if(validateForm())
			{
				createDamageFromForm();
				sendFeedbackAndQuit();
			}
		});
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);

		if(requestCode == VIEW_IMAGE_REQUEST_CODE)
		{
			boolean isImageRemoved = false;

			// Any other result, such as the viewer being closed with back, keeps the current
			// photo; with RESULT_OK the result Intent is assumed to be present.
			if(resultCode == RESULT_OK)
			{
				isImageRemoved = data.getBooleanExtra("ImageDeleted", false);
			}

			if(isImageRemoved)
			{
				imagePath = null;
				btnAddShowImage.setText(R.string.damage_reports_add_image);
				btnAddShowImage.setCompoundDrawablesRelativeWithIntrinsicBounds(null,
						getDrawable(R.drawable.ic_add_new_damage_photo), null, null);
				btnAddShowImage.setBackground(null);
			}
		}
		else
		{
			// All other request codes are passed to EasyImage, which handles only the results of
			// its own pickers.
			EasyImage.handleActivityResult(requestCode, resultCode, data, this, new DefaultCallback() {
				@Override
				public void onCanceled(EasyImage.ImageSource source, int type)
				{
					// Delete the photo left behind by a canceled camera capture
					if(source == EasyImage.ImageSource.CAMERA)
					{
						File photoFile = EasyImage.lastlyTakenButCanceledPhoto(DamageScooterActivity.this);
						if(photoFile != null) photoFile.delete();
					}
				}

				@Override
				public void onImagePickerError(Exception e, EasyImage.ImageSource source, int type)
				{
					e.printStackTrace();
				}

				@Override
				public void onImagesPicked(@NonNull List<File> imageFiles, EasyImage.ImageSource source, int type)
				{
					// Only the first file is used; takePicture turns off multiple picks in the
					// gallery.
					if(imageFiles.size() > 0)
					{
						File savedImage;

						try
						{
							savedImage = ImageUtils.resizeImageFileToStandardSize(DamageScooterActivity.this, imageFiles.get(0));
							// The path is stored before the preview loads, so a failed Glide load
							// resets the button's look but leaves the photo attached to the form.
							setImagePath(DamageScooterActivity.this, savedImage.getAbsolutePath());
							getAddImageButton(DamageScooterActivity.this).setText(null);
							getAddImageButton(DamageScooterActivity.this).setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, null, null);

							Glide.with(DamageScooterActivity.this).asDrawable().circleCrop()
									.load(savedImage)
									.into(new SimpleTarget<Drawable>() {
										@Override
										public void onLoadFailed(@Nullable Drawable errorDrawable)
										{
											super.onLoadFailed(errorDrawable);
											getAddImageButton(DamageScooterActivity.this).setText(R.string.damage_reports_add_image);
											getAddImageButton(DamageScooterActivity.this)
													.setCompoundDrawablesRelativeWithIntrinsicBounds(null,
															getDrawable(R.drawable.ic_add_new_damage_photo), null, null);
											getAddImageButton(DamageScooterActivity.this).setBackground(null);
										}

										@Override
										public void onResourceReady(@NonNull Drawable resource, Transition<? super Drawable> transition)
										{
											getAddImageButton(DamageScooterActivity.this).setBackground(resource);
										}
									});
						}
						catch(IOException e)
						{
							// A failed resize leaves imagePath and the button as they were.
							e.printStackTrace();
						}
					}
				}
			});
		}
	}

	/**
	 * Static accessors let the anonymous callbacks above reach the activity's fields; setImagePath
	 * returns the path it assigned.
	 */
	public static String setImagePath(DamageScooterActivity activity, String path)
	{
		return activity.imagePath = path;
	}

	public static TextView getAddImageButton(DamageScooterActivity activity)
	{
		return activity.btnAddShowImage;
	}

	/**
	 * Area and type are fixed to "OTHER", and the comment is trimmed, so a comment made only of
	 * spaces passes validation but is stored as empty.
	 */
	private void createDamageFromForm()
	{
		FeedbackReport fr = new FeedbackReport();
		fr.setArea("OTHER");
		fr.setType("OTHER");
		fr.setComment(etComments.getText().toString().trim());
		fr.setLocalFilePath(imagePath);
		feedback.addOrUpdateReport(fr);
	}

	/**
	 * The photo is checked first: a missing photo shows a dialog and leaves the comment error
	 * state untouched, and only after that is an empty comment flagged inline.
	 */
	private boolean validateForm()
	{
		if(TextUtils.isEmpty(imagePath))
		{
			DialogAdapter.generateAndShowSimpleDialog(this, getString(R.string.damage_reports_photo_error));
			return false;
		}
		else if(TextUtils.isEmpty(etComments.getText()))
		{
			tvCommentError.setVisibility(View.VISIBLE);
			viewCommentContainer.setStrokeColor(getColor(R.color.red_error));
			return false;
		}
		else
		{
			tvCommentError.setVisibility(View.GONE);
			viewCommentContainer.setStrokeColor(getColor(R.color.gray_lighter_2));
			return true;
		}
	}

	private void sendFeedbackAndQuit()
	{
		//Save to local storage
		PreferenceHelper.getInstance().setFeedbackForBooking(feedback.getBookingId(), feedback);

		// Only START_BOOKING feedback is uploaded here; the result is ignored, and the activity
		// finishes without waiting for the upload.
		if(Objects.equals(feedback.getType(), "START_BOOKING"))
		{
			FeedbackManager.sendFeedbacksForBooking(this, feedback.getBookingId(), new FeedbackManager.FeedbackUploadCompletionListener() {
				@Override
				public void onSuccess()
				{
					// Do nothing
				}

				@Override
				public void onFailure(com.glide.io.models.booking.Error error)
				{
					// Do nothing
				}
			});
		}

		setResult(RESULT_OK);
		finish();
	}

	public static TextView getCommentErrorView(DamageScooterActivity activity)
	{
		return activity.tvCommentError;
	}

	public static MaterialCardView getCommentContainer(DamageScooterActivity activity)
	{
		return activity.viewCommentContainer;
	}

	public void takePicture()
	{
		// If permission is denied nothing happens; otherwise the camera opens with gallery
		// multi-pick disabled.
		checkCameraAndStoragePermission(granted -> {
			if(granted)
			{
				EasyImage.configuration(this).setAllowMultiplePickInGallery(false);
				EasyImage.openCamera(this, 0);
			}
			return null;
		});
	}

	@Override
	public void onBackPressed()
	{
		// Back navigation is disabled on this screen
	}

	@Override
	public Bundle getAnalyticsParams()
	{
		Bundle data = new Bundle();
		data.putString("pageTopCategory", "DamageReport");
		// Any feedback type other than START_BOOKING, including null, is reported as an
		// end-of-booking damage report.
		data.putString("pageCategory", "START_BOOKING".equals(feedback.getType()) ? "StartDamageReport" : "EndDamageReport");
		data.putString("screenName", "CreateDamage");
		return data;
	}
}
