/*
 * Checks that the download ad dialog shown over a Robolectric Activity counts its title down from
 * 5 to 1 seconds, with each step taking one second of main-looper time. It also checks that
 * hideAdDialog dismisses that same dialog.
 */
package com.baidu.mobads;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelvevik.lgplayertv.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class InterstitialAdUtilTest {

	@Test
	public void dialogCountsDownWithAdSlotAndHides() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		InterstitialAdUtil.getInstance().showDownloadAdDialog(activity);

		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		RelativeLayout adLay = dialog.findViewById(R.id.adLay);
		assertEquals(View.VISIBLE, adLay.getVisibility());
		TextView title = dialog.findViewById(R.id.adTitleView);
		String prefix = activity.getString(R.string.download_ad_title);
		// At s = 5 the title must read prefix + "5s...". Each pass then advances the main looper
		// by one second before the next check.
		for (int s = 5; s >= 1; s--) {
			assertEquals(prefix + s + "s...", title.getText().toString());
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		}
		// After the fifth second the count stops at 1 instead of going to 0, so the title still
		// ends with "1s...".
		assertEquals(prefix + "1s...", title.getText().toString());

		InterstitialAdUtil.getInstance().hideAdDialog();
		assertFalse(dialog.isShowing());
	}
}
