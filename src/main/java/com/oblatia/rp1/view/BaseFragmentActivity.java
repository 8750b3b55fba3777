/*
 * A lighter base for screens built on FragmentActivity. It repeats BaseActivity's create, start
 * and resume calls to f, without the toolbar, the user-active flag or the delayed cleanup.
 */
package com.oblatia.rp1.view;

import android.os.Bundle;
import android.support.v4.app.f;
import android.support.v4.app.FragmentActivity;
import android.view.View;

public abstract class BaseFragmentActivity extends FragmentActivity {
   protected void onCreate(Bundle savedInstanceState) {
      this.initialize(savedInstanceState, true);
   }

   protected final void initialize(Bundle savedInstanceState, boolean sendHelpButton) {
      super.onCreate(savedInstanceState);
      f.a(this, sendHelpButton);
   }

   protected void onStart() {
      super.onStart();
      f.b(this);
   }

   protected void onResume() {
      super.onResume();
      f.c(this);
   }

   /**
    * This overload takes a View so that a layout's onClick attribute can trigger Back.
    */
   public void onBackPressed(View v) {
      this.onBackPressed();
   }
}
