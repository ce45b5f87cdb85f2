/*
 * Runs the app's entry sign-in screen, offering email sign-up, Facebook login, a hand-off to
 * SignupActivity for email/password login, or a skip straight to MainActivity. Email sign-up is
 * two chained POSTs: checkUserNameThenSignup sends the user name, and only an "ok" status leads on
 * to signup(), which registers the account. Facebook login fetches the profile through the Graph
 * API, builds userLogin, and posts it in uploadFBDataAndLogin. Every successful path saves the
 * user through PrefrencesMngr and ends in doLogin. The form values and the progress dialog are
 * fields shared between the click handler and these network callbacks.
 */
package com.prisanex.ringtones;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;
import com.pushbots.push.Pushbots;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;
import com.prisanex.ringtones.Entities.User;
import com.prisanex.ringtones.Prefrences.PrefrencesMngr;

import java.util.Arrays;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends AppCompatActivity implements View.OnClickListener {
    Button loginBtn, signupBtn;
    Button fbSignupBtn, skipBtn;
    LoginButton fbLoginBtn;
    EditText userNameEdtxt, emailEdtxt, passwordEdtxt;
    /**
     * Form values copied from the inputs on a sign-up click and read later by
     * checkUserNameThenSignup and signup(); previousUserName takes the checked name once the
     * server replies.
     */
    String userName, email, password, previousUserName;
    ProgressDialog progressDialog;
    GetData getData;

    // background & font
    ImageView background;
    Typeface fontAndrogyne;

    // suggest
    LinearLayout userNameSuggestWrapper;
    TextView userNameTaken, userNameSuggest;
    ProgressBar chkUsernameLoader;

    PrefrencesMngr preferences;
    /**
     * Built from the Facebook Graph reply, then partly overwritten with the ids and values the
     * backend returns in uploadFBDataAndLogin.
     */
    User userLogin;
    RequestQueue requestQueue;

    /**
     * Receives the Facebook login result only after onActivityResult forwards it.
     */
    CallbackManager fbCallbackManager;
    /**
     * fbAccessToken comes from the login result; fbUserId, fbName and fbEmail are filled in the
     * Graph callback before userLogin is built.
     */
    String fbAccessToken, fbUserId, fbName, fbEmail, fbDP;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before setContentView, which inflates the Facebook LoginButton from the layout.
        FacebookSdk.sdkInitialize(getApplicationContext());
        AppEventsLogger.activateApp(this);

        Pushbots.sharedInstance().init(this);
        setContentView(R.layout.activity_login);

        preferences = new PrefrencesMngr(this);
        getData = new GetData(this);
        requestQueue = Volley.newRequestQueue(this);

        getSupportActionBar().hide();
        // The form strings start empty rather than null, so the equals("") checks in onClick can
        // be called on them.
        password = "";
        email = "";
        userName = "";
        previousUserName = "";

        TextView signupLbl = findViewById(R.id.signup_lbl);
        fontAndrogyne  = Typeface.createFromAsset(getAssets(), "fonts/androgyne.ttf");
        signupLbl.setTypeface(fontAndrogyne );

        userNameEdtxt = findViewById(R.id.user_name);
        emailEdtxt = findViewById(R.id.email);
        passwordEdtxt = findViewById(R.id.password);


        chkUsernameLoader = findViewById(R.id.check_user_name_loader);
        userNameSuggestWrapper = findViewById(R.id.user_name_suggest_wrapper);
        userNameTaken = findViewById(R.id.user_name_taken);
        userNameSuggest= findViewById(R.id.user_name_suggest);

        loginBtn = findViewById(R.id.login_btn);
        signupBtn = findViewById(R.id.signup_btn);
        fbSignupBtn = findViewById(R.id.fb_signup);
        skipBtn = findViewById(R.id.skip_btn);

        fbLoginBtn = findViewById(R.id.fb_login_button);

        background = findViewById(R.id.background);

        loginBtn.setOnClickListener(this);
        signupBtn.setOnClickListener(this);
        fbSignupBtn.setOnClickListener(this);
        skipBtn.setOnClickListener(this);

        progressDialog = new ProgressDialog(this);
        progressDialog.setTitle("Loading...");


        // facebook login
        fbLoginBtn.setReadPermissions(Arrays.asList("public_profile", "email"));
        fbCallbackManager = CallbackManager.Factory.create();
        fbLoginBtn.registerCallback(fbCallbackManager, new FacebookCallback<LoginResult>() {

            @Override
            public void onSuccess(LoginResult loginResult) {
                fbAccessToken = loginResult.getAccessToken().getToken();
                Log.d("LoginActivity", "FB login success");

                // The /me request runs asynchronously, so onSuccess returns at once and the rest
                // of the login continues in onCompleted.
                GraphRequest request = GraphRequest.newMeRequest(loginResult.getAccessToken(), new GraphRequest.GraphJSONObjectCallback() {
                    @Override
                    public void onCompleted(JSONObject object, GraphResponse response) {
                        Log.i("LoginActivity", response.toString());
                        // A null object means the Graph call failed; the user sees a toast and
                        // nothing is uploaded.
                        if (object == null) {
                            // the graph request failed
                            print("Unable to login try again");
                            return;
                        }

                        try {
                            fbUserId = object.getString("id");

                            if (object.has("name")) {
                                fbName = object.getString("name");
                            } else {
                                // Fallback display name when the profile has no name.
                                fbName = "Mr. Guest";
                            }

                            // Placeholder email used unless the Graph reply contains an "email"
                            // field.
                            fbEmail = "example@email.com";
                            if (object.has("email")) {
                                fbEmail = object.getString("email");
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        } finally {

                            // Inside finally, so this block runs whether or not the parsing above
                            // threw; it uses whatever the fb fields hold at that point.
                            userLogin = new User();
                            userLogin.setId(fbUserId);
                            userLogin.setName(fbName);
                            userLogin.setEmail(fbEmail);
                            userLogin.setImg("http://graph.facebook.com/" + fbUserId + "/picture?type=large");

                            uploadFBDataAndLogin();

                        }
                    }
                });
                Bundle parameters = new Bundle();
                // Limits the /me reply to these fields; only id, name and email are read.
                parameters.putString("fields", "id,name,email,gender,birthday");
                request.setParameters(parameters);
                request.executeAsync();
            }

            @Override
            public void onCancel() {
                Log.d("LoginActivity", "Login Cancelled");
            }

            @Override
            public void onError(FacebookException error) {
                Log.e("LoginActivity", "Err: " + error.toString());
                error.printStackTrace();
            }
        });


        // background image
        Picasso.with(this).load(R.drawable.login_bg).
                error(R.drawable.blue_btn).
                memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE).
                into(background);

    }


    // check if username is available, if username not available, do not signup
    // else signup
    private void checkUserNameThenSignup() {

        // Clears any suggestion left from an earlier check before the new one starts.
        userNameSuggestWrapper.setVisibility(View.GONE);

        HashMap<String, String> params = new HashMap<>();
        params.put("user_name", userName);

        Log.d("Response", "Checking: " + userName);
        // The dialog shown here stays up if the name is free, because signup() takes over the same
        // dialog and dismisses it in its own callbacks.
        progressDialog.show();

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST,
                "https://api.example/ringx/services/register.php",
                new JSONObject(params),
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        Log.d("Response", response.toString());
                        try {
                            previousUserName = userName;
                            // Any status other than "ok" (case is ignored) counts as a name that
                            // is not available, and the server's message is shown as the
                            // suggestion text.
                            if (!response.getString("status").equalsIgnoreCase("ok")) {
                                userNameSuggestWrapper.setVisibility(View.VISIBLE);
                                userNameSuggest.setText(response.getString("message"));
                                progressDialog.hide();
                            } else {
                                // username available, signup
                                signup();
                            }

                            // The loader and the name field are reset on every path: after either
                            // branch here, in the catch, and in the error listener.
                            chkUsernameLoader.setVisibility(View.GONE);
                            userNameEdtxt.setEnabled(true);
                        } catch (Exception e) {
                            chkUsernameLoader.setVisibility(View.GONE);
                            userNameEdtxt.setEnabled(true);
                            Log.e("Response", e.toString());
                            e.printStackTrace();
                            progressDialog.hide();
                            print("Unable to signup");
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        chkUsernameLoader.setVisibility(View.GONE);
                        userNameEdtxt.setEnabled(true);
                        Log.e("Response", error.toString());
                        error.printStackTrace();
                        progressDialog.hide();
                        print("Unable to signup");
                    }
                }
        );

        requestQueue.add(jsonObjectRequest);

    }

    @Override
    public void onClick(View v) {
        int btn = v.getId();

        // Dispatches on the id of the clicked view; the four buttons registered in onCreate all
        // land here.
        switch (btn) {

            case R.id.signup_btn:

                userName = userNameEdtxt.getText().toString();
                email = emailEdtxt.getText().toString();
                password = passwordEdtxt.getText().toString();

                // Checks run in this order, so "ab c" with an empty password shows the space
                // message first; a 5-character password such as "12345" is refused and a
                // 6-character one passes.
                if (userName.contains(" ")) {
                    print("Username must not contain space");
                } else if (userName.equals("") || email.equals("") || password.equals("")) {
                    print("Please enter both email & password");
                } else if (password.length() < 6) {
                    print("Password must be at least 6 character long");
                } else {
                    // signup
                    checkUserNameThenSignup();
                }
                break;

            case R.id.login_btn:

                // Opens SignupActivity for a result; onActivityResult calls doLogin when it comes
                // back with RESULT_OK and this request code.
                startActivityForResult(new Intent(this, SignupActivity.class), URLs.signupReqCode);
                break;

            case R.id.fb_signup:
                // The custom button starts the hidden LoginButton's flow, so the result still
                // reaches the callback registered in onCreate.
                fbLoginBtn.performClick();
                break;

            case R.id.skip_btn:
                // Enters the app without saving any user; finish() keeps this screen out of the
                // back stack.
                startActivity(new Intent(this, MainActivity.class));
                this.finish();
                break;

            default:
                break;
        }

    }

    /**
     * Registers the account once the name check has passed. On a "success" status it reads the
     * user from the "message" object, saves it and calls doLogin. Otherwise it shows the server's
     * message. Every path dismisses the dialog opened in checkUserNameThenSignup.
     */
    private void signup() {
        HashMap<String, String> paramenters = new HashMap<>();
        paramenters.put("name", userName);
        paramenters.put("email", email);
        paramenters.put("password", password);

        JsonObjectRequest signupRequest = new JsonObjectRequest(Request.Method.POST,
                "https://api.example/ringx/services/register.php",
                new JSONObject(paramenters),
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            if (response.getString("status").equalsIgnoreCase("success")) {
                                progressDialog.dismiss();

                                User user = new User();
                                // Here "message" is a JSON object with id, name, email and img; a
                                // missing key throws JSONException and is reported as "Failed to
                                // register".
                                JSONObject userData = response.getJSONObject("message");
                                user.setId(userData.getString("id"));
                                user.setName(userData.getString("name"));
                                user.setEmail(userData.getString("email"));
                                user.setImg(userData.getString("img"));

                                preferences.save(user);
                                doLogin();
                            } else {
                                progressDialog.dismiss();
                                // unable to signup
                                print(response.getString("message"));
                            }
                        } catch (JSONException e) {
                            progressDialog.dismiss();
                            Log.e("Response", "Err: " + e.toString());
                            e.printStackTrace();
                            print("Failed to register");
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        progressDialog.dismiss();
                        Log.e("Response", "Err: " + error.toString());
                        error.printStackTrace();
                        print("Failed to register");
                    }
                }
        );
        requestQueue.add(signupRequest);
    }

    /**
     * Starts MainActivity, asks GetData to download favourites, then finishes so Back does not
     * return to the login screen.
     */
    private void doLogin() {
        startActivity(new Intent(this, MainActivity.class));
        getData.downloadFavorites();
        finish();
    }

    /**
     * Needs userLogin already built by the Graph callback. It posts the Facebook id, name, email
     * and picture URL. On "success" it takes the first element of the "message" array, copies its
     * id, name and email into userLogin (the picture URL is kept), saves it and logs in.
     */
    private void uploadFBDataAndLogin() {

        progressDialog.show();

        HashMap<String, String> loginParam = new HashMap<>();
        loginParam.put("id", userLogin.getId());
        loginParam.put("name", userLogin.getName());
        loginParam.put("email", userLogin.getEmail());
        loginParam.put("img", userLogin.getImg());
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST,
                "https://api.example/ringx/services/facebook_login.php",
                new JSONObject(loginParam),
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // Dismissed before parsing, so the dialog closes whatever the reply
                        // contains.
                        progressDialog.dismiss();
                        try {
                            String status = response.getString("status");
                            if (status.equalsIgnoreCase("success")) {

                                JSONObject userData = response.getJSONArray("message").getJSONObject(0);
                                userLogin.setId(userData.getString("id"));
                                userLogin.setName(userData.getString("name"));
                                userLogin.setEmail(userData.getString("email"));

                                preferences.save(userLogin);

                                // do login
                                doLogin();

                            } else {
                                // On failure the raw status string itself is shown to the user.
                                print(status);
                            }

                        } catch (Exception e) {
                            Log.e("Response", "Err: " + e.toString());
                            e.printStackTrace();
                            print("Unable to login try again");
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        progressDialog.hide();
                        Log.e("Response", "Err: " + error.toString());
                        error.printStackTrace();
                        print("Unable to login try again");
                    }
                }
        );

        requestQueue.add(request);

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // facebook callback manager
        fbCallbackManager.onActivityResult(requestCode, resultCode, data);


        // Only a RESULT_OK from the SignupActivity request logs in; other codes, including a plain
        // back press, are ignored here.
        if (resultCode == RESULT_OK && requestCode == URLs.signupReqCode) {
            doLogin();
        }
    }


    /**
     * Shows a long toast; used for every validation and network message on this screen.
     */
    private void print(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
    }
}
