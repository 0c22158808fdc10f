/*
 * Adds nothing to TextureView: each constructor only passes its arguments to the matching
 * TextureView constructor.
 */
package garneRio.EduYunClient.plugin.plugin_chat.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.TextureView;

/**
 * The TextureView under the chat's looping video player.
 */
public class ScalableTextureView extends TextureView {
    public ScalableTextureView(Context context) {
        super(context);
    }

    public ScalableTextureView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ScalableTextureView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
