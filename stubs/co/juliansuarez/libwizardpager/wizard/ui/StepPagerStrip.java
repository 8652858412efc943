// Stand-in for the StepPagerStrip view of the app's fork of the WizardPager library
// (co.juliansuarez.libwizardpager), which no registry serves. Written from the app's callers.
package co.juliansuarez.libwizardpager.wizard.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;

/**
 * A row of one mark per wizard page: pages before the current one are filled, the current one is
 * filled and taller, later ones are grey. A tap reports the page under it.
 */
public class StepPagerStrip extends View {

    private static final int DONE_COLOR = 0xFFF08A24;
    private static final int CURRENT_COLOR = 0xFFC25A00;
    private static final int NEXT_COLOR = 0xFFCCCCCC;

    public interface OnPageSelectedListener {
        void onPageStripSelected(int position);
    }

    private OnPageSelectedListener mOnPageSelectedListener;

    private int mPageCount;
    private int mCurrentPage;

    private float mMarkHeight;
    private float mCurrentMarkHeight;
    private float mGap;

    private Paint mDonePaint = new Paint();
    private Paint mCurrentPaint = new Paint();
    private Paint mNextPaint = new Paint();

    public StepPagerStrip(Context context) {
        this(context, null);
    }

    public StepPagerStrip(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public StepPagerStrip(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        mMarkHeight = 4 * metrics.density;
        mCurrentMarkHeight = 8 * metrics.density;
        mGap = 4 * metrics.density;

        mDonePaint.setColor(DONE_COLOR);
        mCurrentPaint.setColor(CURRENT_COLOR);
        mNextPaint.setColor(NEXT_COLOR);
    }

    public void setOnPageSelectedListener(OnPageSelectedListener onPageSelectedListener) {
        mOnPageSelectedListener = onPageSelectedListener;
    }

    public void setPageCount(int count) {
        mPageCount = count;
        invalidate();
    }

    /**
     * The title is what the strip tells a screen reader.
     */
    public void setCurrentPage(int position, String title) {
        mCurrentPage = position;
        setContentDescription(title);
        invalidate();
    }

    private float getMarkWidth() {
        float width = getWidth() - getPaddingLeft() - getPaddingRight() - (mPageCount - 1) * mGap;
        return width / mPageCount;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = (int) Math.ceil(mCurrentMarkHeight) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mPageCount <= 0) {
            return;
        }

        float markWidth = getMarkWidth();
        float bottom = getHeight() - getPaddingBottom();
        for (int i = 0; i < mPageCount; i++) {
            float left = getPaddingLeft() + i * (markWidth + mGap);
            if (i == mCurrentPage) {
                canvas.drawRect(left, bottom - mCurrentMarkHeight, left + markWidth, bottom, mCurrentPaint);
            } else {
                canvas.drawRect(left, bottom - mMarkHeight, left + markWidth, bottom,
                        i < mCurrentPage ? mDonePaint : mNextPaint);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mOnPageSelectedListener == null || mPageCount <= 0) {
            return super.onTouchEvent(event);
        }

        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                return true;
            case MotionEvent.ACTION_UP:
                int position = (int) ((event.getX() - getPaddingLeft()) / (getMarkWidth() + mGap));
                position = Math.max(0, Math.min(mPageCount - 1, position));
                mOnPageSelectedListener.onPageStripSelected(position);
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }
}
