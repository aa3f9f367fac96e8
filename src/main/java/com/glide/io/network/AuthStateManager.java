/*
 * Holds one AppAuth AuthState per process, loaded lazily from a private shared-preferences file
 * and saved back as JSON on every change. Callers fold authorization or token responses in through
 * the update methods. Each update method reads the current state, lets AppAuth apply the response
 * or error, then persists and returns the state. resetState swaps in a fresh state.
 */
package com.glide.io.network;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import net.openid.appauth.AuthState;
import net.openid.appauth.AuthorizationException;
import net.openid.appauth.AuthorizationResponse;
import net.openid.appauth.TokenResponse;

import org.json.JSONException;

/**
 * Keeps the AppAuth {@link AuthState} of the SSO session (Keycloak), in memory and in shared preferences,
 * so that the refresh token survives a restart and logout can revoke it.
 */
public final class AuthStateManager {

    private static final String PREFERENCES_NAME = "AuthState";
    private static final String KEY_STATE = "state";

    private static AuthStateManager instance;

    private final SharedPreferences preferences;
    private AuthState current;

    public static synchronized AuthStateManager getInstance(@NonNull Context context) {
        if (instance == null) {
            instance = new AuthStateManager(context.getApplicationContext());
        }
        return instance;
    }

    private AuthStateManager(Context context) {
        preferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    @NonNull
    public synchronized AuthState getCurrent() {
        if (current == null) {
            // Storage is read only on first access; after that the in-memory copy is returned, and
            // replace keeps it in step with storage.
            current = read();
        }
        return current;
    }

    @NonNull
    public synchronized AuthState replace(@NonNull AuthState state) {
        // apply writes to disk in the background but updates the preference values at once, so a
        // later read sees the new JSON.
        preferences.edit().putString(KEY_STATE, state.jsonSerializeString()).apply();
        current = state;
        return state;
    }

    @NonNull
    public AuthState updateAfterAuthorization(@Nullable AuthorizationResponse response, @Nullable AuthorizationException ex) {
        AuthState state = getCurrent();
        state.update(response, ex);
        return replace(state);
    }

    @NonNull
    public AuthState updateAfterTokenResponse(@Nullable TokenResponse response, @Nullable AuthorizationException ex) {
        AuthState state = getCurrent();
        state.update(response, ex);
        return replace(state);
    }

    /** Forgets the session but keeps the server configuration for the next sign-in. */
    @NonNull
    public AuthState resetState() {
        AuthState state = getCurrent();
        // A state without a server configuration is replaced by an entirely empty one.
        AuthState cleared = state.getAuthorizationServiceConfiguration() == null
                ? new AuthState() : new AuthState(state.getAuthorizationServiceConfiguration());
        return replace(cleared);
    }

    private AuthState read() {
        String json = preferences.getString(KEY_STATE, null);
        if (json == null) {
            return new AuthState();
        }
        try {
            return AuthState.jsonDeserialize(json);
        } catch (JSONException e) {
            return new AuthState();
        }
    }
}
