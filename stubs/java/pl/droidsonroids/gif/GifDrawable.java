// Stand-in for android-gif-drawable's GifDrawable, whose native decoder can't load under
// Robolectric: shows the GIF's first frame (as decoded by BitmapFactory) and keeps the playback
// state and frame index the app starts, stops and seeks; it plays no animation.
package pl.droidsonroids.gif;

import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

public class GifDrawable extends Drawable implements Animatable {

    private final BitmapDrawable mFirstFrame;
    private boolean mRunning;
    private int mFrameIndex;

    public GifDrawable(Resources res, int id) {
        mFirstFrame = new BitmapDrawable(res, BitmapFactory.decodeResource(res, id));
    }

    public int getCurrentFrameIndex() {
        return mFrameIndex;
    }

    public void seekToFrame(int frameIndex) {
        mFrameIndex = frameIndex;
        invalidateSelf();
    }

    @Override
    public void start() {
        mRunning = true;
    }

    @Override
    public void stop() {
        mRunning = false;
    }

    @Override
    public boolean isRunning() {
        return mRunning;
    }

    @Override
    public void draw(Canvas canvas) {
        mFirstFrame.setBounds(getBounds());
        mFirstFrame.draw(canvas);
    }

    @Override
    public int getIntrinsicWidth() {
        return mFirstFrame.getIntrinsicWidth();
    }

    @Override
    public int getIntrinsicHeight() {
        return mFirstFrame.getIntrinsicHeight();
    }

    @Override
    public void setAlpha(int alpha) {
        mFirstFrame.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        mFirstFrame.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return mFirstFrame.getOpacity();
    }
}
