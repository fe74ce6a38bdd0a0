/*
 * Builds the footer of a pull-to-load list from a layout holding a progress bar and a hint text.
 * Every state change first hides both and then lets the base class run, and the state hooks below
 * turn pieces back on with the matching text. Only refreshing shows the spinner; pull and release
 * show the hint alone.
 */
package com.braranor.cocovoice.uiwidget.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.braranor.baba.R;

public class FooterLoadingLayout extends LoadingLayout {

    private TextView hintTextView;

    private ProgressBar progressBar;

    public FooterLoadingLayout(Context context) {
        super(context);
        initViews(context);
    }

    public FooterLoadingLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }
    
    /**
     * Runs after the base constructor returns, so the footer layout must already be attached for
     * these lookups to succeed; the final RESET puts the widgets into their idle look.
     */
    private void initViews(Context context) {
        progressBar = (ProgressBar) findViewById(R.id.pull_to_load_footer_progressbar);
        hintTextView = (TextView) findViewById(R.id.pull_to_load_footer_hint_textview);
        setState(State.RESET);
    }
    
    @Override
    protected View createLoadingView(Context context, AttributeSet attrs) {
        View footerView = LayoutInflater.from(context).inflate(R.layout.pull_to_load_footer_sns, null);
        return footerView;
    }

    @Override
    public void setLastUpdatedLabel(CharSequence label) {
    }

    @Override
    public int getContentSize() {
        View view =  findViewById(R.id.pull_to_load_footer_content);
        if(view!=null){
            return view.getHeight();
        }
        
        // Used only when the content view isn't found: 40 dp, e.g. 80 px at density 2.0. A found
        // view that hasn't been laid out yet returns 0 instead.
        return (int) (getResources().getDisplayMetrics().density * 40);
    }

    @Override
    protected void onStateChanged(State curState, State oldState) {
        // Hiding both before the base call makes each state start from a blank footer.
        progressBar.setVisibility(View.GONE);
        hintTextView.setVisibility(View.INVISIBLE);
        
        super.onStateChanged(curState, oldState);
    }

    @Override
    protected void onReset() {
    	// Changes only the text; the hint stays invisible as onStateChanged left it.
    	hintTextView.setText(R.string.Loading);
    }

    @Override
    protected void onPullToRefresh() {
        hintTextView.setVisibility(View.VISIBLE);
        hintTextView.setText(R.string.pull_to_refresh_pull_label);
    }

    @Override
    protected void onReleaseToRefresh() {
        hintTextView.setVisibility(View.VISIBLE);
        hintTextView.setText(R.string.pull_to_refresh_release_label);
    }

    @Override
    protected void onRefreshing() {
        progressBar.setVisibility(View.VISIBLE);
        hintTextView.setVisibility(View.VISIBLE);
        hintTextView.setText(R.string.Loading);
    }

	@Override
	protected void onNoMoreData() {
		hintTextView.setVisibility(View.VISIBLE);
		// Visible but blank, with the spinner already hidden.
		hintTextView.setText("");
	}
}
