/*
 * Draws a 3×3 grid of icons and lets the user trace a pattern across them, joining the touched
 * points with stretched line bitmaps. Touch events collect points in order into saveRoundList. On
 * lift the sequence becomes a digit string, with cells numbered 1 to 9 row by row, and is checked
 * against the stored password; failures switch the icons to their error images. Results go to
 * every callback held by ImageLockBack: reDrawImageBack(true) when a new trace starts, and
 * imageCheckBack with the digit string, or an empty string on failure. Grid positions are computed
 * on the first draw, once the view has a size.
 */
package belnotix.funs.privmes.appwidget.views;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import belnotix.funs.privmes.R;
import belnotix.funs.privmes.interfaces.IImageLockCallBack;
import belnotix.funs.privmes.patternview.PatternResourceDataKt;
import belnotix.funs.privmes.utils.AppShearData;
import belnotix.funs.privmes.utils.ImageLockBack;

public class ImageLockPatternPasswordView extends View {
    /**
     * Stored pattern, read once at construction; when it is empty, no match check is made.
     */
    private String showPassWord;
    private Paint mSelectNumberPaint;
    private Bitmap mDefaultImage;
    private Bitmap mPressedImage;
    private Bitmap mErrorImage;
    private Bitmap mLinePressedDraw;
    private Bitmap mLineErrorDraw;
    /**
     * Row-major grid whose elements are only created by initNinePoints during the first onDraw.
     */
    private Point[][] ninePoint;
    /**
     * Half the pressed icon's height, used both as the offset for drawing icons and as the touch
     * hit radius.
     */
    private float bitmapR;
    private boolean isInit = false;
    /**
     * Coordinates of the latest touch event, used for hit testing and as the end of the trailing
     * line to the finger.
     */
    private float hadMoveX;
    private float hadMoveY;
    /**
     * Points in the order they were touched; onTouchEvent never adds a point that is already in
     * the list.
     */
    private List<Point> saveRoundList;
    /**
     * True only while a gesture that began on a point is in progress; moves after a down outside
     * every point add nothing.
     */
    private boolean isSelect = false;
    private boolean isFinished = false;
    /**
     * When set, drawLines adds a segment from the last point to the finger; it is cleared at the
     * start of every touch event.
     */
    private boolean movingNoPoint = false;
    private Matrix mMatrix;
    /**
     * When false, touches go to the default View handling and the pattern cannot change.
     */
    boolean isCanTouch = true;
    /**
     * Once cleared by noVerificationPassWord, any trace of four or more points is accepted without
     * comparing it with the password.
     */
    boolean isNeedVerPd = true;

    /**
     * Calls reDrawImageBack(true) on each non-null registered callback; used when a new trace
     * begins.
     */
    public void callFroRemBackData() {
        List<IImageLockCallBack> allImageBackData = ImageLockBack.getImageLockBack().getAllImageBackData();
        if (allImageBackData != null && allImageBackData.size() > 0) {
            for (int i = 0; i < allImageBackData.size(); i++) {
                IImageLockCallBack iImageLockCallBack = allImageBackData.get(i);
                if (iImageLockCallBack != null) {
                    iImageLockCallBack.reDrawImageBack(true);
                }
            }
        }
    }

    /**
     * Passes strInfo to imageCheckBack on each non-null registered callback; an empty string
     * reports a failed trace.
     */
    public void callFroImageBackData(String strInfo) {
        List<IImageLockCallBack> allImageBackData = ImageLockBack.getImageLockBack().getAllImageBackData();
        if (allImageBackData != null && allImageBackData.size() > 0) {
            for (int i = 0; i < allImageBackData.size(); i++) {
                IImageLockCallBack iImageLockCallBack = allImageBackData.get(i);
                if (iImageLockCallBack != null) {
                    iImageLockCallBack.imageCheckBack(strInfo);
                }
            }
        }
    }

    public ImageLockPatternPasswordView(Context context) {
        super(context);
        initImageLockData();
    }

    public ImageLockPatternPasswordView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initImageLockData();
    }

    public ImageLockPatternPasswordView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initImageLockData();
    }

    public ImageLockPatternPasswordView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initImageLockData();
    }

    /**
     * The password and icon set are read here only, so later changes to the shared settings reach
     * only views created afterwards.
     */
    private void initImageLockData() {
        showPassWord = AppShearData.getAppShearData().getUserPassWordData();
        mSelectNumberPaint = new Paint();
        mMatrix = new Matrix();
        ninePoint = new Point[3][3];
        saveRoundList = new ArrayList<>();
        initDrawBitmpas();
    }

    private void initDrawBitmpas() {
        Resources resources = getResources();
        mLinePressedDraw = BitmapFactory.decodeResource(resources, R.drawable.pressedpaintline);
        mLineErrorDraw = BitmapFactory.decodeResource(resources, R.drawable.presserrorline);
        // The four image pattern types pick an icon set, and any other value falls back to the first.
        int selectNumberOrImageType = AppShearData.getAppShearData().getSelectNumberOrImageType();
        if (PatternResourceDataKt.imagepatternOneType == selectNumberOrImageType) {
            mDefaultImage = BitmapFactory.decodeResource(resources, R.mipmap.default_imageicon);
            mPressedImage = BitmapFactory.decodeResource(resources, R.mipmap.drawimage);
            mErrorImage = BitmapFactory.decodeResource(resources, R.mipmap.error_image_icon);
        } else if (PatternResourceDataKt.imagepatternTwoType == selectNumberOrImageType) {
            mDefaultImage = BitmapFactory.decodeResource(resources, R.mipmap.four_imageicon);
            mPressedImage = BitmapFactory.decodeResource(resources, R.mipmap.four_drawimage);
            mErrorImage = BitmapFactory.decodeResource(resources, R.mipmap.four_error_image);
        } else if (PatternResourceDataKt.imagepatternThreeType == selectNumberOrImageType) {
            mDefaultImage = BitmapFactory.decodeResource(resources, R.mipmap.five_drawimage);
            mPressedImage = BitmapFactory.decodeResource(resources, R.mipmap.five_imageicon);
            mErrorImage = BitmapFactory.decodeResource(resources, R.mipmap.five_error_image);
        } else if (PatternResourceDataKt.imagepatternForType == selectNumberOrImageType) {
            mDefaultImage = BitmapFactory.decodeResource(resources, R.mipmap.six_drawimage);
            mPressedImage = BitmapFactory.decodeResource(resources, R.mipmap.six_imageicon);
            mErrorImage = BitmapFactory.decodeResource(resources, R.mipmap.six_error_image);
        } else {
            mDefaultImage = BitmapFactory.decodeResource(resources, R.mipmap.default_imageicon);
            mPressedImage = BitmapFactory.decodeResource(resources, R.mipmap.drawimage);
            mErrorImage = BitmapFactory.decodeResource(resources, R.mipmap.error_image_icon);
        }
    }


    /**
     * Fits a square of the shorter side, centred in the view, and puts the points at 1/4, 2/4 and
     * 3/4 of it. For a 1080×1200 view, the side is 1080 and startMoveY is 60; the quarter step is
     * 270, so the x positions are 270, 540 and 810 and the y positions are 330, 600 and 870.
     */
    private void initNinePoints() {
        // Runs only once, so a size change after the first draw does not move the points.
        if (isInit) {
            return;
        }
        float startMoveY = 0;
        float startMoveX = 0;
        float canvasWidth = getWidth();
        float canvasHeight = getHeight();
        if (canvasWidth > canvasHeight) {
            canvasWidth = canvasHeight;
            startMoveX = (getWidth() - canvasHeight) / 2f;
        } else {
            canvasHeight = canvasWidth;
            startMoveY = (getHeight() - canvasWidth) / 2f;
        }
        float editCanvasEdgeW = canvasWidth / 4f;
        float editCanvasEdgeH = canvasHeight / 4f;
        ninePoint[0][0] = new Point(startMoveX + editCanvasEdgeW, startMoveY + editCanvasEdgeH);
        ninePoint[0][1] = new Point(startMoveX + editCanvasEdgeW * 2, startMoveY + editCanvasEdgeH);
        ninePoint[0][2] = new Point(startMoveX + editCanvasEdgeW * 3, startMoveY + editCanvasEdgeH);

        ninePoint[1][0] = new Point(startMoveX + editCanvasEdgeW, startMoveY + editCanvasEdgeH * 2);
        ninePoint[1][1] = new Point(startMoveX + editCanvasEdgeW * 2, startMoveY + editCanvasEdgeH * 2);
        ninePoint[1][2] = new Point(startMoveX + editCanvasEdgeW * 3, startMoveY + editCanvasEdgeH * 2);

        ninePoint[2][0] = new Point(startMoveX + editCanvasEdgeW, startMoveY + editCanvasEdgeH * 3);
        ninePoint[2][1] = new Point(startMoveX + editCanvasEdgeW * 2, startMoveY + editCanvasEdgeH * 3);
        ninePoint[2][2] = new Point(startMoveX + editCanvasEdgeW * 3, startMoveY + editCanvasEdgeH * 3);
        // The hit radius follows the pressed icon, whatever the size of the other two icons.
        bitmapR = mPressedImage.getHeight() / 2f;

        initPassWordData();
        isInit = true;
    }

    /**
     * Numbers the top row 1, 2, 3, the middle row 4, 5, 6 and the bottom row 7, 8, 9; these digits
     * make up the pattern string.
     */
    private void initPassWordData() {
        int pos = 1;
        for (Point[] pointRow : ninePoint) {
            for (Point point : pointRow) {
                point.index = pos;
                pos += 1;
            }
        }
    }


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Has to come before any drawing, because this call is what creates the grid points.
        initNinePoints();
        beginDrawPressImageForCanvas(canvas);
        drawLines(canvas);
    }

    /**
     * Each icon's top-left corner is shifted by bitmapR on both axes, which centres a square icon
     * on its point.
     */
    private void beginDrawPressImageForCanvas(Canvas canvas) {
        for (Point[] pointRow : ninePoint) {
            for (Point point : pointRow) {
                if (point.state == Point.STATE_PRESSED) {
                    canvas.drawBitmap(mPressedImage, point.x - bitmapR, point.y - bitmapR, mSelectNumberPaint);
                } else if (point.state == Point.STATE_ERROR) {
                    canvas.drawBitmap(mErrorImage, point.x - bitmapR, point.y - bitmapR, mSelectNumberPaint);
                } else {
                    canvas.drawBitmap(mDefaultImage, point.x - bitmapR, point.y - bitmapR, mSelectNumberPaint);
                }
            }
        }
    }


    /**
     * Joins each pair of consecutive points; the first pass joins the first point to itself, which
     * gives a zero-length segment.
     */
    private void drawLines(Canvas canvas) {
        if (saveRoundList.size() > 0) {
            Point lastPointData = saveRoundList.get(0);
            for (Point pointData : saveRoundList) {
                beginDrawLineForCanvasAndXy(lastPointData, pointData, canvas);
                lastPointData = pointData;
            }
            if (movingNoPoint) {
                beginDrawLineForCanvasAndXy(lastPointData, new Point(hadMoveX, hadMoveY), canvas);
            }
        }
    }

    /**
     * Lays the line bitmap flat, stretches it in x to the distance, and rotates the canvas about
     * the start point so that it points at the end. For example, from (270,330) to (540,600) the
     * offsets are 270 and 270, so the angle is 45° and the length is about 381.8, giving scaleX =
     * 381.8 / bitmap width.
     */
    private void beginDrawLineForCanvasAndXy(Point linePreviousPoint, Point lineNextPoint, Canvas canvas) {

        float distance = (float) Point.distance(linePreviousPoint, lineNextPoint);
        float angle = (float) Math.toDegrees(Math.atan2(lineNextPoint.y - linePreviousPoint.y, lineNextPoint.x - linePreviousPoint.x));
        canvas.rotate(angle, linePreviousPoint.x, linePreviousPoint.y);
        // The style comes from the start point's state: a pressed start uses the pressed line, and
        // any other state uses the error line.
        if (Point.STATE_PRESSED == linePreviousPoint.state) {
            float scaleX = distance / mLinePressedDraw.getWidth();
            mMatrix.setScale(scaleX, 1);
            // The translation is added after the scale, so it stays in unscaled pixels; the half
            // sizes use integer division.
            mMatrix.postTranslate(linePreviousPoint.x - mLinePressedDraw.getWidth() / 2, linePreviousPoint.y - mLinePressedDraw.getHeight() / 2);
            canvas.drawBitmap(mLinePressedDraw, mMatrix, mSelectNumberPaint);
        } else {
            float scaleX = distance / mLineErrorDraw.getWidth();
            mMatrix.setScale(scaleX, 1);
            mMatrix.postTranslate(linePreviousPoint.x - mLineErrorDraw.getWidth() / 2, linePreviousPoint.y - mLineErrorDraw.getHeight() / 2);
            canvas.drawBitmap(mLineErrorDraw, mMatrix, mSelectNumberPaint);
        }
        // Undoes the rotation, so the next segment and later drawing start from an unrotated
        // canvas.
        canvas.rotate(-angle, linePreviousPoint.x, linePreviousPoint.y);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isCanTouch) {
            return super.onTouchEvent(event);
        }
        // These flags describe only the current event and are reset before the action is examined.
        isFinished = false;
        movingNoPoint = false;
        hadMoveX = event.getX();
        hadMoveY = event.getY();
        Point checkPointIndex = null;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // A new trace tells the callbacks to redraw and clears the previous points,
                // including any error display.
                callFroRemBackData();
                resetPointList();
                // When the touch lands on a point, the gesture starts, and that point is added in
                // the block below.
                checkPointIndex = checkSelectPoint();
                if (checkPointIndex != null) {
                    isSelect = true;
                } else {
                    isSelect = false;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (isSelect) {
                    checkPointIndex = checkSelectPoint();
                    if (checkPointIndex == null) {
                        movingNoPoint = true;
                        break;
                    }

                }
                break;
            // Nothing is added on lift, even when the finger rises over a point not yet in the
            // list.
            case MotionEvent.ACTION_UP:
                isFinished = true;
                isSelect = false;
                break;
        }

        // Adds a newly reached point; going back over a point already in the list only draws the
        // trailing line.
        if (!isFinished) {
            if (isSelect) {
                if (checkPointIndex != null) {
                    if (saveRoundList.contains(checkPointIndex)) {
                        movingNoPoint = true;
                    } else {
                        checkPointIndex.state = Point.STATE_PRESSED;
                        saveRoundList.add(checkPointIndex);
                    }
                }
            }
        }

        // Returns true so that the view keeps receiving the rest of the gesture.
        touchForDrawEnd();
        return true;
    }

    public void isCanTouchStatus(boolean canTouch) {
        isCanTouch = canTouch;
    }

    public void noVerificationPassWord() {
        isNeedVerPd = false;
    }

    /**
     * On lift: one point is cleared without a callback, and two or three points show errors and
     * send "". Four or more become a digit string; for example, the top row then the centre gives
     * "1235". A mismatch shows errors and sends "" and then the string itself, while a match or
     * skipped check clears the points and sends the string. An empty list also reaches the last
     * branch: with verification on and a stored password it shows errors and sends "", otherwise
     * nothing is sent.
     */
    private void touchForDrawEnd() {
        if (isFinished) {
            int saveRoundSize = saveRoundList.size();
            if (saveRoundSize == 1) {
                resetPointList();
            } else {
                if (saveRoundSize < 4 && saveRoundSize > 0) {
                    drawErrorPaint();
                    callFroImageBackData("");
                } else {
                    StringBuilder builder = new StringBuilder();
                    for (Point pointData : saveRoundList) {
                        builder.append(pointData.index);
                    }
                    if (isNeedVerPd && !TextUtils.isEmpty(showPassWord) && !showPassWord.equals(builder.toString())) {
                        drawErrorPaint();
                        callFroImageBackData("");
                    } else {
                        resetPointList();
                    }
                    if (!TextUtils.isEmpty(builder.toString())) {
                        callFroImageBackData(builder.toString());
                    }
                }
            }
        }
        // Requests a redraw after every handled event, so the trailing line follows the finger
        // during moves.
        postInvalidate();
    }

    /**
     * Only the states change; the list is kept, so the error icons and lines stay until the next
     * down event.
     */
    public void drawErrorPaint() {
        for (Point point : saveRoundList) {
            point.state = Point.STATE_ERROR;
        }
    }

    /**
     * States are reset before clearing, because these Point objects are the grid's own and stay on
     * screen.
     */
    public void resetPointList() {
        for (Point point : saveRoundList) {
            point.state = Point.STATE_NORMAL;
        }
        saveRoundList.clear();
    }

    /**
     * Scans row by row and returns the first point whose centre is within bitmapR of the latest
     * touch, or null.
     */
    public Point checkSelectPoint() {
        for (Point[] pointRow : ninePoint) {
            for (Point point : pointRow) {
                if (Point.with(point.x, point.y, bitmapR, hadMoveX, hadMoveY)) {
                    return point;
                }
            }
        }
        return null;
    }


    /**
     * Used for grid cells and also as the temporary endpoint at the finger, whose index stays 0
     * and whose state stays normal.
     */
    public static class Point {
        public float x = 0;
        public float y = 0;
        public int index;
        public int state;
        public static int STATE_NORMAL = 0;
        public static int STATE_PRESSED = 1;
        public static int STATE_ERROR = 2;

        public Point(float x, float y) {
            super();
            this.index = 0;
            this.state = STATE_NORMAL;
            this.x = x;
            this.y = y;
        }

        public static double distance(Point a, Point ao) {
            return Math.sqrt(Math.abs(a.x - ao.x) * Math.abs(a.x - ao.x) + Math.abs(a.y - ao.y) * Math.abs(a.y - ao.y));
        }

        /**
         * The test is strictly less than, so a touch exactly bitmapR from the centre misses.
         */
        public static boolean with(float x, float y, float bitmapR, float newx, float newy) {
            return Math.sqrt((x - newx) * (x - newx) + (y - newy) * (y - newy)) < bitmapR;
        }
    }
}
