/*
 * Turns a video file path into a small preview bitmap.
 */
package polka.utils;

import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;

public class PLKVideo {

    public static Bitmap getThumbnailFromVideoPath(String videoPath) {
        // MINI_KIND requests a reduced-size frame; null comes back if the video cannot be decoded.
        Bitmap thumbnail = ThumbnailUtils.createVideoThumbnail(videoPath,
                MediaStore.Images.Thumbnails.MINI_KIND);
        return thumbnail;
    }

}
