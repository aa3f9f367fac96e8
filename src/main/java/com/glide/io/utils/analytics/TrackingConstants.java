/*
 * Holds the text used in analytics tracking as public static final String fields. Capitalised
 * values such as Home, Booking or BLEUnlock are screen, category and action names. Lower camel
 * case values such as pageType or bookingDuration are parameter keys for data attached to an
 * event. No method is declared, and other code reads the fields directly, so the only shared state
 * is these unchanging strings. Each field is a String set from a literal, which makes it a
 * compile-time constant that Java copies into every class reading it, so a changed value reaches
 * only callers recompiled afterwards.
 */
package com.glide.io.utils.analytics;

/**
 * Final, so it cannot be subclassed, and it has no instance fields or methods; every use goes
 * through a static field, e.g. TrackingConstants.kAnalyticsLogin yields the text Login.
 */
public final class TrackingConstants {

    // General
    public static final String kAnalyticsApplication = "Application";
    /**
     * Booleans are reported as these capitalised words, not as Java booleans; String.valueOf on a
     * flag would give lower-case true or false, which does not equal True or False under an exact
     * match.
     */
    public static final String kAnalyticsTrue = "True";
    public static final String kAnalyticsFalse = "False";
    /**
     * Text placeholder for an absent value: it is the four-letter word Null, not a Java null, so
     * it can go where a non-null string is required.
     */
    public static final String kAnalyticsNull = "Null";
    public static final String kAnalyticsOther = "Other";

    // Parameters
    public static final String kAnalyticsPageCategory = "pageCategory";
    /**
     * Parameter keys start with a lower-case letter, which sets them apart from the capitalised
     * name values such as Home or Booking further down.
     */
    public static final String kAnalyticsPageType = "pageType";
    public static final String kAnalyticsPageTopCategory = "pageTopCategory";

    /**
     * Keys for the category, action and label of an event, in the same lower camel case form as
     * the page keys above.
     */
    public static final String kAnalyticsEventCategory = "eventCategory";
    public static final String kAnalyticsEventAction = "eventAction";
    public static final String kAnalyticsEventLabel = "eventLabel";

    // Screen names
    public static final String kAnalyticsScreenName = "screenName";

    // ---- Splash ----
    public static final String kAnalyticsSplashScreen = "SplashScreen";

    // - Deep link -
    public static final String kAnalyticsDeepLink = "DeepLink";
    public static final String kAnalyticsOpenedFromDeepLink = "OpenedFromDeepLink";

    // ---- Login ----
    public static final String kAnalyticsLogin = "Login";

    // - Forgot password -
    public static final String kAnalyticsForgotPassword = "ForgotPassword";
    public static final String kAnalyticsResetPassword = "ResetPassword";

    // ---- Registration ----
    public static final String kAnalyticsRegister = "Register";
    public static final String kAnalyticsRegistration = "Registration";
    public static final String kAnalyticsRegistrationForm = "RegistrationForm";
    public static final String kAnalyticsRegistrationSuccess = "RegistrationSuccess";

    // - Tutorial -
    public static final String kAnalyticsTutorial = "Tutorial";
    public static final String kAnalyticsSkipTutorial = "SkipTutorial";

    // ---- Home ----
    public static final String kAnalyticsHome = "Home";

    // - Search -
    public static final String kAnalyticsSearch = "Search";
    /**
     * Values in a section often share a stem, so Search, SearchResult and SearchResultDetails are
     * three distinct strings; String.equals is exact and case-sensitive, so Search matches neither
     * SearchResult nor search.
     */
    public static final String kAnalyticsSearchResult = "SearchResult";
    public static final String kAnalyticsSearchResultDetails = "SearchResultDetails";

    // ---- Booking ----
    public static final String kAnalyticsBooking = "Booking";

    // - Creation
    public static final String kAnalyticsVehicleSearch = "VehicleSearch";
    public static final String kAnalyticsCreateBooking = "CreateBooking";
    public static final String kAnalyticsVehicleSearchModify = "VehicleSearchModify";
    public static final String kAnalyticsStartDamageReport = "StartDamageReport";
    public static final String kAnalyticsBookingCreationSuccess = "BookingCreationSuccess";

    // - Modification
    public static final String kAnalyticsModifyBooking = "ModifyBooking";
    public static final String kAnalyticsCancelModify = "CancelModify";
    public static final String kAnalyticsUpdateBooking = "UpdateBooking";

    // - Details
    public static final String kAnalyticsStartBooking = "StartBooking";
    public static final String kAnalyticsBookingDetails = "BookingDetails";
    public static final String kAnalyticsEndDamageReport = "EndDamageReport";
    public static final String kAnalyticsRefused = "Refused";
    public static final String kAnalyticsNPSDismissed = "NPSDismissed";

    // - Cancellation
    public static final String kAnalyticsCancelBooking = "CancelBooking";
    public static final String kAnalyticsFinishBooking = "FinishBooking";
    public static final String kAnalyticsFinalizeBooking = "FinalizeBooking";

    // - Extension
    public static final String kAnalyticsExtendBooking = "ExtendBooking";
    public static final String kAnalyticsPreviewExtendBooking = "PreviewExtendBooking";
    /**
     * Lower camel case, unlike its neighbours, so it follows the parameter-key form even though it
     * sits among the extension names.
     */
    public static final String kAnalyticsExtendDuration = "extendDuration";

    // ---- Member bookings ----
    public static final String kAnalyticsMemberBookings = "MemberBookings";
    public static final String kAnalyticsMember = "Member";

    // - Filtering -
    public static final String kAnalyticsUpcoming = "Upcoming";
    public static final String kAnalyticsPast = "Past";

    // ---- Damages report ----
    public static final String kAnalyticsDamageReport = "DamageReport";

    // - Camera -
    public static final String kAnalyticsVehiclePhotosCamera = "VehiclePhotosCamera";
    public static final String kAnalyticsVehiclePhotosList = "VehiclePhotosList";
    public static final String kAnalyticsVehiclePhotosWarning = "VehiclePhotosWarning";
    public static final String kAnalyticsVehiclePhotosBeginning = "VehiclePhotosBeginning";
    public static final String kAnalyticsVehicleCleanliness = "VehicleCleanliness";

    // - Creation
    public static final String kAnalyticsStartAddress = "startAddress";
    /**
     * startAddress and endAddress are keys, not screen names, as their lower-case first letter
     * shows; the same holds for startSite and endSite below.
     */
    public static final String kAnalyticsEndAddress = "endAddress";

    // - Modification
    public static final String kAnalyticsCreateDamage = "CreateDamage";
    public static final String kAnalyticsEditDamage = "EditDamage";

    // - Cleanliness -
    public static final String kAnalyticsStartSite = "startSite";
    public static final String kAnalyticsEndSite = "endSite";

    // ---- Menu ----
    // - Locate my vehicle -
    public static final String kAnalyticsLocateVehicle = "LocateVehicle";
    public static final String kAnalyticsCanLocateVehicle = "canLocateVehicle";
    // - Unlock vehicle -
    public static final String kAnalyticsUnlock = "Unlock";
    // - Uploaded Damages -
    public static final String kAnalyticsDamagesHistory = "DamagesHistory";
    public static final String kAnalyticsDamagesHistoryDetails = "DamagesHistoryDetails";
    // - Call hotline -
    public static final String kAnalyticsCallHotline = "CallHotline";

    // ---- Profile ----
    // - Menu -
    public static final String kAnalyticsProfile = "Profile";

    /**
     * Profile and ProfileMenu differ only by a suffix, so an exact match on Profile catches
     * neither ProfileMenu, ProfileDetails nor ProfileLanguage.
     */
    public static final String kAnalyticsProfileMenu = "ProfileMenu";
    // - Profile details -
    public static final String kAnalyticsProfileDetails = "ProfileDetails";
    public static final String kAnalyticsUpdateProfile = "UpdateProfile";
    public static final String kAnalyticsUpdateSelfiePhoto = "UpdateSelfiePhoto";
    // - Driving license details -
    public static final String kAnalyticsDrivingLicenseDetails = "DrivingLicenseDetails";
    public static final String kAnalyticsUpdateDrivingLicense = "UpdateDrivingLicense";
    // - Identity document -
    public static final String kAnalyticsIdentityDocument = "IdentityDocument";
    // - Manage profiles -
    public static final String kAnalyticsManageProfiles = "ManageProfiles";
    // - Payment information -
    public static final String kAnalyticsPayment = "Payment";
    public static final String kAnalyticsPaymentInformation = "PaymentInformation";
    // - Credit card form -
    public static final String kAnalyticsCreditCardForm = "CreditCardForm";
    public static final String kAnalyticsUpdatePaymentMethod = "UpdatePaymentMethod";
    public static final String kAnalyticsFetchPaymentMethod = "FetchPaymentMethod";
    public static final String kAnalyticsAddCreditCardPopUp = "AddCreditCardPopUp";
    // - Update additional information -
    public static final String kAnalyticsUpdateAdditionalInformation = "UpdateAdditionalInformation";
    // - Language -
    public static final String kAnalyticsProfileLanguage = "ProfileLanguage";
    /**
     * The field name mentions language but its text is SwitchProfile; reported data carries only
     * the text, so look for SwitchProfile there, not for the field name.
     */
    public static final String kAnalyticsSwitchProfileLanguage = "SwitchProfile";
    public static final String kAnalyticsUpdateProfileLanguage = "UpdateProfileLanguage";
    // - Change password -
    public static final String kAnalyticsChangePassword = "ChangePassword";
    // - Notifications settings -
    public static final String kAnalyticsNotificationsSettings = "NotificationsSettings";
    public static final String kAnalyticsUpdateNotificationSettings = "UpdateNotificationSettings";
    // - Contact -
    public static final String kAnalyticsNPS = "NPS";
    public static final String kAnalyticsSendNPS = "SendNPS";
    public static final String kAnalyticsDiscoverApp = "DiscoverApp";
    public static final String kAnalyticsFAQ = "FAQ";
    // - Lokalise -
    public static final String kAnalyticsLokalise= "Lokalise";
    public static final String kAnalyticsUpdateLokalise= "UpdateLokalise";
    // - Privacy policy -
    public static final String kAnalyticsPrivacyPolicy = "PrivacyPolicy";
    // - Help -
    public static final String kAnalyticsHelp = "Help";
    public static final String kAnalyticsViewPrivacyPolicy = "ViewPrivacyPolicy";
    public static final String kAnalyticsViewRegistrationTermsAndConditions = "ViewRegistrationTermsAndConditions";
    // - Local damages -
    public static final String kAnalyticsLocalDamages = "LocalDamages";

    // - Image Viewer -
    public static final String kAnalyticsImageViewer = "ImageViewer";

    // ---- Incomplete profile ----
    public static final String kAnalyticsIncompleteProfile = "IncompleteProfile";

    // ---- BLE
    public static final String kAnalyticsBLE = "BLE";
    /**
     * Every value in this block begins with BLE, e.g. a startsWith test on BLE accepts BLEUnlock
     * and BLELock but not UnlockVehicleBLE, which is declared further down.
     */
    public static final String kAnalyticsBLEChecks = "BLEChecks";
    public static final String kAnalyticsBLEConnecting = "BLEConnecting";
    public static final String kAnalyticsBLEFetchTheKey = "BLEFetchTheKey";
    public static final String kAnalyticsBLEReinsertKey = "BLEReinsertKey";
    public static final String kAnalyticsBLEUnlock = "BLEUnlock";
    public static final String kAnalyticsBLELock = "BLELock";
    public static final String kAnalyticsBLEMissingBlutoothGPS = "BLEMissingBlutoothGPS";
    public static final String kAnalyticsBLEContinueWithoutPhone = "BLEContinueWithoutPhone";

    // Booking status
    public static final String kAnalyticsAuthorized = "Authorized";

    // ---- Push Notifications ----
    public static final String kAnalyticsPushNotification = "PushNotification";
    /**
     * Received and Opened extend the PushNotification stem, while isFromNotification below is a
     * lower camel case key rather than a third name.
     */
    public static final String kAnalyticsPushNotificationReceived = "PushNotificationReceived";
    public static final String kAnalyticsPushNotificationOpened = "PushNotificationOpened";
    /**
     * Key in the is-prefixed form shared with isExplicitLogin and isEverythingCheckedAtFirst,
     * which marks a yes or no attribute.
     */
    public static final String kAnalyticsIsFromNotification = "isFromNotification";

    // ---- Design ----
    public static final String kAnalyticsInAppMessage = "InAppMessage";
    public static final String kAnalyticsUsageType = "usageType";

    // - Home
    public static final String kAnalyticsError = "Error";
    /**
     * Error, Start and Finish carry no screen prefix, so nothing in the strings ties them to the
     * section they are declared in.
     */
    public static final String kAnalyticsStart = "Start";
    public static final String kAnalyticsFinish = "Finish";
    public static final String kAnalyticsIsEverythingCheckedAtFirst = "isEverythingCheckedAtFirst";

    public static final String kAnalyticsHasVoucher = "hasVoucher";

    // -- Custom Dimensions
    public static final String kAnalyticsIsExplicitLogin = "isExplicitLogin";
    /**
     * Data is matched on the exact text, not the field name, so renaming a constant leaves reports
     * unchanged, while editing its string changes the reported key.
     */
    public static final String kAnalyticsIsVehicleUnlockedDuringBooking = "isVehicleUnlockedDuringBooking";
    // - Search results
    public static final String kAnalyticsPrice = "price";
    public static final String kAnalyticsShowType = "showType";
    public static final String kAnalyticsVehicleCategory = "vehicleCategory";
    public static final String kAnalyticsVehicleFuelType = "vehicleFuelType";

    public static final String kAnalyticsBookingStatus = "bookingStatus";

    // Booking information
    public static final String kAnalyticsBookingDuration = "bookingDuration";
    /**
     * A key separate from bookingDuration, so one event can carry both durations side by side
     * without one overwriting the other.
     */
    public static final String kAnalyticsOriginalBookingDuration = "originalBookingDuration";
    public static final String kAnalyticsMainBookingAllowedAction = "mainBookingAllowedAction";
    public static final String kAnalyticsPassengersNumber = "passengersNumber";

    // more events
    public static final String kAnalyticsStartDate = "startDate";
    public static final String kAnalyticsEndDate = "endDate";
    public static final String kAnalyticsStartParking = "startParking";
    public static final String kAnalyticsEndParking = "endParking";
    /**
     * durationToStart and durationToEnd share no full text with startDate or endDate, so all four
     * can be sent in the same event.
     */
    public static final String kAnalyticsDurationToStart = "durationToStart";
    public static final String kAnalyticsDurationToEnd = "durationToEnd";

    /**
     * The lock and unlock variants are four distinct values told apart by their API or BLE suffix;
     * LockVehicleBLE is declared near the end of the class.
     */
    public static final String kAnalyticsLockVehicleAPI = "LockVehicleAPI";
    public static final String kAnalyticsUnlockVehicleAPI = "UnlockVehicleAPI";
    public static final String kAnalyticsUnlockVehicleBLE = "UnlockVehicleBLE";
    /**
     * The text, numberOfResults, does not repeat the field name, so the key appearing in reported
     * data is numberOfResults.
     */
    public static final String kAnalyticsResultsCount = "numberOfResults";
    public static final String kAnalyticsHasCreditCard = "hasCreditCard";
    public static final String kAnalyticsWorldPayResult = "worldPayResult";
    public static final String kAnalyticsHasBluetoothInfo = "hasBluetoothInfo";
    /**
     * profileValidationStatus and drivingLicenseValidationStatus differ only in their leading
     * words, so one event can hold a status for each.
     */
    public static final String kAnalyticsProfileValidationStatus = "profileValidationStatus";
    public static final String kAnalyticsDrivingLicenseValidationStatus = "drivingLicenseValidationStatus";

    // NPS survey
    public static final String kAnalyticsNpsScore = "npsScore";

    // Auto Update
    public static final String kAnalyticsCheckAppUpdate = "CheckAppUpdate";
    /**
     * IgnoreUpdateApp and UpdateApp are capitalised names, while the three values that follow are
     * lower camel case keys in the same section.
     */
    public static final String kAnalyticsIgnoreUpdateApp = "IgnoreUpdateApp";
    public static final String kAnalyticsUpdateApp = "UpdateApp";
    public static final String kAnalyticsNewAppVersion = "newAppVersion";
    public static final String kAnalyticsCurrentAppVersion = "currentAppVersion";
    public static final String kAnalyticsNewUpdateType = "newUpdateType";

    /**
     * Fields from here on fall under no section comment; their case still tells keys such as
     * attemptsCount and connectedToInternet from names such as LockVehicleBLE.
     */
    public static final String kAnalyticsAttemptsCount  = "attemptsCount";
    public static final String kAnalyticsConnectedToInternet  = "connectedToInternet";
    public static final String kAnalyticsLastSearchIsEmpty  = "lastSearchIsEmpty";

    public static final String kAnalyticsLockVehicleBLE = "LockVehicleBLE";
    /**
     * visibleBookingsCount, like damagesCount and attemptsCount, is only the key text; the count
     * itself comes from whichever code sends the event.
     */
    public static final String kAnalyticsVisibleBookingsCount = "visibleBookingsCount";
    public static final String kAnalyticsCanDelete = "canDelete";
    /**
     * No two values in the class are equal, so a new constant should take unused text; a repeated
     * string would make two fields look the same in reported data.
     */
    public static final String kAnalyticsDamagesCount = "damagesCount";
}
