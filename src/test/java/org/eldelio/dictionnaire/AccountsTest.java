/*
 * Drives the account screens end to end under Robolectric. Each test starts the main screen with
 * Host.start and taps the avatar to reach a login or account screen. It then fills forms by view
 * id and waits on toasts, finishing screens and the right menu's name text. The static helpers
 * type, tapAvatar, submit and logIn are package-visible so the other test classes can log a user
 * in before their own steps. What a login leaves behind is read back from WelcomeActivity.spf1
 * under the keys isLogin, userId and picture.
 */
package org.eldelio.dictionnaire;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v4.app.FragmentActivity;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import backend.Host;

import org.eldelio.dictionnaire.activity.LoginActivity;
import org.eldelio.dictionnaire.activity.MyAccountActivity;
import org.eldelio.dictionnaire.activity.RegisterActivity;
import org.eldelio.dictionnaire.activity.SlidingMenuActivity;
import org.eldelio.dictionnaire.activity.TopRightDialog;
import org.eldelio.dictionnaire.activity.VipActivity;
import org.eldelio.dictionnaire.activity.WelcomeActivity;
import org.eldelio.dictionnaire.fragment.FragmentTuichu;
import org.eldelio.dictionnaire.fragment.LoginFragment;
import org.eldelio.dictionnaire.fragment.RegisterFragment;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class AccountsTest extends HostedTest {

	/**
	 * Casts the found view to TextView, so it fills EditText fields as well. A missing id gives a
	 * NullPointerException and a view that is not a TextView gives a ClassCastException.
	 */
	static void type(Activity screen, int id, String text) {
		((TextView) screen.findViewById(id)).setText(text);
	}

	static Activity tapAvatar(Activity main) {
		// The same avatar opens LoginActivity while logged out and MyAccountActivity once logged
		// in, as the tests assert. Host.follow hands back the activity that this click started.
		main.findViewById(R.id.ci_head).performClick();
		return Host.follow(main);
	}

	/** Fills the login form and taps 登录. */
	static void submit(Activity login, String email, String pwd, boolean auto) {
		// Only the two fields and the auto-login box vary. Remember-password is always ticked, so
		// the logout test can expect the email to be prefilled on the next login screen.
		type(login, R.id.phoneMyAccountEmail, email);
		type(login, R.id.phoneMyAccountPwd, pwd);
		((CheckBox) login.findViewById(R.id.rememberPwd)).setChecked(true);
		((CheckBox) login.findViewById(R.id.autoLogin)).setChecked(auto);
		// Tapping the login button sends the request. Callers wait for its outcome themselves, by
		// toast or by the login screen finishing.
		login.findViewById(R.id.phoneMyAccountLogin).performClick();
	}

	/** Logs in from the right menu's avatar and waits for the menu to show the name. */
	static void logIn(Activity main, String email, String pwd, String name, boolean auto) {
		// Requires a logged-out main screen, since only then does the avatar lead to the login
		// screen.
		Activity login = tapAvatar(main);
		submit(login, email, pwd, auto);
		// Both conditions are awaited together so the caller can go on straight away with the menu
		// already showing the user's name.
		Host.waitFor(() -> login.isFinishing()
				&& name.equals(((TextView) main.findViewById(R.id.logintxt)).getText().toString()));
	}

	/**
	 * Asks Robolectric's drawable shadow which resource the avatar was built from. The result
	 * stays true while the dark placeholder is shown and turns false once any other picture is
	 * set.
	 */
	static boolean defaultAvatar(Activity main) {
		ImageView head = (ImageView) main.findViewById(R.id.ci_head);
		return shadowOf(head.getDrawable()).getCreatedFromResId()
				== R.drawable.biz_pc_main_info_profile_avatar_bg_dark;
	}

	@Test
	public void logInWithRegisteredUserUpdatesRightMenu() {
		Activity main = Host.start();
		// The logged-out menu label is checked first so the later name change proves the login
		// took effect.
		assertEquals("点击登录", ((TextView) main.findViewById(R.id.logintxt)).getText().toString());
		Activity login = tapAvatar(main);
		assertTrue(login instanceof LoginActivity);
		// An empty password is refused by the backend. The error toast appears, the login screen
		// stays open and isLogin is still false.
		submit(login, "marie@example.fr", "", false);
		Host.waitFor(() -> "用户名或密码错误".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(login.isFinishing());
		assertFalse(WelcomeActivity.spf1.getBoolean("isLogin", false));

		// Retries on the same, still open login screen, now with the right password.
		submit(login, "marie@example.fr", "marie2014", false);
		Host.waitFor(() -> login.isFinishing());
		assertEquals("Marie", ((TextView) main.findViewById(R.id.logintxt)).getText().toString());
		// The picture arrives after the login screen has finished, so it gets its own wait.
		Host.waitFor(() -> !defaultAvatar(main));
		assertTrue(WelcomeActivity.spf1.getBoolean("isLogin", false));
		// The stored userId and picture name are the ones the backend returns for this account.
		assertEquals("1", WelcomeActivity.spf1.getString("userId", ""));
		assertEquals("marie.png", WelcomeActivity.spf1.getString("picture", ""));
	}

	@Test
	public void registerThenLogInWithTheNewUser() {
		Activity main = Host.start();
		Activity login = tapAvatar(main);
		login.findViewById(R.id.phoneMyAccountToRegisterByEmail).performClick();
		Activity register = Host.follow(login);
		assertTrue(register instanceof RegisterActivity);
		// The warning button opens a TopRightDialog whose hint text is checked by its prefix only.
		register.findViewById(R.id.phoneMyAccountWarning).performClick();
		Activity hint = Host.follow(register);
		assertTrue(hint instanceof TopRightDialog);
		assertTrue(((TextView) hint.findViewById(R.id.hint)).getText().toString().startsWith("1. 使用邮箱注册"));

		// Text is typed into the login screen's email field first so that the check after
		// registration shows that success empties it.
		type(login, R.id.phoneMyAccountEmail, "typed@example.fr");
		type(register, R.id.phoneMyAccountRegisterEmail, "paul@example.fr");
		type(register, R.id.phoneMyAccountRegisterPwd, "paul2014");
		type(register, R.id.phoneMyAccountRegisterPwdAgain, "paul2014");
		type(register, R.id.phoneMyAccountRegisterNC, "保罗_Paul");
		// The mismatch is caught without a request. The refusal toast is asserted right after the
		// click, with no wait.
		type(register, R.id.phoneMyAccountRegisterPwd, "paul2015"); // the two no longer match
		register.findViewById(R.id.phoneMyAccountRegister).performClick();
		assertEquals("请按要求注册", ShadowToast.getTextOfLatestToast());
		type(register, R.id.phoneMyAccountRegisterPwd, "paul2014");
		register.findViewById(R.id.phoneMyAccountRegister).performClick();
		// Success finishes the register screen and returns to the login screen opened earlier,
		// which is then reused for the new account.
		Host.waitFor(() -> register.isFinishing());
		assertEquals("注册成功", ShadowToast.getTextOfLatestToast());
		assertEquals("", LoginActivity.et_username.getText().toString());

		submit(login, "paul@example.fr", "paul2014", false);
		Host.waitFor(() -> login.isFinishing()
				&& "保罗_Paul".equals(((TextView) main.findViewById(R.id.logintxt)).getText().toString()));
	}

	@Test
	public void fragmentFormsTakenEmailThenLogInAndOut() {
		FragmentActivity main = (FragmentActivity) Host.start();
		// Puts LoginFragment into the main screen's content frame instead of opening
		// LoginActivity. Running the pending transactions makes its views findable at once.
		main.getSupportFragmentManager().beginTransaction()
				.replace(R.id.content_frame, new LoginFragment()).commit();
		main.getSupportFragmentManager().executePendingTransactions();
		main.findViewById(R.id.phoneMyAccountToRegisterByEmail).performClick();
		Host.waitFor(() -> main.getSupportFragmentManager()
				.findFragmentById(R.id.content_frame) instanceof RegisterFragment);
		// Registers with an email the backend already holds. It is refused with a toast and the
		// email field is cleared.
		type(main, R.id.phoneMyAccountRegisterEmail, "marie@example.fr");
		type(main, R.id.phoneMyAccountRegisterPwd, "other2014");
		type(main, R.id.phoneMyAccountRegisterPwdAgain, "other2014");
		type(main, R.id.phoneMyAccountRegisterNC, "Marie2");
		main.findViewById(R.id.phoneMyAccountRegister).performClick();
		Host.waitFor(() -> "该邮箱已被注册".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("", ((TextView) main.findViewById(R.id.phoneMyAccountRegisterEmail)).getText().toString());

		// The home button brings back LoginFragment. Its fields share the LoginActivity ids, so
		// submit works on main directly.
		main.findViewById(R.id.main_homePageBtn).performClick();
		Host.waitFor(() -> main.getSupportFragmentManager()
				.findFragmentById(R.id.content_frame) instanceof LoginFragment);
		submit(main, "marie@example.fr", "marie2014", false);
		// A successful login swaps in FragmentTuichu, which shows the user's name.
		Host.waitFor(() -> main.getSupportFragmentManager()
				.findFragmentById(R.id.content_frame) instanceof FragmentTuichu);
		assertEquals("Marie", ((TextView) main.findViewById(R.id.name)).getText().toString());

		// Tapping tuichu logs out. The frame returns to LoginFragment and the sliding menu is left
		// showing.
		main.findViewById(R.id.tuichu).performClick();
		Host.waitFor(() -> main.getSupportFragmentManager()
				.findFragmentById(R.id.content_frame) instanceof LoginFragment);
		assertTrue(SlidingMenuActivity.menu.isMenuShowing());
		// The default is true here, so the assertion proves the key was stored as false and not
		// merely left unset.
		assertFalse(WelcomeActivity.spf1.getBoolean("isLogin", true));
	}

	@Test
	public void logoutResetsMenuAndAutoLoginComesBackAtStart() {
		Activity main = Host.start();
		// Logs in with auto-login ticked, which the final Host.start relies on.
		logIn(main, "louis@example.fr", "louis2014", "路易", true);
		Host.waitFor(() -> !defaultAvatar(main));
		main.findViewById(R.id.settings).performClick();
		// The settings entry shows the logout label only once the logged-in state is known, hence
		// the wait before tapping it.
		Host.waitFor(() -> "退出登录".equals(((TextView) main.findViewById(R.id.tuichu1)).getText().toString()));
		main.findViewById(R.id.tuichu1).performClick();
		// Logging out starts another activity, which takes over as the main screen for the rest of
		// the test.
		Activity after = Host.follow(main);
		assertEquals("注销成功", ShadowToast.getTextOfLatestToast());
		Host.waitFor(() -> defaultAvatar(main));
		assertEquals("点击登录", ((TextView) after.findViewById(R.id.logintxt)).getText().toString());
		Activity login = tapAvatar(after);
		// Remember-password kept the email, so the new login screen comes up prefilled.
		assertEquals("louis@example.fr", LoginActivity.et_username.getText().toString());
		login.finish();

		// Auto-login was stored, so a fresh start shows the name at once, asserted without
		// waiting.
		Activity next = Host.start();
		assertEquals("路易", ((TextView) next.findViewById(R.id.logintxt)).getText().toString());
	}

	@Test
	public void myAccountForNonVipUser() {
		Activity main = Host.start();
		logIn(main, "marie@example.fr", "marie2014", "Marie", false);
		Activity account = tapAvatar(main);
		// Being logged in now, the avatar opens the account screen instead of the login screen.
		assertTrue(account instanceof MyAccountActivity);
		assertEquals("Bonjour, Marie", ((TextView) account.findViewById(R.id.username1)).getText().toString());
		TextView tovip = (TextView) account.findViewById(R.id.tovip);
		// The upgrade label depends on a VIP check that replies later, so it is awaited. An empty
		// end time marks a non-VIP user.
		Host.waitFor(() -> "法语角 VIP 升级".equals(tovip.getText().toString()));
		assertEquals("", ((TextView) account.findViewById(R.id.endtime)).getText().toString());
		tovip.performClick();
		assertTrue(Host.follow(account) instanceof VipActivity);
	}
}
