// Facebook login stand-in; tests sign a profile in with signIn(id, name, email).
package com.facebook;

import java.util.HashMap;

public class AccessToken {
  static HashMap<String, String> profile; // "id", "name", "email" of the signed-in profile, or null
  private final String token;
  public AccessToken(String token) { this.token = token; }
  public String getToken() { return token; }
  public static void signIn(String id, String name, String email) {
    profile = new HashMap<>();
    profile.put("id", id);
    profile.put("name", name);
    profile.put("email", email);
  }
  public static void signOut() { profile = null; }
  public static AccessToken getCurrentAccessToken() {
    return profile == null ? null : new AccessToken("token-" + profile.get("id"));
  }
}
