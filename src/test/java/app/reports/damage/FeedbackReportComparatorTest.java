/*
 * A single Robolectric test sorts five damage reports with FeedbackReportComparator, built around
 * a new DamageReportsHistoryFragment, and checks the result through each report's comment.
 */
package app.reports.damage;

import static org.junit.Assert.assertEquals;

import com.glide.io.fragments.report.DamageReportsHistoryFragment;
import com.glide.io.models.booking.FeedbackReport;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.joda.time.DateTime;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The damage history's order: by damage area, then by damage type, then the newest report first. */
@RunWith(RobolectricTestRunner.class)
public class FeedbackReportComparatorTest {

    private static FeedbackReport report(String area, String type, int day) {
        FeedbackReport report = new FeedbackReport();
        report.setArea(area);
        report.setType(type);
        report.setCreatedDate(new DateTime(2024, 3, day, 10, 0));
        // The comment records area/type/day as a readable label for the final assertion.
        report.setComment(area + "/" + type + "/" + day);
        return report;
    }

    @Test
    @SuppressWarnings("unchecked")
    public void sortsByAreaThenTypeThenNewestFirst() {
        // Listed out of order; the expected result puts front before rear bumper, chipped paint
        // before dent before scratch, and the day 5 front dent before the day 3 one.
        List<FeedbackReport> reports = new ArrayList<>(Arrays.asList(
                report("REAR_BUMPER", "DENT", 1),
                report("FRONT_BUMPER", "SCRATCH_LESS_THAN_2_CM", 2),
                report("FRONT_BUMPER", "DENT", 3),
                report("FRONT_BUMPER", "DENT", 5),
                report("FRONT_BUMPER", "CHIPPED_PAINT", 4)));

        reports.sort(new FeedbackReportComparator(new DamageReportsHistoryFragment()));

        List<String> order = new ArrayList<>();
        for (FeedbackReport report : reports) order.add(report.getComment());
        assertEquals(Arrays.asList(
                "FRONT_BUMPER/CHIPPED_PAINT/4",
                "FRONT_BUMPER/DENT/5",
                "FRONT_BUMPER/DENT/3",
                "FRONT_BUMPER/SCRATCH_LESS_THAN_2_CM/2",
                "REAR_BUMPER/DENT/1"), order);
    }
}
