// Facebook login stand-in: no Facebook here.
package com.facebook;

public class FacebookException extends RuntimeException {
  public FacebookException(String message) { super(message); }
}
