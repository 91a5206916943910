/*
 * Wraps a drawable and reports the given width and height as its intrinsic size, while everything
 * else, drawing included, goes through the DrawableWrapper base.
 */
package drawable;

import android.graphics.drawable.Drawable;

import androidx.appcompat.graphics.drawable.DrawableWrapper;

public final class SizedDrawable extends DrawableWrapper {
   public final int intrinsicWidth;
   public final int intrinsicHeight;
   public SizedDrawable(Drawable d, int width, int height) {
      super(d);
      this.intrinsicWidth = width;
      this.intrinsicHeight = height;
   }
   @Override
   public final int getIntrinsicHeight() {
      return this.intrinsicHeight;
   }
   @Override
   public final int getIntrinsicWidth() {
      return this.intrinsicWidth;
   }

}
