/*
 * Holds typed references to the activity_payment_creator layout: its root FrameLayout, an error
 * TextView and a ProgressBar. inflate builds the view tree without attaching it, optionally adds
 * it to a parent, then delegates to bind, which looks up each required child by ID and throws on
 * the first one missing. The root is exposed twice, as getRoot() and as paymentCreatorContainer.
 */
package co.solvilix.android.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import co.solvilix.android.R;

public final class ActivityPaymentCreatorBinding implements ViewBinding {

  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final TextView errorMessage;

  @NonNull
  public final FrameLayout paymentCreatorContainer;

  @NonNull
  public final ProgressBar progressBar;

  private ActivityPaymentCreatorBinding(@NonNull FrameLayout rootView,
      @NonNull TextView errorMessage, @NonNull FrameLayout paymentCreatorContainer,
      @NonNull ProgressBar progressBar) {
    this.rootView = rootView;
    this.errorMessage = errorMessage;
    this.paymentCreatorContainer = paymentCreatorContainer;
    this.progressBar = progressBar;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityPaymentCreatorBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityPaymentCreatorBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false here and calling addView separately keeps a single add; with attachToParent
    // true, parent must not be null.
    View root = inflater.inflate(R.layout.activity_payment_creator, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityPaymentCreatorBinding bind(@NonNull View rootView) {
    // Children are checked in order, so if both are absent only errorMessage is reported, because
    // the first throw ends binding.
    int id = R.id.errorMessage;
    TextView errorMessage = ViewBindings.findChildViewById(rootView, id);
    if (errorMessage == null) {
      String missingId = rootView.getResources().getResourceName(id);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    // No lookup is made for the container: it is the root cast to FrameLayout, so a root of any
    // other type throws ClassCastException.
    FrameLayout paymentCreatorContainer = (FrameLayout) rootView;

    // Reassigning id matters because the error path below builds its message from id, so it names
    // progressBar rather than errorMessage.
    id = R.id.progressBar;
    ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
    if (progressBar == null) {
      String missingId = rootView.getResources().getResourceName(id);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    // The same root object fills both rootView and paymentCreatorContainer.
    return new ActivityPaymentCreatorBinding((FrameLayout) rootView, errorMessage,
        paymentCreatorContainer, progressBar);
  }
}
