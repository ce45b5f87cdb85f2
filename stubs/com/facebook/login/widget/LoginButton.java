// Facebook login stand-in: a click succeeds after AccessToken.signIn, else cancels.
package com.facebook.login.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import com.facebook.*;
import com.facebook.login.LoginResult;
import java.util.List;

public class LoginButton extends Button {
  private FacebookCallback<LoginResult> callback;
  public LoginButton(Context c) { this(c, null); }
  public LoginButton(Context c, AttributeSet attrs) {
    super(c, attrs);
    setOnClickListener(new OnClickListener() {
      public void onClick(View v) {
        // No login screen opens, unlike the SDK: a current token gives success, none gives cancel.
        AccessToken token = AccessToken.getCurrentAccessToken();
        if (callback == null) return;
        if (token == null) callback.onCancel();
        else callback.onSuccess(new LoginResult(token));
      }
    });
  }
  public void setReadPermissions(List<String> permissions) {}
  public void registerCallback(CallbackManager m, FacebookCallback<LoginResult> cb) { callback = cb; }
}
