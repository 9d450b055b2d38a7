/*
 * Turns a string into a QR code Bitmap using the ZXing writers, in two variants. The first encodes
 * at a square size with a UTF-8 hint and paints only dark modules, so light modules stay
 * transparent. The second adds the highest error correction level and paints light modules opaque
 * white. It returns null on empty text or an encoding error, and it can overlay a centred logo
 * through addLogo.
 */
package com.fenviro.bearguard.child.google.zxing.encoding;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;

/**
 * 这里是二维码生成类,核心类库是com.google.zxing.
 * 其中MultiFormatWriter主要是用来生成条形码矩阵的,我这里生成的是二维码,后面的参数可以根据接口调用时传入
 *
 * 代码流程：
 *	1.首先获得条形码数据矩阵bitmatrix，由字符串信息生成
 *	2.新建一个int[width*height] 矩阵用来存放条形码数据
 *	3.每一个点对应到int数组，如果是true，就是黑色，false就是白色（这里用Color.BLACK /Color.WHITE表示）
 *	4.其中width和height是自定义的或者从你的button宽高中获取然后转换
 *	5.用setPixels方法生成图片（注意列是width）
 */
public final class EncodingHandler {
    /**
     * Opaque black in ARGB: alpha 0xff, colour bits zero.
     */
    private static final int BLACK = 0xff000000;// 二维码内容为黑色

    /**
     * 生成二维矩阵,编码时指定大小,不要生成了图片以后再进行缩放,这样会模糊导致识别失败
     * @param content
     * 二维码字符串
     * @param widthAndHeight
     * 图片大小
     * @return
     * @throws WriterException
     */
    public static Bitmap createQRCode(String content, int widthAndHeight)
            throws WriterException {
        /* 其中MultiFormatWriter主要是用来生成条形码矩阵的,我这里生成的是二维码,后面的参数可以根据接口调用时传入 */
        Hashtable<EncodeHintType, String> hints = new Hashtable<EncodeHintType, String>();
        hints.put(EncodeHintType.CHARACTER_SET, "utf-8");
        /* 生成二维矩阵,编码时指定大小,不要生成了图片以后再进行缩放,这样会模糊导致识别失败 */
        BitMatrix matrix = new MultiFormatWriter().encode(content,
                BarcodeFormat.QR_CODE, widthAndHeight, widthAndHeight, hints);
        // The size is taken from the matrix, not the argument, because the writer returns a larger
        // matrix when the code needs more modules than the requested size holds.
        int width = matrix.getWidth();
        int height = matrix.getHeight();
        /* 二维矩阵转为一维像素数组,也就是一直横着排了 */
        int[] pixels = new int[width * height];
        for (int y = 0; y < height; y++) {
            // Rows are laid out one after another, so pixel (x, y) sits at y * width + x; e.g. in
            // a 300-wide image, (5, 2) is index 605.
            int offset = y * width;
            for (int x = 0; x < width; x++) {
                // Light modules keep the array's default 0, which in ARGB_8888 is fully
                // transparent.
                if (matrix.get(x, y)) {
                    pixels[offset + x] = BLACK;
                }
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height,
                Bitmap.Config.ARGB_8888);
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        return bitmap;
    }


    public static Bitmap createQRCode(String text, int widthPix, int heightPix, Bitmap logoBitmap) {
        try {
            if (text == null || "".equals(text)) {
                return null;
            }

            // 生成二维码图片参数设置，以达到生成二维码图片效果 //
            Map<EncodeHintType, Object> hints = new HashMap<EncodeHintType, Object>();

            hints.put(EncodeHintType.CHARACTER_SET, "utf-8");

            //保证生成的二维码质量，界面中的二维码大小是根据控件的大小生成的，故要保证生成的二维码质量，可以采用H即最高纠错率
            hints.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.H);
            // Level H lets a reader recover the most damaged area, which matters when a logo
            // covers the centre.
            BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, widthPix, heightPix, hints);

            // 开始利用二维码数据创建Bitmap图片，分别设为黑白两色..有些需要这里需要自己配置颜色，就不一定需要了
            int[] pixels = new int[widthPix * heightPix];
            // 遍历矩阵二维码像素填入像素手机颜色
            //Color.BLACK：编码码线颜色
            //Color.WHITE：编码码背景颜色
            for (int y = 0; y < heightPix; y++) {
                for (int x = 0; x < widthPix; x++) {
                    if (matrix.get(x, y)) {
                        pixels[y * widthPix + x] = BLACK;
                    } else {
                        pixels[y * widthPix + x] = 0xffffffff;
                    }

                }

            }

            // 生成二维码图片的格式
            Bitmap bitmap = Bitmap.createBitmap(widthPix, heightPix, Bitmap.Config.ARGB_8888);
            bitmap.setPixels(pixels, 0, widthPix, 0, 0, widthPix, heightPix);

            if (logoBitmap != null) {
                bitmap = addLogo(bitmap, logoBitmap);
            }
            return bitmap;
        } catch (WriterException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Draws the QR bitmap onto a new bitmap, then draws the logo centred and scaled so its width
     * is one fifth of the QR width. Returns null for a null or zero-sized QR bitmap and null if
     * drawing throws. Returns the QR bitmap unchanged when the logo is null or has no size.
     */
    private static Bitmap addLogo(Bitmap qrBitmap, Bitmap logoBitmap) {
        if (qrBitmap == null) {
            return null;
        }

        if (logoBitmap == null) {
            return qrBitmap;
        }

        int qrBitmapWidth = qrBitmap.getWidth();
        int qrBitmapHeight = qrBitmap.getHeight();
        int logoBitmapWidth = logoBitmap.getWidth();
        int logoBitmapHeight = logoBitmap.getHeight();
        if (qrBitmapWidth == 0 || qrBitmapHeight == 0) {
            return null;
        }
        if (logoBitmapWidth == 0 || logoBitmapHeight == 0) {
            return qrBitmap;
        }

        //建议logo大小不超过二维码的1／5；logo太大会直接覆盖掉二维码的
        /*小二维码尺寸*/
        float scaleFactor = 1 * qrBitmapWidth * 1.0f / 5 / logoBitmapWidth;
        Bitmap bitmap = Bitmap.createBitmap(qrBitmapWidth, qrBitmapHeight, Bitmap.Config.ARGB_8888);
        try {
            Canvas canvas = new Canvas(bitmap);
            canvas.drawBitmap(qrBitmap, 0, 0, null);
            // scaleFactor is qrWidth / 5 / logoWidth, e.g. 500 / 5 / 200 = 0.5. Scaling about the
            // centre and then drawing the logo at its centred offset (500 - 200) / 2 = 150 puts it
            // at 150..350, which maps to 200..300: a 100-pixel logo in the middle.
            canvas.scale(scaleFactor, scaleFactor, qrBitmapWidth / 2, qrBitmapHeight / 2);
            canvas.drawBitmap(logoBitmap, (qrBitmapWidth - logoBitmapWidth) / 2, (qrBitmapHeight - logoBitmapHeight) / 2, null);
            canvas.save(Canvas.ALL_SAVE_FLAG);
            canvas.restore();
        } catch (Exception e) {
            bitmap = null;
            e.getStackTrace();
        }
        return bitmap;
    }

}
