/*
 * Collects static helpers used across the app: lenient number parsing that yields 0 instead of
 * throwing, error logging, callback invocation that tolerates null, tolerance-based double
 * comparison, bitmap sampling and upload bodies, date parsing in a fixed time zone, and small view
 * tweaks. The date format and time zone are static state that the static initializer sets up once.
 * Because of this, parseDate always reads times in that zone rather than in the device's zone.
 */
package com.pritetec.loocator;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.Charset;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import org.apache.http.entity.mime.content.ByteArrayBody;
import org.apache.http.entity.mime.content.FileBody;

public final class T {
    public static final String LOG_ERR = "LOOCATOR_ERR";
    public static final String LOG_VER = "LOOCATOR_VER";
    public static final String LOG_REQ = LOG_VER;
    /**
     * Fade-in length in milliseconds used by createFadeDisplayer; the field is mutable, so
     * changing it affects only displayers created afterwards.
     */
    public static int TIME_FADE_AVATAR = 400;
    public static Charset UTF8 = Charset.forName("UTF-8");

    private static TimeZone mTimeZone = TimeZone.getTimeZone("Europe/Kiev");
    private static SimpleDateFormat mDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    static {
        // Without this line, parsed times would be read in the device's default zone.
        mDateFormat.setTimeZone(mTimeZone);
    }

    public static int toInt(Object obj){
        int out = 0;
        try {
            // A null obj throws a NullPointerException here, which is swallowed, so null yields 0.
            out = toInt(obj.toString());
        } catch (Exception ex) {
        }
        return out;
    }

    public static int toInt(String rStr) {
        int out = 0;
        try {
            // Trimming accepts padded input, so " 42 " gives 42; non-numeric text, null, or
            // out-of-range text such as "3000000000" gives 0.
            out = Integer.parseInt(rStr.trim());
        } catch (Exception ex) {
        }
        return out;
    }

    public static long toLong(Object obj) {
        long out = 0;
        try {
            // Like toInt, a null or unparsable object yields 0.
            out = toLong(obj.toString());
        } catch (Exception ex) {
        }
        return out;
    }

    public static long toLong(String rStr) {
        long out = 0;
        try {
            // Accepts 64-bit values, so "3000000000" parses here even though toInt returns 0 for
            // it.
            out = Long.parseLong(rStr.trim());
        } catch (Exception ex) {
        }
        return out;
    }

    public static double toDbl(String rStr) {
        double out = 0;
        try {
            // Unparsable or null text yields 0.0, which cannot be told apart from a real zero.
            out = Double.parseDouble(rStr.trim());
        } catch (Exception ex) {
        }
        return out;
    }

    public static void err(Exception ex) {
        // Prints the stack trace and logs only the exception's string form under LOG_ERR.
        ex.printStackTrace();
        Log.e(LOG_ERR, ex.toString());
    }

    public static Object run(Runnable rCallback){
        // Always returns null, and a null callback is simply skipped.
        if (rCallback != null) rCallback.run();
        return null;
    }

    public static Object run(ICallRes rCallback, Object rResult){
        // Passes the result straight through; a null callback does nothing, and the method always
        // returns null.
        if (rCallback != null) rCallback.run(rResult);
        return null;
    }

    public static Object runResult(ICallRes rCallback, boolean rOk) {
        // Reports success or failure with an empty message.
        return runResult(rCallback, rOk, "");
    }

    public static Object runResult(ICallRes rCallback, boolean rOk, String rMsg) {
        // The callback receives a CResult carrying the flag and the message, not a raw value.
        if (rCallback != null) rCallback.run(CResult.create(rOk, rMsg));
        return null;
    }

    public static boolean chkStr(String rValue) {
        // Whitespace-only text counts as empty, so "  " returns false.
        return (rValue != null) && (rValue.trim().length() > 0);
    }

    public static int CmpDbl(double a, double b) {
        // Differences of up to 0.00001 count as equal: CmpDbl(1.0, 1.000005) returns 0, while
        // CmpDbl(1.0, 1.0001) returns -1.
        if ((b - a) > 0.00001)
            return -1;
        else if ((a - b) > 0.00001)
            return +1;
        else
            return 0;
    }

    public static boolean isZero(double value) {
        // Uses the same tolerance as CmpDbl, so isZero(x - y) agrees with CmpDbl(x, y) == 0.
        return Math.abs(value) <= 0.00001;
    }

    public static ByteArrayBody getByteArrayBody(Bitmap rValue) {
        if (rValue != null) {
            try {
                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                // Encodes the bitmap as JPEG at quality 75 and labels the part "image"; a null
                // bitmap or a compression failure returns null.
                rValue.compress(Bitmap.CompressFormat.JPEG, 75, bos);
                return new ByteArrayBody(bos.toByteArray(), "image");
            } catch (Exception ex) {
                T.err(ex);
            }
        }
        return null;
    }

    public static String getText(TextView txt) {
        // Returns the trimmed text; a null view throws.
        return txt.getText().toString().trim();
    }

    /**
     * Returns a power-of-two decode factor computed from the bounds in options, which must already
     * hold outWidth and outHeight.
     */
    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        // Raw height and width of image
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        if (height > reqHeight || width > reqWidth) {

            final int halfHeight = height / 2;
            final int halfWidth = width / 2;

            // Double inSampleSize (a power of 2) until half of each dimension
            // fits within the requested height and width.
            while ((halfHeight / inSampleSize) > reqHeight
                    || (halfWidth / inSampleSize) > reqWidth) {
                // Example: a 4000x3000 image with a requested 1000x750 gives halves of 2000 and
                // 1500. At factor 1, 1500 > 750, so the factor becomes 2. At 2, 750 and 1000 no
                // longer exceed the targets, so the result is 2 and both decoded sides stay at or
                // above the request.
                inSampleSize *= 2;
            }
        }

        return inSampleSize;
    }

    public static Date parseDate(String rValue){
        Date out = null;
        try {
            // Text that does not match yyyy-MM-dd HH:mm:ss, or null text, is logged and returns
            // null, so callers must check for null.
            out = mDateFormat.parse(rValue);
        } catch (Exception ex) {
            T.err(ex);
        }
        return out;
    }

    public static FadeInBitmapDisplayer createFadeDisplayer(){
        // Fades over TIME_FADE_AVATAR milliseconds; the flags turn animation on for network loads
        // and off for disc and memory loads.
        return new FadeInBitmapDisplayer(TIME_FADE_AVATAR, true, false, false);
    }

    public static String getBoobSizeText(ESex rSex, int rValue){
        // Male uses one label set, and every other value, including None and Female, uses the
        // second; codes outside 1 to 3 give an empty string.
        String out = "";
        try {
            if (rSex == ESex.Male){
                switch (rValue){
                    case 1:
                        out = "10-12";
                        break;
                    case 2:
                        out = "13-17";
                        break;
                    case 3:
                        out = "18 >";
                        break;
                    default:
                        break;
                }
            }
            else{
                switch (rValue){
                    case 1:
                        out = "1-2";
                        break;
                    case 2:
                        out = "3-4";
                        break;
                    case 3:
                        out = "5 >";
                        break;
                    default:
                        break;
                }
            }
        } catch (Exception ex) {
            T.err(ex);
        }
        return out;
    }

    public static void EnDisImageView(ImageView img, boolean value){
        try {
            // The view is touched only when its state changes, so repeated calls with the same
            // value leave alpha unchanged.
            if (value != img.isEnabled()) {
                img.setEnabled(value);
                if (value) {
                    img.setAlpha(255);
                }
                else {
                    // Disabled images drop to alpha 110 out of 255, about 43 percent opacity.
                    img.setAlpha(110);
                }
            }
        } catch (Exception ex) {
            T.err(ex);
        }
    }

    public static FileBody getFileBody(String value) {
        // No existence check is made on the path before it is wrapped as a file part.
        return new FileBody(new File(value));
    }

}
