/*
 * Robolectric tests that drive MainActivity's pet survey form through its public view fields. They
 * check the startup state, switching between the cat and dog sections, the order of validation
 * messages, writing CSV rows to external storage, the timed thank-you screen, focus loss on
 * outside touches, back handling, the storage permission request loop and view unbinding. Before
 * each test, start() builds a fresh activity from the launcher intent into the shared activity and
 * launch fields. The helpers fill fields, press buttons and then idle the main looper, so that
 * posted work has run before each assertion.
 */
package com.torrania.vitalcan_form;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Environment;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.RadioButton;
import android.widget.Spinner;

import androidx.test.platform.app.InstrumentationRegistry;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * Used both to check the requested permissions and to set up the package manager and
     * application shadows.
     */
    private static final String WRITE = Manifest.permission.WRITE_EXTERNAL_STORAGE;
    private MainActivity activity;
    private Intent launch;

    /** Starts the app as the launcher does, from the manifest's MAIN / LAUNCHER entry. */
    @Before
    @SuppressWarnings("unchecked")
    public void start() throws Exception {
        // Touch mode is set before the activity is built, so the activity starts in touch mode.
        InstrumentationRegistry.getInstrumentation().setInTouchMode(true);
        Application app = RuntimeEnvironment.getApplication();
        // The activity class comes from the manifest's launch intent, so a manifest that launches
        // a different class fails the cast below or the class-name assertion.
        launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Class<? extends Activity> main = (Class<? extends Activity>) Class.forName(launch.getComponent().getClassName());
        // setup() takes the activity through creation, start and resume, so the form is laid out
        // and the startup permission request has already happened.
        activity = (MainActivity) Robolectric.buildActivity(main, launch).setup().get();
    }

    @Test
    public void startShowsFormFullScreenAndAsksForStorage() {
        assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());
        // FLAG_FULLSCREEN is tested as one bit within the window's flag set.
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        assertEquals(View.VISIBLE, activity.formView.getVisibility());
        assertEquals(View.GONE, activity.thanksView.getVisibility());
        assertEquals(View.GONE, activity.catCont.getVisibility());
        assertEquals(View.GONE, activity.dogCont.getVisibility());
        // The shadow records the latest requestPermissions call, so this is the request made
        // during startup.
        PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(MainActivity.REQUEST_WRITE_EXTERNAL_STORAGE_PERMISSION, request.requestCode);
        assertTrue(List.of(request.requestedPermissions).contains(WRITE));
    }

    @Test
    public void pickingThePetShowsItsSection() {
        // Clicking a radio checks it. The two sections are expected to be shown one at a time.
        activity.catRadio.performClick();
        assertEquals(View.VISIBLE, activity.catCont.getVisibility());
        assertEquals(View.GONE, activity.dogCont.getVisibility());
        activity.dogRadio.performClick();
        assertEquals(View.GONE, activity.catCont.getVisibility());
        assertEquals(View.VISIBLE, activity.dogCont.getVisibility());
    }

    @Test
    public void sendChecksEachChoiceInOrderThenTheTextFields() {
        // With nothing chosen, the pet is checked first. After that come age, then condition, then
        // food. The dog path adds breed size between age and condition.
        sendExpecting("SELECCIONA MASCOTA (PERRO O GATO)");
        activity.catRadio.performClick();
        sendExpecting("SELECCIONA EDAD");
        tick(activity.catAge.getChildAt(0));
        sendExpecting("SELECCIONA CONDICIÓN");
        activity.catWeight.setSelection(1);
        sendExpecting("SELECCIONA ALIMENTO QUE CONSUME");
        // Switching to dog brings back the age message, because the dog age group is still empty.
        activity.dogRadio.performClick();
        sendExpecting("SELECCIONA EDAD");
        tick(activity.dogAge.getChildAt(1));
        sendExpecting("SELECCIONA TAMAÑO DE LA RAZA");
        activity.dogSize.setSelection(2);
        sendExpecting("SELECCIONA CONDICIÓN");
        activity.dogWeight.setSelection(1);
        sendExpecting("SELECCIONA ALIMENTO QUE CONSUME");

        // Once every choice is made, the text fields are validated. No dialog opens, the empty
        // name and the bad email each get an error, and the valid DNI gets none.
        activity.foodConsumption.setSelection(1);
        fill("", "30111222", "no-es-un-mail", "1155550000");
        send();
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals("Mail inválido", activity.emailEdit.getError().toString());
        assertEquals("Campo requerido", activity.nameEdit.getError().toString());
        assertNull(activity.dniEdit.getError());
    }

    @Test
    public void guardarAppendsOneRowPerParticipantAndCancelarNone() throws Exception {
        File csv = new File(Environment.getExternalStorageDirectory(), "vitalcan/participantes.csv");
        fillCat("Ñandú Pérez");
        send();
        // Cancelling the confirmation dialog must leave no file behind.
        dialogButton(DialogAction.NEGATIVE);
        assertFalse(csv.exists());

        send();
        dialogButton(DialogAction.POSITIVE);
        // The toast joins the name and DNI with a space.
        assertEquals("Ñandú Pérez 30111222 guardado!", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, activity.formView.getVisibility());
        assertEquals(View.VISIBLE, activity.thanksView.getVisibility());
        // A successful save resets the text, radio groups and spinners to index 0, and hides both
        // pet sections.
        assertEquals("", activity.nameEdit.getText().toString());
        assertEquals(-1, activity.dogOrCatGroup.getCheckedRadioButtonId());
        assertEquals(-1, activity.catAge.getCheckedRadioButtonId());
        assertEquals(0, activity.catWeight.getSelectedItemPosition());
        assertEquals(0, activity.foodConsumption.getSelectedItemPosition());
        assertEquals(View.GONE, activity.catCont.getVisibility());
        assertEquals(View.GONE, activity.dogCont.getVisibility());

        fill("Ana", "27000111", "ana@example.com", "1144440000");
        activity.dogRadio.performClick();
        tick(activity.dogAge.getChildAt(1));
        activity.dogSize.setSelection(3);
        activity.dogWeight.setSelection(2);
        activity.foodConsumption.setSelection(2);
        send();
        dialogButton(DialogAction.POSITIVE);

        String text = new String(Files.readAllBytes(csv.toPath()), StandardCharsets.UTF_8);
        // The byte order mark appears exactly once, at the very start, so the second append does
        // not add another.
        assertTrue(text.startsWith("\ufeff"));
        assertEquals(1, text.split("\ufeff", -1).length - 1);
        // substring(1) drops the byte order mark, and the pattern accepts both CRLF and LF
        // endings.
        String[] rows = text.substring(1).split("\r?\n");
        assertEquals(2, rows.length);
        // The limit of -1 keeps trailing empty fields. A cat row has 8 columns, with the age at
        // index 5. A dog row has 9, with the food at 7 and the breed size at 8.
        String[] cat = rows[0].split(",", -1);
        assertEquals(8, cat.length);
        assertEquals("Ñandú Pérez", cat[0]);
        assertEquals("GATO", cat[4]);
        assertEquals(text(activity.catAge.getChildAt(0)), cat[5]);
        String[] dog = rows[1].split(",", -1);
        assertEquals(9, dog.length);
        assertEquals("PERRO", dog[4]);
        assertEquals(activity.dogSize.getItemAtPosition(3).toString(), dog[8]);
        assertEquals(activity.foodConsumption.getItemAtPosition(2).toString(), dog[7]);

        // Replacing the file with a directory of the same path makes the next write fail. The form
        // must then keep its values.
        assertTrue(csv.delete() && csv.mkdir());
        fillCat("Ana");
        send();
        dialogButton(DialogAction.POSITIVE);
        assertEquals("ERROR AL GUARDAR", ShadowToast.getTextOfLatestToast());
        assertEquals("Ana", activity.nameEdit.getText().toString());
    }

    @Test
    public void formComesBackOnTapOrAfterFiveSeconds() {
        // Calling save() directly skips validation and the dialog and goes straight to the
        // thank-you view.
        activity.save();
        assertEquals(View.VISIBLE, activity.thanksView.getVisibility());
        // At 4900 ms the thank-you view is still up. The extra 100 ms reaches the 5000 ms mark,
        // when the form returns.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4900));
        assertEquals(View.GONE, activity.formView.getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(View.VISIBLE, activity.formView.getVisibility());
        assertEquals(View.GONE, activity.thanksView.getVisibility());

        activity.save();
        // Tapping the thank-you view brings the form back without waiting for the timer.
        activity.thanksView.performClick();
        assertEquals(View.VISIBLE, activity.formView.getVisibility());
        assertEquals(View.GONE, activity.thanksView.getVisibility());
    }

    @Test
    public void touchOutsideTheFocusedFieldDropsFocus() {
        assertTrue(activity.nameEdit.requestFocus());
        // This tells the shadow which view is focused, so getCurrentFocus returns the field the
        // touch is compared against.
        shadowOf(activity).setCurrentFocus(activity.nameEdit);
        Rect r = new Rect();
        activity.nameEdit.getGlobalVisibleRect(r);
        // A touch at the field's centre keeps focus. A touch 200 px below its bottom edge clears
        // it.
        touch(r.centerX(), r.centerY());
        assertTrue(activity.nameEdit.hasFocus());
        touch(r.centerX(), r.bottom + 200);
        assertFalse(activity.nameEdit.hasFocus());
    }

    @Test
    public void backKeepsTheActivity() {
        activity.nameEdit.setText("Ana");
        // Back must neither finish the activity nor clear what was typed.
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        assertEquals("Ana", activity.nameEdit.getText().toString());
    }

    @Test
    public void permissionIsAskedAgainUntilWriteIsGrantedOrDeniedForGood() {
        PermissionsRequest first = shadowOf(activity).getLastRequestedPermission();
        // With the rationale flag true, a refusal leads to a new request object.
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(WRITE, true);
        answer(first, Activity.RESULT_CANCELED);
        PermissionsRequest second = shadowOf(activity).getLastRequestedPermission();
        assertNotSame(first, second);

        // With the rationale flag false, the refusal is treated as final and no new request is
        // made.
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(WRITE, false);
        answer(second, Activity.RESULT_CANCELED);
        assertSame(second, shadowOf(activity).getLastRequestedPermission());

        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(WRITE, true);
        // Once the permission is granted, no further request is made, even with the rationale flag
        // true.
        shadowOf(activity.getApplication()).grantPermissions(WRITE);
        answer(second, Activity.RESULT_OK);
        assertSame(second, shadowOf(activity).getLastRequestedPermission());
    }

    @Test
    public void unbindClearsBindingsOnce() {
        // The button is found by id, not through a bound field, so it can still be checked after
        // unbinding nulls the fields.
        View send = activity.findViewById(R.id.send_button);
        // A second bind returns an Unbinder. Unbinding nulls the fields and removes the click
        // listeners from send and thanks. A repeat unbind must throw IllegalStateException.
        Unbinder unbinder = ButterKnife.bind(activity);
        unbinder.unbind();
        assertNull(activity.nameEdit);
        assertNull(activity.foodConsumption);
        assertFalse(send.hasOnClickListeners());
        assertFalse(activity.findViewById(R.id.thanks).hasOnClickListeners());
        try {
            unbinder.unbind();
            fail();
        } catch (IllegalStateException expected) {
        }
    }

    private void answer(PermissionsRequest request, int result) {
        // The answer travels through the activity's internal result dispatch under the
        // permission-request prefix, with null data.
        shadowOf(activity).internalCallDispatchActivityResult("@android:requestPermissions:",
                request.requestCode, result, null);
    }

    /**
     * This sets the four text fields in one call. An empty string leaves a field blank.
     */
    private void fill(String name, String dni, String mail, String phone) {
        activity.nameEdit.setText(name);
        activity.dniEdit.setText(dni);
        activity.emailEdit.setText(mail);
        activity.phoneEdit.setText(phone);
    }

    /**
     * This builds a complete cat entry that passes every check, with a valid email.
     */
    private void fillCat(String name) {
        fill(name, "30111222", "nandu@example.com", "1155550000");
        activity.catRadio.performClick();
        tick(activity.catAge.getChildAt(0));
        activity.catWeight.setSelection(2);
        activity.foodConsumption.setSelection(1);
    }

    /**
     * setChecked marks the radio directly instead of clicking it. getChildAt returns a View, so it
     * is cast first.
     */
    private static void tick(View radio) {
        ((RadioButton) radio).setChecked(true);
    }

    private static String text(View radio) {
        // The radio's label is the value expected in the CSV age column.
        return ((RadioButton) radio).getText().toString();
    }

    /** ButterKnife's debounce comes back only when the main looper runs. */
    private void send() {
        // The looper is idled after the click, so the button becomes clickable again for the next
        // send.
        activity.findViewById(R.id.send_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void sendExpecting(String toast) {
        send();
        assertEquals(toast, ShadowToast.getTextOfLatestToast());
        // No dialog means validation stopped before the confirmation step.
        assertNull(ShadowDialog.getLatestDialog());
    }

    private static void dialogButton(DialogAction which) {
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(which).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void touch(int x, int y) {
        // A single ACTION_DOWN with zero timestamps is enough for the activity's touch handling.
        // The event is recycled after dispatch.
        MotionEvent down = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0);
        activity.dispatchTouchEvent(down);
        down.recycle();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
