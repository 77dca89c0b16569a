/*
 * Alert dialog that shows the is_false layout and closes itself about one second after it is
 * created.
 */
package com.taldedex.view;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;

import com.taldedex.R;

import java.util.Timer;
import java.util.TimerTask;

public class IsFalseDialog extends AlertDialog {

  /**
   * This field is never assigned, and the second constructor ignores otherContext.
   */
  private Context context;

  public IsFalseDialog(Context context, int theme) {
    super(context, theme);
  }

  public IsFalseDialog(Context context, Context otherContext) {
    super(context);
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    this.setContentView(R.layout.is_false);

    // Each onCreate makes a new Timer that runs the task once after 1000 ms. Cancelling the timer
    // inside the task ends the timer's thread.
    final Timer timer = new Timer();
    timer.schedule(new TimerTask() {
        @Override
        public void run() {
          dismiss();
          timer.cancel();
        }
    }, 1000);
  }
}
