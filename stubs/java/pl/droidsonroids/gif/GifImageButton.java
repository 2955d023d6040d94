// Stand-in for android-gif-drawable's GifImageButton: the served library needs its native
// decoder, which can't load under Robolectric. An ImageButton whose GIF backgrounds become a
// GifDrawable (see there); other resources are shown as usual.
package pl.droidsonroids.gif;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.ImageButton;

public class GifImageButton extends ImageButton {

    private boolean mFreezesAnimation;

    public GifImageButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setBackgroundResource(int resId) {
        TypedValue value = new TypedValue();
        if (resId != 0) getResources().getValue(resId, value, true);
        if (value.string != null && value.string.toString().endsWith(".gif")) {
            setBackground(new GifDrawable(getResources(), resId));
        } else {
            super.setBackgroundResource(resId);
        }
    }

    /** Whether the GIF's frame is kept when the view's state is saved. */
    public boolean getFreezesAnimation() {
        return mFreezesAnimation;
    }

    public void setFreezesAnimation(boolean freezesAnimation) {
        mFreezesAnimation = freezesAnimation;
    }
}
