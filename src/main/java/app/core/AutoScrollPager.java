/*
 * A FrameLayout that hosts a ViewPager whose adapter repeats the data three times, and turns it
 * into an endless, self-advancing carousel. Whenever the pager goes idle, it jumps without
 * animation from the outer copies back into the middle one. Each touch or scroll movement cancels
 * both timers and starts a fresh scroll timer; the first page advance then comes 5 s later on the
 * main thread, through AutoScrollTimerTask and AutoScrollRunnable. onFinishInflate must create the
 * pager before setAdapter or any touch, and setAdapter attaches the pager only in a later
 * main-thread callback.
 */
package app.core;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Point;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

public class AutoScrollPager extends FrameLayout implements ViewPager.OnPageChangeListener, View.OnTouchListener {
	ViewPager pager;
	LoopPagerAdapter adapter;
	
	private DisplayMetrics metrics = new DisplayMetrics();
	private boolean ready = false;
	private boolean scrolling = false;
	private boolean rtlAdjusted = false;
	
	/**
	 * Guards scrollTimer and restartTimer, which are replaced from both the main thread and Timer
	 * threads.
	 */
	private final Object timerLock = new Object();
	private Timer scrollTimer;
	private Timer restartTimer;
	
	private ArrayList<AsyncTask> tasks = new ArrayList();
	private Handler handler;
	private PageObserver pageObserver;
	
	private Point viewCenter = new Point();
	private Point touchDown = new Point();
	
	public AutoScrollPager(Context context) {
		this(context, null);
	}
	
	public AutoScrollPager(final Context context, AttributeSet attrs) {
		super(context, attrs);
		final AutoScrollPager self = this;
		this.pageObserver = new PageObserver() {
			@Override
			public final void onPageInvalidate(int position) {
				// A null adapter means the view is detached or has no adapter yet, so the callback
				// does nothing.
				if (self.adapter != null) {
					// The same page exists in each of the three copies of the data
					self.adapter.createView(position, self.pager.findViewWithTag(position)).invalidate();
					self.adapter.createView(position, self.pager.findViewWithTag(self.adapter.getRealCount() + position)).invalidate();
					self.adapter.createView(position, self.pager.findViewWithTag(((self.adapter.getRealCount() + position) + self.adapter.getRealCount()))).invalidate();
					self.pager.invalidate();
					self.invalidate();
				}
			}
			
			@Override
			public final void onChanged() {
				super.onChanged();
				if (self.adapter != null) {
					// Data changes reuse the idle path, so the current item is pulled back into
					// the middle copy.
					self.onPageScrollStateChanged(ViewPager.SCROLL_STATE_IDLE);
				}
			}
			
			@Override
			public final void onInvalidated() {
				super.onInvalidated();
				if (self.adapter != null) {
					self.onPageScrollStateChanged(ViewPager.SCROLL_STATE_IDLE);
				}
			}
		};
		this.setClipChildren(false);
		// Keeps children drawn outside the pager's own width visible, together with clipChildren
		// off on both views.
		this.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		((WindowManager) this.getContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(this.metrics);
		this.handler = new Handler(Looper.getMainLooper());
	}
	
	protected void onDetachedFromWindow() {
		// Clearing the adapter turns the observer callbacks into no-ops after detach; the scroll
		// timers stop with the view.
		this.adapter = null;
		for (final AsyncTask it : this.tasks) {
			it.cancel(true);
		}
		this.tasks.clear();
		this.cancelTimers();
		super.onDetachedFromWindow();
	}
	
	protected void onFinishInflate() {
		super.onFinishInflate();
		this.pager = new ViewPager(this.getContext());
		// Width from a dimension resource, height wrap_content, centred horizontally.
		final FrameLayout.LayoutParams params = new FrameLayout.LayoutParams((int) this.getResources().getDimension(2131165298), LayoutParams.WRAP_CONTENT);
		params.gravity = Gravity.CENTER_HORIZONTAL;
		this.pager.setLayoutParams(params);
		this.pager.setOnPageChangeListener(this);
		this.setOnTouchListener(this);
		// Five pages on each side stay alive, so neighbouring copies don't need to be rebuilt
		// while looping.
		this.pager.setOffscreenPageLimit(5);
		this.pager.setClipChildren(false);
	}
	
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		this.viewCenter.x = w / 2;
		this.viewCenter.y = h / 2;
	}
	
	public boolean onTouchEvent(MotionEvent motionEvent) {
		switch ( motionEvent.getAction() ) {
			case MotionEvent.ACTION_DOWN :
				this.touchDown.x = (int) motionEvent.getX();
				this.touchDown.y = (int) motionEvent.getY();
				break;
			default :
				break;
		}
		// Shifts x into the pager's own coordinates before handing the event over, since the pager
		// is centred with its own width.
		motionEvent.offsetLocation(this.pager.getX() * -1, 0);
		return this.pager.dispatchTouchEvent(motionEvent);
	}
	
	@Override
	public final void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		if (this.scrolling) {
			this.invalidate();
		}
		// Every scroll step restarts the countdown, including steps from the auto-scroll itself,
		// so the next advance is always counted from the last movement.
		this.restartAutoScroll();
	}
	
	@Override
	public final void onPageSelected(int position) {
	
	}
	
	@Override
	public final void onPageScrollStateChanged(int state) {
		// Any state other than SCROLL_STATE_IDLE counts as scrolling.
		this.scrolling = (state != ViewPager.SCROLL_STATE_IDLE);
		if (state == ViewPager.SCROLL_STATE_IDLE) {
			// With 4 real pages (12 items), index 3 jumps to 7 and index 9 jumps to 5; indexes 4
			// through 8 stay put.
			int pos = this.pager.getCurrentItem();
			
			// Jump back into the middle copy so the pager can loop endlessly
			if (this.adapter != null) {
				if (pos < this.adapter.getRealCount()) {
					this.pager.setCurrentItem(pos + this.adapter.getRealCount(), false);
				} else if (pos > (this.adapter.getRealCount() << 1)) {
					this.pager.setCurrentItem(pos - this.adapter.getRealCount(), false);
				}
			}
			this.pager.invalidate();
			this.invalidate();
		}
		// Right-to-left locale: shift once so paging runs the other way
		if ((!this.rtlAdjusted) && (Locale.getDefault().getLanguage().equals("ur"))) {
			this.rtlAdjusted = true;
			this.pager.setCurrentItem(this.pager.getCurrentItem() - 1);
		}
	}
	
	public boolean onTouch(View view, MotionEvent motionEvent) {
		this.restartAutoScroll();
		// Returning false lets the touch carry on to the normal handling.
		return false;
	}
	
	public final void restartAutoScroll() {
		synchronized (timerLock) {
			// Cancelled timers can't be reused, so a new Timer is created each time.
			this.cancelTimers();
			this.restartTimer = new Timer();
			final AutoScrollPager self = this;
			this.restartTimer.schedule(new TimerTask() {
				
				public final void run() {
					self.setupAutoScroll();
				}
			}, 0L);
		}
	}
	
	public void setupAutoScroll() {
		synchronized (timerLock) {
			// This also cancels restartTimer, whose thread runs this method; Timer.cancel lets the
			// running task finish. Cancelling under the lock keeps two overlapping calls from both
			// cancelling before either creates, which would leave one timer running uncancelled.
			this.cancelTimers();
			this.scrollTimer = new Timer();
			// First advance after 5000 ms, then one every 5000 ms until cancelled.
			scrollTimer.schedule(new AutoScrollTimerTask(this), 5000L, 5000L);
		}
	}
	
	public final void cancelTimers() {
		synchronized (timerLock) {
			
			if (this.scrollTimer != null) {
				this.scrollTimer.cancel();
			}
			
			if (this.restartTimer != null) {
				this.restartTimer.cancel();
			}
			
		}
	}
	
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		ViewUtils.refresh();
	}
	
	public void setAdapter(final LoopPagerAdapter adapter) {
		this.adapter = adapter;
		final AutoScrollPager self = this;
		// The task is kept in tasks so that detaching cancels it before onPostExecute can touch
		// the view.
		this.tasks.add(new AsyncTask() {
			protected final void onPostExecute(Object o) {
				super.onPostExecute(o);
				if (adapter != null) {
					self.pager.setAdapter(adapter);
					adapter.observers.add(self.pageObserver);
				}
				// A view can have only one parent, so the pager is removed before it is added
				// again; it is added even if the adapter is null.
				if (self.pager.getParent() != null) {
					((ViewGroup) self.pager.getParent()).removeView(self.pager);
				}
				self.addView(self.pager);
			}
			
			protected final Object doInBackground(Object[] params) {
				return null;
			}
		}.execute(new Void[0]));
	}
	
	public abstract static class PageObserver extends DataSetObserver {
		public abstract void onPageInvalidate(int position);
	}
	
	public abstract static class LoopPagerAdapter extends PagerAdapter {
		protected ArrayList<PageObserver> observers = new ArrayList();
		
		public abstract int getRealCount();
		
		public abstract View createView(int position, View view);
		
		@Override
		public final Object instantiateItem(ViewGroup container, int position) {
			int p = position;
			// Reduces position modulo the real count; getCount is 0 when the real count is 0, so
			// the pager then asks for no items.
			while (p >= this.getRealCount()) {
				p -= this.getRealCount();
			}
			// Right-to-left locale: mirror both the data index and the tag
			if (Locale.getDefault().getLanguage().equals("ur")) {
				// With 4 real pages, position 9 gives p = 1, then p = 2 and tag 12 - 9 - 1 = 2.
				p = (this.getRealCount() - p) - 1;
				position = (this.getRealCount() * 3) - position - 1;
			}
			View view = this.createView(p, null);
			view.setTag(position);
			container.addView(view);
			return view;
		}
		
		// The data is repeated three times so the pager can loop
		@Override
		public final int getCount() {
			return this.getRealCount() * 3;
		}
		
		@Override
		public final void notifyDataSetChanged() {
			// The pager's own observers are notified first, then each PageObserver, which in
			// AutoScrollPager re-centres the current item.
			super.notifyDataSetChanged();
			Iterator<PageObserver> it = this.observers.iterator();
			while (it.hasNext()) {
				it.next().onChanged();
			}
		}
	}
}
