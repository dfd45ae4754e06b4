/*
 * Runs a floating button over other apps as a window added through WindowManager, with its
 * position kept in mWmlp and mirrored in currentX/currentY. Dragging moves the window within
 * clamped screen bounds. A tap widens the window, slides the button right and back, and opens the
 * favorites screen. A long press opens a system-alert dialog to cancel, close the button, or open
 * the main screen. Closing from the dialog or a FILTER_STOP broadcast removes the view and stops
 * the service, and onDestroy removes it if it is still attached.
 */
package com.minefen.emoticon;

import android.app.AlertDialog;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewConfiguration;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;

/**
 * Pop windows for show favorites
 */
public class S_QuickToolPop extends Service {

	/**
	 * Action the receiver listens for; a broadcast with it removes the overlay and stops the
	 * service.
	 */
	public static String FILTER_STOP = "POP_WINDOW_STOP";
	
	private WindowManager mWindowManager;
	private LayoutParams mWmlp;
	// pop windows
	private RelativeLayout mLayout;
	// pop button
	private ImageView actionView;
	/**
	 * Raw screen coordinates of the previous touch event; each move adds the difference from these
	 * to the window position.
	 */
	private int lastX, lastY;
	// where the finger went down, to tell a drag from a tap
	private int downX, downY;
	/**
	 * Read once in onCreate; they bound dragging and size the window during the tap animation.
	 */
	private int deviceWidth, deviceHeight, imgSize;
	/**
	 * Window offset kept equal to mWmlp.x/y after clamping; the tap handler reads currentX to size
	 * the widened window.
	 */
	private int currentX, currentY;
	
	
	// broadcast for stop service
	private BroadcastReceiver myReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if( intent.getAction().equals(FILTER_STOP)) {
				// Removing the view before stopSelf means onDestroy finds it detached and skips a
				// second removal.
				mWindowManager.removeView(mLayout);
				stopSelf();
			}
		}
	};
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Pairs with the registration in onStartCommand.
		unregisterReceiver(myReceiver);
		// stopped from outside: the overlay is still on screen
		if (mLayout.getParent() != null)
			mWindowManager.removeView(mLayout);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		IntentFilter iFilter = new IntentFilter();
		iFilter.addAction(FILTER_STOP);
		// Registered on start rather than in onCreate, so onDestroy can unregister it.
		registerReceiver(myReceiver, iFilter);
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	@SuppressWarnings("deprecation")
	public void onCreate() {
		super.onCreate();
		
		mWindowManager = (WindowManager)getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics outMetrics = new DisplayMetrics();
		mWindowManager.getDefaultDisplay().getMetrics(outMetrics);
		deviceWidth = outMetrics.widthPixels;
		deviceHeight = outMetrics.heightPixels;
		imgSize = (int) getResources().getDimension( R.dimen.my_pop_btn_size );
		
		mWmlp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		mWmlp.alpha = 0.75f;
		// FLAG_NOT_FOCUSABLE leaves key input with the app underneath, and TYPE_SYSTEM_ALERT lets
		// the window float above other apps.
		mWmlp.flags = LayoutParams.FLAG_NOT_FOCUSABLE;
		mWmlp.flags |= WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH;
		mWmlp.flags |= WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS;
		mWmlp.type = LayoutParams.TYPE_SYSTEM_ALERT;
		// The window is exactly the button's size until a tap widens it.
		mWmlp.width = imgSize;
		mWmlp.height = imgSize;
		mWmlp.gravity = 2;
		mWmlp.format = android.graphics.PixelFormat.RGBA_8888;
		mWmlp.token = null;
		mWmlp.x = 0;
		// Starts at the upper clamp used when dragging; with deviceHeight 1920 and imgSize 96, y =
		// -960 + 96 = -864.
		mWmlp.y = -deviceHeight/2 + imgSize;
		currentX = mWmlp.x;
		currentY = mWmlp.y;
		
		mLayout = new RelativeLayout(this);
		mLayout.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		
		actionView = new ImageView(this);
		actionView.setImageResource(R.drawable.ic_ghost_right);
		actionView.setClickable(true);
		actionView.setOnClickListener(clickListener);
		actionView.setOnLongClickListener(longListener);
		actionView.setOnTouchListener(touchListener);
		mLayout.addView(actionView);
		// The overlay stays on screen until removeView, which every stop path performs.
		mWindowManager.addView(mLayout, mWmlp);
		
	}
	
	private OnLongClickListener longListener = new OnLongClickListener() {
		
		@Override
		public boolean onLongClick(View v) {
			// A service has no activity window, so the dialog gets TYPE_SYSTEM_ALERT before
			// show().
			final AlertDialog.Builder builder = new AlertDialog.Builder(S_QuickToolPop.this);
			builder.setPositiveButton( getString(R.string.universal_cancel), null);
			builder.setNegativeButton( getString(R.string.float_bar_close), 
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							mWindowManager.removeView(mLayout);
							stopSelf();
						}
			});
			builder.setNeutralButton( getString(R.string.float_bar_main), 
					new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							Intent homeIntent = new Intent( S_QuickToolPop.this, A_Main.class);
							// NEW_TASK is required when starting an activity from a service
							// context.
							homeIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							startActivity(homeIntent);							
						}
					});
			final AlertDialog _alert = builder.create();
			_alert.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
			_alert.show();
			return true;
		}
	};
	
	private OnClickListener clickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			
			// widen the window so the button can slide to the right edge
			mWmlp.width = deviceWidth - currentX;
			mWindowManager.updateViewLayout(mLayout, mWmlp);
			Animation aniStart = new TranslateAnimation( 0.0f, mWmlp.width-imgSize, 0.0f, 0.0f);
			aniStart.setDuration(1000);
			aniStart.setAnimationListener(start);
			v.startAnimation(aniStart);		
			// The favorites screen opens at once; it does not wait for the animation.
			Intent forvites = new Intent( S_QuickToolPop.this, A_ShowFavorites.class);
			forvites.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(forvites);
		}
		
		// Chained animations: the end of this slide flips the image and starts the slide back,
		// whose end restores the image and shrinks the window.
		private AnimationListener start = new AnimationListener() {

			@Override
			public void onAnimationEnd(Animation animation) {

				actionView.setImageResource(R.drawable.ic_ghost_left);
				Animation aniEnd = new TranslateAnimation( mWmlp.width-imgSize, 0.0f, 0.0f, 0.0f);
				aniEnd.setDuration(1000);
				aniEnd.setAnimationListener(end);
				actionView.startAnimation(aniEnd);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationStart(Animation animation) {
			}
			
		};
		
		private AnimationListener end = new AnimationListener() {

			@Override
			public void onAnimationEnd(Animation animation) {
				actionView.setImageResource(R.drawable.ic_ghost_right);
				// Shrinking back to imgSize keeps the overlay from covering more screen than the
				// button.
				mWmlp.width = imgSize;
				mWmlp.height = imgSize;
				mWindowManager.updateViewLayout(mLayout, mWmlp);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationStart(Animation animation) {
			}	
		};
		
	};
	
	private OnTouchListener touchListener = new OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				lastX = (int) event.getRawX();
				lastY = (int) event.getRawY();
				downX = lastX;
				downY = lastY;
				break;
			case MotionEvent.ACTION_MOVE:
				// Deltas are taken from the previous event, not the down point, so position builds
				// up step by step.
				int dx = (int) event.getRawX() - lastX;
				int dy = (int) event.getRawY() - lastY;

				currentY += dy;
				currentX += dx;

				mWmlp.y = currentY;
				mWmlp.x = currentX;

				// Bounds are x in [0, deviceWidth - imgSize] and y in [-deviceHeight/2 + imgSize,
				// deviceHeight/2 - imgSize]; on 1080x1920 with imgSize 96, x is 0..984 and y is
				// -864..864.
				if (currentX < 0) {
					mWmlp.x = 0;
					currentX = 0;
				}
				if (currentX > deviceWidth - imgSize) {
					mWmlp.x = deviceWidth - imgSize;
					currentX = deviceWidth - imgSize;
				}
				if (currentY < -deviceHeight / 2 + imgSize) {
					mWmlp.y = -deviceHeight / 2 + imgSize;
					currentY = -deviceHeight / 2 + imgSize;
				}
				if (currentY > deviceHeight / 2 - imgSize) {
					mWmlp.y = deviceHeight / 2 - imgSize;
					currentY = deviceHeight / 2 - imgSize;
				}
				mWindowManager.updateViewLayout(mLayout, mWmlp);

				// lastX/lastY take the finger position even when clamped, so pushing past an edge
				// builds up no hidden offset.
				lastX = (int) event.getRawX();
				lastY = (int) event.getRawY();
				// The button moves with the finger, so the view itself never sees the drag: once
				// the finger has left the slop, the press ends and neither click fires.
				int slop = ViewConfiguration.get(v.getContext()).getScaledTouchSlop();
				// Slop is measured from the down point, so a slow drag still cancels the click
				// once it is far enough.
				if (Math.abs(lastX - downX) > slop || Math.abs(lastY - downY) > slop) {
					v.setPressed(false);
					v.cancelLongPress();
				}
				break;
			case MotionEvent.ACTION_UP:
				break;
			default:
				break;
			}
			// Returning false lets the click and long-click listeners still fire after a tap.
			return false;
		}
	};
    		
}
