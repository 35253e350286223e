package aconnect.lw.ui.base.map;

import aconnect.lw.R;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.TextView;

/**
 * Draws a map mark from a layout (map_item or map_cluster_item) into a bitmap, with an optional
 * text in the layout's map_icon_text view.
 */
public class MapIconGenerator {
    private View mContentView;

    /**
     * The context is the one the content view is inflated with.
     */
    public MapIconGenerator(Context context) {
    }

    public void setContentView(View contentView) {
        mContentView = contentView;
    }

    /**
     * A cluster mark is drawn square, so its round background stays round.
     */
    public Bitmap makeIcon(String text, boolean isCluster) {
        TextView textView = mContentView.findViewById(R.id.map_icon_text);
        if (textView != null) {
            textView.setText(text);
            textView.setVisibility(text == null || text.isEmpty() ? View.GONE : View.VISIBLE);
        }
        return draw(isCluster);
    }

    public Bitmap makeIcon(boolean isCluster) {
        return makeIcon(null, isCluster);
    }

    private Bitmap draw(boolean isCluster) {
        int spec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        mContentView.measure(spec, spec);
        int width = Math.max(1, mContentView.getMeasuredWidth());
        int height = Math.max(1, mContentView.getMeasuredHeight());
        if (isCluster) {
            width = height = Math.max(width, height);
        }
        mContentView.layout(0, 0, width, height);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        mContentView.draw(new Canvas(bitmap));
        return bitmap;
    }
}
