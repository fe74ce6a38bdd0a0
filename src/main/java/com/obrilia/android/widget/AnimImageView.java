package com.obrilia.android.widget;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import com.obrilia.android.image.ImageViewEx;
import com.obrilia.android.util.AZusLog;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Image view whose AnimationDrawable is toggled by click. bStarted keeps start and stop from
 * acting twice.
 */
public class AnimImageView extends ImageViewEx implements android.view.View.OnClickListener
{

	public AnimImageView(Context context)
	{
		super(context);
		bStarted = false;
	}

	public AnimImageView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		bStarted = false;
	}

	public AnimImageView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		bStarted = false;
	}

	@Override
	public void setImageResource(int resId)
	{
		super.setImageResource(resId);
		// Each new resource also makes the view toggle its animation when clicked.
		setOnClickListener(this);
	}

	public void play(final int durationSeconds)
	{
		playedSeconds = 0;
		// A timer left running by an earlier play is cancelled, so only one counts the seconds.
		if (timer != null)
			timer.cancel();
		timer = new Timer();
		// The task runs on the Timer's own thread, first at once and then every second. Each tick
		// posts to the UI thread a restart of the animation from the beginning.
		timer.scheduleAtFixedRate(new TimerTask() {
			public void run()
			{
				playedSeconds++;
				if (playedSeconds > durationSeconds)
				{
					post(new Runnable() { public void run() { stop(); } });
					timer.cancel();
					timer = null;
				} else
				{
					post(new Runnable() { public void run() { stop(); start(); } });
				}
			}
		}, 0L, 1000L);

	}
	public void start()
	{
		Drawable d = getDrawable();
		// Only an AnimationDrawable is started. Any other drawable is left alone.
		if (d != null && (d instanceof AnimationDrawable) && !bStarted)
		{
			animationDrawable=(AnimationDrawable)d;
			animationDrawable.start();
			bStarted = true;
		}
	}

	public void stop()
	{
		if (animationDrawable != null && bStarted)
		{
			animationDrawable.stop();
			bStarted = false;
		}
	}

	public void onClick(View view)
	{
		AZusLog.d("kop","aniview onclick");
		if (bStarted)
			stop();
		else
			start();
	}

	private AnimationDrawable animationDrawable;
	private boolean bStarted;
	int playedSeconds;
	Timer timer;
}
