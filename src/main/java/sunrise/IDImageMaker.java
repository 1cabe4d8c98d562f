/*
 * Renders the card's text fields and photo onto an 856x540 bitmap and returns it typed as Object.
 */
package sunrise;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;

import com.renletro.icardreader.model.IdentityCardZ;

/** Draws the front of an ID card: the fields on the left, the photo on the right. */
class IDImageMaker {
    private final Activity activity;

    IDImageMaker(Activity activity) {
        this.activity = activity;
    }

    Object makeImage(IdentityCardZ card) {
        // Passing the display metrics gives the bitmap the screen density; all sizes below are raw
        // pixels.
        Bitmap image = Bitmap.createBitmap(activity.getResources().getDisplayMetrics(), 856, 540, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(image);
        canvas.drawColor(Color.rgb(236, 240, 244));
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.BLACK);
        // Text is 28px and drawText does not wrap, so a long address runs on along its line.
        paint.setTextSize(28);
        // Birth is taken from birthPrim, not from the birth field that ChinaIDCard returns.
        String[] lines = {"姓名 " + card.name, "性别 " + card.sex + "  民族 " + card.ethnicity, "出生 " + card.birthPrim,
                "住址 " + card.address, "公民身份号码 " + card.cardNo};
        // Baselines are 80px apart at x 40: 90, 170, 250, 330 and 410 for the five lines.
        for (int i = 0; i < lines.length; i++)
            canvas.drawText(lines[i], 40, 90 + i * 80, paint);
        // A missing photo, or one that dealIDImage turns into null, leaves the right side blank.
        Bitmap photo = card.avatar == null ? null : IDImageUtil.dealIDImage(card.avatar);
        // The photo is scaled to fill a 204x252 box with its top left at 600,60.
        if (photo != null)
            canvas.drawBitmap(photo, null, new Rect(600, 60, 804, 312), null);
        return image;
    }
}
