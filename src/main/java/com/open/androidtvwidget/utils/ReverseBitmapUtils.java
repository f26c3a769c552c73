/*
 * Builds a reflection bitmap from a drawable resource: it decodes the image, scales it to the item
 * width, takes a strip from the bottom, flips it vertically, then fades it out with a gradient
 * mask. It returns null when decoding fails or the decoded bitmap is already recycled.
 */
package com.open.androidtvwidget.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.DisplayMetrics;

public class ReverseBitmapUtils {

    /**
     * 根据资源图片生成倒影 Bitmap.
     * 使用 ReflectionFocusConstrainLayout 加载倒影.
     */
    public static Bitmap getReverseBitmapById(Context context, int resourceId, int itemWidth, int reverseHeight) {
        Bitmap originalSrc = BitmapFactory.decodeResource(context.getResources(), resourceId);
        if (originalSrc == null || originalSrc.isRecycled()) {
            return null;
        }
        // reverseHeight 负数为整张图片高度.
        int cropHeight = reverseHeight;
        if (reverseHeight < 0) {
            cropHeight = originalSrc.getHeight();
        }
        Matrix matrix = new Matrix();
        // The scale is uniform and driven by width. For example, an item width of 300 over a
        // source width of 600 gives sx 0.5, so the height is halved too.
        float sx = itemWidth * 1.0f / originalSrc.getWidth();
        matrix.setScale(sx, sx); // 放大缩小bitmap
        // 垂直翻转 bitmap
        matrix.preScale(1, -1);
        // 取下面高度. Bitmap.createBitmap(source, x, y, width, height, m, filter);
        // 创建要倒影的图片，就是原始图片下半部分.
        Bitmap reverseBitmap = Bitmap.createBitmap(originalSrc, 0, originalSrc.getHeight() - cropHeight, originalSrc.getWidth(), cropHeight,
                matrix, false);
        reverseBitmap.setDensity(DisplayMetrics.DENSITY_DEFAULT);
        // 创建画布.
        Canvas canvas = new Canvas(reverseBitmap);
        canvas.save();
        // 创建画笔
        Paint paint = new Paint();
        // The gradient runs from y 0 to reverseHeight. A negative value has it span the whole
        // result bitmap, measured after scaling.
        if (reverseHeight < 0) {
            reverseHeight = reverseBitmap.getHeight();
        }
        // 创建倒影区域效果矩形区域
        RectF rect = new RectF(0, 0, reverseBitmap.getWidth(), reverseBitmap.getHeight());
        // 创建线性渐变 LinearGradient.
        // 参数一，参数二表示渐变起点
        // 参数三，参数四表示渐变终点
        // 参数5，6表示渐变开始的颜色和结束的颜色
        // 参数7表示，渐变方式，TileMode.CLAMP的意思是边缘拉伸，最终偃旗息鼓的颜色为结束的颜色
        Shader shader = new LinearGradient(0, 0, 0, reverseHeight,
                Color.parseColor("#70FFFFFF"), Color.parseColor("#00FFFFFF"), Shader.TileMode.CLAMP);
        paint.setShader(shader);
        // 取两层绘制交集.显示下层. 这个是关键代码.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
        // 抗锯齿
        paint.setAntiAlias(true);
        // 绘制倒影的矩形区域
        canvas.drawRect(rect, paint);
        canvas.restore();
        return reverseBitmap;
    }

}
