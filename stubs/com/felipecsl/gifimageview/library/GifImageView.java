// Stand-in for the GIF view library (com.felipecsl:gifimageview, not available here).
// A small working ImageView: setBytes decodes the GIF with android.graphics.Movie and shows its
// first frame; startAnimation/stopAnimation run and stop the frames on the view's handler. Where
// Movie cannot decode (for example under a test runtime), the first frame is taken from
// BitmapFactory and stays still.
package com.felipecsl.gifimageview.library;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Movie;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Frames are picked by uptime elapsed since startAnimation, taken modulo the movie's duration, and
 * redrawn every 40 ms on the view's handler, unlike the library, which steps through frames from
 * its own decoder; calling startAnimation while already animating keeps the first start time.
 */
public class GifImageView extends ImageView {

    private static final long FRAME_DELAY = 40;

    private Movie mMovie;

    private Bitmap mFrame;

    private boolean mAnimating = false;

    private long mStartTime;

    private final Runnable mNextFrame = new Runnable() {
        @Override
        public void run() {
            if (!mAnimating) {
                return;
            }
            drawFrame((int) ((SystemClock.uptimeMillis() - mStartTime) % mMovie.duration()));
            postDelayed(this, FRAME_DELAY);
        }
    };

    public GifImageView(Context context) {
        super(context);
    }

    public GifImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GifImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setBytes(byte[] bytes) {
        stopAnimation();
        mMovie = null;
        mFrame = null;
        if (bytes == null) {
            setImageDrawable(null);
            return;
        }
        Movie movie = null;
        try {
            movie = Movie.decodeByteArray(bytes, 0, bytes.length);
        } catch (Throwable t) {
            movie = null;
        }
        if (movie != null && movie.width() > 0 && movie.height() > 0) {
            mMovie = movie;
            mFrame = Bitmap.createBitmap(movie.width(), movie.height(), Bitmap.Config.ARGB_8888);
            drawFrame(0);
        } else {
            setImageBitmap(BitmapFactory.decodeByteArray(bytes, 0, bytes.length));
        }
    }

    public void startAnimation() {
        if (mMovie == null || mMovie.duration() <= 0) {
            return;
        }
        removeCallbacks(mNextFrame);
        if (!mAnimating) {
            mStartTime = SystemClock.uptimeMillis();
        }
        mAnimating = true;
        post(mNextFrame);
    }

    public void stopAnimation() {
        mAnimating = false;
        removeCallbacks(mNextFrame);
    }

    @Override
    protected void onDetachedFromWindow() {
        stopAnimation();
        super.onDetachedFromWindow();
    }

    private void drawFrame(int time) {
        mMovie.setTime(time);
        mFrame.eraseColor(0);
        Canvas canvas = new Canvas(mFrame);
        mMovie.draw(canvas, 0, 0);
        setImageBitmap(mFrame);
        invalidate();
    }
}
