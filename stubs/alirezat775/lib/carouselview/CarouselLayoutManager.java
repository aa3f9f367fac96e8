// Stand-in for alirezat775 carousel-view's CarouselLayoutManager (jitpack only): lays the carousel's items out in a row.
package alirezat775.lib.carouselview;

import android.content.Context;

import androidx.recyclerview.widget.LinearLayoutManager;

public class CarouselLayoutManager extends LinearLayoutManager {

    public CarouselLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }
}
