/*
 * Binds emoticon rows, each a text view plus a favorites checkbox, from the maps built by
 * CategoryFragment.creatAdapter. At construction the text and favorite flag for each position are
 * copied into two parallel lists; each row view is inflated once, and its child views are cached
 * in the view's tag. Tapping the text animates it, copies it to the clipboard and, if a setting
 * asks for it, sends the app to the background; a long press shows the text in a dialog. Toggling
 * the checkbox updates the in-memory flag at once and writes it to the database on a pool thread.
 */
package com.minefen.emoticon.fragments;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Point;
import android.os.Build;
import android.os.Vibrator;
import android.text.ClipboardManager;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.CheckBox;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.internal.nineoldandroids.animation.Animator;
import com.actionbarsherlock.internal.nineoldandroids.animation.AnimatorListenerAdapter;
import com.actionbarsherlock.internal.nineoldandroids.animation.ObjectAnimator;
import com.minefen.DataInformation.DBManager;
import com.minefen.emoticon.A_Main;
import com.minefen.emoticon.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class EmoAdapter extends SimpleAdapter {

	private Context _context;
	private LayoutInflater appInflater;
	private int appResource;
	private int[] appTo;
	private ArrayList<String> phizArray01;
	/**
	 * Favorite flags by position; updated on each checkbox tap so that recycled rows show the
	 * latest state without a new query.
	 */
	private ArrayList<Boolean> favoArray01;
	private Animation toScaleAnimation;

	private Executor _executor;

	public EmoAdapter(Context context,
			List<? extends Map<String, ?>> listItems, int resource,
			String[] from, int[] to) {
		super(context, listItems, resource, from, to);
		_context = context;
		appResource = resource;
		appTo = to;
		appInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		if (listItems.size() > 0) {
			// At most one pool thread per row, or five when the list is empty; e.g. a 14-row list
			// allows up to 14 database writes at once.
			_executor = Executors.newFixedThreadPool(listItems.size());
		} else {
			_executor = Executors.newFixedThreadPool(5);
		}
		// Nothing shuts the pool down when the list is left, so its idle threads end by themselves.
		((ThreadPoolExecutor) _executor).setKeepAliveTime(1, TimeUnit.SECONDS);
		((ThreadPoolExecutor) _executor).allowCoreThreadTimeOut(true);

		toScaleAnimation = AnimationUtils.loadAnimation(context, R.anim.toscale);
		// Plays the scale animation four times in total: once, then three repeats.
		toScaleAnimation.setRepeatCount(3);

		favoArray01 = new ArrayList<Boolean>();
		phizArray01 = new ArrayList<String>();

		for (int i = 0; i < listItems.size(); i++) {
			Map<String, ?> map = listItems.get(i);
			phizArray01.add((String) map.get("phiz01"));
			favoArray01.add((Boolean) map.get("favo01"));
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return createViewFromResource(position, convertView, parent,
				appResource);
	}

	private View createViewFromResource(int position, View convertView,
			ViewGroup parent, int resource) {
		View v;
		// A new row caches the view for each id in appTo, in the same order, so bindView can skip
		// findViewById when a row is recycled.
		if (convertView == null) {
			v = appInflater.inflate(resource, parent, false);
			final int[] to = appTo;
			final int count = to.length;
			final View[] holder = new View[count];

			for (int i = 0; i < count; i++) {
				holder[i] = v.findViewById(to[i]);
			}
			v.setTag(holder);
		} else {
			v = convertView;
		}
		bindView(position, v);
		return v;
	}

	private void bindView(final int position, final View view) {
		// The tag is the holder array set in createViewFromResource, so only rows made by that
		// method can be bound here.
		final View[] holder = (View[]) view.getTag();
		final int[] to = appTo;
		final int count = to.length;

		WindowManager windowManager = (WindowManager) _context
				.getSystemService(Context.WINDOW_SERVICE);

		DisplayMetrics dm = new DisplayMetrics();
		windowManager.getDefaultDisplay().getMetrics(dm);

		Point outSize = new Point();
		outSize.x = dm.widthPixels;
		outSize.y = dm.heightPixels;

		for (int i = 0; i < count; i++) {
			final View v = holder[i];
			if (v != null) {
				switch (v.getId()) {
				case R.id.ada_btn:
					((TextView) v).setText(phizArray01.get(position));
					// Shared listeners are enough for the text, because they read what to copy or
					// show from the tapped view itself.
					v.setOnClickListener(textClickListener);
					v.setOnLongClickListener(zoomClick);
					break;
				case R.id.ada_cb:
					// A new listener on each bind captures this row's position, because recycled
					// views move between positions.
					v.setOnClickListener(new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									// The checkbox has already toggled itself when onClick runs,
									// so this is the new state.
									Boolean isChecked = ((CheckBox) v).isChecked();
									favoArray01.set(position, isChecked);
									v.startAnimation(toScaleAnimation);
									saveDbInThreadPool(phizArray01.get(position), isChecked);
								}
							});
					((CheckBox) v).setChecked(favoArray01.get(position));
					break;
				}
			}
		}
	}

	/**
	 * Long click listener: vibrates briefly and shows the text in a dialog.
	 * 
	 */
	private View.OnLongClickListener zoomClick = new View.OnLongClickListener() {
		@Override
		public boolean onLongClick(View v) {
			Vibrator vibrator = (Vibrator) _context
					.getSystemService(Context.VIBRATOR_SERVICE);
			// A 10 ms pulse marks the long press.
			vibrator.vibrate(10);
			AlertDialog.Builder dialog = new AlertDialog.Builder(_context);
			dialog.setMessage(((TextView) v).getText());
			dialog.show();
			// The press is consumed, so lifting the finger does not fire textClickListener too.
			return true;
		}
	};

	private View.OnClickListener textClickListener = new View.OnClickListener() {
		@Override
		@SuppressLint("NewApi")
		public void onClick(final View v) {
			// The rotationX flip needs the view rotation properties added in Honeycomb; older
			// devices get the scale animation instead.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				flipit(v);
			} else {
				v.startAnimation(toScaleAnimation);
			}

			ClipboardManager clipboard = (ClipboardManager) _context
					.getSystemService(Context.CLIPBOARD_SERVICE);
			CharSequence str = ((TextView) v).getText();
			// Uses the text-only android.text.ClipboardManager API.
			clipboard.setText(str);

			Toast toast = Toast.makeText(_context,
					"  \n" + str
							+ _context.getString(R.string.custom_copy_to_borad),
					Toast.LENGTH_SHORT);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
			// If the user setting asks for it, the whole task moves to the background right after
			// the copy.
			if (((A_Main) _context).getInfo().getIsExitWhenCopy()) {
				((A_Main) _context).moveTaskToBack(true);
			}
		}
	};

	private Interpolator accelerator = new AccelerateInterpolator();
	private Interpolator decelerator = new DecelerateInterpolator();

	/**
	 * Flips the view past edge-on to 105 degrees and back to flat, 250 ms each way, for 500 ms in
	 * all; the return starts only when the first half ends.
	 */
	private void flipit(View view) {
		final ObjectAnimator visToInvis = ObjectAnimator.ofFloat(view,
				"rotationX", 0f, 105f);
		visToInvis.setDuration(250);
		visToInvis.setInterpolator(accelerator);
		final ObjectAnimator invisToVis = ObjectAnimator.ofFloat(view,
				"rotationX", 105f, 0f);
		invisToVis.setDuration(250);

		invisToVis.setInterpolator(decelerator);
		visToInvis.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator anim) {
				invisToVis.start();
			}
		});
		visToInvis.start();
	}

	private void saveDbInThreadPool(String str, boolean checked) {

		// Writes run off the UI thread; quick repeated taps can run on different pool threads at
		// once, so they do not necessarily finish in tap order.
		_executor.execute(new save2DBThread(str, checked));
	}

	/**
	 * Passed to the executor as a Runnable, so it runs on a pool thread and is never started as a
	 * thread of its own.
	 */
	private class save2DBThread extends Thread {
		private String _str;
		private Boolean _checked;

		public save2DBThread(String str, boolean checked) {
			_str = str;
			_checked = checked;
		}

		@Override
		public synchronized void run() {
			// Each write opens its own DBManager instead of sharing one between threads.
			DBManager dbHelper = new DBManager(_context);
			dbHelper.setFavorites(_str, _checked);
			dbHelper.GC();
		}
	}
}
