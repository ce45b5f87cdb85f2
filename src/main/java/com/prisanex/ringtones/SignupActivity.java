/*
 * Collects an email and password and logs in against the backend's login endpoint, handing the
 * result back to LoginActivity. The button handler validates the fields and calls login(). On
 * success, login() saves the user through PrefrencesMngr, returns RESULT_OK and finishes, and the
 * caller turns that into its own login. signup() posts name, email and password to the register
 * endpoint instead and finishes with result code 1234. The action bar's up arrow behaves like
 * Back.
 */
package com.prisanex.ringtones;

import android.app.ProgressDialog;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;
import com.prisanex.ringtones.Entities.User;
import com.prisanex.ringtones.Prefrences.PrefrencesMngr;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class SignupActivity extends AppCompatActivity {
    Button signup;
    EditText emailEdtxt, passwordEdtxt, nameEdtxt, passwordConfEdtxt;
    /**
     * Copied from the inputs on each button click; name and passwordConf are read but not
     * validated.
     */
    String email, password, name, passwordConf;

    ActionBar actionBar;
    ProgressDialog progressDialog;
    PrefrencesMngr preferences;
    RequestQueue requestQueue;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_signup);
        TextView signinLbl = findViewById(R.id.signin_lbl);
        Typeface fontAndrogyne = Typeface.createFromAsset(getAssets(), "fonts/androgyne.ttf");
        signinLbl.setTypeface(fontAndrogyne);

        actionBar = getSupportActionBar();
        // Shows the up arrow, which onOptionsItemSelected turns into a back press.
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowHomeEnabled(true);

        nameEdtxt = findViewById(R.id.name);
        emailEdtxt = findViewById(R.id.email);
        passwordEdtxt = findViewById(R.id.password);
        passwordConfEdtxt = findViewById(R.id.password_conf);
        signup = findViewById(R.id.signup_btn);

        ImageView background = findViewById(R.id.background);

        preferences = new PrefrencesMngr(this);
        requestQueue = Volley.newRequestQueue(this);

        signup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                name = nameEdtxt.getText().toString();
                email = emailEdtxt.getText().toString();
                password = passwordEdtxt.getText().toString();
                passwordConf = passwordConfEdtxt.getText().toString();

                // Only email and password are required; "> 5" means at least 6 characters, so
                // "abcde" is refused and "abcdef" goes to login().
                if (!email.equals("") && !password.equals("")) {
                    if (password.length() > 5) {
                        // login
                        login();
                    } else {
                        print("Password must be at least 6 characters");
                    }
                } else {
                    print("Please fill all fields");
                }
            }
        });

        // background image
        Picasso.with(this).load(R.drawable.login_bg).
                error(R.drawable.blue_btn).
                memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE).
                into(background);

        // Created at the end of onCreate; the click handler can only run after onCreate returns,
        // so login() always finds it set.
        progressDialog = new ProgressDialog(this);
        progressDialog.setTitle("Loading...");
    }

    /**
     * Registers name, email and password. On a "success" status it reads the user from the
     * "message" object, saves it, finishes with result code 1234, and shows the server's message
     * otherwise; a JSON parsing error is only logged.
     */
    private void signup() {
        HashMap<String, String> paramenters = new HashMap<>();
        paramenters.put("name", name);
        paramenters.put("email", email);
        paramenters.put("password", password);
        progressDialog.show();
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
                                JSONObject userData = response.getJSONObject("message");
                                user.setId(userData.getString("id"));
                                user.setName(userData.getString("name"));
                                user.setEmail(userData.getString("email"));
                                user.setImg(userData.getString("img"));

                                preferences.save(user);
                                // Result code 1234 is not RESULT_OK, which is the only code
                                // LoginActivity's onActivityResult acts on.
                                setResult(1234);
                                finish();
                            } else {
                                progressDialog.dismiss();
                                // unable to signup
                                print(response.getString("message"));
                            }
                        } catch (JSONException e) {
                            progressDialog.dismiss();
                            Log.e("Response", "Err: " + e.toString());
                            e.printStackTrace();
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
     * Posts email and password. On "success" it builds a User from the "message" object (id, name,
     * email, img), saves it, returns RESULT_OK and finishes; otherwise it shows the server's
     * message.
     */
    private void login() {
        HashMap<String, String> paramenters = new HashMap<>();
        paramenters.put("email", email);
        paramenters.put("password", password);
        progressDialog.show();
        JsonObjectRequest loginRequest = new JsonObjectRequest(Request.Method.POST,
                "https://api.example/ringx/services/login.php",
                new JSONObject(paramenters),
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // Dismissed before parsing, so every reply closes the dialog, even one
                        // that fails to parse.
                        progressDialog.dismiss();
                        try {
                            if (response.getString("status").equalsIgnoreCase("success")) {

                                User userLogin = new User();
                                JSONObject userData = response.getJSONObject("message");
                                userLogin.setId(userData.getString("id"));
                                userLogin.setName(userData.getString("name"));
                                userLogin.setEmail(userData.getString("email"));
                                userLogin.setImg(userData.getString("img"));

                                preferences.save(userLogin);

                                // RESULT_OK together with LoginActivity's request code is what
                                // makes the caller run doLogin.
                                setResult(RESULT_OK);
                                finish();
                            } else {
                                print(response.getString("message"));
                            }
                        } catch (JSONException e) {
                            Log.e("Response", "Err: " + e.toString());
                            e.printStackTrace();
                            print("Unable to login try again");
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        progressDialog.dismiss();
                        Log.e("Response", "Err: " + error.toString());
                        error.printStackTrace();
                        print("Unable to login try again");
                    }
                }
        );

        requestQueue.add(loginRequest);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow acts as Back; since no result is set on that path, the caller receives
        // RESULT_CANCELED and does not log in.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }


    /**
     * Long toast shared by validation, server and network messages on this screen.
     */
    private void print(String msg){
        Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
    }
}
