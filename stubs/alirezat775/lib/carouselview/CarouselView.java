// Stand-in for alirezat775 carousel-view's CarouselView (jitpack only): a RecyclerView whose items snap to the centre.
package alirezat775.lib.carouselview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.recyclerview.widget.LinearSnapHelper;
import androidx.recyclerview.widget.RecyclerView;

public class CarouselView extends RecyclerView {

    private final LinearSnapHelper snapHelper = new LinearSnapHelper();

    public CarouselView(Context context) {
        this(context, null);
    }

    public CarouselView(Context context, AttributeSet attrs) {
        super(context, attrs);
        snapHelper.attachToRecyclerView(this);
    }

    /** The position of the item snapped to the centre (0 before any layout). */
    public int getCurrentPosition() {
        LayoutManager layoutManager = getLayoutManager();
        View centre = layoutManager != null ? snapHelper.findSnapView(layoutManager) : null;
        return centre != null ? getChildAdapterPosition(centre) : 0;
    }
}
