package com.glide.io.utils;

import android.content.Context;

import java.util.Currency;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Locale and currency helpers.
 */
public final class CountryCodes {

    /**
     * Holds one symbol per code, unknown codes included, so the scan over every locale runs at
     * most once per code. It is guarded by the synchronized getCurrencySymbol.
     */
    private static final Map<String, String> CURRENCY_SYMBOLS = new HashMap<>();

    private CountryCodes() {
    }

    /**
     * Orders currencies by their ISO 4217 code.
     */
    public static int compareCurrencies(Currency first, Currency second) {
        return first.getCurrencyCode().compareTo(second.getCurrencyCode());
    }

    public static Locale getCurrentLocale(Context context) {
        // Takes the first of the configuration's locales, which is the user's preferred one.
        // Configuration.getLocales needs API 24.
        return context.getResources().getConfiguration().getLocales().get(0);
    }

    /**
     * @return the shortest symbol the countries using the currency write ("€" for EUR, "$" for USD), or the code
     * when none has one or the code is unknown.
     */
    public static synchronized String getCurrencySymbol(String currencyCode) {
        String symbol = CURRENCY_SYMBOLS.get(currencyCode);
        if (symbol == null) {
            symbol = currencyCode;
            try {
                Currency currency = Currency.getInstance(currencyCode);
                for (Locale locale : Locale.getAvailableLocales()) {
                    // A locale without a country has no currency, and Currency.getInstance(locale)
                    // would throw for it.
                    if (locale.getCountry().isEmpty()) {
                        continue;
                    }
                    Currency localeCurrency;
                    try {
                        localeCurrency = Currency.getInstance(locale);
                    } catch (IllegalArgumentException e) {
                        continue;
                    }
                    // The first symbol that differs from the code is taken. After that only a
                    // strictly shorter one replaces it, so a later "$" replaces an earlier "US$".
                    String localSymbol = currency.getSymbol(locale);
                    if (currency.equals(localeCurrency) && !localSymbol.equals(currencyCode)
                            && (symbol.equals(currencyCode) || localSymbol.length() < symbol.length())) {
                        symbol = localSymbol;
                    }
                }
            } catch (IllegalArgumentException | NullPointerException e) {
                // not an ISO 4217 code: shown as it is
            }
            // Misses are cached too, so an unknown or null code returns itself without a second
            // scan.
            CURRENCY_SYMBOLS.put(currencyCode, symbol);
        }
        return symbol;
    }
}
