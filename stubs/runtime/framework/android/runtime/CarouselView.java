// Stand-in for the missing runtime library: the card (a real FrameLayout with corners and elevation).
package framework.android.runtime;

import android.content.Context;
import android.widget.FrameLayout;

public class CarouselView extends FrameLayout implements Container {
    /** A card has a white surface of its own until the page gives it a colour. */
    public CarouselView(Context context) {
        super(context);
        setBackgroundColor(0xFFFFFFFF);
    }

    public void setSize(int radius) { setCornerRadius(radius); }
    public void setTopMargin(int radius) { setCornerRadius(radius); }
    public void setItemHeight(int radius) { setCornerRadius(radius); }

    public void setCardElevation(int elevation) { setElevation(elevation); }
    public void setBorderWidth(int elevation) { setCardElevation(elevation); }
    public void setStrokeWidth(int elevation) { setCardElevation(elevation); }
    public void setThickness(int elevation) { setCardElevation(elevation); }
    public void setMaxLines(int elevation) { setCardElevation(elevation); }
    public void setItemSpacing(int elevation) { setCardElevation(elevation); }
    public void setSpacing(int elevation) { setCardElevation(elevation); }
    public void setInterval(int elevation) { setCardElevation(elevation); }
    public void setIndicatorSize(int elevation) { setCardElevation(elevation); }
    public void setScrollPadding(int elevation) { setCardElevation(elevation); }
    public void setContentPadding(int elevation) { setCardElevation(elevation); }

    /** Space around the card's content: its padding. */
    public void setChildSpacing(int spacing) { setPadding(spacing); }
    public void setPageSpacing(int spacing) { setChildSpacing(spacing); }

    /** The card shows one page and so has no page dots to size: no effect. */
    public void setDotSize(int size) {}
}
