package pager;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

/**
 * VerticalViewPager's page transformer: each page is moved back under the pager horizontally and
 * shifted vertically by its offset, so the pages follow one another top to bottom.
 */
public final class TouchCoordinateHelper implements ViewPager.PageTransformer {
    @Override
    public void transformPage(View page, float position) {
        if (position < -1 || position > 1) {
            page.setAlpha(0f);
            return;
        }
        page.setAlpha(1f);
        page.setTranslationX(page.getWidth() * -position);
        page.setTranslationY(position * page.getHeight());
    }
}
