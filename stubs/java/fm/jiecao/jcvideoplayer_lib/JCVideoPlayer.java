package fm.jiecao.jcvideoplayer_lib;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Stand-in for JieCaoVideoPlayer (fm.jiecao.jcvideoplayer_lib, not served), a video player: a plain
 * stand-in that plays nothing. It keeps what setUp hands it and holds the surface container that the
 * app's lists look up by the id surface_container.
 */
public abstract class JCVideoPlayer extends FrameLayout {
    public String url;
    public int currentScreen;
    public final FrameLayout surfaceContainer;

    public JCVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        surfaceContainer = new FrameLayout(context);
        surfaceContainer.setId(getResources().getIdentifier("surface_container", "id", context.getPackageName()));
        addView(surfaceContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /**
     * This stub ignores the extra objects; JieCaoVideoPlayer's standard player shows the first one
     * as the video's title.
     */
    public void setUp(String url, int screen, Object... objects) {
        this.url = url;
        this.currentScreen = screen;
    }

    /** Nothing plays, so there is no video to stop. */
    public static void releaseAllVideos() {
    }
}
