package com.glide.io.network;

import com.glide.io.models.SessionData;
import com.glide.io.models.account.Member;
import com.glide.io.models.booking.Error;
import com.glide.io.utils.ErrorHelper;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ApiService$8 implements Callback<Member> {
    public final Member val$member;
    public final ApiService.ApiResult val$result;
    public final ApiService this$0;
    
    public ApiService$8(final ApiService this$0, final ApiService.ApiResult val$result, final Member val$member) {
        this.this$0 = this$0;
        this.val$result = val$result;
        this.val$member = val$member;
    }
    
    @Override
    public void onFailure(Call<Member> call, final Throwable t) {
        this.val$result.error(ErrorHelper.createError(-1, t.getLocalizedMessage()));
    }
    
    @Override
    public void onResponse(Call<Member> call, final Response<Member> response) {
        if (response.code() == 201) {
            this.this$0.refreshSession(new ApiService.ApiResult<Void>() {
                
                @Override
                public void error(final Error error) {
                    val$result.error(error);
                }
                
                @Override
                public void success(final Void void1) {
                    // Reports the member only once the company custom fields are loaded
                    SessionData.getInstance().retrieveCompanyCustomFieldsForConnectedMember(ApiService.getContext(this$0),
                            () -> val$result.success(val$member));
                }
            });
        }
        else {
            this.val$result.error(ErrorHelper.getErrorFromInputStream(response));
        }
    }
}
