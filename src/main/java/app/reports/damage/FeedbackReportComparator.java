/*
 * Orders FeedbackReport entries through the compareDamageReports method of the
 * DamageReportsHistoryFragment it was built with, so the order follows that fragment's logic; the
 * chaining methods wrap this comparison in reversed or composite comparators.
 */
package app.reports.damage;

import com.glide.io.fragments.report.DamageReportsHistoryFragment;
import com.glide.io.models.booking.FeedbackReport;

import j$.util.Comparator$_CC;
import j$.util.function.Function;
import j$.util.function.ToDoubleFunction;
import j$.util.function.ToIntFunction;
import j$.util.function.ToLongFunction;

import java.util.Comparator;

public final class FeedbackReportComparator implements Comparator {
    /**
     * Every comparison goes through this fragment, which stays reachable for as long as this
     * comparator does.
     */
    public final DamageReportsHistoryFragment fragment;

    public FeedbackReportComparator(DamageReportsHistoryFragment damageReportsHistoryFragment) {
        // The fragment is stored as given; a null one fails only later, with NullPointerException
        // on the first compare.
        this.fragment = damageReportsHistoryFragment;
    }

    @Override // java.util.Comparator
    public final int compare(Object first, Object second) {
        // Both arguments must be FeedbackReport objects, since any other type fails the cast with
        // ClassCastException; the fragment's result is returned unchanged.
        return this.fragment.compareDamageReports((FeedbackReport) first, (FeedbackReport) second);
    }

    // Default comparator methods go through the desugared Comparator helpers.
    @Override
    public Comparator reversed() {
        // Inverts each outcome: if compare(a, b) is negative, the reversed comparator returns a
        // positive value for the same reports.
        return Comparator$_CC.$default$reversed(this);
    }

    public Comparator thenComparing(Function function) {
        return Comparator$_CC.$default$thenComparing(this, function);
    }

    public Comparator thenComparing(Function function, Comparator comparator) {
        return Comparator$_CC.$default$thenComparing(this, function, comparator);
    }

    @Override
    public Comparator thenComparing(Comparator comparator) {
        // The given comparator decides only the pairs the fragment reports as equal.
        return Comparator$_CC.$default$thenComparing(this, comparator);
    }

    public Comparator thenComparingDouble(ToDoubleFunction function) {
        return Comparator$_CC.$default$thenComparingDouble(this, function);
    }

    public Comparator thenComparingInt(ToIntFunction function) {
        return Comparator$_CC.$default$thenComparingInt(this, function);
    }

    public Comparator thenComparingLong(ToLongFunction function) {
        return Comparator$_CC.$default$thenComparingLong(this, function);
    }
}
