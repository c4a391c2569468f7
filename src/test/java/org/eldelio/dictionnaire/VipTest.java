/*
 * Tests the VIP purchase from the account screen to the unlocked dictionary. choosePlan logs in,
 * opens VipActivity and selects a priced plan. The tests then pay through Billing or leave the
 * payment unfinished, and check the backend's VIP flag for account 1, the dictionary menu item and
 * the dates on the account screen. The last test builds VipResultActivity directly with an order
 * whose amount fits no plan.
 */
package org.eldelio.dictionnaire;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.widget.GridView;
import android.widget.RadioButton;
import android.widget.TextView;

import backend.Host;

import billing.Billing;

import java.time.LocalDate;

import org.eldelio.dictionnaire.activity.VipResultActivity;
import org.eldelio.dictionnaire.fragment.DictionaryFragment;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class VipTest extends HostedTest {

	/** Logs in, opens my account → VipActivity, waits for the prices and picks the plan. */
	static Activity choosePlan(Activity main, int plan, String price) {
		AccountsTest.logIn(main, "marie@example.fr", "marie2014", "Marie", false);
		Activity account = AccountsTest.tapAvatar(main);
		TextView tovip = (TextView) account.findViewById(R.id.tovip);
		// The label is set only once the account's status is loaded, so the test waits for it
		// before tapping.
		Host.waitFor(() -> "法语角 VIP 升级".equals(tovip.getText().toString()));
		tovip.performClick();
		Activity vip = Host.follow(account);
		RadioButton button = (RadioButton) vip.findViewById(plan);
		// Plan labels end with their price once the prices arrive, for example 30 for the month
		// plan and 298 for the year plan; waiting ensures a loaded plan is selected.
		Host.waitFor(() -> button.getText().toString().endsWith("：" + price + "元"));
		button.performClick();
		return vip;
	}

	static void openDictionary(Activity main) {
		GridView grid = (GridView) main.findViewById(R.id.gv_right_menu);
		// Position 0 of the right menu is the dictionary, the first of its six sections.
		grid.performItemClick(null, 0, 0);
	}

	@Test
	public void unpaidLeavesUserWithoutVipAndDictionaryLocked() {
		Activity main = Host.start();
		Activity vip = choosePlan(main, R.id.plan_month, "30");
		// Billing.answerPaidOnce was not called, so this payment does not complete.
		vip.findViewById(R.id.topay).performClick();
		assertEquals("支付未完成，未开通 VIP", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(vip).getNextStartedActivity());
		// Account 1 is the one logged in by choosePlan.
		assertFalse(backend.accounts.isVip("1"));

		openDictionary(main);
		Host.waitFor(() -> "请升级法语角 VIP 后查看相关内容".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(((FragmentActivity) main).getSupportFragmentManager()
				.findFragmentById(R.id.content_frame) instanceof DictionaryFragment);
	}

	@Test
	public void paidYearLeadsToVipThenDictionaryAndDates() {
		FragmentActivity main = (FragmentActivity) Host.start();
		Activity vip = choosePlan(main, R.id.plan_year, "298");
		// Set before the tap, so the payment it starts is answered as paid.
		Billing.answerPaidOnce();
		vip.findViewById(R.id.topay).performClick();
		Activity result = Host.follow(vip);
		assertTrue(result instanceof VipResultActivity);
		// The result screen finishes itself after handling the order; the VIP flag is checked only
		// after that.
		Host.waitFor(() -> result.isFinishing());
		assertTrue(backend.accounts.isVip("1"));

		openDictionary(main);
		Host.waitFor(() -> main.getSupportFragmentManager()
				.findFragmentById(R.id.content_frame) instanceof DictionaryFragment);

		Activity account = AccountsTest.tapAvatar(main);
		TextView tovip = (TextView) account.findViewById(R.id.tovip);
		// Once VIP, the account's label changes from upgrade to renewal.
		Host.waitFor(() -> "法语角 VIP 续费".equals(tovip.getText().toString()));
		LocalDate today = LocalDate.now();
		assertEquals(today.toString(), ((TextView) account.findViewById(R.id.starttime)).getText().toString());
		assertEquals(today.plusYears(1).toString(),
				((TextView) account.findViewById(R.id.endtime)).getText().toString());
		// A year from today is 365 days, or 366 when the span includes 29 February, so the
		// expected count is computed rather than fixed.
		assertEquals(today.until(today.plusYears(1), java.time.temporal.ChronoUnit.DAYS) + "天",
				((TextView) account.findViewById(R.id.remaintime)).getText().toString());
	}

	@Test
	public void ajoinWithWrongPayAnswers0() {
		Activity main = Host.start();
		AccountsTest.logIn(main, "marie@example.fr", "marie2014", "Marie", false);
		// Pay 1 fits neither plan price seen above (30 or 298), and the result screen must reject
		// the order.
		Intent order = new Intent(main, VipResultActivity.class).putExtra("id", "1")
				.putExtra("pay", 1).putExtra("num", 1).putExtra("type", "2");
		Activity result = Robolectric.buildActivity(VipResultActivity.class, order).setup().get();
		Host.waitFor(() -> result.isFinishing());
		assertEquals("参数异常，请提交反馈", ShadowToast.getTextOfLatestToast());
		assertFalse(backend.accounts.isVip("1"));
	}
}
