/*
 * Orders CompanyCustomField entries by handing each pair to
 * SummaryCustomFieldsView.compareByPosition, through one shared stateless INSTANCE; the other
 * methods build reversed or chained comparators around that comparison.
 */
package app.customfield.sort;

import com.glide.io.models.custom_fields.CompanyCustomField;
import com.glide.io.views.SummaryCustomFieldsView;

import j$.util.Comparator$_CC;
import j$.util.function.Function;
import j$.util.function.ToDoubleFunction;
import j$.util.function.ToIntFunction;
import j$.util.function.ToLongFunction;

import java.util.Comparator;

public final class SummaryCustomFieldComparator implements Comparator {
    /**
     * Has no fields, so this single instance can serve every sort; the private constructor keeps
     * it the only one.
     */
    public static final SummaryCustomFieldComparator INSTANCE = new SummaryCustomFieldComparator();

    private SummaryCustomFieldComparator() {
    }

    @Override // java.util.Comparator
    public final int compare(Object first, Object second) {
        // Arguments that are not CompanyCustomField objects fail the cast with ClassCastException;
        // otherwise the sign from SummaryCustomFieldsView is returned unchanged.
        return SummaryCustomFieldsView.compareByPosition((CompanyCustomField) first, (CompanyCustomField) second);
    }

    // Default comparator methods go through the desugared Comparator helpers.
    @Override
    public Comparator reversed() {
        // Swaps the sign of each result, so a pair ranked negative by compare comes out positive.
        return Comparator$_CC.$default$reversed(this);
    }

    public Comparator thenComparing(Function function) {
        // The extracted key only breaks ties, being read when compare returns zero.
        return Comparator$_CC.$default$thenComparing(this, function);
    }

    public Comparator thenComparing(Function function, Comparator comparator) {
        return Comparator$_CC.$default$thenComparing(this, function, comparator);
    }

    @Override
    public Comparator thenComparing(Comparator comparator) {
        // The supplied comparator is used only for pairs this one finds equal.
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
