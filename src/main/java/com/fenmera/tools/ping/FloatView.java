/*
 * Draws a fixed 160×160 floating badge: a translucent green circle with a bold blue text label
 * centred on it. SetPing can be called from any thread because it posts the label change to the
 * owning Activity's UI thread, where the view is redrawn and laid out again. writeToFile is a
 * separate static helper that writes a message once into deviceId.txt in the app's external
 * documents folder.
 */
package com.fenmera.tools.ping;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Build;
import android.os.Environment;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;

public class FloatView extends View {
    String TAG = "FloatView";
    /**
     * Fixed size in pixels, used by onMeasure and onDraw, and read by FloatViewManager to size the
     * overlay window.
     */
    private int floatWidth = 160;
    private int floatHeight = 160;
    private String text = "50%";
    Activity mActivity;
    /**
     * Only this constructor sets mActivity, and SetPing needs it to reach the UI thread.
     */
    public FloatView(Activity context) {
        super(context);
        mActivity = context;
        initPaint();
    }

    public FloatView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaint();
    }

    public FloatView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaint();
    }
    public int getFloatWidth()
    {
        return floatWidth;
    }
    public int getFloatHeight()
    {
        return floatHeight;
    }
    /**
     * The circle paint is green at alpha 100 of 255, so it stays see-through; the label uses 30 px
     * bold blue text.
     */
    private void initPaint() {
        mPaint = new Paint();
        mPaint.setColor(Color.GREEN);
        mPaint.setAlpha(100);
        mPaint.setAntiAlias(true);
        mPaint.setDither(true);
        mTextPaint = new Paint();
        mTextPaint.setTextSize(30);
        mTextPaint.setColor(Color.BLUE);
        mTextPaint.setFakeBoldText(true);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Ignores the parent's measure specs and always reports the fixed size.
        setMeasuredDimension(floatWidth, floatHeight);
    }
    public void SetPing(String num)
    {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Log.d(TAG, "SetPing: "+num);
                // The label is rebuilt with a fixed prefix in front of the value passed in.
                text = "延迟:"+num;
                // invalidate schedules onDraw with the new text; forceLayout and requestLayout
                // make the view go through measure and layout again.
                invalidate();
                forceLayout();
                requestLayout();
            }
        });

    }
    private Paint mPaint;
    private Paint mTextPaint;

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Log.d(TAG, "onDraw: ping");
            // Centre (80, 80) with radius 80 fills the 160 px square edge to edge.
            canvas.drawCircle(floatWidth / 2, floatHeight / 2, floatWidth / 2, mPaint);
        Paint.FontMetrics fontMetrics = mTextPaint.getFontMetrics();

        float textWidth = mTextPaint.measureText(text);
        // Centres the text: for a 90 px wide label, textX = 80 − 45 = 35; with ascent −28 and
        // descent 7, offsetY = 10.5, so the baseline at 90.5 puts the glyphs in the middle.
        float offsetX = -textWidth / 2;
        float offsetY = -(fontMetrics.ascent + fontMetrics.descent) / 2;
        float textX = floatWidth / 2 + offsetX;
        float textY = floatHeight / 2 + offsetY;
        canvas.drawText(text, textX, textY, mTextPaint);
    }
    @Override
    public void setOnTouchListener(OnTouchListener l) {
        super.setOnTouchListener(l);
    }
    /**
     * createNewFile returns false when deviceId.txt already exists, so the message is written only
     * on the first call and true is returned only then. Below KITKAT externalDir stays null and
     * the file name is resolved on its own.
     */
    public static boolean writeToFile(Activity context,String message) {
        File externalDir = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            externalDir = context.getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS);

        }
        File logFile = new File(externalDir, "deviceId.txt");
        try {
            boolean create = logFile.createNewFile();
            if (create) {
                FileOutputStream fileOutputStream = new FileOutputStream(logFile);
                BufferedWriter bufferedWriter = new BufferedWriter(new OutputStreamWriter(fileOutputStream));
                bufferedWriter.write(message);
                bufferedWriter.close();
            }
            return create;
        } catch (IOException e) {
            // Any I/O failure is printed and the method returns false.
            e.printStackTrace();
        }
        return false;
    }
}
