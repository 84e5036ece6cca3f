package fm.jiecao.jcvideoplayer_lib;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Stand-in for JieCaoVideoPlayer's standard player view (fm.jiecao.jcvideoplayer_lib, not served): a
 * plain stand-in that plays nothing; it shows the cover in thumbImageView.
 */
public class JCVideoPlayerStandard extends JCVideoPlayer {
    public final ImageView thumbImageView;

    public JCVideoPlayerStandard(Context context, AttributeSet attrs) {
        super(context, attrs);
        thumbImageView = new ImageView(context);
        thumbImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        surfaceContainer.addView(thumbImageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /** With no video playing there is nothing to move into a full-screen window. */
    public void startWindowFullscreen() {
    }
}
