package com.solromex.tjnm;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/** Helpers for the community tests: finger drags on a view, and rows of a list section. */
public abstract class CommunityTestBase extends AppTestBase {

	/** Drags a finger over the view from (x0, y0) to (x1, y1) in steps, then lets the answers arrive. */
	protected void drag(View view, float x0, float y0, float x1, float y1) {
		// Runs pending main-looper work before the gesture starts.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		long down = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x0, y0, 0));
		// Ten moves 50 ms apart, each a tenth of the way; pullDown's 490 px arrive in 49 px steps.
		for (int i = 1; i <= 10; i++) {
			view.dispatchTouchEvent(MotionEvent.obtain(down, down + i * 50, MotionEvent.ACTION_MOVE,
					x0 + (x1 - x0) * i / 10, y0 + (y1 - y0) * i / 10, 0));
		}
		// The finger lifts at 600 ms, 100 ms after the last move.
		view.dispatchTouchEvent(MotionEvent.obtain(down, down + 600, MotionEvent.ACTION_UP, x1, y1, 0));
		// A second of looper time lets delayed callbacks finish before the network answers are
		// awaited.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		waitForNetwork();
	}

	/** Pulls the view down far enough to refresh it, from its lower half (below the tab's turning banner). */
	protected void pullDown(View view) {
		drag(view, 50, view.getHeight() / 2, 50, view.getHeight() / 2 + 490);
	}

	/** Runs the main looper, its clock moving, until the list shows n data rows, laid out. */
	protected void waitForRows(final ListView list, final int n) {
		waitFor(() -> {
			// Each poll advances the clock 20 ms, so delayed posts get to run.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			return list.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount() == n
					&& !list.isLayoutRequested();
		});
	}

	/** The row of the list's data position, scrolling the list to it when it is not shown. */
	protected static View row(ListView list, int position) {
		// Child indexes count from the first visible position and include headers: data position 8
		// with one header and first visible 3 is child 6.
		int index = position + list.getHeaderViewsCount();
		if (list.getChildAt(index - list.getFirstVisiblePosition()) == null) {
			// Scrolls to the row and gives it 100 ms to be laid out.
			list.setSelection(index);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		}
		return list.getChildAt(index - list.getFirstVisiblePosition());
	}

	/** The rows of a section, skipping the dividers CommunityFragment puts after each. */
	protected static View row(ViewGroup section, int i) {
		// Row i is child 2i, e.g. row 1 is child 2.
		return section.getChildAt(2 * i);
	}
}
