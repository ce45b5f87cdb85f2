// Facebook login stand-in: no Facebook here.
package com.facebook;

public interface FacebookCallback<T> {
  void onSuccess(T result);
  void onCancel();
  void onError(FacebookException error);
}
