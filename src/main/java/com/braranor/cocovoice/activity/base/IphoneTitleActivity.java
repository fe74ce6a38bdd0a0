/*
 * Activity base class that lays out a title bar above a content area and lets subclasses fill and
 * adjust both. onCreate inflates tab_content and caches the bar's widgets. Subclasses then add
 * their content with setSubContent or setFragment, and configure the right button through the
 * setRight… methods. Two title clicks within TITLE_CLICK_SPACE ms call the onTitleDoubleClick
 * hook. When setShowConntectStatus(true) has been called, the network callbacks swap the title
 * text for a reconnect message with a spinner. onLoggedIn swaps them back.
 */
package com.braranor.cocovoice.activity.base;

import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.Spannable;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.braranor.baba.R;
import com.braranor.cocovoice.uiwidget.ImageButtonWithText;
import com.braranor.cocovoice.uiwidget.ProfilePicAnimationUtil;

public class IphoneTitleActivity extends ActionBarBaseActivity implements IphoneTitleImpl{
	
	/**
	 * Largest gap in milliseconds between two title-bar clicks that still counts as a double
	 * click.
	 */
	private final static int TITLE_CLICK_SPACE = 300;
	
	protected View m_rootView;
	protected View m_titleView;
	private TextView m_title;
	private LinearLayout m_contentLayout;
	private ImageButtonWithText m_leftButton;
	private ImageButtonWithText m_rightButton;
	private ImageView m_backgrand;
	private View m_leftBar;
	private View m_titleLayout;
	private LinearLayout iphoneTitle;
	private ImageView m_leftcallView;
	private ImageView m_right2View;
	private ProgressBar m_connectProcess;
	private TextView m_reconnectTitle;
	/**
	 * Off by default, so onLoggedIn, onNetworkLost and onNetworkRestored leave the bar untouched
	 * until a subclass turns it on.
	 */
	private boolean showConnectStatus = false;
	private long lastClickTime;
	
	protected ProfilePicAnimationUtil profilePicAnimationUtil;
	
	private View.OnClickListener m_backListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			pressBackKeyEvent();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tab_content);
		m_titleView = findViewById(R.id.iphone_title);
		m_contentLayout = (LinearLayout) findViewById(R.id.iphone_title_content);
		m_title = (TextView) findViewById(R.id.iphone_title_text);
		m_leftButton = (ImageButtonWithText) findViewById(R.id.iphone_title_left);
		m_rightButton = (ImageButtonWithText) findViewById(R.id.iphone_title_right);
		m_leftBar = findViewById(R.id.iphone_title_left_bar);
		// Same view as m_titleView, since both look up iphone_title; the double-click listener is
		// attached through this reference.
		m_titleLayout = findViewById(R.id.iphone_title);
		iphoneTitle = (LinearLayout)m_titleView.findViewById(R.id.iphone_title1);
		m_leftcallView = (ImageView) findViewById(R.id.iphone_title_left_call);
		m_right2View = (ImageView) findViewById(R.id.iphone_title_right2);


		
		
		// The right button starts hidden. Every setRight… method makes it visible, and INVISIBLE
		// keeps its space in the bar so the title doesn't shift.
		m_rightButton.setVisibility(View.INVISIBLE);
		m_rootView = findViewById(R.id.root_layout_iphone);
		m_backgrand = (ImageView)findViewById(R.id.backgrand);
		m_reconnectTitle = (TextView) findViewById(R.id.disconnet_title);
		m_connectProcess = (ProgressBar) findViewById(R.id.connect_progress);
		
		m_titleLayout.setClickable(true);
		m_titleLayout.setOnClickListener(new OnTitleDoubleClickListener());
	}
	
	class OnTitleDoubleClickListener implements View.OnClickListener {
		@Override
		public void onClick(View view) {
			// Example: with lastClickTime at 0, a click at 1000 only stores 1000, and a click at
			// 1200 (gap 200 ≤ 300) fires the hook. The stamp isn't updated on a double click, so
			// another click before 1300 fires it again.
			if ((System.currentTimeMillis() - lastClickTime) > TITLE_CLICK_SPACE) {
				lastClickTime = System.currentTimeMillis();
			} else {
				onTitleDoubleClick();
			}
		}
	}
	
	/**
	 * Empty default hook called by OnTitleDoubleClickListener; subclasses override it to react,
	 * for example by scrolling their content.
	 */
	@Override
	public void onTitleDoubleClick() 
	{
		
	}
	
	@Override
	public void pressBackKeyEvent() {
		finish();
	}

	@Override
	public void processMessage(Message msg) {
		// Forwards every handler message to onHandlerMessage, so subclasses handle messages there.
		onHandlerMessage(msg);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
	}
	
	public ImageButtonWithText getLeftButton(){
		return m_leftButton;
	}
	
	public ImageButtonWithText getRightButton(){
		return m_rightButton;
	}
	
	public ImageView getRight2Btn()
	{
		return m_right2View;
	}
	
	public View getTitleView(){
		return m_titleView;
	}

	@Override
	public void setTitle(int resId) {
		// The guard keeps this working after onCleanup has nulled m_title; the framework title is
		// updated either way.
		if (m_title != null) {
			m_title.setText(resId);
		}
		super.setTitle(resId);
	}
	
	public ImageView getbackgrandView(){
		return m_backgrand;
	}
	
	@Override
	public void setTitle(CharSequence title) {
		if (m_title != null) {
			m_title.setText(title);
		}
		super.setTitle(title);
	}
	
	public void setTitle(Spannable title) {
		if (m_title != null) {
			m_title.setText(title);
		}
		super.setTitle(title);
	}
	
	public TextView getTitleTextView(){
		return m_title;
	}
	
	public void setLeftButton(int resId,Boolean isClcik,Boolean isTitlebar){}
	
	public void setLeftButton(String text,Boolean isTitlebar){}
	
	/**
	 * Releases the right button and drops view references. The null checks in the setters let late
	 * calls do nothing instead of failing.
	 */
	@Override
	protected void onCleanup(){
		m_rightButton.release();
		m_rightButton = null;
		m_titleView = null;
		m_title = null;
	}
	
	public void setRightGreenButton(String text,boolean isTitlebar){
		if((m_rightButton!=null) && (text!=null))
		{
			m_rightButton.setOnlyText(text);
			m_rightButton.setVisibility(View.VISIBLE);
		}
	}
	
	public void setRightButton(int resId,Boolean isText){
		if(m_rightButton != null)
		{
			if(isText){
				m_rightButton.setOnlyText(resId);
			}else{
				m_rightButton.setOnlyImage(resId);
			}
			m_rightButton.setVisibility(View.VISIBLE);
		}
	}
	
	public void setRightTextEnabled(boolean isFalse){
		if(m_rightButton != null)
		{
			m_rightButton.setTextEnabled(isFalse);
			m_rightButton.setClickable(isFalse);
			m_rightButton.setEnabled(isFalse);
			m_rightButton.setClickable(isFalse);
		}
	}
	public void hideRightButton(){
		if(m_rightButton != null)
		{
			m_rightButton.setVisibility(View.INVISIBLE);
		}
	}
	
	public View setSubContent(int id) {
		// Inflating with a null root drops the layout's own root params. Each call appends another
		// MATCH_PARENT child, so a second call stacks views rather than replacing the first.
		View v = getParentOrSelf().getLayoutInflater().inflate(id, null);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		m_contentLayout.addView(v,lp);
		return v;
	}
	
	public View setSubContent(View view){
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		m_contentLayout.addView(view, lp);
		return view;
	}
	
	public void setShowConntectStatus(boolean show) {
		showConnectStatus = show;
	}

	@Override
	public void onLoggedIn() {
		if (showConnectStatus) {
			m_reconnectTitle.setVisibility(View.GONE);
			m_connectProcess.setVisibility(View.GONE);
			if (m_title != null) {
				m_title.setVisibility(View.VISIBLE);
			}
		}
	}

	@Override
	public void onNetworkLost() {
		if(showConnectStatus) {
			m_reconnectTitle.setText(R.string.chats_status_waiting_network);
			m_reconnectTitle.setVisibility(View.VISIBLE);
			m_connectProcess.setVisibility(View.VISIBLE);
			if (m_title != null) {
				m_title.setVisibility(View.GONE);
			}
		}
	}

	@Override
	public void onNetworkRestored() {
		if(showConnectStatus) {
			m_reconnectTitle.setText(R.string.connecting);
			m_reconnectTitle.setVisibility(View.VISIBLE);
			m_connectProcess.setVisibility(View.VISIBLE);
			if (m_title != null) {
				m_title.setVisibility(View.GONE);
			}
		}
	}

	@Override
	public void dismissLoading() {
		super.dismissLoading();
	}
	
	@Override
	public void dismissLoadingDelayed(long delay) {
		super.dismissLoadingDelayed(delay);
	}

	public View getRootView() {
		// Returns the first view added through setSubContent, or null if nothing has been added
		// yet.
		return m_contentLayout.getChildAt(0);
	}

	public void setRightBoldButton(int resId,boolean isBold){
		if(m_rightButton != null)
		{
			m_rightButton.setOnlyText(resId);
			if(isBold){
				m_rightButton.setTextBold();
			}
			m_rightButton.setVisibility(View.VISIBLE);
		}
	}
	
	public void setFragment(int containerViewId,Fragment fragment){
		// The fragment is added, not replaced, so repeated calls with the same container stack
		// fragments. commit schedules the transaction rather than running it at once.
		android.support.v4.app.FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		transaction.add(containerViewId, fragment);
		transaction.commit();
	}
	
	public void setFragment(Fragment fragment){
		setFragment(R.id.iphone_title_content,fragment);
	}

	public void setTitleLayoutGone() {
		m_titleView.setVisibility(View.GONE);
	}
}
