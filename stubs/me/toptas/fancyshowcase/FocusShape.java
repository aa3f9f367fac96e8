// Stand-in for FancyShowCaseView's FocusShape (me.toptas.fancyshowcase, not on Maven Central): the shape of the focused hole.
package me.toptas.fancyshowcase;

/**
 * Only CIRCLE here; the library also offers ROUNDED_RECTANGLE.
 */
public enum FocusShape {
    CIRCLE
}
