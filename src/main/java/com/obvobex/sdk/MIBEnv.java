package com.obvobex.sdk;

import android.content.Context;

import com.jallazo.inblue.sdk.lib.InBlueLibEnvironment;

/**
 * The MIB environment the sdk works on: the MIB backend URL, the client credentials sent with each request,
 * the service provider code and the app push name. The URL and the client credentials are app settings
 * (string resources mib_env_url_{environment}, mib_client_id, mib_client_secret, mib_platform_id, and in FS mode
 * mib_sp_code and mib_app_push_name); the system property mib.envUrl overrides the URL.
 */
public class MIBEnv {

    private static final String TAG = "MIBEnv";
    public static final String ENV_URL_PROPERTY = "mib.envUrl";
    private static MIBEnv instance;

    public enum MIBEnvironment {
        /**
         * PREPRODUCTION maps to the lib's STAGE environment.
         */
        DEVELOPMENT(InBlueLibEnvironment.DEVELOPMENT),
        PREPRODUCTION(InBlueLibEnvironment.STAGE),
        PRODUCTION(InBlueLibEnvironment.PROD);

        public final InBlueLibEnvironment inBlueEnvironment;

        MIBEnvironment(InBlueLibEnvironment inBlueEnvironment) {
            this.inBlueEnvironment = inBlueEnvironment;
        }
    }

    private MIBEnvironment environment;
    private String envUrl;
    private String clientId;
    private String clientSecret;
    private String spCode;
    private String platformId;
    private String appPushName;
    private boolean initialized;

    public static synchronized MIBEnv getInstance() {
        if (instance == null) {
            instance = new MIBEnv();
        }
        return instance;
    }

    /**
     * FS mode: the service provider code and app push name are settings; the FS token authorizes the user's requests.
     */
    public void initialize(Context context, String fsToken, MIBEnvironment environment, MIBAction onInitialized,
                           MIBCallback<MIBException> onError) {
        try {
            // The token is set before configuring, so it stays set even when configure throws.
            MIBManager.setMibFsUserToken(fsToken);
            configure(context, setting(context, "mib_sp_code"), setting(context, "mib_app_push_name"), environment);
            // Reached only when every setting is present. Only a MIBException goes to onError;
            // other exceptions propagate.
            onInitialized.execute();
        } catch (MIBException e) {
            onError.onResult(e);
        }
    }

    /**
     * SP mode: the app gives its service provider code and app push name.
     */
    public void setCredentials(String spCode, String appPushName, MIBEnvironment environment) throws MIBException {
        // Settings come from the manager's context. A null context makes every resource setting
        // null.
        configure(MIBManager.getInstance().getContext(), spCode, appPushName, environment);
    }

    private void configure(Context context, String spCode, String appPushName, MIBEnvironment environment)
            throws MIBException {
        // Cleared first, so a failed reconfigure leaves isInitialized() false while the fields
        // keep the values of the last success.
        initialized = false;
        // The property wins even when empty, because the default applies only when it is unset; an
        // empty value then fails ENV_URL_EMPTY. For example, PREPRODUCTION reads resource
        // mib_env_url_preproduction. Locale.ROOT keeps this independent of the device locale.
        String url = System.getProperty(ENV_URL_PROPERTY,
                setting(context, "mib_env_url_" + environment.name().toLowerCase(java.util.Locale.ROOT)));
        // Checks stop at the first empty value, so this order decides which error is reported.
        check(url, MIBError.Name.ENV_URL_EMPTY);
        check(spCode, MIBError.Name.SPCODE_EMPTY);
        check(appPushName, MIBError.Name.APP_PUSH_NAME_EMPTY);
        String id = setting(context, "mib_client_id");
        check(id, MIBError.Name.CLIENT_ID_EMPTY);
        String secret = setting(context, "mib_client_secret");
        check(secret, MIBError.Name.CLIENT_SECRET_EMPTY);
        String platform = setting(context, "mib_platform_id");
        check(platform, MIBError.Name.PLATFORM_ID_EMPTY);

        this.environment = environment;
        this.envUrl = url;
        this.clientId = id;
        this.clientSecret = secret;
        this.spCode = spCode;
        this.appPushName = appPushName;
        this.platformId = platform;

        MIBLog.logInfo(TAG, "Environment " + environment.name() + ": " + url + ", spCode=" + spCode);
        initialized = true;
    }

    private static void check(String value, MIBError.Name error) throws MIBException {
        if (MIBHelpers.isNullOrEmpty(value)) {
            throw new MIBException(error);
        }
    }

    private static String setting(Context context, String name) {
        if (context == null) {
            return null;
        }
        // getIdentifier returns 0 for a missing resource, which is mapped to null.
        int id = context.getResources().getIdentifier(name, "string", context.getPackageName());
        return id == 0 ? null : context.getString(id);
    }

    /** Clears the shared secure settings written by a previous, incompatible sdk version. */
    public void clearSecurePrefs() {
        // preferences may not be set up yet. apply() writes asynchronously.
        if (MIBSharedSecureSettings.preferences != null) {
            MIBSharedSecureSettings.preferences.edit().clear().apply();
        }
    }

    public boolean isInitialized() {
        return initialized;
    }

    public MIBEnvironment getEnvironment() {
        return environment;
    }

    public InBlueLibEnvironment getInBlueEnvironment() {
        // Null until a configure has succeeded.
        return environment == null ? null : environment.inBlueEnvironment;
    }

    public String getEnvUrl() {
        return envUrl;
    }

    public String getClientId() {
        return clientId;
    }

    public String getClientSecret() {
        return clientSecret;
    }

    public String getSpCode() {
        return spCode;
    }

    public String getPlatformId() {
        return platformId;
    }

    public String getAppPushName() {
        return appPushName;
    }
}
