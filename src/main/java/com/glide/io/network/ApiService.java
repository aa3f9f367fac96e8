/*
 * Single Retrofit-backed client through which the app reaches the members and bookings endpoints.
 * Each public call builds a call from MembersService or BookingsService with the fixed api path
 * and version. enqueue then wraps the ApiResult in a Relay that sorts the answer into success or
 * Error, and an OkHttp interceptor adds the stored token to every request. Session calls form a
 * chain: login stores the token from a response header, authenticate loads the member, and
 * connected puts the member in SessionData and starts loading profiles. The credentials field
 * decides whether a refresh logs in again or only reloads the member.
 */
package com.glide.io.network;

import android.content.Context;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import androidx.annotation.NonNull;

import com.github.aurae.retrofit2.LoganSquareConverterFactory;
import com.glide.io.R;
import com.glide.io.models.SessionData;
import com.glide.io.models.account.ChangePassword;
import com.glide.io.models.account.Company;
import com.glide.io.models.account.Member;
import com.glide.io.models.account.MemberProfile;
import com.glide.io.models.account.MemberSettings;
import com.glide.io.models.account.OrderCode;
import com.glide.io.models.account.Payment;
import com.glide.io.models.account.PaymentUrl;
import com.glide.io.models.account.SSOConfig;
import com.glide.io.models.booking.AvailabilityTimelineResponse;
import com.glide.io.models.booking.BluetoothToken;
import com.glide.io.models.booking.Booking;
import com.glide.io.models.booking.BookingCreate;
import com.glide.io.models.booking.Cost;
import com.glide.io.models.booking.Error;
import com.glide.io.models.booking.Feedback;
import com.glide.io.models.booking.FeedbackReport;
import com.glide.io.models.booking.LockUnlockVehicle;
import com.glide.io.models.booking.MemberBookingQuery;
import com.glide.io.models.booking.MemberBookingsResponse;
import com.glide.io.models.booking.NPS;
import com.glide.io.models.booking.Parking;
import com.glide.io.models.booking.ParkingSchedule;
import com.glide.io.models.booking.PricePreview;
import com.glide.io.models.booking.SearchBooking;
import com.glide.io.models.booking.SearchBookingResponse;
import com.glide.io.models.booking.Vehicle;
import com.glide.io.models.custom_fields.CompanyCustomFields;
import com.glide.io.network.bookings.BookingsService;
import com.glide.io.network.members.MembersService;
import com.glide.io.utils.ErrorHelper;
import com.glide.io.utils.PreferenceHelper;

import java.util.List;
import java.util.function.Consumer;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import org.joda.time.DateTime;
import org.joda.time.format.ISODateTimeFormat;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Entry point to the car-sharing backend. Every call is asynchronous and reports to an {@link ApiResult}
 * on the main thread. The base URL is R.string.api_base_url, or the system property {@link #BASE_URL_PROPERTY}.
 */
public class ApiService {

    /**
     * Receives the outcome of one call; errors arrive as the booking Error model, built by
     * ErrorHelper.
     */
    public interface ApiResult<T> {
        void success(T result);

        void error(Error error);
    }

    public interface OAuthResult {
        /** @param httpStatus 200 when a member matches the token, 404 when none does */
        void success(Integer httpStatus);

        void error(Error error);
    }

    public interface ApiCompletion {
        void completed();
    }

    /**
     * This property is checked before R.string.api_base_url, so setting it points the client at
     * another server without changing the resource.
     */
    public static final String BASE_URL_PROPERTY = "glide.api.baseUrl";
    public static final String API_PATH = "api";
    public static final String API_VERSION = "v1";
    public static final String RCI_APPLICATION_NAME = "ENGIE_MOBILE";
    /**
     * Header that carries the session token: openSession reads it from the login response and the
     * interceptor sets it on requests.
     */
    public static final String AUTH_TOKEN_HEADER = "X-AUTH-TOKEN";

    /**
     * Created on the first getInstance call and kept for the rest of the process.
     */
    static ApiService instance;

    private final Context context;
    private final MembersService membersService;
    private final BookingsService bookingsService;
    /**
     * Last login, password and company id. While it is non-null, openSession logs in with them;
     * while it is null, openSession reloads the member from the stored token. SSO authentication
     * clears it.
     */
    private Member credentials;

    /**
     * Keeps only the application context, so the long-lived instance holds no Activity.
     */
    public static ApiService getInstance(Context context) {
        if (instance == null) {
            instance = new ApiService(context.getApplicationContext());
        }
        return instance;
    }

    public static Context getContext(ApiService apiService) {
        return apiService.context;
    }

    private ApiService(Context context) {
        this.context = context;
        OkHttpClient client = new OkHttpClient.Builder()
                .addInterceptor(chain -> {
                    Request request = chain.request();
                    // The token is read from preferences for each request, so a token saved after
                    // login applies to later calls without rebuilding the client.
                    String token = PreferenceHelper.getInstance().getToken();
                    // A header already set by the call itself is left as it is, and without a
                    // stored token the request goes out unchanged.
                    if (token != null && request.header(AUTH_TOKEN_HEADER) == null) {
                        request = request.newBuilder().header(AUTH_TOKEN_HEADER, token).build();
                    }
                    return chain.proceed(request);
                })
                .build();
        // Retrofit asks converter factories in the order they were added, so LoganSquare is tried
        // before Gson for each type.
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(System.getProperty(BASE_URL_PROPERTY, context.getString(R.string.api_base_url)))
                .client(client)
                .callbackExecutor(new android.os.Handler(Looper.getMainLooper())::post) // as on a device, also where Retrofit doesn't see Android
                .addConverterFactory(LoganSquareConverterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        membersService = retrofit.create(MembersService.class);
        bookingsService = retrofit.create(BookingsService.class);
    }

    /**
     * Returns false when there is no connectivity service or no active network; a network that is
     * still connecting counts as not connected.
     */
    public boolean verifyConnection() {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = manager == null ? null : manager.getActiveNetworkInfo();
        return network != null && network.isConnected();
    }

    // ------------------------------------------------------------------ session

    /** Logs in with email and password, loads the member and its company custom fields. */
    public void authenticate(String login, String password, String companyId, @NonNull ApiResult<Member> result) {
        // Credentials are stored before openSession so that it takes the login branch, and they
        // stay for later refreshSession calls.
        Member loginCredentials = new Member();
        loginCredentials.setLogin(login);
        loginCredentials.setPassword(password);
        loginCredentials.setCompanyId(companyId);
        credentials = loginCredentials;
        openSession(new Handler<>(member -> {
            // The password is saved only once the member has loaded. The caller hears of success
            // only through the custom-field callback, by which time connected has already put the
            // member in SessionData.
            PreferenceHelper.getInstance().setPassword(password);
            SessionData.getInstance().retrieveCompanyCustomFieldsForConnectedMember(context, () -> result.success(member));
        }, result::error));
    }

    /** Opens a session with an SSO access token: 200 when a member matches it, 404 when none does (registration). */
    public void authenticate(String accessToken, @NonNull OAuthResult result) {
        // Status 404 is routed to onStatus instead of becoming an Error, so the caller gets
        // success(404); any other non-2xx answer reaches error.
        membersService.authenticate(API_PATH, API_VERSION, accessToken).enqueue(new Relay<>(result::error, response -> {
            // The SSO token becomes the session token before connected runs, so the profiles
            // request that connected starts carries it.
            PreferenceHelper.getInstance().setToken(accessToken);
            // Clearing credentials makes later refreshes reload the member with this token rather
            // than replay an earlier password login.
            credentials = null;
            connected(response.body());
            result.success(response.code());
        }, 404, response -> result.success(404)));
    }

    /** Logs in again with the last credentials (or reloads the member with the current token). */
    void refreshSession(@NonNull ApiResult<Void> result) {
        // The reloaded member is dropped; the caller learns only that the session works again.
        openSession(new Handler<>(member -> result.success(null), result::error));
    }

    private void openSession(ApiResult<Member> result) {
        // Without credentials, the stored token is reused and passed on unchanged, even if it is
        // null.
        if (credentials == null) {
            loadMember(PreferenceHelper.getInstance().getToken(), result);
            return;
        }
        membersService.login(API_PATH, API_VERSION, credentials).enqueue(new Relay<>(result::error, response -> {
            // The new token comes from the response header, not the body, and is saved before
            // loadMember runs so that later requests carry it.
            String token = response.headers().get(AUTH_TOKEN_HEADER);
            PreferenceHelper.getInstance().setToken(token);
            loadMember(token, result);
        }));
    }

    private void loadMember(String token, ApiResult<Member> result) {
        membersService.authenticate(API_PATH, API_VERSION, token).enqueue(new Relay<>(result::error, response -> {
            // connected runs before the caller's success, so SessionData already holds the member
            // when the caller reacts.
            connected(response.body());
            result.success(response.body());
        }));
    }

    private void connected(Member member) {
        SessionData.getInstance().setMember(member);
        // The id is also kept in preferences; memberId falls back to it when SessionData has no
        // member.
        PreferenceHelper.getInstance().setMemberId(member.getId());
        // Profiles load in the background, and nothing in the session chain waits for them.
        loadProfiles();
    }

    /** Loads the member's profiles (one a company) into the session, where the account menu finds the active one. */
    public void loadProfiles() {
        // A failure is dropped, so setProfiles is not called and the session's profiles stay as
        // they were.
        getProfiles(new Handler<>(SessionData.getInstance()::setProfiles, error -> { }));
    }

    /**
     * Used for every member-scoped path; it prefers the session's member and uses the id stored by
     * connected only when the session has none.
     */
    private static String memberId() {
        Member member = SessionData.getInstance().getMember();
        return member != null ? member.getId() : PreferenceHelper.getInstance().getMemberId();
    }

    /** Registers a member (answer 201), then opens its session before reporting it. */
    public void registerMember(@NonNull Member member, @NonNull ApiResult<Member> result) {
        // Only login, password and company id are copied, so the credentials kept for refreshes
        // carry none of the profile fields.
        Member loginCredentials = new Member();
        loginCredentials.setLogin(member.getLogin());
        loginCredentials.setPassword(member.getPassword());
        loginCredentials.setCompanyId(member.getCompanyId());
        credentials = loginCredentials;
        membersService.registerMember(API_PATH, API_VERSION, member).enqueue(new RegisterMemberCallback(this, result, member));
    }

    /** Registers a member who signed in with the company's SSO; the session is opened by logging in with the SSO token. */
    public void registerMemberSSO(@NonNull Member member, @NonNull ApiResult<Member> result) {
        // Unlike registerMember, this leaves the credentials field untouched.
        enqueue(membersService.registerMemberSSO(API_PATH, API_VERSION, member), result);
    }

    public void resetPassword(String email, @NonNull ApiResult<Void> result) {
        enqueue(membersService.resetPassword(API_PATH, API_VERSION, null, email), result);
    }

    public void changePassword(@NonNull ChangePassword changePassword, @NonNull ApiResult<Void> result) {
        enqueue(membersService.changePassword(API_PATH, API_VERSION, changePassword), result);
    }

    // ------------------------------------------------------------------ companies and account

    public void getCompanyForApp(@NonNull ApiResult<Company> result) {
        enqueue(membersService.getCompanyForApp(API_PATH, API_VERSION, RCI_APPLICATION_NAME), result);
    }

    public void getCompany(String companyId, @NonNull ApiResult<Company> result) {
        enqueue(membersService.getCompany(API_PATH, API_VERSION, companyId), result);
    }

    public void getCompanyFromShortId(String shortId, @NonNull ApiResult<Company> result) {
        enqueue(membersService.getCompanyFromShortId(API_PATH, API_VERSION, shortId), result);
    }

    public void getSSOConfig(String companyId, String email, @NonNull ApiResult<SSOConfig> result) {
        enqueue(membersService.getSSOConfig(API_PATH, API_VERSION, companyId, email), result);
    }

    public void getCompanyCustomFields(String companyId, @NonNull ApiResult<CompanyCustomFields> result) {
        enqueue(membersService.getCompanyCustomFields(API_PATH, API_VERSION, companyId), result);
    }

    public void updateMember(@NonNull Member member, @NonNull ApiResult<Member> result) {
        // The path id comes from memberId and not from the passed member, so the path names the
        // session's member whatever id that object holds.
        enqueue(membersService.updateMember(API_PATH, API_VERSION, memberId(), member), result);
    }

    public void getMemberSettings(@NonNull ApiResult<MemberSettings> result) {
        enqueue(membersService.getMemberSettings(API_PATH, API_VERSION, memberId()), result);
    }

    public void putMemberSettings(@NonNull MemberSettings settings, @NonNull ApiResult<MemberSettings> result) {
        enqueue(membersService.putMemberSettings(API_PATH, API_VERSION, memberId(), settings), result);
    }

    /** Reports an error with status 204 when the member has no card yet. */
    public void getPayment(@NonNull ApiResult<Payment> result) {
        membersService.getPayment(API_PATH, API_VERSION, memberId()).enqueue(new Relay<>(result::error, response -> {
            // Status 204 is a 2xx status, so Relay hands it to onSuccess with no body; it is
            // turned into an error here so callers don't get success(null) for it.
            if (response.code() == 204) {
                result.error(ErrorHelper.createError(204, null));
            } else {
                result.success(response.body());
            }
        }));
    }

    public void getUnavailableVehicles(@NonNull ApiResult<List<Vehicle>> result) {
        enqueue(membersService.getUnavailableVehicles(API_PATH, API_VERSION, memberId()), result);
    }

    public void lockVehicleForTechnician(String vehicleId, @NonNull ApiResult<Void> result) {
        enqueue(membersService.lockVehicleForTechnician(API_PATH, API_VERSION, vehicleId), result);
    }

    public void unlockVehicleForTechnician(String vehicleId, @NonNull ApiResult<Void> result) {
        enqueue(membersService.unlockVehicleForTechnician(API_PATH, API_VERSION, vehicleId), result);
    }

    /** The page where the member enters a card; it ends on a URL carrying the payment provider's order code. */
    public void getPaymentUrl(@NonNull ApiResult<PaymentUrl> result) {
        Company company = SessionData.getInstance().getCompany();
        // Without a company in the session, the company id is passed as null.
        enqueue(membersService.getPaymentUrl(API_PATH, API_VERSION, memberId(), company != null ? company.getId() : null), result);
    }

    public void addPayment(@NonNull OrderCode orderCode, @NonNull ApiResult<Payment> result) {
        enqueue(membersService.addPayment(API_PATH, API_VERSION, memberId(), orderCode), result);
    }

    public void getProfiles(@NonNull ApiResult<List<MemberProfile>> result) {
        enqueue(membersService.getProfiles(API_PATH, API_VERSION), result);
    }

    public void switchToProfile(String profileId, @NonNull ApiResult<Member> result) {
        enqueue(membersService.switchToProfile(API_PATH, API_VERSION, profileId), result);
    }

    // ------------------------------------------------------------------ search and booking

    public void getParkings(@NonNull ApiResult<List<Parking>> result) {
        Company company = SessionData.getInstance().getCompany();
        Member member = SessionData.getInstance().getMember();
        // The company id comes from the session's company, otherwise from the member's own
        // company, otherwise it is null. BookingsService sends it as the companyId query
        // parameter, which Retrofit omits when it is null.
        String companyId = company != null ? company.getId() : member != null ? member.getCompanyId() : null;
        enqueue(bookingsService.getParkings(API_PATH, API_VERSION, companyId), result);
    }

    public void flexibleSearch(@NonNull Location location, String usageType, DateTime start, DateTime end,
                               @NonNull ApiResult<List<AvailabilityTimelineResponse>> result) {
        // Only the latitude and longitude are taken from the Location, and a null date drops its
        // start or end query parameter.
        enqueue(bookingsService.flexibleSearch(API_PATH, API_VERSION, location.getLatitude(), location.getLongitude(),
                usageType, iso(start), iso(end)), result);
    }

    public void searchBookingsFiltered(@NonNull SearchBooking searchBooking, @NonNull ApiResult<SearchBookingResponse> result) {
        enqueue(bookingsService.searchBookings(API_PATH, API_VERSION, searchBooking), result);
    }

    public void getBookingPrice(String vehicleId, DateTime start, DateTime end, String voucherCode, @NonNull ApiResult<Cost> result) {
        // A null voucherCode, start or end leaves that query parameter out.
        enqueue(bookingsService.getBookingPrice(API_PATH, API_VERSION, vehicleId, iso(start), iso(end), voucherCode), result);
    }

    public void getParkingHours(String parkingId, DateTime start, DateTime end, @NonNull ApiResult<ParkingSchedule> result) {
        enqueue(bookingsService.getParkingHours(API_PATH, API_VERSION, parkingId, iso(start), iso(end)), result);
    }

    public void createBooking(@NonNull BookingCreate booking, @NonNull ApiResult<Booking> result) {
        // New bookings are posted under the session's member, while updates address the booking id
        // alone.
        enqueue(bookingsService.createBooking(API_PATH, API_VERSION, memberId(), booking), result);
    }

    public void updateBooking(@NonNull BookingCreate booking, String bookingId, @NonNull ApiResult<Booking> result) {
        enqueue(bookingsService.updateBooking(API_PATH, API_VERSION, bookingId, booking), result);
    }

    public void getBookings(@NonNull MemberBookingQuery query, @NonNull ApiResult<MemberBookingsResponse> result) {
        enqueue(membersService.getBookings(API_PATH, API_VERSION, memberId(), query), result);
    }

    public void getBooking(String bookingId, @NonNull ApiResult<Booking> result) {
        enqueue(membersService.getBooking(API_PATH, API_VERSION, bookingId), result);
    }

    // ------------------------------------------------------------------ during a booking

    public void unlockVehicle(String bookingId, @NonNull ApiResult<LockUnlockVehicle> result) {
        // Both unlock calls use one endpoint and differ only in the doorsOnly flag, which is false
        // here and true in unlockVehicleDoorsOnly.
        enqueue(bookingsService.unlockVehicle(API_PATH, API_VERSION, bookingId, false), result);
    }

    public void unlockVehicleDoorsOnly(String bookingId, @NonNull ApiResult<LockUnlockVehicle> result) {
        enqueue(bookingsService.unlockVehicle(API_PATH, API_VERSION, bookingId, true), result);
    }

    public void lockVehicle(String bookingId, @NonNull ApiResult<LockUnlockVehicle> result) {
        enqueue(bookingsService.lockVehicle(API_PATH, API_VERSION, bookingId), result);
    }

    public void finishBooking(@NonNull Booking booking, boolean lockVehicle, @NonNull ApiResult<Booking> result) {
        // Only the booking's id is sent, and the lockVehicle flag travels as a query value.
        enqueue(bookingsService.finishBooking(API_PATH, API_VERSION, booking.getId(), lockVehicle), result);
    }

    public void previewExtendBooking(String bookingId, DateTime end, @NonNull ApiResult<PricePreview> result) {
        enqueue(bookingsService.previewExtendBooking(API_PATH, API_VERSION, bookingId, iso(end)), result);
    }

    public void extendBooking(String bookingId, DateTime end, String spInfoToken, @NonNull ApiResult<Booking> result) {
        // spInfoToken is passed through unchanged and left out of the query when it is null.
        enqueue(bookingsService.extendBooking(API_PATH, API_VERSION, bookingId, iso(end), spInfoToken), result);
    }

    public void getBluetoothToken(String bookingId, String vkSpInfoToken, @NonNull ApiResult<BluetoothToken> result) {
        enqueue(bookingsService.getBluetoothToken(API_PATH, API_VERSION, bookingId, vkSpInfoToken), result);
    }

    public void getFeedbackReports(String bookingId, @NonNull ApiResult<List<FeedbackReport>> result) {
        enqueue(bookingsService.getFeedbackReports(API_PATH, API_VERSION, bookingId), result);
    }

    public void sendFeedback(@NonNull Feedback feedback, @NonNull ApiResult<Void> result) {
        // The path uses the booking id held in the feedback, and the whole feedback is sent as the
        // body.
        enqueue(bookingsService.sendFeedback(API_PATH, API_VERSION, feedback.getBookingId(), feedback), result);
    }

    public void sendNPSForBooking(String bookingId, @NonNull NPS nps, @NonNull ApiResult<Void> result) {
        enqueue(bookingsService.sendNPS(API_PATH, API_VERSION, bookingId, nps), result);
    }

    // ------------------------------------------------------------------ plumbing

    private static String iso(DateTime date) {
        // Formats with Joda's ISO date-time pattern, including milliseconds and the zone offset,
        // in the DateTime's own zone; a null date stays null.
        return date == null ? null : date.toString(ISODateTimeFormat.dateTime());
    }

    private static <T> void enqueue(Call<T> call, ApiResult<T> result) {
        // The body is handed on as it is, so a 2xx answer with no content, such as for Void calls,
        // reaches success as null.
        call.enqueue(new Relay<>(result::error, response -> result.success(response.body())));
    }

    /** Hands a 2xx answer to onSuccess (and one chosen other status to onStatus); the rest becomes an Error. */
    static final class Relay<T> implements Callback<T> {
        private final Consumer<Error> onError;
        private final Consumer<Response<T>> onSuccess;
        /**
         * Holds -1 when no extra status is wanted. No HTTP status equals -1, so onStatus, which is
         * null in that case, is then never called.
         */
        private final int otherStatus;
        private final Consumer<Response<T>> onStatus;

        Relay(Consumer<Error> onError, Consumer<Response<T>> onSuccess) {
            this(onError, onSuccess, -1, null);
        }

        Relay(Consumer<Error> onError, Consumer<Response<T>> onSuccess, int otherStatus, Consumer<Response<T>> onStatus) {
            this.onError = onError;
            this.onSuccess = onSuccess;
            this.otherStatus = otherStatus;
            this.onStatus = onStatus;
        }

        @Override
        public void onResponse(@NonNull Call<T> call, @NonNull Response<T> response) {
            // isSuccessful covers 200 to 299, so this branch wins even if otherStatus lies in that
            // range.
            if (response.isSuccessful()) {
                onSuccess.accept(response);
            } else if (response.code() == otherStatus) {
                onStatus.accept(response);
            } else {
                // ErrorHelper builds the Error from the failed response.
                onError.accept(ErrorHelper.getErrorFromInputStream(response));
            }
        }

        @Override
        public void onFailure(@NonNull Call<T> call, @NonNull Throwable t) {
            // No usable HTTP answer arrived, for example on a network failure, timeout or body
            // conversion failure, so the Error is built from status -1 and the exception's
            // message.
            onError.accept(ErrorHelper.createError(-1, t.getLocalizedMessage()));
        }
    }

    /** An ApiResult made of two lambdas. */
    static final class Handler<T> implements ApiResult<T> {
        /**
         * Lets the private session chain pass lambdas where an ApiResult is expected, as
         * authenticate and refreshSession do with openSession.
         */
        private final Consumer<T> onSuccess;
        private final Consumer<Error> onError;

        Handler(Consumer<T> onSuccess, Consumer<Error> onError) {
            this.onSuccess = onSuccess;
            this.onError = onError;
        }

        @Override
        public void success(T result) {
            onSuccess.accept(result);
        }

        @Override
        public void error(Error error) {
            onError.accept(error);
        }
    }
}
