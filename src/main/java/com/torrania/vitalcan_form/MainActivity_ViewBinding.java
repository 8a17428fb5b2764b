/*
 * Connects MainActivity's view fields and click methods to the views of its layout, and
 * disconnects them again. The constructor looks up each id under a source view and installs
 * listeners for the thanks and send views. A missing view or one of the wrong type makes the
 * lookup fail, and the failure carries the quoted field description. unbind() nulls the target's
 * fields and removes both listeners; a second call throws.
 */
package com.torrania.vitalcan_form;

import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class MainActivity_ViewBinding implements Unbinder {
  /**
   * Kept until unbind; null marks the bindings as cleared.
   */
  private MainActivity target;

  /**
   * The two clickable views are kept so unbind can detach their listeners.
   */
  private View thanksButton;
  private View sendButton;

  @UiThread
  public MainActivity_ViewBinding(MainActivity target) {
    // Searches from the window's decor view, so the activity's content must already be set when
    // this runs.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public MainActivity_ViewBinding(final MainActivity target, View source) {
    this.target = target;

    View view;
    target.nameEdit = Utils.findRequiredViewAsType(source, R.id.name_edit, "field 'nameEdit'", EditText.class);
    target.dniEdit = Utils.findRequiredViewAsType(source, R.id.dni_edit, "field 'dniEdit'", EditText.class);
    target.emailEdit = Utils.findRequiredViewAsType(source, R.id.mail_edit, "field 'emailEdit'", EditText.class);
    target.phoneEdit = Utils.findRequiredViewAsType(source, R.id.phone_edit, "field 'phoneEdit'", EditText.class);
    target.formView = Utils.findRequiredView(source, R.id.form, "field 'formView'");
    // The thanks view is both a field and the click source for onThanksClick.
    view = Utils.findRequiredView(source, R.id.thanks, "field 'thanksView' and method 'onThanksClick'");
    target.thanksView = view;
    thanksButton = view;
    // Wrapping the call in DebouncingOnClickListener filters rapid repeated taps before they reach
    // the activity.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onThanksClick();
      }
    });
    target.dogOrCatGroup = Utils.findRequiredViewAsType(source, R.id.cat_or_dog_group, "field 'dogOrCatGroup'", RadioGroup.class);
    target.catRadio = Utils.findRequiredViewAsType(source, R.id.cat_radio, "field 'catRadio'", RadioButton.class);
    target.dogRadio = Utils.findRequiredViewAsType(source, R.id.dog_radio, "field 'dogRadio'", RadioButton.class);
    target.catCont = Utils.findRequiredView(source, R.id.cat_cont, "field 'catCont'");
    target.catAge = Utils.findRequiredViewAsType(source, R.id.cat_age_group, "field 'catAge'", RadioGroup.class);
    target.catWeight = Utils.findRequiredViewAsType(source, R.id.cat_weight, "field 'catWeight'", Spinner.class);
    target.dogCont = Utils.findRequiredView(source, R.id.dog_cont, "field 'dogCont'");
    target.dogAge = Utils.findRequiredViewAsType(source, R.id.dog_age_group, "field 'dogAge'", RadioGroup.class);
    target.dogSize = Utils.findRequiredViewAsType(source, R.id.dog_size, "field 'dogSize'", Spinner.class);
    target.dogWeight = Utils.findRequiredViewAsType(source, R.id.dog_weight, "field 'dogWeight'", Spinner.class);
    target.foodConsumption = Utils.findRequiredViewAsType(source, R.id.food_consumption, "field 'foodConsumption'", Spinner.class);
    // The send button has no field of its own; only its click handler is wired.
    view = Utils.findRequiredView(source, R.id.send_button, "method 'onSendClick'");
    sendButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSendClick();
      }
    });
  }

  @Override
  public void unbind() {
    MainActivity target = this.target;
    // Reading target before nulling it lets a second unbind be detected and rejected.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.nameEdit = null;
    target.dniEdit = null;
    target.emailEdit = null;
    target.phoneEdit = null;
    target.formView = null;
    target.thanksView = null;
    target.dogOrCatGroup = null;
    target.catRadio = null;
    target.dogRadio = null;
    target.catCont = null;
    target.catAge = null;
    target.catWeight = null;
    target.dogCont = null;
    target.dogAge = null;
    target.dogSize = null;
    target.dogWeight = null;
    target.foodConsumption = null;

    // Removing the listeners stops these views from calling into the activity after unbind.
    thanksButton.setOnClickListener(null);
    thanksButton = null;
    sendButton.setOnClickListener(null);
    sendButton = null;
  }
}
