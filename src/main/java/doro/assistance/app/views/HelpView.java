/*
 * Inflates the help layout into itself, caches its child views and exposes setters for the detail
 * text, page label and control text, icon and visibility. Taps on the close image and on the
 * control container go to one optional listener; until a listener is set, those taps do nothing.
 */
package doro.assistance.app.views;

import android.annotation.TargetApi;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import doro.assistance.app.R;

/**
 * Custom view used to display a help page
 */
public class HelpView extends LinearLayout implements View.OnClickListener {

    private ImageView imgClose;
    private TextView txtDetail;
    private RelativeLayout relControl;
    private TextView txtControl;
    private ImageView imgControl;
    private TextView txtPage;

    /**
     * Callbacks for this view's two clickable parts: onClose for the close image and
     * onClickControl for the control container.
     */
    public interface OnDetailHelpListener {
        void onClose();

        void onClickControl(View v);
    }

    private OnDetailHelpListener onDetailHelpListener;

    public HelpView(Context context) {
        super(context);
        init(context);
    }

    public HelpView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public HelpView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    @TargetApi(21)
    public HelpView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context);
    }

    /**
     * Every constructor calls this. The layout is inflated with this view as its parent, so the
     * lookups that follow can find the children; running them before inflate would leave every
     * field null.
     */
    private void init(Context context) {

        inflate(context, R.layout.detail_help_view, this);

        imgClose = (ImageView) findViewById(R.id.img_close);
        txtDetail = (TextView) findViewById(R.id.txt_detail);
        txtPage = (TextView) findViewById(R.id.txtPageNumber);
        relControl = (RelativeLayout) findViewById(R.id.relControl);
        txtControl = (TextView)findViewById(R.id.txt_help_together);
        imgControl = (ImageView)findViewById(R.id.imgControl);

        // Only the control container and the close image get this listener, so taps on the text
        // fields or the page label never reach onClick.
        relControl.setOnClickListener(this);
        imgClose.setOnClickListener(this);
    }

    public void setControlIcon(int res) {
        imgControl.setImageResource(res);
    }

    public void setTextDetail(String content) {
        txtDetail.setText(content);
    }

    @Override
    public void onClick(View v) {
        // With no listener registered, a tap is dropped rather than queued.
        if (onDetailHelpListener == null){
            return;
        }

        switch (v.getId()) {
            case R.id.img_close:
                onDetailHelpListener.onClose();
                break;
            case R.id.relControl:
                // Passes the whole HelpView, not the tapped container v.
                onDetailHelpListener.onClickControl(this);
                break;
            default:
                break;
        }
    }

    public void setOnDetailHelpListener(OnDetailHelpListener onDetailHelpListener) {
        this.onDetailHelpListener = onDetailHelpListener;
    }

    public void setControlText(String text) {
        txtControl.setText(text);
    }

    /**
     * Takes a View visibility constant such as View.VISIBLE or View.GONE. Hiding the container
     * also stops its taps from reaching the listener.
     */
    public void setControlVisibility(int visible) {
        relControl.setVisibility(visible);
    }

    public void setPage(String page) {
        txtPage.setText(page);
    }
}
