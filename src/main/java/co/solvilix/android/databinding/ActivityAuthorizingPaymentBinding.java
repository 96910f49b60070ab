/*
 * Wraps the views of the activity_authorizing_payment layout so callers reach the root
 * RelativeLayout and its WebView through typed fields instead of repeated lookups. Both inflate
 * overloads build the view tree and pass it to bind, which casts the root, finds the WebView by ID
 * and throws if it is absent; bind is the only path to the private constructor.
 */
package co.solvilix.android.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import co.solvilix.android.R;

public final class ActivityAuthorizingPaymentBinding implements ViewBinding {

  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final RelativeLayout activityVerfiy3ds;

  @NonNull
  public final WebView authorizingPaymentWebview;

  private ActivityAuthorizingPaymentBinding(@NonNull RelativeLayout rootView,
      @NonNull RelativeLayout activityVerfiy3ds, @NonNull WebView authorizingPaymentWebview) {
    this.rootView = rootView;
    this.activityVerfiy3ds = activityVerfiy3ds;
    this.authorizingPaymentWebview = authorizingPaymentWebview;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityAuthorizingPaymentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityAuthorizingPaymentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflation never attaches here, so the view is added at most once, by the explicit addView
    // below; attachToParent true therefore needs a non-null parent.
    View root = inflater.inflate(R.layout.activity_authorizing_payment, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityAuthorizingPaymentBinding bind(@NonNull View rootView) {
    // The root is itself the activityVerfiy3ds field, so this field and getRoot() return the same
    // object; a root that is not a RelativeLayout throws ClassCastException.
    RelativeLayout activityVerfiy3ds = (RelativeLayout) rootView;

    int id = R.id.authorizing_payment_webview;
    WebView authorizingPaymentWebview = ViewBindings.findChildViewById(rootView, id);
    // A missing WebView stops binding with a NullPointerException whose message carries the
    // resource name looked up from the ID.
    if (authorizingPaymentWebview == null) {
      String missingId = rootView.getResources().getResourceName(id);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    return new ActivityAuthorizingPaymentBinding((RelativeLayout) rootView, activityVerfiy3ds,
        authorizingPaymentWebview);
  }
}
