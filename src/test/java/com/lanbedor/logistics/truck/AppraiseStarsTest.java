/*
 * Checks that AppraiseStars clamps touch positions: a touch 100 pixels past the right end selects
 * 5, and a slide to -1000 selects 0.
 */
package com.lanbedor.logistics.truck;

import static org.junit.Assert.assertEquals;

import android.view.MotionEvent;

import com.lanbedor.logistics.truck.view.AppraiseStars;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** The rating stars: a touch or slide past either end picks a count the view has. */
public class AppraiseStarsTest extends AppTestCase {

	@Test
	public void touchPastTheEndsStaysInRange() {
		AppraiseStars stars = new AppraiseStars(RuntimeEnvironment.getApplication(), Robolectric.buildAttributeSet().build());
		stars.setSliding(true);
		// Zero is an UNSPECIFIED measure spec in both directions, so the view takes its own size.
		stars.measure(0, 0);
		stars.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, stars.getMeasuredWidth() + 100, 0, 0));
		assertEquals(5, stars.getSelectedStars());
		stars.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, -1000, 0, 0));
		assertEquals(0, stars.getSelectedStars());
	}
}
