/*
 * Robolectric tests of login, logout, registration and forgotten password, driving LoginActivity,
 * RegisterActivity and MainActivity against NewsServer and checking Auth's stored state and the
 * alert messages shown. submitRegister and submitLogin fill and submit the forms. Results arrive
 * asynchronously, so most checks poll latestAlertMessage or isFinishing with
 * TestSupport.waitUntil. Two tests bypass the screens: one builds every Auth request type and its
 * URL directly, and the other points MasterFormHTML and Auth at a TestSupport answering server
 * that returns chosen bodies, then checks what each listener reports.
 */
package com.belneza.kompas.official;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;

import com.belneza.kompas.official.components.Auth;
import com.belneza.kompas.official.configs.Global;
import com.belneza.kompas.official.models.MasterFormHTML;
import com.sun.net.httpserver.HttpServer;


import newsserver.NewsServer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class AccountTest {

	@Before
	public void setUp() throws Exception {
		TestSupport.startApp();
	}

	@Test
	public void headerButtonOpensLoginAndTheHeaderThenShowsTheUserPicture() {
		ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class).setup();
		// With no user logged in, the header circle starts LoginActivity.
		home.get().findViewById(R.id.header_right_circle).performClick();
		Intent next = shadowOf(home.get()).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());

		LoginActivity login = Robolectric.buildActivity(LoginActivity.class, next).setup().get();
		submitLogin(login, "budi@example.com", "budi1234");
		TestSupport.waitUntil("login", login::isFinishing);
		Auth auth = new Auth(login);
		assertTrue(auth.isLogin());
		assertEquals("budi@example.com", auth.getEmailPref());
		// The stored preference differs from the address that was entered while Auth still returns
		// that address, so the email is kept in another form than plain text.
		assertNotEquals("budi@example.com", login.getSharedPreferences(Global.TAG, 0).getString("Email_Login", ""));

		home.pause().resume();
		// 48 is the width of the header button's bitmap once a user picture is shown, and the
		// logout test sees 40 after logging out.
		assertEquals(48, headerPictureWidth(home.get()));
	}

	@Test
	public void loginRefusesEmptyFieldsAnInvalidEmailAndAWrongPassword() {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		// Empty fields and a malformed email are refused before any request, so their alerts are
		// read at once. Only the wrong password waits for the server's answer.
		submitLogin(login, "budi@example.com", "");
		assertEquals("Email atau Password tidak boleh kosong", latestAlertMessage());
		submitLogin(login, "budi.example.com", "budi1234");
		assertEquals("Email tidak valid", latestAlertMessage());

		submitLogin(login, "budi@example.com", "salah123");
		TestSupport.waitUntil("failure", () -> "Failed to Login".equals(latestAlertMessage()));
		assertFalse(login.isFinishing());
		assertFalse(new Auth(login).isLogin());
	}

	@Test
	public void loginAnswerWithoutStatusEndsTheWaitWithTheFailure() throws Exception {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		// an answer without status, then one that is no JSON object, which the request hands on as null
		for (JSONObject answer : new JSONObject[] { new JSONObject("{\"result\":{}}"), null }) {
			// onPreExecute shows the progress dialog that onRequestFailed must close, and the
			// inner loop checks that no ProgressDialog is still showing after each answer.
			login.onPreExecute();
			login.onRequestFailed(null, answer);
			assertEquals("Failed to Login", latestAlertMessage());
			for (Dialog shown : ShadowDialog.getShownDialogs()) {
				assertFalse(shown instanceof ProgressDialog && shown.isShowing());
			}
		}
	}

	@Test
	public void headerButtonAsksAndYesLogsOut() {
		// The login state is written into Auth's preferences before the home screen is built, so
		// it starts logged in and shows the picture at that URL.
		Auth auth = new Auth(RuntimeEnvironment.getApplication());
		auth.setLoginStatus(true);
		auth.setEmailPref("budi@example.com");
		auth.setImage(NewsServer.BASE_URL + "img/user/1_small.png");
		MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertEquals(48, headerPictureWidth(home));

		// Counting before the click lets the wait detect exactly one new logout, whatever earlier
		// tests sent.
		int logouts = NewsServer.logouts().length();
		home.findViewById(R.id.header_right_circle).performClick();
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Logout?", shadowOf(ask).getMessage());
		ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Idling runs the work that the positive button posts. After it the flag, the email and
		// the picture are already reset, and only the network logout is awaited.
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(auth.isLogin());
		assertEquals("", auth.getEmailPref());
		assertEquals(40, headerPictureWidth(home));
		TestSupport.waitUntil("logout sent", () -> NewsServer.logouts().length() == logouts + 1);
	}

	@Test
	public void registerNowCreatesTheUserWhoCanThenLogIn() {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		login.findViewById(R.id.btnRegisterNow).performClick();
		Intent next = shadowOf(login).getNextStartedActivity();
		RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class, next).setup().get();
		// a '+' of the address reaches the server's query as a '+'
		String email = "reg+" + System.nanoTime() + "@example.com";
		submitRegister(register, "Rina", "Lestari", email, "rina1234", "rina1234");
		TestSupport.waitUntil("register", () -> login.getString(R.string.success_register).equals(latestAlertMessage()));
		// Confirming the success alert is what finishes RegisterActivity.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(register.isFinishing());
		assertTrue(NewsServer.registeredUsers().toString().contains("\"email\":\"" + email + "\""));

		// The LoginActivity built at the start is still open and now logs the new user in.
		submitLogin(login, email, "rina1234");
		TestSupport.waitUntil("login", login::isFinishing);
		assertTrue(new Auth(login).isLogin());
	}

	@Test
	public void registerRefusesABadFormWithItsMessage() {
		RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		String email = "bad" + System.nanoTime() + "@example.com";
		// Each row holds first name, last name, email, password, repeated password and the
		// expected alert. An empty last name passes in every row, so only the last row, with an
		// empty first name as well, fails on the name.
		String[][] forms = { { "Rina", "", email, "rina-1234", "rina-1234", "Password hanya boleh huruf dan angka" },
				{ "Rina", "", email, "ri12", "ri12", "Password minimal 6 karakter" },
				{ "Rina", "", email, "rina1234", "rina4321", "Password tidak sama" },
				{ "Rina", "", "rina.example.com", "rina1234", "rina1234", "Email tidak valid" },
				{ "", "", email, "rina1234", "rina1234", "Nama tidak boleh kosong" } };
		for (String[] form : forms) {
			submitRegister(register, form[0], form[1], form[2], form[3], form[4]);
			assertEquals(form[5], latestAlertMessage());
		}
		// No form passed the checks, so the screen stays open and NewsServer holds no user with
		// that address.
		assertFalse(register.isFinishing());
		assertFalse(NewsServer.registeredUsers().toString().contains(email));
	}

	@Test
	public void forgotPasswordDialogAnswersAKnownAndAnUnknownEmail() {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		String[][] cases = { { "sari@example.com", "Reset Password telah berhasil, silahkan mengecek email anda" },
				{ "nobody@example.com", "Email tidak terdaftar." } };
		for (String[] c : cases) {
			login.findViewById(R.id.forgot_password).performClick();
			Dialog dialog = ShadowDialog.getLatestDialog();
			// the cancel button's text is as wide as the submit button's
			assertEquals(((Button) dialog.findViewById(R.id.btnSubmit)).getTextScaleX(), ((Button) dialog.findViewById(R.id.btnCancel)).getTextScaleX(), 0f);
			((EditText) dialog.findViewById(R.id.email)).setText(c[0]);
			dialog.findViewById(R.id.btnSubmit).performClick();
			TestSupport.waitUntil("answer", () -> c[1].equals(latestAlertMessage()));
		}
	}

	@Test
	public void authBuildsItsRequestPerType() {
		// Each case is the type, the expected query and the URL prefix. '@' becomes %40 and '&'
		// becomes %26, LOGIN and LOGOUT differ by act=1 and act=2, and REGISTER and
		// FORGOT_PASSWORD build an empty query, so their URL is the prefix alone.
		String[][] cases = { { "LOGIN", "email=a%40b.co&password=p%26w&act=1", Global.API_DEFAULT_URL + "account?" },
				{ "LOGOUT", "act=2", Global.API_DEFAULT_URL + "account?" },
				{ "GET_DETAIL_USER", "email=a%40b.co", Global.API_DEFAULT_URL + "account/user?" },
				{ "REGISTER", "", Global.API_DEFAULT_URL + "account/register" },
				{ "FORGOT_PASSWORD", "", "http://127.0.0.1:8089/account/forgot" } };
		for (String[] c : cases) {
			Auth auth = new Auth(RuntimeEnvironment.getApplication(), Auth.AuthType.valueOf(c[0]));
			auth.setEmail("a@b.co");
			auth.setPassword("p&w");
			String request = auth.requestBuilder();
			// The type name is the assert message, so a failing case names itself.
			assertEquals(c[0], c[1], request);
			assertEquals(c[0], c[2] + c[1], auth.getAuthUrl(request));
		}
	}

	@Test
	public void answersTurnIntoTheLoginAndRegisterResults() throws Exception {
		HttpServer server = TestSupport.answeringServer();
		try {
			RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
			// Bodies and messages pair by index: only the HTML page counts as success, while plain
			// text, a JSON status of 0 and the busy text all report failure.
			String[] bodies = { "failed: email taken", "<!doctype html><html><body>ok</body></html>", "{\"status\":0}", "Server sibuk" };
			int[] messages = { R.string.failed_register, R.string.success_register, R.string.failed_register, R.string.failed_register };
			for (int i = 0; i < bodies.length; i++) {
				MasterFormHTML form = new MasterFormHTML();
				form.setmUrl(TestSupport.answer(server, 200, bodies[i]));
				form.setListener(register);
				form.executeFormHttpPost();
				String expected = register.getString(messages[i]);
				TestSupport.waitUntil(bodies[i], () -> expected.equals(latestAlertMessage()));
				// Dismissing the alert and resetting the shadow's record keeps the next wait from
				// matching the previous body's message.
				ShadowAlertDialog.getLatestAlertDialog().dismiss();
				ShadowAlertDialog.reset();
			}

			// Status 0 refuses the login with the failure alert, and status 1 logs in and finishes
			// the screen.
			for (int status = 0; status <= 1; status++) {
				LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
				Auth auth = new Auth(login, Auth.AuthType.LOGIN);
				auth.setUrl(TestSupport.answer(server, 200, "{\"status\":" + status + ",\"response\":{\"code\":200}}"));
				auth.setListener(login);
				auth.request();
				if (status == 1) {
					TestSupport.waitUntil("logged in", login::isFinishing);
					assertTrue(auth.isLogin());
				} else {
					TestSupport.waitUntil("refused", () -> "Failed to Login".equals(latestAlertMessage()));
					assertFalse(auth.isLogin());
				}
			}
		} finally {
			// A delay of 0 stops the answering server at once, and the finally block does so even
			// when an assertion failed.
			server.stop(0);
		}
	}

	private static void submitRegister(RegisterActivity register, String first, String last, String email, String password, String repeat) {
		((EditText) register.findViewById(R.id.edit_first_name)).setText(first);
		((EditText) register.findViewById(R.id.edit_last_name)).setText(last);
		((EditText) register.findViewById(R.id.edit_email)).setText(email);
		((EditText) register.findViewById(R.id.edit_password)).setText(password);
		((EditText) register.findViewById(R.id.edit_repeat_password)).setText(repeat);
		register.findViewById(R.id.btnRegister).performClick();
	}

	private static void submitLogin(LoginActivity login, String email, String password) {
		((EditText) login.findViewById(R.id.edit_email)).setText(email);
		((EditText) login.findViewById(R.id.edit_password)).setText(password);
		login.findViewById(R.id.btnLogin).performClick();
	}

	private static int headerPictureWidth(Activity activity) {
		// The bitmap width of the header's right button is what the tests use to tell the
		// logged-in picture from the logged-out one.
		return ((BitmapDrawable) ((ImageButton) activity.findViewById(R.id.header_right_button)).getDrawable()).getBitmap().getWidth();
	}

	private static String latestAlertMessage() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// null before any alert has shown; String.valueOf turns the CharSequence message into a
		// String so equals comparisons work.
		return dialog == null ? null : String.valueOf(shadowOf(dialog).getMessage());
	}
}
