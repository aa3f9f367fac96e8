/*
 * Retrofit interface whose methods describe the booking-side HTTP requests; ApiService creates it
 * and supplies the api path and version to every method. Each path starts with a slash, so
 * Retrofit resolves it against the host of the base URL and drops any path the base URL has. Path
 * placeholders are filled from parameters annotated with MembersService's TAG constants, and dates
 * arrive as text already formatted by ApiService.
 */
package com.glide.io.network.bookings;

import androidx.annotation.NonNull;

import com.glide.io.models.booking.AvailabilityTimelineResponse;
import com.glide.io.models.booking.Booking;
import com.glide.io.models.booking.BookingCreate;
import com.glide.io.models.booking.BluetoothToken;
import com.glide.io.models.booking.Cost;
import com.glide.io.models.booking.Feedback;
import com.glide.io.models.booking.FeedbackReport;
import com.glide.io.models.booking.LockUnlockVehicle;
import com.glide.io.models.booking.NPS;
import com.glide.io.models.booking.Parking;
import com.glide.io.models.booking.ParkingSchedule;
import com.glide.io.models.booking.PricePreview;
import com.glide.io.models.booking.SearchBooking;
import com.glide.io.models.booking.SearchBookingResponse;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.Query;

import static com.glide.io.network.members.MembersService.TAG_API_BOOKING_ID;
import static com.glide.io.network.members.MembersService.TAG_API_MEMBER_ID;
import static com.glide.io.network.members.MembersService.TAG_API_PATH;
import static com.glide.io.network.members.MembersService.TAG_API_VERSION;

/**
 * Search, booking, vehicle access, NPS and feedback calls. Dates are ISO-8601 strings.
 */
public interface BookingsService {

    /**
     * companyId is a query value that Retrofit omits when it is null, so the request then carries
     * no companyId.
     */
    @GET("/{apiPath}/{apiVersion}/parkings")
    Call<List<Parking>> getParkings(@Path(TAG_API_PATH) String rciApiPath, @Path(TAG_API_VERSION) String apiVersion, @Query("companyId") String companyId);

    @GET("/{apiPath}/{apiVersion}/parkings/{parkingId}/schedule")
    Call<ParkingSchedule> getParkingHours(@Path(TAG_API_PATH) String rciApiPath, @Path(TAG_API_VERSION) String apiVersion, @Path("parkingId") @NonNull String parkingId,
                                          @Query("start") String start, @Query("end") String end);

    /**
     * Search criteria travel as the JSON body of a POST rather than as query values.
     */
    @POST("/{apiPath}/{apiVersion}/bookings/search")
    Call<SearchBookingResponse> searchBookings(@Path(TAG_API_PATH) String rciApiPath, @Path(TAG_API_VERSION) String apiVersion, @Body @NonNull SearchBooking searchBooking);

    /**
     * latitude and longitude are primitives and are always sent, while usageType, start and end
     * drop out when they are null.
     */
    @GET("/{apiPath}/{apiVersion}/availabilities")
    Call<List<AvailabilityTimelineResponse>> flexibleSearch(@Path(TAG_API_PATH) String rciApiPath, @Path(TAG_API_VERSION) String apiVersion,
                                                            @Query("latitude") double latitude, @Query("longitude") double longitude,
                                                            @Query("usageType") String usageType, @Query("start") String start, @Query("end") String end);

    @GET("/{apiPath}/{apiVersion}/vehicles/{vehicleId}/price")
    Call<Cost> getBookingPrice(@Path(TAG_API_PATH) String rciApiPath, @Path(TAG_API_VERSION) String apiVersion, @Path("vehicleId") @NonNull String vehicleId,
                               @Query("start") String start, @Query("end") String end, @Query("voucherCode") String voucherCode);

    /**
     * The only booking request addressed by member id; updating a booking uses its bookingId
     * instead.
     */
    @POST("/{apiPath}/{apiVersion}/members/{memberId}/bookings")
    Call<Booking> createBooking(@Path(TAG_API_PATH) String rciApiPath, @Path(TAG_API_VERSION) String apiVersion, @Path(TAG_API_MEMBER_ID) @NonNull String memberId, @Body @NonNull BookingCreate booking);

    @PUT("/{apiPath}/{apiVersion}/bookings/{bookingId}")
    Call<Booking> updateBooking(@Path(TAG_API_PATH) String rciApiPath, @Path(TAG_API_VERSION) String apiVersion, @Path(TAG_API_BOOKING_ID) @NonNull String bookingId, @Body @NonNull BookingCreate booking);

    /**
     * doorsOnly is a primitive boolean, so it is always sent as true or false.
     */
    @POST("/{apiPath}/{apiVersion}/bookings/{bookingId}/unlock")
    Call<LockUnlockVehicle> unlockVehicle(@Path(TAG_API_PATH) String rciApiPath, @Path(TAG_API_VERSION) String apiVersion, @Path(TAG_API_BOOKING_ID) @NonNull String bookingId, @Query("doorsOnly") boolean doorsOnly);

    @POST("/{apiPath}/{apiVersion}/bookings/{bookingId}/lock")
    Call<LockUnlockVehicle> lockVehicle(@Path(TAG_API_PATH) String rciApiPath, @Path(TAG_API_VERSION) String apiVersion, @Path(TAG_API_BOOKING_ID) @NonNull String bookingId);

    /**
     * lockVehicle is a primitive, so it is always present in the query.
     */
    @POST("/{apiPath}/{apiVersion}/bookings/{bookingId}/finish")
    Call<Booking> finishBooking(@Path(TAG_API_PATH) String rciApiPath, @Path(TAG_API_VERSION) String apiVersion, @Path(TAG_API_BOOKING_ID) @NonNull String bookingId, @Query("lockVehicle") boolean lockVehicle);

    /**
     * A GET with the wanted end date; extendBooking sends the same end with a PUT and adds
     * spInfoToken.
     */
    @GET("/{apiPath}/{apiVersion}/bookings/{bookingId}/extend/preview")
    Call<PricePreview> previewExtendBooking(@Path(TAG_API_PATH) String rciApiPath, @Path(TAG_API_VERSION) String apiVersion, @Path(TAG_API_BOOKING_ID) @NonNull String bookingId, @Query("end") String end);

    @PUT("/{apiPath}/{apiVersion}/bookings/{bookingId}/extend")
    Call<Booking> extendBooking(@Path(TAG_API_PATH) String rciApiPath, @Path(TAG_API_VERSION) String apiVersion, @Path(TAG_API_BOOKING_ID) @NonNull String bookingId,
                                @Query("end") String end, @Query("spInfoToken") String spInfoToken);

    /**
     * spInfoToken is a query value and is left out when it is null.
     */
    @GET("/{apiPath}/{apiVersion}/bookings/{bookingId}/bluetooth-token")
    Call<BluetoothToken> getBluetoothToken(@Path(TAG_API_PATH) String rciApiPath, @Path(TAG_API_VERSION) String apiVersion, @Path(TAG_API_BOOKING_ID) @NonNull String bookingId, @Query("spInfoToken") String spInfoToken);

    @GET("/{apiPath}/{apiVersion}/bookings/{bookingId}/feedbacks/reports")
    Call<List<FeedbackReport>> getFeedbackReports(@Path(TAG_API_PATH) String rciApiPath, @Path(TAG_API_VERSION) String apiVersion, @Path(TAG_API_BOOKING_ID) @NonNull String bookingId);

    /**
     * A Void response has no body to convert, so success receives null.
     */
    @POST("/{apiPath}/{apiVersion}/bookings/{bookingId}/feedbacks")
    Call<Void> sendFeedback(@Path(TAG_API_PATH) String rciApiPath, @Path(TAG_API_VERSION) String apiVersion, @Path(TAG_API_BOOKING_ID) @NonNull String bookingId, @Body @NonNull Feedback feedback);

    @POST("/{apiPath}/{apiVersion}/bookings/{bookingId}/nps")
    Call<Void> sendNPS(@Path(TAG_API_PATH) String rciApiPath, @Path(TAG_API_VERSION) String apiVersion, @Path(TAG_API_BOOKING_ID) @NonNull String bookingId, @Body @NonNull NPS nps);
}
