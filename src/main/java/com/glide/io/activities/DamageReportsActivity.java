/*
 * Runs a multi-step damage-report flow for one booking inside a single fragment container, driven
 * by callbacks from its fragments through OnDamageReportsFragmentsInteractionListener. The
 * cleanliness screen is the root; from there the flow goes to vehicle-side photos (after camera
 * and storage permission) or to the report history. Every later screen is added on top and pushed
 * to the back stack under a name equal to its fragment tag, so the back stack listener can read
 * the top entry to set the toolbar title and back button. One Feedback object is shared through
 * getFeedback and changed by the create and delete callbacks. It is written to preferences in
 * saveFeedback, which also finishes the activity with RESULT_OK.
 */
package com.glide.io.activities;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.glide.io.R;
import com.glide.io.fragments.report.CreateEditDamageReportFragment;
import com.glide.io.fragments.report.DamageReportDetailsFragment;
import com.glide.io.fragments.report.DamageReportsHistoryFragment;
import com.glide.io.fragments.report.FeedbackCleanlinessFragment;
import com.glide.io.fragments.report.LocalDamageReportsFragment;
import com.glide.io.fragments.report.VehicleSidesPhotosFragment;
import com.glide.io.models.booking.Feedback;
import com.glide.io.models.booking.FeedbackReport;
import com.glide.io.models.booking.VehiclePart;
import com.glide.io.utils.FeedbackManager;
import com.glide.io.utils.PreferenceHelper;
import com.glide.io.views.DynamicHelpFactory;

import java.util.Collections;
import java.util.Objects;

public class DamageReportsActivity extends BaseCameraActivity implements OnDamageReportsFragmentsInteractionListener
{
	/**
	 * Intent extra keys: booking id, vehicle id and feedback type are required, and the two
	 * boolean extras default to false.
	 */
	public static final String ARG_BOOKING_ID = "bookingId";
	public static final String ARG_VEHICLE_ID = "vehicleId";
	public static final String ARG_FEEDBACK_TYPE = "feedbackType";
	public static final String ARG_VEHICLE_PHOTOS = "requiresVehiclePhotos";
	public static final String ARG_VEHICLE_COMMERCIAL = "isVehicleCommercial";

	public TextView tvTitle;
	public View btnBack;

	public String vehicleId;
	public String bookingId;
	public String feedbackType;
	public boolean requiresVehiclePhotos;
	public boolean isVehicleCommercial;

	/**
	 * Stays null until the cleanliness screen continues, so onNothingToDeclareAction,
	 * onDamageReportCreated and onDeleteDamageReportAction depend on that step having run first.
	 */
	public Feedback feedback;

	/**
	 * Reassigned on every create or edit action, so it refers only to the most recently opened
	 * create/edit screen.
	 */
	public CreateEditDamageReportFragment createEditDamageReportFragment;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_damage_reports);

		Toolbar myToolbar = findViewById(R.id.toolbar);
		setSupportActionBar(myToolbar);
		setUpActionBar();

		tvTitle = findViewById(R.id.toolbar_tv_title);
		tvTitle.setVisibility(View.VISIBLE);

		btnBack = findViewById(com.rcimobility.engie.carsharing.R.id.btn_back);
		// Hidden at start because the root screen is not on the back stack and back does nothing
		// there.
		btnBack.setVisibility(View.GONE);

		btnBack.setOnClickListener(view -> onBackPressed());

		bookingId = getIntent().getStringExtra(ARG_BOOKING_ID);
		requiresVehiclePhotos = getIntent().getBooleanExtra(ARG_VEHICLE_PHOTOS, false);
		isVehicleCommercial = getIntent().getBooleanExtra(ARG_VEHICLE_COMMERCIAL, false);
		vehicleId = getIntent().getStringExtra(ARG_VEHICLE_ID);
		feedbackType = getIntent().getStringExtra(ARG_FEEDBACK_TYPE);

		// A missing required extra closes the screen before any fragment or back stack listener is
		// set up.
		if(TextUtils.isEmpty(bookingId) || TextUtils.isEmpty(vehicleId) || TextUtils.isEmpty(feedbackType))
		{
			finish();
			return;
		}

		showFeedbackCleanlinessFragment();
		setTitle(getString(R.string.title_activity_damage_reports));

		// Fires on every push and pop; the top entry's name doubles as the tag it was added with,
		// so findFragmentByTag returns the visible fragment and each case can cast it to its known
		// type.
		getSupportFragmentManager().addOnBackStackChangedListener(() -> {

			Fragment currentFragment;
			boolean showBackButton = false;
			int entryCount = getSupportFragmentManager().getBackStackEntryCount();

			if(entryCount > 0)
			{
				String fragmentName = getSupportFragmentManager().getBackStackEntryAt(entryCount - 1).getName();
				currentFragment = getSupportFragmentManager().findFragmentByTag(fragmentName);

				// A switch on a null String throws, so unnamed entries are mapped to the empty
				// string and fall into the default case.
				switch(fragmentName == null ? "" : fragmentName)
				{
					case "FeedbackCleanlinessFragment":
						setTitle(((FeedbackCleanlinessFragment) currentFragment).getTitle());
						break;
					case "VehicleSidesPhotosFragment":
						setTitle(((VehicleSidesPhotosFragment) currentFragment).getTitle());
						showBackButton = true;
						break;
					case "DamageReportsHistoryFragment":
						DamageReportsHistoryFragment fragment = (DamageReportsHistoryFragment) currentFragment;
						setTitle(fragment.getTitle());
						// Calling updateView when this list becomes the top entry again lets it
						// pick up reports created or deleted on screens popped above it.
						fragment.updateView();
						showBackButton = true;
						break;
					case "LocalDamageReportsFragment":
						LocalDamageReportsFragment local = (LocalDamageReportsFragment) currentFragment;
						setTitle(local.getTitle());
						local.updateView();
						showBackButton = true;
						break;
					case "CreateEditDamageReportFragment":
						setTitle(((CreateEditDamageReportFragment) currentFragment).getTitle());
						showBackButton = true;
						break;
					case "DamageReportDetailsFragment":
						setTitle(((DamageReportDetailsFragment) currentFragment).getTitle());
						showBackButton = true;
						break;
					default:
						// Unknown entry: title stays as is, back button is shown
						showBackButton = true;
						break;
				}
			}
			else
			{
				// An empty back stack means the root cleanliness screen is showing, so
				// showBackButton stays false and the button is hidden.
				setTitle(getString(R.string.title_activity_damage_reports));
			}

			btnBack.setVisibility(showBackButton ? View.VISIBLE : View.GONE);
		});

		showStartDRDynamicHelpIfNeeded();
	}

	/**
	 * Uses replace without addToBackStack, so this screen is the root and an empty back stack
	 * means it is the one showing.
	 */
	private void showFeedbackCleanlinessFragment()
	{
		FragmentManager m = getSupportFragmentManager();
		Fragment f = new FeedbackCleanlinessFragment();
		String tag = "FeedbackCleanlinessFragment";

		FragmentTransaction t = m.beginTransaction();
		t.replace(R.id.container, f, tag);
		t.commitAllowingStateLoss();
	}

	/**
	 * Adopts the fragment's feedback as the shared one and stamps booking, vehicle and type on it;
	 * if a feedback already exists, its reports and photos are copied across so that returning to
	 * this step does not lose them.
	 */
	@Override
	public void onFeedbackCleanlinessContinueAction(Feedback feedback)
	{
		feedback.setBookingId(bookingId);
		feedback.setVehicleId(vehicleId);
		feedback.setType(feedbackType);

		if(this.feedback != null)
		{
			feedback.setReports(this.feedback.getReports());
			feedback.setDamageReportPhotos(this.feedback.getDamageReportPhotos());
		}

		this.feedback = feedback;

		if(requiresVehiclePhotos)
		{
			// If permission is denied nothing is opened and the user stays on the cleanliness
			// screen.
			checkCameraAndStoragePermission(granted -> {
				if(granted)
				{
					openVehiclePhotos();
				}
				return null;
			});
		}
		else
		{
			onOpenDamageHistoryAction();
		}
	}

	private void openVehiclePhotos()
	{
		FragmentManager m = getSupportFragmentManager();
		Fragment f = VehicleSidesPhotosFragment.newInstance(isVehicleCommercial);
		String tag = "VehicleSidesPhotosFragment";

		FragmentTransaction t = m.beginTransaction();
		t.add(R.id.container, f, tag);
		t.addToBackStack(tag);
		t.commitAllowingStateLoss();
	}

	@Override
	public void onOpenDamageHistoryAction()
	{
		FragmentManager m = getSupportFragmentManager();
		Fragment f = DamageReportsHistoryFragment.newInstance(bookingId, isVehicleCommercial);
		String tag = "DamageReportsHistoryFragment";

		FragmentTransaction t = m.beginTransaction();
		t.add(R.id.container, f, tag);
		t.addToBackStack(tag);
		t.commitAllowingStateLoss();
	}

	@Override
	public void onCreateDamageReportAction(VehiclePart vehiclePart)
	{
		FragmentManager m = getSupportFragmentManager();
		// No existing report is passed, only the chosen part; the edit action passes the report
		// and no part instead.
		createEditDamageReportFragment = CreateEditDamageReportFragment.newInstance(null, isVehicleCommercial, vehiclePart);
		String tag = "CreateEditDamageReportFragment";

		FragmentTransaction t = m.beginTransaction();
		t.add(R.id.container, createEditDamageReportFragment, tag);
		t.addToBackStack(tag);
		t.commitAllowingStateLoss();
	}

	@Override
	public void onNothingToDeclareAction()
	{
		// Any reports collected earlier are dropped before saving, so the stored feedback declares
		// no damage.
		feedback.setReports(null);
		saveFeedback();
	}

	@Override
	public void onDamageReportCreated(FeedbackReport report)
	{
		feedback.addOrUpdateReport(report);
	}

	@Override
	public void onLocalDamageReportsAction()
	{
		FragmentManager m = getSupportFragmentManager();
		Fragment f = new LocalDamageReportsFragment();
		String tag = "LocalDamageReportsFragment";

		FragmentTransaction t = m.beginTransaction();
		t.add(R.id.container, f, tag);
		t.addToBackStack(tag);
		t.commitAllowingStateLoss();
	}

	@Override
	public void onEditDamageReportAction(FeedbackReport report)
	{
		FragmentManager m = getSupportFragmentManager();
		createEditDamageReportFragment = CreateEditDamageReportFragment.newInstance(report, isVehicleCommercial, null);
		String tag = "CreateEditDamageReportFragment";

		FragmentTransaction t = m.beginTransaction();
		t.add(R.id.container, createEditDamageReportFragment, tag);
		t.addToBackStack(tag);
		t.commitAllowingStateLoss();
	}

	@Override
	public void onDeleteDamageReportAction(long timestamp)
	{
		feedback.deleteDamageRport(timestamp);
	}

	@Override
	public void onSaveDamageReportsAction()
	{
		// Pops the current screen, then pushes the local reports list onto what is left; for
		// example, stack [History, Create] becomes [History, Local].
		onBackPressed();
		onLocalDamageReportsAction();
	}

	/**
	 * The feedback is always stored locally under the booking id; only START_BOOKING feedback is
	 * uploaded at once, the upload result is ignored, and the activity finishes without waiting
	 * for it.
	 */
	private void saveFeedback()
	{
		PreferenceHelper.getInstance().setFeedbackForBooking(bookingId, feedback);

		if(Objects.equals(feedbackType, "START_BOOKING"))
		{
			FeedbackManager.sendFeedbacksForBooking(this, bookingId, new FeedbackManager.FeedbackUploadCompletionListener() {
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

	@Override
	public void onDamageReportDetailsAction(FeedbackReport report)
	{
		FragmentManager manager = getSupportFragmentManager();
		Fragment fragment = DamageReportDetailsFragment.newInstance(report);
		String tag = "DamageReportDetailsFragment";

		FragmentTransaction t = manager.beginTransaction();
		t.add(R.id.container, fragment, tag);
		t.addToBackStack(tag);
		t.commitAllowingStateLoss();
	}

	@Override
	public void onBackPressed()
	{
		// With an empty back stack nothing happens, so back cannot leave the activity from the
		// root screen.
		int entryCount = getSupportFragmentManager().getBackStackEntryCount();

		if(entryCount > 0)
		{
			// Back navigation is blocked while the cleanliness screen is the top back stack entry
			if(!Objects.equals(getSupportFragmentManager().getBackStackEntryAt(entryCount - 1).getName(), "FeedbackCleanlinessFragment"))
			{
				super.onBackPressed();
			}
		}
	}

	@Override
	public void onSendFeedback()
	{
		saveFeedback();
	}

	@Override
	public Feedback getFeedback()
	{
		return feedback;
	}

	@Override
	public String getFeedbackType()
	{
		return feedbackType;
	}

	/**
	 * Only the feedback type is checked, so the single help page appears on every onCreate that
	 * passes the extras check for START_BOOKING.
	 */
	private void showStartDRDynamicHelpIfNeeded()
	{
		if(Objects.equals(feedbackType, "START_BOOKING"))
		{
			DynamicHelpFactory.showDynamicHelp(this, Collections.singletonList(
					new DynamicHelpFactory.DynamicHelpPageContent(R.string.almost_done, R.string.unlock_success_start_damage_report, R.drawable.ic_damage_report, null)));
		}
	}

	/**
	 * Both overloads keep the custom toolbar TextView in step with the activity title; tvTitle
	 * must be set before the first call, which onCreate does before showing any fragment.
	 */
	@Override
	public void setTitle(CharSequence title)
	{
		super.setTitle(title);
		tvTitle.setText(title);
	}

	@Override
	public void setTitle(int titleId)
	{
		super.setTitle(titleId);
		tvTitle.setText(titleId);
	}
}
