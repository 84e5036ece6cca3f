/*
 * Two independent helpers with no shared state: one turns a picked picture's address into a file
 * path, the other reads an audio file's duration into a label.
 */
package com.calnofen.patient.util.picture;

import android.content.Context;
import android.media.MediaMetadataRetriever;
import android.net.Uri;

import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.tools.PictureFileUtils;

import java.util.HashMap;

/** What the screens read of picked pictures and of voice messages. */
public class MediaUtil {
    /**
     * The file path of a picked picture: PictureSelector gives a content:// address on Android 10
     * and later, which is looked up in the media store; a file path comes back as it is.
     */
    public String getRealPathFromURI(String path, Context context) {
        if (PictureMimeType.isContent(path)) {
            String file = PictureFileUtils.getPath(context, Uri.parse(path));
            // When the media store lookup finds no file, the original content address is returned
            // unchanged.
            return file != null ? file : path;
        }
        return path;
    }

    /** The length of the audio at url (a web address or a file) in whole seconds, as 12". */
    public String getMediaLength(String url) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        long millis = 0;
        try {
            if (PictureMimeType.isHasHttp(url)) {
                // A web address is opened with an empty header map; any other string is read as a
                // file path.
                retriever.setDataSource(url, new HashMap<>());
            } else {
                retriever.setDataSource(url);
            }
            String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            // A missing duration, like an unreadable source, leaves millis at 0 and gives 0".
            if (duration != null) {
                millis = Long.parseLong(duration);
            }
        } catch (RuntimeException unreadable) {
            // no length to show for an address that can't be read
        } finally {
            try {
                // release runs after success and failure alike; anything it throws is dropped, so
                // the length is still returned.
                retriever.release();
            } catch (Exception ignored) {
                // nothing held
            }
        }
        // Rounds to the nearest second: 12400 ms gives 12", and 12500 ms gives 13".
        return Math.round(millis / 1000.0) + "\"";
    }
}
