/*
 * Lets a member find bookable vehicles on a map of their company's parkings, and switch between a
 * map with a bottom-sheet carousel and a list. Parkings are fetched into SessionData and drawn as
 * clustered markers, each labelled with the number of results for that parking. A search either
 * uses the dates from the address bar and sends the filters to the server, or runs a seven-day
 * flexible search whose results are filtered locally. Results go into searchResults, which drives
 * the marker counts, the carousel for lastClickedMarker and the list. Setup that needs the map
 * waits for onMapReady, and the visible progress view blocks parking reloads and marker clicks
 * while a request runs.
 */
package com.glide.io.fragments.booking;

import alirezat775.lib.carouselview.CarouselLayoutManager;
import alirezat775.lib.carouselview.CarouselModel;
import alirezat775.lib.carouselview.CarouselView;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.location.Location;
import android.os.Bundle;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.view.ViewKt;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.bluelinelabs.logansquare.LoganSquare;
import com.glide.io.R;
import com.glide.io.activities.CreateBookingActivity;
import com.glide.io.activities.FlexibleSearchCalendarActivity;
import com.glide.io.adapter.VehicleCarouselAdapter;
import com.glide.io.fragments.AddressPickerFragment;
import com.glide.io.fragments.BaseMapFragment;
import com.glide.io.models.SessionData;
import com.glide.io.models.account.Address;
import com.glide.io.models.account.Company;
import com.glide.io.models.account.Contract;
import com.glide.io.models.booking.AbstractBooking;
import com.glide.io.models.booking.AvailabilityTimelineResponse;
import com.glide.io.models.booking.Booking;
import com.glide.io.models.booking.Coordinates;
import com.glide.io.models.booking.ListSearchResult;
import com.glide.io.models.booking.Parking;
import com.glide.io.models.booking.SearchBooking;
import com.glide.io.models.booking.SearchBookingFilters;
import com.glide.io.models.booking.SearchBookingResponse;
import com.glide.io.models.booking.SearchBookingResult;
import com.glide.io.models.booking.SearchDateLocation;
import com.glide.io.models.booking.SearchDisplayMode;
import com.glide.io.models.booking.UsageType;
import com.glide.io.network.ApiService;
import com.glide.io.utils.AddressHelper;
import com.glide.io.utils.CustomNonHierarchicalDistanceBasedAlgorithm;
import com.glide.io.utils.ErrorHelper;
import com.glide.io.utils.PreferenceHelper;
import com.glide.io.utils.ThemeUtils;
import com.glide.io.utils.ViewExtensionsKt;
import com.glide.io.views.AddressAndDateBar;
import com.glide.io.views.SegmentedControl;
import com.glide.io.views.SubtitleButton;
import com.glide.io.views.booking.ListSearchResultsView;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.card.MaterialCardView;
import com.google.android.material.snackbar.Snackbar;
import com.google.maps.android.SphericalUtil;
import com.google.maps.android.clustering.Cluster;
import com.google.maps.android.clustering.ClusterItem;
import com.google.maps.android.clustering.ClusterManager;
import com.google.maps.android.clustering.view.DefaultClusterRenderer;
import com.google.maps.android.ui.IconGenerator;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import org.jetbrains.annotations.NotNull;
import org.joda.time.DateTime;

/**
 * Enables searching bookings via a Map, offering 2 modes of displaying results: Map, List
 */
public class SearchMapFragment extends BaseMapFragment implements GoogleMap.OnCameraIdleListener, OnMapReadyCallback,
	VehicleCarouselAdapter.OnVehicleCarouselListener,
	AddressPickerFragment.OnAddressPickedListener, BookingDatePickerFragment.OnDatesPickedListener,
	SearchFiltersFragment.OnSearchFiltersChangedListener {

	/**
	 * Radius in meters. It is used for the distanceTo checks, the drawn search circle and the
	 * camera bounds around a searched point. Half of it (4500 m) is how far the map must be panned
	 * before "search here" is offered.
	 */
	public static final int SEARCH_RADIUS = 9000;
	public static final String SEARCH_MAP_FRAGMENT_TAG = "SearchMapFragment";

	/**
	 * Request code for the flexible search calendar. onActivityResult matches it to decide whether
	 * to reopen the dates picker.
	 */
	public static final int REQUEST_CODE_FLEXIBLE_SEARCH = 1000;

	public AddressAndDateBar addressAndDateBar;
	public SubtitleButton btnDisplayMode;
	public SubtitleButton btnFilters;
	public CarouselView carouselViewVehicles;
	/**
	 * Created in onMapReady, so this field and googleMap are null until the map is ready.
	 */
	public ClusterManager<ParkingClusterItem> clusterManager;
	public View viewProgress;
	public MaterialCardView viewSearchHere;
	public BottomSheetBehavior<View> bottomSheetBehavior;
	public SegmentedControl scUsageType;
	public GoogleMap googleMap;
	public ImageView ivLogo;
	public CoordinatorLayout snackbarHolder;
	public SupportMapFragment mapFragment;
	public ListSearchResultsView listSearchResultsView;
	public TextView tvFiltersCount;

	/**
	 * Created on the first successful search, then only moved by setSearchCircleLocation.
	 */
	public Circle searchCircle;

	/**
	 * Parking item whose carousel should open after a search. addParkingsMarkers points it at the
	 * rebuilt item for the same parking, and the bottom sheet callback clears it once the sheet
	 * expands.
	 */
	public ParkingClusterItem lastClickedMarker;
	/**
	 * Parking chosen in the address picker, kept so that addParkingsMarkers can select its marker
	 * on the next rebuild.
	 */
	public Parking lastSelectedParking;

	/**
	 * When true, the next camera-idle event is consumed without offering a new search.
	 */
	public boolean ignoreCameraIdleEvent = false;
	/**
	 * Center of the last successful search. It stays null until a search succeeds, and while it is
	 * null onCameraIdle offers "search here" on every idle that is not skipped.
	 */
	public Location lastSearchLocation;

	public SearchBookingFilters searchBookingFilters = new SearchBookingFilters();
	public ArrayList<CarouselModel> searchResults = new ArrayList<>();

	/**
	 * Zoom bounds read by ParkingRenderer.shouldRenderAsCluster. The maximum is read in
	 * onMapReady. The current zoom stays at -1 until the camera first moves, so clustering is
	 * allowed before then.
	 */
	public float mapMaxZoomLevel = 0;
	public float mapZoomLevel = -1;

	public ParkingRenderer parkingRenderer;
	/**
	 * Either MAP or LIST. It starts as MAP in onCreateView and is flipped by the display mode
	 * button. In LIST mode the carousel is never shown.
	 */
	public SearchDisplayMode displayMode;

	/**
	 * Stops the filters dialog from opening twice. It is set when the dialog is shown and reset
	 * only in onSearchFiltersClosed.
	 */
	public boolean isShowingSearchFilters = false;

	// used to automatically show the last booked parking once, at start up
	public boolean didShowLastBookedParkingCarousel = false;

	/**
	 * Only hides the spinner. The "search here" card hidden by showProgress stays hidden until a
	 * later camera idle decides whether to show it.
	 */
	@Override
	public void hideProgress() {
		viewProgress.setVisibility(View.GONE);
	}

	/**
	 * After the base class resolves the device location, frames the map around it at SEARCH_RADIUS
	 * and fills the address bar with the address found for it. With no location, nothing changes.
	 */
	@Override
	public void onDeviceLocationResolved() {
		super.onDeviceLocationResolved();

		// move the map camera focus to the last known location
		if (lastKnownLocation != null) {
			centerMapOnLocation(
				new LatLng(lastKnownLocation.getLatitude(), lastKnownLocation.getLongitude()),
				SEARCH_RADIUS,
				true
			);
			addressAndDateBar.setCurrentAddress(AddressHelper.getAddressFromLocation(getContext(), lastKnownLocation));
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
		// Other request codes and result codes are ignored.
		if (requestCode == REQUEST_CODE_FLEXIBLE_SEARCH) {
			// when we receive a success result from FlexibleSearchCalendar, we can display the Dates Picker
			if (resultCode == FlexibleSearchCalendarActivity.RESULT_PICK_DATES) addressAndDateBar.showDatesPicker();
		}
	}

	/**
	 * Addresses without coordinates are ignored. Otherwise a search runs at the address and the
	 * camera animates there.
	 */
	@Override
	public void onAddressPicked(Address address) {
		if (address != null && address.getCoordinates() != null) {
			onCoordinatesPicked(address.getCoordinates(), true);
		}
	}

	/**
	 * The cluster manager is updated first, so clustering follows the new zoom even when this idle
	 * is skipped. An idle after a flagged move, or one that arrives while a request runs, only
	 * resets the flag. Otherwise the card is shown when no search has succeeded yet. It is also
	 * shown in MAP mode when the center is at least 4500 m from the last search: 5000 m away shows
	 * it, 3000 m does not. A center with zero latitude or longitude never qualifies on distance.
	 */
	@Override
	public void onCameraIdle() {
		clusterManager.onCameraIdle();

		if (ignoreCameraIdleEvent || viewProgress.getVisibility() == View.VISIBLE) {
			ignoreCameraIdleEvent = false;
		} else {
			Location mapCenter = getMapCenter();
			if (lastSearchLocation == null ||
				(mapCenter.getLatitude() != 0 && mapCenter.getLongitude() != 0 && mapCenter.distanceTo(lastSearchLocation) >= SEARCH_RADIUS * 0.5
					&& displayMode == SearchDisplayMode.MAP)
			) {
				viewSearchHere.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * Inflates the layout and wires every view. Setup that needs the map happens later, in
	 * onMapReady, once getMapAsync delivers it. checkForBookingToModify runs last because it
	 * writes to scUsageType and addressAndDateBar, which must already be set up.
	 */
	@Override
	public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_search_map, container, false);

		viewProgress = view.findViewById(R.id.search_map_progress_view);

		viewSearchHere = view.findViewById(R.id.search_map_search_here);
		// Searches at the current camera center, going through the same date checks as every other
		// search.
		viewSearchHere.setOnClickListener(v -> searchForLocationOrShowDatePicker(getMapCenter()));
		// Rounds the card into a pill once its height is known. Before layout the height would be
		// zero.
		ViewKt.doOnLayout(viewSearchHere, v -> {
			viewSearchHere.setRadius(viewSearchHere.getHeight() / 2f);
			return null;
		});

		ivLogo = view.findViewById(R.id.search_map_iv_logo);
		ivLogo.setVisibility(View.GONE);
		ivLogo.setImageDrawable(ThemeUtils.getDrawableFromAttribute(getContext(), R.attr.glide_logo_action_bar));

		scUsageType = view.findViewById(R.id.search_map_sc_usage_type);
		// Index 0 is private and index 1 is business, matching how getCurrentUsageType and
		// checkForBookingToModify read the selection.
		scUsageType.init(Arrays.asList(getString(R.string.PRIVATE), getString(R.string.BUSINESS)), false);

		Contract contract = null;
		if (SessionData.getInstance().getMember() != null && SessionData.getInstance().getMember().getCompany() != null)
			contract = SessionData.getInstance().getMember().getCompany().getContract();

		// Private is preselected only when the contract allows private sharing and the stored
		// preference asks for it. Every other case, including having no contract, selects
		// business.
		int defaultSelectedIndex = contract != null && contract.isPrivateCarSharing() && PreferenceHelper.getInstance().preferPrivateUsage()
			? 0
			: 1;

		// the usage type can only be chosen when both Business and Private are available
		scUsageType.setVisibility(
			contract != null && contract.isBusinessCarSharing() && contract.isPrivateCarSharing()
				? View.VISIBLE
				: View.GONE
		);
		scUsageType.setSelectedIndexes(Collections.singletonList(defaultSelectedIndex));
		scUsageType.setOnSelectionChangedListener(newIndexes -> {
			// when Usage Type changes, we should clear results and display searching for the new usage type
			clearResults();
			searchForClickedMarkerOrShowDatePicker();

			// Stores the choice so the next launch can preselect it through the rule above.
			PreferenceHelper.getInstance().setPreferPrivateUsage(scUsageType.getSelectedIndexes().contains(0));
		});

		addressAndDateBar = view.findViewById(R.id.address_and_date_bar);
		addressAndDateBar.setOnAddressPickedListener(this);
		addressAndDateBar.setOnDatesPickedListener(this);
		// The initial one-way state comes from the default filters object.
		addressAndDateBar.setIsOneWay(searchBookingFilters.isOneWayTrip());

		tvFiltersCount = view.findViewById(R.id.tv_filters_count);

		btnFilters = view.findViewById(R.id.btn_filters);
		// Opens the filters dialog at most once at a time. This fragment receives both the changed
		// filters and the close event.
		btnFilters.setOnClickListener(v -> {
			if (getFragmentManager() != null) {

				if (!isShowingSearchFilters) {
					isShowingSearchFilters = true;
					SearchFiltersFragment.newInstance(searchBookingFilters, this).show(getFragmentManager(), "SearchFiltersFragment");
				}

			}
		});

		btnDisplayMode = view.findViewById(R.id.btn_display_mode);
		// The button always shows the mode it would switch to. LIST hides "search here" and
		// disables map gestures. Entering LIST rebuilds the list from the current results; leaving
		// it only hides the list.
		btnDisplayMode.setOnClickListener(v -> {
			displayMode = displayMode.oppositeMode();
			btnDisplayMode.setSearchDisplayMode(displayMode.oppositeMode());
			ViewExtensionsKt.animateHidden(viewSearchHere, displayMode == SearchDisplayMode.LIST);
			ViewExtensionsKt.animateHidden(listSearchResultsView, displayMode == SearchDisplayMode.MAP);
			googleMap.getUiSettings().setAllGesturesEnabled(displayMode == SearchDisplayMode.MAP);

			if (displayMode == SearchDisplayMode.LIST) {
				displayResultsAsList();
			}
		});

		displayMode = SearchDisplayMode.MAP;
		btnDisplayMode.setSearchDisplayMode(displayMode.oppositeMode());

		listSearchResultsView = view.findViewById(R.id.list_search_results_view);
		// Booking from a list row uses the same routing as the carousel's book button.
		listSearchResultsView.setClickListener(this::onVehicleCarouselBookClicked);

		// Slides the filter and display buttons away while the list scrolls down, and brings them
		// back when it scrolls up.
		listSearchResultsView.setScrollListener(new ListSearchResultsView.ScrollListener() {
			@Override
			public void onScrolledDown() {
				ViewExtensionsKt.animateSlideAndFade(btnFilters, true);
				ViewExtensionsKt.animateSlideAndFade(tvFiltersCount, true);
				ViewExtensionsKt.animateSlideAndFade(btnDisplayMode, true);
			}

			@Override
			public void onScrolledUp() {
				ViewExtensionsKt.animateSlideAndFade(btnFilters, false);
				ViewExtensionsKt.animateSlideAndFade(tvFiltersCount, false);
				ViewExtensionsKt.animateSlideAndFade(btnDisplayMode, false);
			}
		});

		// The list starts hidden because the initial mode is MAP.
		ViewExtensionsKt.animateHidden(listSearchResultsView, true);

		snackbarHolder = view.findViewById(R.id.snackbar_holder);

		// setup vehicle carousel and bottom sheet
		bottomSheetBehavior = BottomSheetBehavior.from(view.findViewById(R.id.vehicles_bottom_sheet));
		bottomSheetBehavior.addBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
			@Override
			public void onStateChanged(@NonNull View bottomSheet, int newState) {
				switch (newState) {
					case BottomSheetBehavior.STATE_SETTLING:
						// hide the filter and display mode buttons while the carousel moves
						ViewExtensionsKt.animateHidden(btnFilters, true);
						ViewExtensionsKt.animateHidden(tvFiltersCount, true);
						ViewExtensionsKt.animateHidden(btnDisplayMode, true);

						break;
					case BottomSheetBehavior.STATE_EXPANDED:
						// carousel is shown: display the info window of the clicked parking
						Marker markerToHide = parkingRenderer.getMarker(lastClickedMarker);
						if (markerToHide != null)
							markerToHide.showInfoWindow();

						// Because both selections are cleared here, a later marker rebuild will
						// not reselect this parking through them. The next search falls back to
						// the map center unless another marker is clicked.
						lastSelectedParking = null;
						lastClickedMarker = null;
						break;
					case BottomSheetBehavior.STATE_COLLAPSED:
						// carousel is closed: show the filter and display mode buttons again
						ViewExtensionsKt.animateHidden(btnFilters, false);
						// The count badge stays hidden when no filter is active.
						ViewExtensionsKt.animateHidden(tvFiltersCount, searchBookingFilters.noFilter());
						ViewExtensionsKt.animateHidden(btnDisplayMode, false);

						break;
					default:
						break;
				}
			}

			@Override
			public void onSlide(@NonNull View bottomSheet, float slideOffset) {
			}
		});
		carouselViewVehicles = view.findViewById(R.id.vehicles_carousel);
		carouselViewVehicles.setLayoutManager(new CarouselLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));

		// the fragment creates a child fragment manager
		// therefore getSupportFragmentManager should not be used here
		FragmentManager mFragmentManager = getChildFragmentManager();
		// Reuses a map fragment the child manager already holds, such as one restored after
		// recreation, and adds a new one only otherwise. getMapAsync then calls onMapReady.
		mapFragment = (SupportMapFragment) mFragmentManager.findFragmentById(R.id.search_map_container);
		if (mapFragment == null) {
			mapFragment = SupportMapFragment.newInstance();
			FragmentTransaction fragmentTransaction = mFragmentManager.beginTransaction();
			fragmentTransaction.add(R.id.search_map_container, mapFragment);
			fragmentTransaction.commit();
		}
		mapFragment.getMapAsync(this);

		checkForBookingToModify();

		return view;
	}

	/**
	 * The picked dates are not passed on; the search reads them back from addressAndDateBar.
	 */
	@Override
	public void onDatesPicked(DateTime startDate, DateTime endDate) {
		// when Dates Picker selects a new date, we should clear results and display searching for the new date
		clearResults();
		searchForClickedMarkerOrShowDatePicker();
	}

	/**
	 * Builds the marker pipeline. The cluster manager takes marker and info-window clicks, the
	 * custom renderer draws the counts, and this fragment handles camera idles. It finishes by
	 * loading the parkings, which leads to the first search.
	 */
	@Override
	public void onMapReady(GoogleMap googleMap) {
		super.onMapReady(googleMap);

		this.googleMap = googleMap;
		this.mapMaxZoomLevel = googleMap.getMaxZoomLevel();

		// Tracks the live zoom for shouldRenderAsCluster.
		googleMap.setOnCameraMoveListener(() -> {
			SearchMapFragment.this.mapZoomLevel = googleMap.getCameraPosition().zoom;
		});

		googleMap.getUiSettings().setMyLocationButtonEnabled(false);
		clusterManager = new ClusterManager<>(getContext(), googleMap);
		clusterManager.setAlgorithm(new CustomNonHierarchicalDistanceBasedAlgorithm<>());

		parkingRenderer = new ParkingRenderer();
		clusterManager.setRenderer(parkingRenderer);

		googleMap.setOnMarkerClickListener(clusterManager);
		// Tapping empty map clears the selection and collapses the carousel.
		googleMap.setOnMapClickListener(latLng -> onClickedMarkerChanged(null));
		googleMap.setOnInfoWindowClickListener(clusterManager);
		googleMap.setInfoWindowAdapter(mapInfoWindowAdapter);
		googleMap.setOnCameraIdleListener(this);

		// A cluster tap zooms to fit all its parkings and clears any selection, and returning true
		// stops the default behaviour. The try block guards animateCamera, since bounds-based
		// updates throw when the map has not been laid out yet.
		clusterManager.setOnClusterClickListener(cluster -> {
			LatLngBounds.Builder builder = LatLngBounds.builder();
			for (ClusterItem item : cluster.getItems()) {
				builder.include(item.getPosition());
			}
			final LatLngBounds bounds = builder.build();
			try {
				googleMap.animateCamera(CameraUpdateFactory.newLatLngBounds(bounds, getResources().getDimensionPixelSize(R.dimen.search_result_map_padding)));
			} catch (Exception e) {
				e.printStackTrace();
			}

			onClickedMarkerChanged(null);
			return true;
		});

		clusterManager.setOnClusterItemClickListener(clickedItem -> {
			// A parking with no results that lies within SEARCH_RADIUS of the last search was
			// already covered, so only an error is shown. A parking outside that radius, or any
			// parking before the first search, goes to onClickedMarkerChanged. That either shows
			// its carousel, searches at its location, or opens the date picker.
			if (clickedItem.getVehiclesCount() == 0 && lastSearchLocation != null && lastSearchLocation.distanceTo(clickedItem.getParking().getLocation()) <= SEARCH_RADIUS) {
				onClickedMarkerChanged(null);
				showErrorSnackBar(getString(R.string.no_results_for_parking));
				return false;
			}
			onClickedMarkerChanged(clickedItem);

			// do not consume the event so the default marker behaviour (info window) still applies
			return false;
		});

		// Runs here because the lookup reads the map fragment's view, which exists once the map is
		// ready.
		moveLocationButtonToBottomEnd();

		searchParkings();
	}

	/**
	 * Remembers the parking so its marker is selected when the next results redraw the markers,
	 * then searches at it.
	 */
	@Override
	public void onParkingPicked(Parking parking) {
		if (parking != null && parking.getCoordinates() != null) {
			lastSelectedParking = parking;
			onCoordinatesPicked(parking.getCoordinates(), true);
		}
	}

	/**
	 * Updates the filter badge. For one-way trips it drops any end date but keeps the start,
	 * because one-way searches send no return date. It then clears the results and searches again
	 * for the clicked marker or the map center.
	 */
	@Override
	public void onSearchFiltersChanged(SearchBookingFilters filters) {
		searchBookingFilters = filters;

		int filtersCount = searchBookingFilters != null ? searchBookingFilters.getFiltersCount() : 0;
		tvFiltersCount.setText(String.valueOf(filtersCount));
		tvFiltersCount.setVisibility(filtersCount > 0 ? View.VISIBLE : View.GONE);

		addressAndDateBar.setIsOneWay(searchBookingFilters.isOneWayTrip());
		if (searchBookingFilters.isOneWayTrip() && addressAndDateBar.getDates() != null) {
			addressAndDateBar.setDates(Pair.create(addressAndDateBar.getDates().first, null));
		}

		// when filters change, we should clear results and display searching for the new date
		clearResults();
		searchForClickedMarkerOrShowDatePicker();
	}

    @Override
    public void onSearchFiltersClosed() {
        isShowingSearchFilters = false;
    }

    /**
     * Results of a dated search open booking creation, and results of a flexible search open the
     * vehicle calendar. Any other model is ignored.
     */
    @Override
	public void onVehicleCarouselBookClicked(@NotNull CarouselModel carouselModel) {
		if (carouselModel instanceof SearchBookingResult) {
			gotoCreateBookingPage((SearchBookingResult) carouselModel);

		} else if (carouselModel instanceof AvailabilityTimelineResponse) {
			goToVehicleCalendarPage((AvailabilityTimelineResponse) carouselModel);
		}
	}

	/**
	 * Tapping a card other than the centered one scrolls it to the center.
	 */
	@Override
	public void onVehicleCarouselItemClicked(int position) {
		if (position != carouselViewVehicles.getCurrentPosition()) {
			carouselViewVehicles.scrollToPosition(position);
		}
	}

	/**
	 * Also hides the "search here" card, so it is not offered while a request runs.
	 */
	@Override
	public void showProgress() {
		viewProgress.setVisibility(View.VISIBLE);
		viewSearchHere.setVisibility(View.GONE);
	}

	/**
	 * Moves a control inside the map fragment's view to the bottom-end corner with a margin. It
	 * finds a child by a fixed id, finds that child's sibling by another fixed id, and changes the
	 * sibling's RelativeLayout rules. If the view is missing nothing changes, and any exception
	 * from the lookup or cast is caught, leaving the layout as it was.
	 */
	public void moveLocationButtonToBottomEnd() {
		try {
			View mapView = mapFragment.getView();
			if (mapView != null &&
				mapView.findViewById(Integer.parseInt("1")) != null) {
				View locationButton = ((View) mapView.findViewById(Integer.parseInt("1")).
					getParent()).findViewById(Integer.parseInt("2"));

				RelativeLayout.LayoutParams rlp = (RelativeLayout.LayoutParams) locationButton.getLayoutParams();
				// position on bottom right
				rlp.addRule(RelativeLayout.ALIGN_PARENT_TOP, 0);
				rlp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);

				int margin = getResources().getDimensionPixelSize(R.dimen.dimen_12_dp);
				rlp.setMargins(0, 0, margin, margin);
			}
		} catch (Exception e) {

		}
	}

	/**
	 * Rebuilds every marker from the parkings in SessionData, so each marker count reflects the
	 * current searchResults. It also runs after each search through setBookingResults. For that
	 * reason the camera fitting below runs only when neither the last booked parking nor a known
	 * location drives the view.
	 */
	private void addParkingsMarkers() {
		List<Parking> parkings = SessionData.getInstance().getCompany().getParkings();
		clusterManager.clearItems();
		// Clusters the emptied set once, so the markers from the previous build are cleared before
		// the new items are added.
		clusterManager.cluster();

		LatLngBounds.Builder builder = new LatLngBounds.Builder();

		if (parkings != null && !parkings.isEmpty()) {
			for (Parking parking : parkings) {
				ParkingClusterItem item = new ParkingClusterItem(parking);

				// if we pick/already have showed a cluster now, let's select it
				if (item.parking.equals(lastSelectedParking) ||
					(lastClickedMarker != null && item.parking.equals(lastClickedMarker.parking)) ||
					!didShowLastBookedParkingCarousel && item.parking.getId().equals(PreferenceHelper.getInstance().lastBookedParkingId())
				) {
					lastClickedMarker = item;
				}

				clusterManager.addItem(item);
				builder.include(item.getPosition());
			}

			clusterManager.cluster();

			Parking lastBookedParking = parkings.stream().filter(parking -> parking.getId().equals(PreferenceHelper.getInstance().lastBookedParkingId())).findFirst().orElse(null);

			// The last booked parking is shown once per fragment: onCoordinatesPicked searches
			// there and frames it without animation, and the flag stops later rebuilds from
			// repeating it. Otherwise, with no device location and no previous search, the camera
			// fits all the parkings.
			if(lastBookedParking != null && !didShowLastBookedParkingCarousel) {
				onCoordinatesPicked(lastBookedParking.getCoordinates(), false);
				didShowLastBookedParkingCarousel = true;
			} else if (lastKnownLocation == null && lastSearchLocation == null) {
				CameraUpdate cameraUpdate;
				LatLngBounds builtBounds = builder.build();

				// Size of the bounds in degrees, taken as the diagonal of the latitude and
				// longitude differences. A single parking, or parkings almost on top of each
				// other, gives a value below 0.01. In that case the camera uses a fixed zoom of 15
				// around the center instead of fitting near-empty bounds.
				double distance = Math.sqrt(Math.pow(builtBounds.northeast.latitude - builtBounds.southwest.latitude, 2) + Math.pow(builtBounds.northeast.longitude - builtBounds.southwest.longitude, 2));
				if (distance < 0.01)
					cameraUpdate = CameraUpdateFactory.newLatLngZoom(builtBounds.getCenter(), 15f);
				else
					cameraUpdate = CameraUpdateFactory.newLatLngBounds(builtBounds, getResources().getDimensionPixelSize(R.dimen.padding_large));


				googleMap.animateCamera(cameraUpdate);
			}
		}

	}

	/**
	 * Frames a square whose edges lie radius meters north, east, south and west of the center. A
	 * 9000 m radius gives a square about 18 km wide, plus padding. It returns without moving when
	 * the fragment has no context, because getResources would fail then.
	 */
	private void centerMapOnLocation(LatLng center, int radius, boolean animated) {
		if (getContext() == null) {
			return;
		}
		CameraUpdate cameraUpdate;
		double distanceToEdge = radius;
		LatLngBounds bounds = new LatLngBounds.Builder()
			.include(SphericalUtil.computeOffset(center, distanceToEdge, 0))
			.include(SphericalUtil.computeOffset(center, distanceToEdge, 90))
			.include(SphericalUtil.computeOffset(center, distanceToEdge, 180))
			.include(SphericalUtil.computeOffset(center, distanceToEdge, 270))
			.build();

		cameraUpdate = CameraUpdateFactory.newLatLngBounds(bounds, getResources().getDimensionPixelSize(R.dimen.padding_large));
		if (animated) {
			googleMap.animateCamera(cameraUpdate);
		} else {
			googleMap.moveCamera(cameraUpdate);
		}
	}

	/**
	 * Preloads the usage type and dates of the booking being modified, so searches start from
	 * them. Dates are set only when both start and end are present.
	 */
	private void checkForBookingToModify() {
		AbstractBooking bookingToModify = SessionData.getInstance().getBookingToModify();
		if (bookingToModify != null) {
			scUsageType.setSelectedIndexes(Collections.singletonList(bookingToModify.isPrivate() ? 0 : 1));
			DateTime startDate = bookingToModify.getStart() != null ? bookingToModify.getStart().getDate() : null;
			DateTime endDate = bookingToModify.getEnd() != null ? bookingToModify.getEnd().getDate() : null;
			if (startDate != null && endDate != null) {
				addressAndDateBar.setDates(new Pair<>(startDate, endDate));
			}
		}
	}

	/**
	 * Clears list of results & pins
	 */
	private void clearResults() {
		// Emptying searchResults drops every marker count to zero. Reclustering refreshes the
		// markers, and collapsing the sheet hides the stale carousel.
		searchResults.clear();
		clusterManager.cluster();

		bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
	}

	/**
	 * Groups searchResults by parking, in the order of the parkings list, and skips parkings
	 * without results. The type of the first result decides how every result is read. This relies
	 * on each search filling the list with one type only: dated searches store SearchBookingResult
	 * and flexible searches store AvailabilityTimelineResponse. With no parkings or no results,
	 * the list is refreshed empty.
	 */
	private void displayResultsAsList() {
		ArrayList<ListSearchResult> results = new ArrayList<>();
		List<Parking> parkings = SessionData.getInstance().getCompany().getParkings();

		if (parkings != null && !parkings.isEmpty() && searchResults != null && !searchResults.isEmpty()) {

			for (Parking p : parkings) {
				ListSearchResult tmpListSearchResult = null;

				if (searchResults.get(0) instanceof SearchBookingResult) {
					List<SearchBookingResult> searchBookings = searchResults.stream().map(model -> (SearchBookingResult) model)
						.filter(bookingResult -> bookingResult.getStart().getParking().getId().equals(p.getId()))
						.collect(Collectors.toList());

					if (!searchBookings.isEmpty()) {
						tmpListSearchResult = new ListSearchResult(p, new ListSearchResult.Content.Booking(searchBookings));
					}

				} else if (searchResults.get(0) instanceof AvailabilityTimelineResponse) {
					List<AvailabilityTimelineResponse> timelineResponse = searchResults.stream().map(model -> (AvailabilityTimelineResponse) model)
						.filter(searchResponse -> searchResponse.getParking().getId().equals(p.getId()))
						.collect(Collectors.toList());

					if (!timelineResponse.isEmpty()) {
						tmpListSearchResult = new ListSearchResult(p, new ListSearchResult.Content.Availability(timelineResponse));
					}
				}

				if (tmpListSearchResult != null) {
					results.add(tmpListSearchResult);
				}
			}
		}

		listSearchResultsView.refresh(results, lastKnownLocation);
	}

	/**
	 * Searches the vehicle availabilities around the given location between the given dates
	 */
	private void flexibleSearch(@NonNull Location location, DateTime startDate, DateTime endDate, boolean refresh) {
		// The request sends only the location, usage type and dates, so the filters are applied
		// here with correspondsToCriterias. On success, lastSearchLocation is set before
		// setBookingResults, the clicked marker's carousel opens if it has results, and the camera
		// recenters on the search circle. Responses that arrive after the fragment is detached are
		// dropped.
		showProgress();

		ApiService.getInstance(getContext()).flexibleSearch(location, getCurrentUsageType().name(), startDate, endDate, new ApiService.ApiResult<List<AvailabilityTimelineResponse>>() {
			@Override
			public void success(List<AvailabilityTimelineResponse> responses) {
				if (!isAdded()) return;

				hideProgress();

				// keep only the availabilities matching the current filters
				List<CarouselModel> results = new ArrayList<>();
				if (responses != null && !responses.isEmpty()) {
					for (AvailabilityTimelineResponse response : responses) {
						if (response.correspondsToCriterias(searchBookingFilters)) {
							results.add(response);
						}
					}
				}

				lastSearchLocation = location;
				setBookingResults(results);

				if (searchResults.isEmpty()) {
					showErrorSnackBar(getString(R.string.booking_no_result));
				} else {
					showCarouselForClickedMarker();
				}

				setSearchCircleLocation(new LatLng(location.getLatitude(), location.getLongitude()));
			}

			@Override
			public void error(com.glide.io.models.booking.Error error) {
				if (!isAdded()) return;
				hideProgress();
				ErrorHelper.showErrorMessage(getContext(), error);
			}
		});
	}

	/**
	 * Returns the UsageType of the selected index, or the contract's default when the selector is hidden
	 */
	private UsageType getCurrentUsageType() {

		Contract contract = null;
		if (SessionData.getInstance().getMember() != null && SessionData.getInstance().getMember().getCompany() != null)
			contract = SessionData.getInstance().getMember().getCompany().getContract();

		// With the selector hidden, the contract decides: business sharing gives BUSINESS, and
		// anything else gives PRIVATE, including having no contract. With the selector visible,
		// index 0 gives PRIVATE.
		UsageType defaultValue = contract != null && contract.isBusinessCarSharing() ? UsageType.BUSINESS : UsageType.PRIVATE;

		return scUsageType.getVisibility() == View.VISIBLE
			? scUsageType.getSelectedIndexes().contains(0) ? UsageType.PRIVATE : UsageType.BUSINESS
			: defaultValue;
	}

	/**
	 * Gets the center position of the map
	 *
	 * @return Center position of the map
	 */
	private Location getMapCenter() {
		// Only latitude and longitude are set. Callers use the result for distanceTo checks and as
		// a search point.
		LatLng target = googleMap.getCameraPosition().target;
		Location location = new Location("");
		location.setLatitude(target.latitude);
		location.setLongitude(target.longitude);

		return location;
	}

	/**
	 * Gets a list of booking results for a specific parking spot
	 *
	 * @param parkingId ID of the parking
	 * @return ArrayList of carousel models containing the associated vehicle search results
	 */
	private ArrayList<CarouselModel> getSearchResultsForParking(String parkingId) {
		// Dated results match by their start parking and flexible results by their parking; any
		// other model type never matches. Objects.equals tolerates a null id.
		return searchResults.stream()
			.filter(
				item -> (item instanceof SearchBookingResult && Objects.equals(parkingId, ((SearchBookingResult) item).getStart().getParking().getId()))
					|| (item instanceof AvailabilityTimelineResponse && Objects.equals(parkingId, ((AvailabilityTimelineResponse) item).getParking().getId())))
			.collect(Collectors.toCollection(ArrayList::new));
	}

	/**
	 * Gets a number of booking results for a specific parking spot (pin)
	 *
	 * @param parking The Parking Spot
	 * @return Number of vehicles for a given <code>parking</code>
	 */
	private long getVehiclesCountForParking(@NonNull Parking parking) {
		// Uses the same matching as getSearchResultsForParking but only counts. It is called on
		// every marker render, so each render scans all the results.
		return searchResults.stream()
			.filter(
				item -> (item instanceof SearchBookingResult && Objects.equals(parking.getId(), ((SearchBookingResult) item).getStart().getParking().getId()))
					|| (item instanceof AvailabilityTimelineResponse && Objects.equals(parking.getId(), ((AvailabilityTimelineResponse) item).getParking().getId())))
			.count();
	}

	/**
	 * Navigates to a vehicle's calendar page to select booking slot
	 */
	private void goToVehicleCalendarPage(@NonNull AvailabilityTimelineResponse availabilityTimelineResponse) {
		try {
			// Marks the response with the current usage type, then serializes it to JSON for the
			// calendar. The calendar's answer comes back through onActivityResult. If
			// serialization throws, nothing opens.
			availabilityTimelineResponse.setPrivateCarsharing(getCurrentUsageType() == UsageType.PRIVATE);

			Intent intent = new Intent(getContext(), FlexibleSearchCalendarActivity.class);
			intent.putExtra("flexibleSearchData", LoganSquare.serialize(availabilityTimelineResponse));
			startActivityForResult(intent, REQUEST_CODE_FLEXIBLE_SEARCH);
			requireActivity().overridePendingTransition(R.anim.slide_in_up, R.anim.stay_still);

		} catch (IOException e) {
		}
	}

	/**
	 * Opens CreateBookingActivity for the given search result
	 */
	private void gotoCreateBookingPage(@NonNull SearchBookingResult searchBookingResult) {
		try {
			// The result is passed as JSON under "booking", and no result is awaited. If
			// serialization throws, nothing opens.
			Intent intent = new Intent(getContext(), CreateBookingActivity.class);
			intent.putExtra("booking", LoganSquare.serialize(searchBookingResult));
			startActivity(intent);
			requireActivity().overridePendingTransition(R.anim.slide_in_up, R.anim.stay_still);
		} catch (IOException e) {
		}
	}

	/**
	 * Handles user clicking on map marker
	 */
	private void onClickedMarkerChanged(ParkingClusterItem item) {
		// While a request runs, clicks on a marker are ignored, but clearing with null still goes
		// through. The sheet collapses first so an old carousel never shows for the new selection.
		// A non-null item then shows its carousel from the existing results or starts a search.
		if (viewProgress.getVisibility() == View.VISIBLE && item != null) {
			return;
		}

		lastClickedMarker = item;

		bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);

		if (lastClickedMarker != null) {
			searchForClickedMarkerOrShowDatePicker();
		}
	}

	/**
	 * Search for the given coordinates
	 */
	private void onCoordinatesPicked(Coordinates coordinates, final boolean animate) {

		// The picked point replaces lastKnownLocation, so later parking reloads also search there.
		// The camera moves after the search starts, and the search's success later recenters on
		// the same point.
		bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);

		Location loc = new Location("");
		loc.setLatitude(coordinates.getLatitude());
		loc.setLongitude(coordinates.getLongitude());

		lastKnownLocation = loc;
		searchForLocationOrShowDatePicker(loc);

		final LatLng latLngLocation = new LatLng(loc.getLatitude(), loc.getLongitude());

		centerMapOnLocation(latLngLocation, SEARCH_RADIUS, animate);
	}

	/**
	 * Displays a Snack Bar error with a message
	 */
	private void showErrorSnackBar(String message) {
		// Does nothing before the view exists. Otherwise it restyles the snackbar text with an
		// error icon above it, centered bold text and up to five lines.
		if (snackbarHolder == null) {
			return;
		}
		Snackbar mSnackBar = Snackbar.make(snackbarHolder, message, Snackbar.LENGTH_LONG);
		View sbView = mSnackBar.getView();
		View mSnackBarMain = sbView.findViewById(R.id.snackbar_text);
		if (mSnackBarMain instanceof TextView) {
			TextView mSnackBarMainTextView = (TextView) mSnackBarMain;
			mSnackBarMainTextView.setCompoundDrawablesRelativeWithIntrinsicBounds(0, R.drawable.ic_error_white_30dp, 0, 0);
			mSnackBarMainTextView.setCompoundDrawablePadding(getResources().getDimensionPixelOffset(R.dimen.padding_medium));
			mSnackBarMainTextView.setTextAlignment(TextView.TEXT_ALIGNMENT_CENTER);
			mSnackBarMainTextView.setTypeface(mSnackBarMainTextView.getTypeface(), Typeface.BOLD);
			mSnackBarMainTextView.setMaxLines(5);
		}
		mSnackBar.show();
	}

	/**
	 * Searches bookings around the given location between the given dates, applying the current filters
	 */
	private void searchFiltered(@NonNull Location location, DateTime startDate, DateTime endDate) {
		// Start and end use the same location, and one-way trips replace the end with a date-only
		// entry. Private searches ask for PRICE sorting. Passengers default to 1 and only a filter
		// value above 1 replaces it, so 0 and 1 both send 1.
		SearchBooking searchBooking = new SearchBooking();
		searchBooking.setStart(new SearchDateLocation(startDate, new LatLng(location.getLatitude(), location.getLongitude())));
		searchBooking.setEnd(new SearchDateLocation(endDate, new LatLng(location.getLatitude(), location.getLongitude())));
		searchBooking.setUsageTypes(Collections.singletonList(getCurrentUsageType().name()));
		searchBooking.setPassengers(1);

		if (searchBooking.getUsageTypes().contains("PRIVATE")) {
			searchBooking.setSort("PRICE");
		}

		if (searchBookingFilters != null) {
			// a one-way trip has no return location
			if (searchBookingFilters.isOneWayTrip()) {
				searchBooking.setEnd(new SearchDateLocation(endDate));
			}
			searchBooking.setVehicleType(searchBookingFilters.getVehicleType());
			if (searchBookingFilters.getPassengers() > 1) {
				searchBooking.setPassengers(searchBookingFilters.getPassengers());
			}
			searchBooking.setFuelTypes(searchBookingFilters.getFuelTypes());
			searchBooking.setTransmissionTypes(searchBookingFilters.getTransmissionTypes());
			searchBooking.setAccessories(searchBookingFilters.getAccessories());
		}

		Booking bookingToModify = SessionData.getInstance().getBookingToModify();
		if (bookingToModify != null) {
			searchBooking.setOriginalBookingId(bookingToModify.getId());
		}

		Company company = SessionData.getInstance().getCompany();
		if (company != null) {
			searchBooking.setCompanyId(company.getId());
		}

		showProgress();

		ApiService.getInstance(getContext()).searchBookingsFiltered(searchBooking, new ApiService.ApiResult<SearchBookingResponse>() {
			@Override
			public void success(SearchBookingResponse response) {
				if (!isAdded()) return;

				hideProgress();

				ArrayList<CarouselModel> results = new ArrayList<>();
				if (response != null && response.getResults() != null && !response.getResults().isEmpty()) {
					results.addAll(response.getResults());
				}

				// Mirrors flexibleSearch: the search point is recorded, the results replace the
				// markers, and either the carousel opens or a no-result message shows.
				lastSearchLocation = location;
				setBookingResults(results);

				if (searchResults.isEmpty()) {
					showErrorSnackBar(getString(R.string.booking_no_result));
				} else {
					showCarouselForClickedMarker();
				}

				setSearchCircleLocation(new LatLng(location.getLatitude(), location.getLongitude()));
			}

			@Override
			public void error(com.glide.io.models.booking.Error error) {
				if (!isAdded()) return;
				hideProgress();
				ErrorHelper.showErrorMessage(getContext(), error);
			}
		});
	}

	/**
	 * Opens date picker if not set and searches booking for given parking spot
	 */
	private void searchForClickedMarkerOrShowDatePicker() {
		// Reuses the current results when the clicked parking already has some. Otherwise it
		// searches at the clicked parking, or at the map center when no parking is clicked.
		if (showCarouselForClickedMarker()) {
			return;
		}

		searchForLocationOrShowDatePicker(
			lastClickedMarker != null ? lastClickedMarker.getParking().getLocation() : getMapCenter()
		);
	}

	/**
	 * Calls search API with given location, and start date & end date selected by the user
	 */
	private void searchForLocationOrShowDatePicker(@NonNull Location location) {
		// Parkings must be loaded first. Without them this only loads the parkings, and
		// searchParkings then searches at lastKnownLocation, not at the location given here. With
		// a start date, a one-way trip searches with no end date and a complete, valid round trip
		// searches with both. Anything else opens the dates picker. Without a start date it runs a
		// flexible search from now to seven days later.
		if (SessionData.getInstance().getCompany().getParkings() == null) {
			searchParkings();
			return;
		}

		Pair<DateTime, DateTime> dates = addressAndDateBar.getDates();
		if (dates != null && dates.first != null) {
			// user has picked a start date from Address bar
			if (searchBookingFilters.isOneWayTrip()) {
				// one-way user has picked everything
				searchFiltered(location, dates.first, null);
				return;
			} else if (dates.second != null && searchBookingFilters.isRoundTrip() && addressAndDateBar.datesAreValid()) {
				// round trip user has picked everything
				searchFiltered(location, dates.first, dates.second);
				return;
			} else {
				// show dates
				addressAndDateBar.showDatesPicker();
				return;
			}
		}

		// if user hasn't picked a date yet, we make a flexibleSearch and display the resulting Bookings
		flexibleSearch(
			location,
			new DateTime(),
			new DateTime().plusDays(7),
			false
		);
	}

	/**
	 * Triggers search of parkings of active company
	 */
	private void searchParkings() {
		// The visible progress view acts as an in-flight flag, so a second call during a request
		// does nothing. On success the parkings go into SessionData and the markers are drawn.
		// With a known location a search follows; otherwise the spinner is hidden here.
		if (viewProgress.getVisibility() == View.VISIBLE) {
			return;
		}

		showProgress();

		ApiService.getInstance(getContext()).getParkings(new ApiService.ApiResult<List<Parking>>() {
			@Override
			public void success(List<Parking> orders) {
				if (!isAdded()) return;

				SessionData.getInstance().getCompany().setParkings(orders);

				addParkingsMarkers();

				if (lastKnownLocation != null) {
					searchForLocationOrShowDatePicker(lastKnownLocation);
				} else {
					hideProgress();
				}
			}

			@Override
			public void error(com.glide.io.models.booking.Error error) {
				if (!isAdded()) return;
				hideProgress();
				ErrorHelper.showErrorMessage(getContext(), error);
			}
		});
	}

	/**
	 * Displays SearchResults list as Map markers and initialize List with the same results whenever possible
	 *
	 * @param results List of SearchResults to display
	 */
	private void setBookingResults(List<CarouselModel> results) {
		// searchResults must be replaced before addParkingsMarkers, because the marker counts are
		// read from it during rendering.
		searchResults.clear();
		searchResults.addAll(results);
		addParkingsMarkers();

		if (displayMode == SearchDisplayMode.LIST) {
			displayResultsAsList();
		}
	}

	/**
	 * Draws a visual representation of the search radius onto the map
	 *
	 * @param location Location of where to display the search circle
	 */
	private void setSearchCircleLocation(@NonNull LatLng location) {
		// Moves the single circle, or creates it on first use, then animates the camera to frame
		// it. Since the camera lands on the search point, the next idle is less than half the
		// radius from it and does not offer "search here".
		if (searchCircle != null) {
			searchCircle.setCenter(location);
		} else {
			searchCircle = googleMap.addCircle(new CircleOptions()
				.center(location)
				.radius(SEARCH_RADIUS)
				.strokeColor(ThemeUtils.getPrimaryColor(getContext()))
				.strokeWidth(getResources().getDimension(R.dimen.dimen_2_dp))
				.fillColor(Color.TRANSPARENT));
		}
		centerMapOnLocation(location, SEARCH_RADIUS, true);
	}

	/**
	 * If there are results for the clicked parking, shows the carousel view with them
	 *
	 * @return <code>true</code> if the carousel was shown
	 */
	private boolean showCarouselForClickedMarker() {
		// Returns false in LIST mode, when no marker is clicked, or when that parking has no
		// results. Otherwise it builds a new adapter titled with the parking name and expands the
		// sheet, whose callback then opens the marker's info window.
		if (displayMode == SearchDisplayMode.LIST) {
			// don't display Carousel if we currently display results as List
			return false;
		}

		if (lastClickedMarker != null && lastClickedMarker.getParking() != null) {
			Parking currentParking = lastClickedMarker.getParking();
			ArrayList<CarouselModel> carouselItems = getSearchResultsForParking(currentParking.getId());

			if (!carouselItems.isEmpty()) {
				VehicleCarouselAdapter adapter = new VehicleCarouselAdapter(SearchMapFragment.this);
				adapter.addAll(carouselItems, currentParking.getName());
				carouselViewVehicles.setAdapter(adapter);
				bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
				return true;
			}
		}
		return false;
	}

	/**
	 * Wraps a parking for the cluster manager. It does not override equals, so two items for the
	 * same parking are different keys. Its position is read from the parking's location on each
	 * call.
	 */
	public class ParkingClusterItem implements ClusterItem {
		public final Parking parking;

		public ParkingClusterItem(@NonNull Parking parking) {
			this.parking = parking;
		}

		@NonNull
		@Override
		public LatLng getPosition() {
			Location parkingLocation = parking.getLocation();
			return new LatLng(parkingLocation.getLatitude(), parkingLocation.getLongitude());
		}

		@Nullable
		@Override
		public String getTitle() {
			return parking.getName();
		}

		@Nullable
		@Override
		public String getSnippet() {
			return parking.getAddress();
		}

		/**
		 * Gets a number of booking results for a specific parking spot (pin)
		 *
		 * @return number of vehicles for a given <code>parking</code>
		 */
		public long getVehiclesCount() {
			// Reads the fragment's searchResults, so the count changes as soon as the results are
			// replaced.
			return getVehiclesCountForParking(parking);
		}

		public Parking getParking() {
			return parking;
		}
	}

	/**
	 * Draws a parking badge showing the vehicle count, or "P" on the empty background when there
	 * are none. One TextView and IconGenerator pair is reused for every item and another for every
	 * cluster. Each render overwrites the view before makeIcon takes its bitmap.
	 */
	public class ParkingRenderer extends DefaultClusterRenderer<ParkingClusterItem> {
		public final IconGenerator iconGenerator;
		public final IconGenerator clusterIconGenerator;
		public TextView markerView;
		public TextView clusterView;

		public ParkingRenderer() {
			// The superclass needs googleMap and clusterManager, so this renderer can only be
			// built in onMapReady after both are set.
			super(getContext(), googleMap, clusterManager);

			iconGenerator = new IconGenerator(getContext());
			iconGenerator.setBackground(null);
			clusterIconGenerator = new IconGenerator(getContext());
			clusterIconGenerator.setBackground(null);

			// The marker views are inflated without a parent and exist only to be drawn into
			// bitmaps by the generators.
			clusterView = (TextView) getLayoutInflater().inflate(R.layout.layout_map_marker, null);
			clusterIconGenerator.setContentView(clusterView);

			markerView = (TextView) getLayoutInflater().inflate(R.layout.layout_map_marker, null);
			iconGenerator.setContentView(markerView);
		}

		/**
		 * At maximum zoom, when mapZoomLevel equals the map's maximum, even overlapping parkings
		 * render as separate markers.
		 */
		@Override
		public boolean shouldRenderAsCluster(Cluster cluster) {
			// cluster markers ONLY when camera is zoomed out AND there is more than 1 item
			return cluster.getSize() > 1 && mapMaxZoomLevel > mapZoomLevel;
		}

		@Override
		public void onBeforeClusterItemRendered(ParkingClusterItem item, MarkerOptions markerOptions) {
			// The z-index equals the count, so a parking with 3 vehicles draws above one with 1.
			// Anchor (0, 1) pins the icon's bottom-left corner to the parking.
			long count = item.getVehiclesCount();
			markerView.setBackgroundResource(count > 0 ? R.drawable.ic_marker_parking : R.drawable.ic_marker_parking_empty);
			markerView.setTextColor(count > 0 ? ThemeUtils.getColorFromAttribute(getContext(), R.attr.glide_control_text_color) : Color.WHITE);
			markerView.setText(count > 0 ? String.valueOf(count) : "P");

			markerOptions
				.icon(BitmapDescriptorFactory.fromBitmap(iconGenerator.makeIcon()))
				.title(item.getTitle())
				.anchor(0, 1)
				.zIndex(count);
		}

		@Override
		public void onBeforeClusterRendered(Cluster<ParkingClusterItem> cluster, MarkerOptions markerOptions) {
			// The cluster label sums the counts of its parkings: 2 + 0 + 3 shows 5, and a zero
			// total falls back to "P".
			long totalCount = 0;

			for (ParkingClusterItem item : cluster.getItems()) {
				totalCount += item.getVehiclesCount();
			}

			clusterView.setBackgroundResource(totalCount > 0 ? R.drawable.ic_marker_parking : R.drawable.ic_marker_parking_empty);
			clusterView.setTextColor(totalCount > 0 ? ThemeUtils.getColorFromAttribute(getContext(), R.attr.glide_control_text_color) : Color.WHITE);
			clusterView.setText(totalCount > 0 ? String.valueOf(totalCount) : "P");
			markerOptions
				.icon(BitmapDescriptorFactory.fromBitmap(clusterIconGenerator.makeIcon()))
				.anchor(0, 1)
				.zIndex(totalCount);
		}
	}

	/**
	 * Replaces the whole info window with a layout showing only the marker title. Because
	 * getInfoWindow always returns a view, getInfoContents is not consulted.
	 */
	public GoogleMap.InfoWindowAdapter mapInfoWindowAdapter = new GoogleMap.InfoWindowAdapter() {
		@Nullable
		@Override
		public View getInfoWindow(Marker marker) {
			View infoWindowView = LayoutInflater.from(getContext()).inflate(R.layout.marker_info_window_simple_address, null);
			TextView tvName = infoWindowView.findViewById(R.id.tv_name);
			tvName.setText(marker.getTitle());
			return infoWindowView;
		}

		@Nullable
		@Override
		public View getInfoContents(Marker marker) {
			return null;
		}
	};

}
