/*
 * Robolectric tests of the create, unlock, forgot and change PIN screens. Each test types into
 * fields, clicks by id and then reads the stored preferences, the latest toast and the next
 * started screen. The PIN is kept in the pref_pin string preference, which reads as an empty
 * string until it is set, next to the security question, answer and recovery email.
 */
package com.quavaro.highsecurevideolocker.password;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;

import com.quavaro.highsecurevideolocker.MainActivity;
import com.quavaro.highsecurevideolocker.R;
import com.quavaro.highsecurevideolocker.Utils.Utility;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PinScreensTest {

	/**
	 * setText fills the field directly, without any key events.
	 */
	private static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	private static void click(Activity activity, int... ids) {
		for (int id : ids)
			activity.findViewById(id).performClick();
	}

	private static String pin() {
		// The preference is read through the application context, so it sees what any screen
		// wrote.
		return Utility.getStringPreference(RuntimeEnvironment.getApplication(), "pref_pin");
	}

	private static void assertStarted(Activity activity, Class<?> screen) {
		assertEquals(screen.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}

	private static int dot(Activity activity, int id) {
		// getCreatedFromResId reports which drawable a dot shows, pressed or unpressed.
		return shadowOf(((ImageView) activity.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	@Test
	public void createPinRefusesAShortPinThenStoresAGoodOneAndOpensLogin() {
		CreatePasswordActivity activity = Robolectric.setupActivity(CreatePasswordActivity.class);
		// A three-digit PIN is refused with the four-character toast, and nothing is stored.
		type(activity, R.id.etPassword, "123");
		type(activity, R.id.etReTypePassword, "123");
		type(activity, R.id.etAnswer, "Rex");
		type(activity, R.id.etEmail, "me@example.com");
		click(activity, R.id.btnDone);
		assertEquals(activity.getString(R.string.toastPasswordmustBe4Character), ShadowToast.getTextOfLatestToast());
		assertEquals("", pin());

		((Spinner) activity.findViewById(R.id.spSecurityQuestion)).setSelection(2);
		// idle delivers the spinner selection, so the question at index 2 is the one saved.
		shadowOf(activity.getMainLooper()).idle();
		type(activity, R.id.etPassword, "2580");
		type(activity, R.id.etReTypePassword, "2580");
		click(activity, R.id.btnDone);
		// Once two matching four-digit PINs are entered, the PIN is stored along with the answer,
		// the email and the chosen question text, and login opens.
		assertEquals("2580", pin());
		assertEquals("Rex", Utility.getStringPreference(activity, "sec_answer"));
		assertEquals("me@example.com", Utility.getStringPreference(activity, "rec_email"));
		assertEquals(activity.getResources().getStringArray(R.array.security_question)[2],
				Utility.getStringPreference(activity, "sec_question"));
		assertStarted(activity, LoginActivity.class);
	}

	@Test
	public void createPinGoesStraightToLoginOnceAPinIsSet() {
		Utility.setStringPreference(RuntimeEnvironment.getApplication(), "2580", "pref_pin");
		CreatePasswordActivity activity = Robolectric.setupActivity(CreatePasswordActivity.class);
		// With a PIN already set, the create screen hands over to login and finishes.
		assertStarted(activity, LoginActivity.class);
		assertTrue(activity.isFinishing());
	}

	@Test
	public void unlockLightsDotsClearsOneResetsAWrongPinAndOpensHomeOnTheRightOne() {
		Utility.setStringPreference(RuntimeEnvironment.getApplication(), "2580", "pref_pin");
		LoginActivity activity = Robolectric.setupActivity(LoginActivity.class);
		// Four digits that are not 2580 give the wrong-PIN toast and clear all four dots.
		click(activity, R.id.ivOne, R.id.ivTwo, R.id.ivThree, R.id.ivFour);
		assertEquals(activity.getString(R.string.toastWrongPassword), ShadowToast.getTextOfLatestToast());
		assertEquals(R.drawable.point_unpress, dot(activity, R.id.ivDotFour));

		// Two digits light two dots. Clear undoes only the last one, leaving dot one lit with 2
		// entered.
		click(activity, R.id.ivTwo, R.id.ivFive);
		assertEquals(R.drawable.point_press, dot(activity, R.id.ivDotTwo));
		click(activity, R.id.ivClear);
		assertEquals(R.drawable.point_unpress, dot(activity, R.id.ivDotTwo));
		assertEquals(R.drawable.point_press, dot(activity, R.id.ivDotOne));

		// The kept 2 followed by 5, 8 and 0 makes 2580, which opens home and finishes login.
		click(activity, R.id.ivFive, R.id.ivEight, R.id.ivZero);
		assertStarted(activity, MainActivity.class);
		assertTrue(activity.isFinishing());
	}

	@Test
	public void forgotPinChecksQuestionAndAnswerThenClearsThePin() {
		Activity app = Robolectric.setupActivity(Activity.class);
		String[] questions = app.getResources().getStringArray(R.array.security_question);
		Utility.setStringPreference(app, "2580", "pref_pin");
		Utility.setStringPreference(app, questions[1], "sec_question");
		Utility.setStringPreference(app, "Paris", "sec_answer");
		ForgotPassActivity activity = Robolectric.setupActivity(ForgotPassActivity.class);
		Spinner spinner = (Spinner) activity.findViewById(R.id.spSecurityQuestion);

		type(activity, R.id.etAnswer, "Paris");
		// The right answer with the spinner left on its first item fails on the question, not the
		// answer.
		click(activity, R.id.btnResetPassword);
		assertEquals(activity.getString(R.string.security_question_not_matched), ShadowToast.getTextOfLatestToast());

		spinner.setSelection(1);
		type(activity, R.id.etAnswer, "");
		// Once the question matches, an empty answer gets its own toast.
		click(activity, R.id.btnResetPassword);
		assertEquals(activity.getString(R.string.toastPleaseEnterSecurityQuestionAnswer), ShadowToast.getTextOfLatestToast());
		type(activity, R.id.etAnswer, "London");
		click(activity, R.id.btnResetPassword);
		// A wrong answer is refused and the stored PIN stays.
		assertEquals(activity.getString(R.string.incorrect_answer), ShadowToast.getTextOfLatestToast());
		assertEquals("2580", pin());

		type(activity, R.id.etAnswer, "paris");
		// The answer is matched regardless of case: paris matches the stored Paris. This clears
		// the PIN and sends the user on to create a new one.
		click(activity, R.id.btnResetPassword);
		assertEquals("", pin());
		assertStarted(activity, CreatePasswordActivity.class);
	}

	@Test
	public void forgotPinOpenedFromCreateStoresTheAnswer() {
		// With from_create as the extra, the screen saves the typed answer instead of checking it,
		// then finishes.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ForgotPassActivity.class).putExtra("from_class",
				"from_create");
		ForgotPassActivity activity = Robolectric.buildActivity(ForgotPassActivity.class, intent).setup().get();
		type(activity, R.id.etAnswer, "Paris");
		click(activity, R.id.btnResetPassword);
		assertEquals("Paris", Utility.getStringPreference(activity, "sec_answer"));
		assertTrue(activity.isFinishing());
	}

	@Test
	public void changePinNeedsTheOldPinAndTheNewOneTwice() {
		Utility.setStringPreference(RuntimeEnvironment.getApplication(), "2580", "pref_pin");
		ChangePasswordActivity activity = Robolectric.setupActivity(ChangePasswordActivity.class);
		type(activity, R.id.etOldPassword, "1111");
		type(activity, R.id.etPassword, "4321");
		type(activity, R.id.etReTypePassword, "4321");
		// A wrong old PIN is refused with the not-match toast even though the new pair agrees.
		click(activity, R.id.btnDone);
		assertEquals(activity.getString(R.string.toastPasswordnotMatch), ShadowToast.getTextOfLatestToast());
		assertEquals("2580", pin());

		type(activity, R.id.etOldPassword, "2580");
		type(activity, R.id.etReTypePassword, "4322");
		// The right old PIN with a new pair that differs still leaves the PIN unchanged.
		click(activity, R.id.btnDone);
		assertEquals("2580", pin());

		type(activity, R.id.etReTypePassword, "4321");
		// The right old PIN and a matching pair store the new PIN and close the screen.
		click(activity, R.id.btnDone);
		assertEquals("4321", pin());
		assertTrue(activity.isFinishing());
	}
}
