/*
 * Declares the Retrofit endpoints for accounts, companies, members, payments, bookings,
 * notifications, settings, technician vehicles and profiles. Every path begins with "/", so
 * Retrofit resolves it from the root of the base URL's host and drops any path already on the base
 * URL. The first two segments are filled from the apiPath and apiVersion arguments that each
 * method takes. For example, getMember with "api", "v1" and "42" requests
 * /api/v1/members/42?areCompanyFilesRequired=true. Methods returning Call<Void> ignore any
 * response body.
 */
package com.glide.io.network.members;

import androidx.annotation.NonNull;

import com.glide.io.models.account.ChangePassword;
import com.glide.io.models.account.Company;
import com.glide.io.models.account.EmailUsage;
import com.glide.io.models.account.Enterprise;
import com.glide.io.models.account.Member;
import com.glide.io.models.account.MemberProfile;
import com.glide.io.models.account.MemberSettings;
import com.glide.io.models.account.OrderCode;
import com.glide.io.models.account.Payment;
import com.glide.io.models.account.PaymentUrl;
import com.glide.io.models.account.SSOConfig;
import com.glide.io.models.booking.Booking;
import com.glide.io.models.booking.MemberBookingQuery;
import com.glide.io.models.booking.MemberBookingsResponse;
import com.glide.io.models.booking.Vehicle;
import com.glide.io.models.custom_fields.CompanyCustomFields;
import com.glide.io.models.notification.Notification;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface MembersService {

    String TAG_API_PATH = "apiPath";
    String TAG_API_VERSION = "apiVersion";
    String TAG_API_COMPANY_ID = "companyId";
    String TAG_API_MEMBER_ID = "memberId";
    String TAG_API_BOOKING_ID = "bookingId";
    String TAG_API_SHORT_ID = "shortId";
    String TAG_API_RCI_APPLICATION_NAME = "rciApplicationName";

    //Methods
    @GET("/{apiPath}/{apiVersion}/users")
    Call<EmailUsage> getEmailUsage(@Path(TAG_API_PATH) String rciApiPath, @Path(TAG_API_VERSION) String apiVersion
            , @Query("brandId") String companyId, @Query("login") String email);

    /**
     * The Member body carries the login credentials, and the server's Member reply is returned.
     */
    @POST("/{apiPath}/{apiVersion}/users/login")
    Call<Member> login(@Path(TAG_API_PATH) String rciApiPath, @Path(TAG_API_VERSION) String apiVersion, @Body @NonNull Member credentials);

    /**
     * The login is sent as a query parameter, with no body, together with the brand id.
     */
    @POST("/{apiPath}/{apiVersion}/users/password/reset")
    Call<Void> resetPassword(@Path(TAG_API_PATH) String rciApiPath, @Path(TAG_API_VERSION) String apiVersion, @Query("brandId") String companyId, @Query("login") String email);

    @PUT("/{apiPath}/{apiVersion}/users/password")
    Call<Void> changePassword(@Path(TAG_API_PATH) String rciApiPath, @Path(TAG_API_VERSION) String apiVersion, @Body @NonNull ChangePassword changePassword);

    /**
     * getCompany, getCompanyFromShortId and getCompanyForApp all return a Company, but they reach
     * it through a company id, an invitation short id and an application name respectively.
     */
    @GET("/{apiPath}/{apiVersion}/companies/{companyId}")
    Call<Company> getCompany(@Path(TAG_API_PATH) String rciApiPath, @Path(TAG_API_VERSION) String apiVersion, @Path(TAG_API_COMPANY_ID) @NonNull String companyId);

    @GET("/{apiPath}/{apiVersion}/companies/invitation/{shortId}")
    Call<Company> getCompanyFromShortId(@Path(TAG_API_PATH) String rciApiPath, @Path(TAG_API_VERSION) String apiVersion, @Path(TAG_API_SHORT_ID) @NonNull String shortId);

    @GET("/{apiPath}/{apiVersion}/applications/{rciApplicationName}/company")
    Call<Company> getCompanyForApp(@Path(TAG_API_PATH) String rciApiPath, @Path(TAG_API_VERSION) String apiVersion, @Path(TAG_API_RCI_APPLICATION_NAME) @NonNull String companyId);

    /**
     * The fixed query string written in the path is sent on every call, together with the member
     * id segment.
     */
    @GET("/{apiPath}/{apiVersion}/members/{memberId}?areCompanyFilesRequired=true")
    Call<Member> getMember(@Path(TAG_API_PATH) String rciApiPath, @Path(TAG_API_VERSION) String apiVersion, @Path(TAG_API_MEMBER_ID) @NonNull String memberId);

    @GET("/{apiPath}/{apiVersion}/customizations/{companyId}/fields")
    Call<CompanyCustomFields> getCompanyCustomFields(@Path(TAG_API_PATH) String rciApiPath, @Path(TAG_API_VERSION) String apiVersion, @Path(TAG_API_COMPANY_ID) @NonNull String companyId);

    /**
     * This is a different endpoint from the asset-server SSO file. It is looked up per brand and
     * email and returns a single SSOConfig.
     */
    @GET("/{apiPath}/{apiVersion}/companies/sso-registration")
    Call<SSOConfig> getSSOConfig(@Path(TAG_API_PATH) String rciApiPath, @Path(TAG_API_VERSION) String apiVersion, @Query("brandId") String companyId, @Query("email") String email);

    @GET("/{apiPath}/{apiVersion}/members/payment/url")
    Call<PaymentUrl> getPaymentUrl(@Path(TAG_API_PATH) String rciApiPath, @Path(TAG_API_VERSION) String apiVersion, @Query("memberId") String memberId, @Query("companyId") String companyId);

    /**
     * The token travels in the X-AUTH-TOKEN header instead of the path, and the "me" segment lets
     * the server resolve the member from it.
     */
    @GET("/{apiPath}/{apiVersion}/members/me")
    Call<Member> authenticate(@Path(TAG_API_PATH) String rciApiPath, @Path(TAG_API_VERSION) String apiVersion, @Header("X-AUTH-TOKEN") @NonNull String authToken);

    /**
     * registerMember and registerMemberSSO post the same Member body to different paths.
     */
    @POST("/{apiPath}/{apiVersion}/members")
    Call<Member> registerMember(@Path(TAG_API_PATH) String rciApiPath, @Path(TAG_API_VERSION) String apiVersion, @Body @NonNull Member member);

    @POST("/{apiPath}/{apiVersion}/members/sso")
    Call<Member> registerMemberSSO(@Path(TAG_API_PATH) String rciApiPath, @Path(TAG_API_VERSION) String apiVersion, @Body @NonNull Member member);

    @POST("/{apiPath}/{apiVersion}/members/{memberId}/payment")
    Call<Payment> addPayment(@Path(TAG_API_PATH) String rciApiPath, @Path(TAG_API_VERSION) String apiVersion, @Path(TAG_API_MEMBER_ID) @NonNull String memberId, @Body @NonNull OrderCode orderCode);

    @GET("/{apiPath}/{apiVersion}/members/{memberId}/payment")
    Call<Payment> getPayment(@Path(TAG_API_PATH) String rciApiPath, @Path(TAG_API_VERSION) String apiVersion, @Path(TAG_API_MEMBER_ID) @NonNull String memberId);

    @GET("/{apiPath}/{apiVersion}/bookings/{bookingId}")
    Call<Booking> getBooking(@Path(TAG_API_PATH) String rciApiPath, @Path(TAG_API_VERSION) String apiVersion, @Path(TAG_API_BOOKING_ID) @NonNull String bookingId);

    /**
     * Fetching a page of bookings uses POST so that the MemberBookingQuery can be sent as a JSON
     * body.
     */
    @POST("/{apiPath}/{apiVersion}/members/{memberId}/bookings/page")
    Call<MemberBookingsResponse> getBookings(@Path(TAG_API_PATH) String rciApiPath, @Path(TAG_API_VERSION) String apiVersion, @Path(TAG_API_MEMBER_ID) @NonNull String memberId, @Body @NonNull MemberBookingQuery query);

    @PUT("/{apiPath}/{apiVersion}/members/{memberId}")
    Call<Member> updateMember(@Path(TAG_API_PATH) String rciApiPath, @Path(TAG_API_VERSION) String apiVersion, @Path(TAG_API_MEMBER_ID) @NonNull String memberId, @Body @NonNull Member member);

    @GET("/{apiPath}/{apiVersion}/members/{memberId}/notifications")
    Call<List<Notification>> getNotifications(@Path(TAG_API_PATH) String rciApiPath, @Path(TAG_API_VERSION) String apiVersion, @Path(TAG_API_MEMBER_ID) @NonNull String memberId);

    @GET("/{apiPath}/{apiVersion}/members/{memberId}/settings")
    Call<MemberSettings> getMemberSettings(@Path(TAG_API_PATH) String rciApiPath, @Path(TAG_API_VERSION) String apiVersion, @Path(TAG_API_MEMBER_ID) @NonNull String memberId);

    @PUT("/{apiPath}/{apiVersion}/members/{memberId}/settings")
    Call<MemberSettings> putMemberSettings(@Path(TAG_API_PATH) String rciApiPath, @Path(TAG_API_VERSION) String apiVersion, @Path(TAG_API_MEMBER_ID) @NonNull String memberId, @Body @NonNull MemberSettings memberSettings);

    /**
     * The member id fills the technicians segment, so the member is expected to be a technician.
     */
    @GET("/{apiPath}/{apiVersion}/technicians/{memberId}/unavailable-vehicles")
    Call<List<Vehicle>> getUnavailableVehicles(@Path(TAG_API_PATH) String rciApiPath, @Path(TAG_API_VERSION) String apiVersion, @Path(TAG_API_MEMBER_ID) @NonNull String memberId);

    /**
     * Here the placeholder name is written literally instead of using a constant, so it must stay
     * identical to the {vehicleId} in the path.
     */
    @POST("/{apiPath}/{apiVersion}/vehicles/{vehicleId}/lock")
    Call<Void> lockVehicleForTechnician(@Path(TAG_API_PATH) String rciApiPath, @Path(TAG_API_VERSION) String apiVersion, @Path("vehicleId") @NonNull String vehicleId);

    @POST("/{apiPath}/{apiVersion}/vehicles/{vehicleId}/unlock")
    Call<Void> unlockVehicleForTechnician(@Path(TAG_API_PATH) String rciApiPath, @Path(TAG_API_VERSION) String apiVersion, @Path("vehicleId") @NonNull String vehicleId);

    /**
     * The enterprise id is bound with a literal placeholder name, and checkEnterprise takes no
     * company or member id.
     */
    @GET("/{apiPath}/{apiVersion}/enterprises/{enterpriseUniqueId}")
    Call<Enterprise> checkEnterprise(@Path(TAG_API_PATH) String rciApiPath, @Path(TAG_API_VERSION) String apiVersion, @Path("enterpriseUniqueId") String enterpriseUniqueId);

    /**
     * No member id or token argument is passed, so the caller is identified only by whatever else
     * the client adds to the request.
     */
    @GET("/{apiPath}/{apiVersion}/members/me/profiles")
    Call<List<MemberProfile>> getProfiles(@Path(TAG_API_PATH) String rciApiPath, @Path(TAG_API_VERSION) String apiVersion);

    /**
     * The profile id occupies the same path slot as a member id, followed by the activate action.
     * The reply is the Member for that profile.
     */
    @POST("/{apiPath}/{apiVersion}/members/{profileId}/activate")
    Call<Member> switchToProfile(@Path(TAG_API_PATH) String rciApiPath, @Path(TAG_API_VERSION) String apiVersion, @Path("profileId") @NonNull String profileId);

    /**
     * This posts to the same path that getProfiles reads, and the Member body describes the new
     * profile.
     */
    @POST("/{apiPath}/{apiVersion}/members/me/profiles")
    Call<Member> createProfile(@Path(TAG_API_PATH) String rciApiPath, @Path(TAG_API_VERSION) String apiVersion, @Body @NonNull Member member);

}
