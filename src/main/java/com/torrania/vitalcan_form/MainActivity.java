/*
 * Runs a full-screen form that records a person's details and a cat or dog profile as one row of a
 * CSV file on external storage. A tap on the send button runs onSendClick, which checks the pet
 * choice, its age and spinner selections and the food spinner, then hands the four text fields to
 * the MagicForm validator. The validator's onSuccess callback opens a confirmation dialog whose
 * positive button calls save. save appends the row, swaps the form for a thanks view that returns
 * after five seconds or on a tap, and resets the inputs through clear.
 */
package com.torrania.vitalcan_form;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.util.Patterns;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.afollestad.materialdialogs.MaterialDialog;

import de.siegmar.fastcsv.writer.CsvAppender;
import de.siegmar.fastcsv.writer.CsvWriter;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.OutputStreamWriter;
import java.nio.charset.StandardCharsets;
import java.util.List;

import julianfalcionelli.magicform.MagicForm;
import julianfalcionelli.magicform.base.FormError;
import julianfalcionelli.magicform.base.FormField;
import julianfalcionelli.magicform.base.ValidationMode;
import julianfalcionelli.magicform.base.ValidatorCallbacks;
import julianfalcionelli.magicform.validation.ValidationNotEmpty;
import julianfalcionelli.magicform.validation.ValidationRegex;

/**
 * Registers itself as the MagicForm listener, so validation results come back to onSuccess and
 * onFailed on this activity.
 */
public class MainActivity extends AppCompatActivity implements ValidatorCallbacks {

    public static final String TAG = MainActivity.class.getCanonicalName();
    protected MagicForm formValidator;
    public static int REQUEST_WRITE_EXTERNAL_STORAGE_PERMISSION = 995620;

    /**
     * ButterKnife fills these view fields in onCreate, so they are null until bind has run.
     */
    @BindView(R.id.name_edit)
    EditText nameEdit;
    @BindView(R.id.dni_edit)
    EditText dniEdit;
    @BindView(R.id.mail_edit)
    EditText emailEdit;
    @BindView(R.id.phone_edit)
    EditText phoneEdit;
    /**
     * formView and thanksView are shown one at a time: save hides the form and shows the thanks
     * view, and onThanksClick reverses that.
     */
    @BindView(R.id.form)
    View formView;
    @BindView(R.id.thanks)
    View thanksView;


    /**
     * The checked button here picks which panel, catCont or dogCont, is shown, and which row
     * layout save writes.
     */
    @BindView(R.id.cat_or_dog_group)
    RadioGroup dogOrCatGroup;
    @BindView(R.id.cat_radio)
    RadioButton catRadio;
    @BindView(R.id.dog_radio)
    RadioButton dogRadio;
    @BindView(R.id.cat_cont)
    View catCont;
    @BindView(R.id.cat_age_group)
    RadioGroup catAge;
    @BindView(R.id.cat_weight)
    Spinner catWeight;
    @BindView(R.id.dog_cont)
    View dogCont;
    @BindView(R.id.dog_age_group)
    RadioGroup dogAge;
    @BindView(R.id.dog_size)
    Spinner dogSize;
    @BindView(R.id.dog_weight)
    Spinner dogWeight;
    @BindView(R.id.food_consumption)
    Spinner foodConsumption;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, otherwise Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN
        );
        setContentView(R.layout.activity_main);

        // Must follow setContentView, because binding looks the views up in the inflated layout.
        ButterKnife.bind(this);
        // The email must match the platform email pattern, and name, dni and phone must not be
        // empty; validate() is only called from onSendClick once the pet checks pass, so these
        // text rules are the last check.
        formValidator = new MagicForm()
                .addField(new FormField(emailEdit)
                        .addValidation(new ValidationRegex(Patterns.EMAIL_ADDRESS).setMessage("Mail inválido")))
                .addField(new FormField(nameEdit).addValidation(
                        new ValidationNotEmpty().setMessage("Campo requerido")
                )).addField(new FormField(dniEdit).addValidation(
                        new ValidationNotEmpty().setMessage("Campo requerido")
                )).addField(new FormField(phoneEdit).addValidation(
                        new ValidationNotEmpty().setMessage("Campo requerido")
                ))
                .setListener(this)
                .setMode(ValidationMode.ON_VALIDATE);
        formValidator.setDeepValidation(true);

        // Asked at startup so write access is settled before save touches external storage.
        askExternalStorageAccess();

        // clearCheck in clear() also fires this listener with -1, which lands in the else branch
        // and shows the dog panel; clear() hides both panels again afterwards.
        dogOrCatGroup.setOnCheckedChangeListener((group, checkedId) -> {
            if (checkedId == catRadio.getId()) {
                catCont.setVisibility(View.VISIBLE);
                dogCont.setVisibility(View.GONE);
            } else {
                catCont.setVisibility(View.GONE);
                dogCont.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Appends one row for the current input, then shows the thanks view and clears the form; any
     * failure outside the inner try is only logged.
     */
    protected void save() {
        try {
            final String path = Environment.getExternalStorageDirectory() + "/vitalcan/";
            final File folder = new File(path);
            // The mkdirs result is not checked; if the folder is still missing, createNewFile
            // throws and the outer catch logs it.
            if (!folder.exists()) folder.mkdirs();
            final String filePath = path + "participantes.csv";
            final File file = new File(filePath);
            // The BOM is written only when the file is first created, so it sits once at the very
            // start and later rows follow it.
            if (!file.exists()) {
                file.createNewFile();
                // UTF8 support with BOM
                final BufferedWriter out = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(file), StandardCharsets.UTF_8));
                out.write('\ufeff');
                out.close();
            }
            final CsvWriter csv = new CsvWriter();
            // Append mode adds each save as a new line, and try-with-resources closes the appender
            // so the row is flushed before success is reported; FileWriter uses the platform
            // charset, which on Android is UTF-8, matching the BOM.
            try (CsvAppender csvAppender = csv.append(new FileWriter(file, true))) {


                String foodBrand = foodConsumption.getSelectedItem().toString();
                // A cat row is name, dni, email, phone, GATO, age, weight, food: eight fields.
                if (dogOrCatGroup.getCheckedRadioButtonId() == catRadio.getId()) {
                    // -1 means no age button is checked, which gives an empty age field.
                    String catAgeStr = catAge.getCheckedRadioButtonId() != -1 ? ((RadioButton) catAge.findViewById(catAge.getCheckedRadioButtonId())).getText().toString() : "";
                    String catWeightStr = catWeight.getSelectedItem().toString();
                    csvAppender.appendLine(
                            nameEdit.getText().toString(),
                            dniEdit.getText().toString(),
                            emailEdit.getText().toString(),
                            phoneEdit.getText().toString(),
                            "GATO",
                            catAgeStr,
                            catWeightStr,
                            foodBrand
                    );
                } else {
                    String dogAgeStr = dogAge.getCheckedRadioButtonId() != -1 ? ((RadioButton) dogAge.findViewById(dogAge.getCheckedRadioButtonId())).getText().toString() : "";
                    String dogWeightStr = dogWeight.getSelectedItem().toString();
                    String dogSizeStr = dogSize.getSelectedItem().toString();
                    // A dog row has nine fields, with size added after the food brand, so cat and
                    // dog rows differ in column count and order.
                    csvAppender.appendLine(
                            nameEdit.getText().toString(),
                            dniEdit.getText().toString(),
                            emailEdit.getText().toString(),
                            phoneEdit.getText().toString(),
                            "PERRO",
                            dogAgeStr,
                            dogWeightStr,
                            foodBrand,
                            dogSizeStr
                    );
                }
            } catch (Exception e) {
                Log.e(TAG, e.toString());
                // The row was not written: the form keeps its input so nothing is lost.
                Toast.makeText(this, "ERROR AL GUARDAR", Toast.LENGTH_LONG).show();
                return;
            }
            // The toast text is built before clear() runs, so it still holds the saved name and
            // dni.
            Toast.makeText(this, nameEdit.getText().toString()
                    + " " + dniEdit.getText().toString() + " guardado!", Toast.LENGTH_LONG).show();
            formView.setVisibility(View.GONE);
            thanksView.setVisibility(View.VISIBLE);
            // The handler is created on the main thread, and after 5000 ms it restores the form
            // even if the thanks view was never tapped; an earlier tap only repeats the same
            // visibility change.
            Handler handler = new Handler();
            handler.postDelayed(() -> runOnUiThread(this::onThanksClick),
                    5000);
            clear();
        } catch (Exception e) {
            Log.e(TAG, e.toString());
        }
    }

    /**
     * Spinners go back to position 0, the entry that onSendClick treats as nothing chosen for the
     * food spinner.
     */
    protected void clear() {
        nameEdit.getText().clear();
        dniEdit.getText().clear();
        emailEdit.getText().clear();
        phoneEdit.getText().clear();
        dogOrCatGroup.clearCheck();
        dogAge.clearCheck();
        dogWeight.setSelection(0);
        dogSize.setSelection(0);
        catAge.clearCheck();
        catWeight.setSelection(0);
        foodConsumption.setSelection(0);
        // Placed after clearCheck, whose listener call would otherwise leave the dog panel
        // visible.
        catCont.setVisibility(View.GONE);
        dogCont.setVisibility(View.GONE);
    }

    /**
     * Bound by ButterKnife to a tap on the thanks view, and also called by the delayed handler in
     * save.
     */
    @OnClick(R.id.thanks)
    protected void onThanksClick() {
        formView.setVisibility(View.VISIBLE);
        thanksView.setVisibility(View.GONE);
    }

    @Override
    public void onSuccess() {
        // Only the positive button calls save; cancelling leaves the form filled so it can be
        // edited and sent again.
        new MaterialDialog.Builder(this)
                .title("NUTRIQUE")
                .content("¿Seguro que desea guardar?")
                .positiveText("GUARDAR")
                .negativeText("CANCELAR")
                .onPositive((dialog, which) -> save()).show();
    }

    @Override
    public void onFailed(List<FormError> errors) {
        // Nothing to do
    }

    /**
     * Checks run in order and the first failure shows its toast and returns false, so the user
     * sees one message at a time; spinners are judged by their item text matching the placeholder
     * "SELECCIONAR".
     */
    protected boolean validateDog() {
        if (dogAge.getCheckedRadioButtonId() == -1) {
            Toast.makeText(this, "SELECCIONA EDAD", Toast.LENGTH_SHORT).show();
            return false;
        } else if ("SELECCIONAR".equals(dogSize.getSelectedItem().toString())) {
            Toast.makeText(this, "SELECCIONA TAMAÑO DE LA RAZA", Toast.LENGTH_SHORT).show();
            return false;
        } else if ("SELECCIONAR".equals(dogWeight.getSelectedItem().toString())) {
            Toast.makeText(this, "SELECCIONA CONDICIÓN", Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }


    protected boolean validateCat() {
        if (catAge.getCheckedRadioButtonId() == -1) {
            Toast.makeText(this, "SELECCIONA EDAD", Toast.LENGTH_SHORT).show();
            return false;
        } else if ("SELECCIONAR".equals(catWeight.getSelectedItem().toString())) {
            Toast.makeText(this, "SELECCIONA CONDICIÓN", Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    /**
     * Chain: pet chosen, then that pet's fields, then the food spinner, then the text fields
     * through the validator; each step stops at the first missing choice with a toast.
     */
    @OnClick(R.id.send_button)
    protected void onSendClick() {
        if (dogOrCatGroup.getCheckedRadioButtonId() != -1) {
            boolean validated = false;
            if (dogOrCatGroup.getCheckedRadioButtonId() == catRadio.getId()) {
                validated = validateCat();
            } else {
                validated = validateDog();
            }
            if (validated) {
                // Position 0 of the food spinner counts as no food chosen.
                if (foodConsumption.getSelectedItemPosition() == 0) {
                    Toast.makeText(this, "SELECCIONA ALIMENTO QUE CONSUME", Toast.LENGTH_SHORT).show();
                } else {
                    // The result arrives asynchronously through onSuccess or onFailed rather than
                    // as a return value.
                    formValidator.validate();
                }
            }
        } else Toast.makeText(this, "SELECCIONA MASCOTA (PERRO O GATO)", Toast.LENGTH_SHORT).show();

    }


    /**
     * Uses the focused view's window token; with no focused view nothing happens.
     */
    public void hideSoftKeyboard() {
        if (getCurrentFocus() != null) {
            InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
            if (inputMethodManager != null)
                inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        }
    }

    /**
     * A press outside the focused text field, found by comparing the raw touch position with the
     * field's global visible rectangle, hides the keyboard and drops focus.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            View view = getCurrentFocus();
            if (view instanceof EditText) {
                Rect r = new Rect();
                view.getGlobalVisibleRect(r);
                int rawX = (int) event.getRawX();
                int rawY = (int) event.getRawY();
                if (!r.contains(rawX, rawY)) {
                    hideSoftKeyboard();
                    view.clearFocus();
                }
            }
        }
        // The event is always passed on, so the tapped view still receives it.
        return super.dispatchTouchEvent(event);
    }

    @Override
    public void onBackPressed() {
        // Sends the task to the background instead of finishing, so the activity and any typed
        // input stay alive.
        moveTaskToBack(true);
    }

    @SuppressWarnings("ResultOfMethodCallIgnored")
    public void askExternalStorageAccess() {
        // Below Android M permissions are granted at install time, so only newer versions need the
        // runtime request.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                String[] permissions = new String[]{
                        Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE};
                requestPermissions(permissions, REQUEST_WRITE_EXTERNAL_STORAGE_PERMISSION);
            }
        }
    }

    /**
     * The request code is not checked. Any result re-runs the check, so the prompt repeats until
     * write access is granted, or until the user denies it for good ("don't ask again").
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE))
            askExternalStorageAccess();
    }
}
