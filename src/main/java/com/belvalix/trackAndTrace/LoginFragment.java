/*
 * Holds the login form. attemptLogin copies the entered email and password and validates them in a
 * fixed order. It then shows a loading overlay and runs a LoginRequest through the SpiceManager of
 * the host activity. LoginRequestListener routes the result: a user closes the login screen, is
 * stored as current user and opens MainActivity; a 401 shows an invalid-credentials toast;
 * cancellation and other failures show a network-error toast. Every outcome hides the overlay
 * first. The fragment also fills the forgot-password and privacy-policy link text.
 */
package com.belvalix.trackAndTrace;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.belvalix.trackAndTrace.model.User;
import com.belvalix.trackAndTrace.request.LoginRequest;
import com.belvalix.trackAndTrace.robospice.BaseRequestListener;
import com.octo.android.robospice.persistence.exception.SpiceException;

import org.springframework.web.client.HttpClientErrorException;

public class LoginFragment extends BaseFragment {

    //todo remove the not used variable
    private String TAG = "LoginFragment";

    /**
     * Set on each attempt and read by validFields.
     */
    private String email;
    private String password;

    private EditText emailView;
    private EditText passwordView;
    private View mLoginFormView;
    private View loadingView;
    private View signInButtonView;


    public LoginFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_login, container, false);
    }


    /**
     * Views are looked up here because getView is only available after onCreateView; attemptLogin
     * relies on these fields being set.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        emailView = (EditText) getView().findViewById(R.id.email);
        setForgotPasswordLink();
        setPrivacyPolicyLink();
        passwordView = (EditText) getView().findViewById(R.id.password);
        passwordView
                .setOnEditorActionListener(new TextView.OnEditorActionListener() {
                    @Override
                    public boolean onEditorAction(TextView textView, int id,
                                                  KeyEvent keyEvent) {
                        // Accepts the custom action id R.id.login, IME_NULL (sent for a hardware
                        // Enter key) and IME_ACTION_DONE; returning true consumes the event.
                        if (id == R.id.login || id == EditorInfo.IME_NULL
                                || id == EditorInfo.IME_ACTION_DONE) {
                            attemptLogin();
                            return true;
                        }
                        return false;
                    }
                });

        mLoginFormView = getView().findViewById(R.id.login_form);
        loadingView = getView().findViewById(R.id.loading_layout);
        signInButtonView = getView().findViewById(R.id.sign_in_button);
        signInButtonView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                attemptLogin();
            }
        });
    }

    public void attemptLogin() {
        // Reset errors.
        emailView.setError(null);
        passwordView.setError(null);

        // Store values at the time of the login attempt.
        email = emailView.getText().toString();
        password = passwordView.getText().toString();

        if (validFields()) {
            showLoadingView();
            performRequest(email, password);
        }
    }

    private void performRequest(String username, String password) {
        // context is the host activity, stored by BaseFragment.onAttach.
        LoginRequest request = new LoginRequest(username, password, context);
        // The user name is the request key, so a cached answer is only given back for the same
        // user, and the cache duration is 60000 ms.
        robospiceProvider.getSpiceManager().execute(request, username,
                60000, new LoginRequestListener());
    }

    /**
     * The chain stops at the first failing check, so at most one field shows an error. The order
     * is email required, email format, password required, password format. For example, an empty
     * email only marks the email field, and the password is not checked.
     */
    private boolean validFields() {
        boolean valid = true;
        if (!ViewHelper.validRequiredField(email, emailView,
                getString(R.string.error_field_required))) {
            valid = false;
        } else if (!ViewHelper.validEmail(email, emailView,
                getString(R.string.error_invalid_email))) {
            valid = false;
        } else if (!ViewHelper.validRequiredField(password, passwordView,
                getString(R.string.error_field_required))) {
            valid = false;
        } else if (!ViewHelper.validPassword(password, passwordView,
                getString(R.string.error_invalid_password))) {
            valid = false;
        }

        return valid;
    }

    private void setForgotPasswordLink() {


        TextView forgotPassword = (TextView) getView().findViewById(R.id.forgot_password);
        // Without LinkMovementMethod the anchor in the HTML text would show but not respond to
        // taps.
        forgotPassword.setMovementMethod(LinkMovementMethod.getInstance());

        String forgotPasswordPath = getString(R.string.forgot_password_path);
        // The format string receives the app domain joined with the path, so it must contain a
        // placeholder for that full address.
        String forgotPasswordLink = getString(R.string.forgot_password_link, getString(R.string.app_domain) + forgotPasswordPath);
        forgotPassword.setText(Html.fromHtml(forgotPasswordLink));

    }

    private void setPrivacyPolicyLink() {
        TextView privacyPolicy = (TextView) getView().findViewById(R.id.privacy_policy);
        privacyPolicy.setMovementMethod(LinkMovementMethod.getInstance());

        String privacyPolicyPath = getString(R.string.privacy_policy_path);
        // Unlike the forgot-password link, only the path is passed, with no domain prefixed.
        String privacyPolicyLink = getString(R.string.privacy_policy_link, privacyPolicyPath);
        privacyPolicy.setText(Html.fromHtml(privacyPolicyLink));
    }

    private void showLoadingView() {
        // Hides the keyboard so it does not cover the overlay.
        ViewHelper.hideKeyboard(getActivity());
        loadingView.setVisibility(View.VISIBLE);
    }

    private void hideLoadingView() {
        loadingView.setVisibility(View.GONE);
    }

    private void successfulLogin(User user) {
        hideLoadingView();
        // A null user only hides the overlay; no message is shown.
        if (user != null) {
            // Finishing the login activity before starting MainActivity keeps Back from returning
            // to the login screen.
            getActivity().finish();
            UserManager.getInstance().setCurrentUser(user);
            Intent intent = new Intent(getActivity(), MainActivity.class);
            startActivity(intent);
        }

    }

    private void invalidLogin() {
        hideLoadingView();
        Toast.makeText(context, R.string.invalid_credentials,
                Toast.LENGTH_LONG).show();
    }

    private void networkError() {
        hideLoadingView();
        Toast.makeText(context, R.string.network_error, Toast.LENGTH_LONG).show();
    }

    /**
     * Each callback calls the BaseRequestListener version first, then updates this fragment's
     * views.
     */
    private class LoginRequestListener extends BaseRequestListener<User> {

        @Override
        public void onRequestSuccess(User user) {
            successfulLogin(user);
        }

        @Override
        public void onUnauthorizedRequest(HttpClientErrorException e) {
            super.onUnauthorizedRequest(e);
            // Only an unauthorized response is reported as wrong credentials.
            invalidLogin();
        }

        @Override
        public void onOtherNetworkException(HttpClientErrorException e) {
            super.onOtherNetworkException(e);
            networkError();
        }

        @Override
        public void onCancelled(SpiceException e) {
            super.onCancelled(e);
            // Cancellation, unknown errors and other HTTP client errors all show the same
            // network-error toast.
            networkError();
        }

        @Override
        public void onUnknownError(SpiceException e) {
            super.onUnknownError(e);
            networkError();
        }

    }

}
