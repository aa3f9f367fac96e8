/*
 * Handles the response of a member registration call. On HTTP 201 it refreshes the session through
 * the ApiService, then loads the company custom fields for the connected member, and only then
 * reports the member passed to the constructor. Any other status becomes an error parsed from the
 * response, and a transport failure becomes an error with code -1 and the throwable's message.
 */
package com.glide.io.network;

import com.glide.io.models.SessionData;
import com.glide.io.models.account.Member;
import com.glide.io.models.booking.Error;
import com.glide.io.utils.ErrorHelper;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class RegisterMemberCallback implements Callback<Member> {
    /**
     * The member given at construction is what success reports, not the response body.
     */
    public final Member member;
    public final ApiService.ApiResult result;
    public final ApiService apiService;
    
    public RegisterMemberCallback(final ApiService apiService, final ApiService.ApiResult result, final Member member) {
        this.apiService = apiService;
        this.result = result;
        this.member = member;
    }
    
    @Override
    public void onFailure(Call<Member> call, final Throwable t) {
        this.result.error(ErrorHelper.createError(-1, t.getLocalizedMessage()));
    }
    
    @Override
    public void onResponse(Call<Member> call, final Response<Member> response) {
        // Only 201 counts as success, so a 200 with a body is still parsed as an error.
        if (response.code() == 201) {
            this.apiService.refreshSession(new ApiService.ApiResult<Void>() {
                
                @Override
                public void error(final Error error) {
                    result.error(error);
                }
                
                @Override
                public void success(final Void unused) {
                    // Reports the member only once the company custom fields are loaded
                    SessionData.getInstance().retrieveCompanyCustomFieldsForConnectedMember(ApiService.getContext(apiService),
                            () -> result.success(member));
                }
            });
        }
        else {
            this.result.error(ErrorHelper.getErrorFromInputStream(response));
        }
    }
}
