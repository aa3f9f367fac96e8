// Stand-in for alirezat775 carousel-view's CarouselModel (jitpack only): the base of the items a CarouselView shows.
package alirezat775.lib.carouselview;

public abstract class CarouselModel {
}
