/*
 * Runs phone-number sign-in in two steps on one screen. It inflates a phone-number view and an OTP
 * view, pins both to the top of the root layout, and shows one or the other according to
 * loginModel.page. Submitting a number starts Firebase phone verification. onCodeSent stores the
 * verification id and switches to the OTP page, while onVerificationCompleted signs in at once. A
 * typed OTP is joined with the stored id into a credential. A successful sign-in broadcasts
 * Constants.LOGIN_SUCCESSFUL locally, calls FireBaseDBUtils.storeDeviceId and finishes; the
 * failure callbacks call hideLoader so input works again.
 */
package com.sa30.office.Login

import android.content.Intent
import android.os.Bundle
import android.support.constraint.ConstraintLayout
import android.support.constraint.ConstraintSet
import android.support.v4.content.LocalBroadcastManager
import android.support.v7.app.AppCompatActivity
import android.text.SpannableStringBuilder
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import android.widget.Button
import android.widget.EditText
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast
import com.google.firebase.FirebaseException
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.PhoneAuthCredential
import com.google.firebase.auth.PhoneAuthProvider
import com.sa30.office.Constants.Constants
import com.sa30.office.DB.FireBaseDBUtils
import com.sa30.office.R
import java.util.concurrent.TimeUnit

class LoginActivity : AppCompatActivity() {

    /**
     * loginModel.page is the shared state that decides which sub-view is visible, which
     * empty-field toast appears and what the phone button does; it starts at PHONE_NUMBER.
     */
    private val loginModel = LoginModel()

    /**
     * Set only by onCodeSent; signInWithCode builds no credential while it is still null.
     */
    var verificationIdRecieved: String? = null


    /**
     * Passed to verifyPhoneNumber, which reports each outcome of the verification request through
     * these overrides.
     */
    private var mCallbacks: PhoneAuthProvider.OnVerificationStateChangedCallbacks = object : PhoneAuthProvider.OnVerificationStateChangedCallbacks() {

        // Firebase calls this when the number is verified without the user typing a code, for
        // example from an automatically read SMS, so sign-in starts directly and the page state is
        // never switched.
        override fun onVerificationCompleted(credential: PhoneAuthCredential) {
            Log.d("authProvider", "PhoneAuthCredential")
            signInWithPhoneAuthCredential(credential)
        }

        // The error text goes into the phone view's label; the safe calls skip this silently if
        // either view is missing. hideLoader then restores touch so the user can retry.
        override fun onVerificationFailed(e: FirebaseException) {
            Log.d("authProvider", "ForceResendingToken")
            // Show a message and update the UI
            this@LoginActivity.findViewById<ConstraintLayout>(R.id.login_with_phone_number_view)?.let {
                it.findViewById<TextView>(R.id.invalide_phone_number_textview)?.let{ textview->
                    textview.setText(e.localizedMessage)
                }
            }

            hideLoader()
        }

        override fun onCodeSent(verificationId: String?, token: PhoneAuthProvider.ForceResendingToken?) {
            // The SMS verification code has been sent to the provided phone number, we
            // now need to ask the user to enter the code and then construct a credential
            // by combining the code with a verification ID.
            Log.d("authProvider", "ForceResendingToken")
            // The id must be stored before switchPageState shows the OTP page, because the OTP
            // button needs it in signInWithCode.
            verificationIdRecieved = verificationId
            hideLoader()
            switchPageState()


        }

        override fun onCodeAutoRetrievalTimeOut(verificationId: String?) {
            // Only logs; the page state and the stored id are left unchanged.
            super.onCodeAutoRetrievalTimeOut(verificationId)
            Log.d("authProvider", "verificationId")
        }
    }

    /**
     * FLAG_NOT_TOUCHABLE stops every tap from reaching the activity, so nothing can be submitted
     * twice, until hideLoader clears the flag.
     */
    private fun showLoader(){
        findViewById<ProgressBar>(R.id.loading_progressBar).let {
            it.visibility = View.VISIBLE
        }
        window.setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE)
    }

    private fun hideLoader(){
        findViewById<ProgressBar>(R.id.loading_progressBar).let {
            it.visibility = View.GONE
        }
        window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE)
    }

    /**
     * Left empty so the back button does nothing; this screen closes only through the finish()
     * calls after sign-in.
     */
    override fun onBackPressed() {
    }

    /**
     * Both sub-views must be added before showPage runs, because showPage changes the visibility
     * of phoneNumberView and otpVerificationView, which stay null until the add methods assign
     * them.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.login)

        addLoginView()
        addOTPVerificationView()

        hideLoader()
        showPage()

        localization()
    }



    /**
     * Assigned at the end of addLoginView; showPage reads it through safe calls.
     */
    private var phoneNumberView: View? = null

    private fun addLoginView() {

        val phoneNumberView = loadPhoneNumberLoginLayout()
        // A MATCH_CONSTRAINT width combined with the left and right connections below makes the
        // view span the full width of the root.
        val params = ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_CONSTRAINT,
            ConstraintLayout.LayoutParams.WRAP_CONTENT)
        phoneNumberView.layoutParams = params
        this@LoginActivity.findViewById<ConstraintLayout>(R.id.loginActivity).addView(phoneNumberView)

        val constraintSet = ConstraintSet()
        /*This will clone your existing layout constraint to prevent re-creating
        all the full layout constraint that were set using IDE*/
        constraintSet.clone(this@LoginActivity.findViewById<ConstraintLayout>(R.id.loginActivity))
        // Top, left and right are pinned with zero margin. addOTPVerificationView adds the same
        // constraints, so the two views overlap and visibility alone decides which one is seen.
        constraintSet.connect(phoneNumberView.id,
            ConstraintSet.TOP,
            this@LoginActivity.findViewById<ConstraintLayout>(R.id.loginActivity).id,
            ConstraintSet.TOP,
            0)
        constraintSet.connect(phoneNumberView.id,
            ConstraintSet.LEFT,
            this@LoginActivity.findViewById<ConstraintLayout>(R.id.loginActivity).id,
            ConstraintSet.LEFT,
            0)
        constraintSet.connect(phoneNumberView.id,
            ConstraintSet.RIGHT,
            this@LoginActivity.findViewById<ConstraintLayout>(R.id.loginActivity).id,
            ConstraintSet.RIGHT,
            0)


        constraintSet.applyTo(this@LoginActivity.findViewById<ConstraintLayout>(R.id.loginActivity))

        this.phoneNumberView = phoneNumberView

        // The button branches on the page. On PHONE_NUMBER it starts verification; on any other
        // page it passes the field's text to signInWithCode as a code.
        phoneNumberView.findViewById<Button>(R.id.verify_phone_number_btn).let{ clickView ->
            clickView.setOnClickListener(object : View.OnClickListener{
                override fun onClick(p0: View?) {
                    phoneNumberView.findViewById<EditText>(R.id.phone_number_input_view).let {textView->
                        if(textView.text.length == 0) {
                            showToastForEmptyTextField()
                        } else {
                            showLoader()
                            var phoneNumber = phoneNumberView.findViewById<EditText>(R.id.phone_number_input_view).text.toString()
                            // Example: "12345" becomes "+9112345". A '+' anywhere in the text
                            // counts, so "12+3" is sent unchanged.
                            if (!phoneNumber.contains("+")) {
                                /*Hard coded for +91 country code*/
                                phoneNumber = "+91$phoneNumber"
                            }
                            if(loginModel.page == LoginPage.PHONE_NUMBER) {
                                // 60-second timeout. Passing the activity scopes the callbacks to
                                // this activity.
                                PhoneAuthProvider.getInstance().verifyPhoneNumber(
                                    phoneNumber,
                                    60,
                                    TimeUnit.SECONDS,
                                    this@LoginActivity,
                                    mCallbacks)
                            } else {
                                signInWithCode(phoneNumberView.findViewById<EditText>(R.id.phone_number_input_view).text.toString())
                            }
                        }
                    }
                }
            })
        }
    }


    /**
     * Assigned at the end of addOTPVerificationView.
     */
    private var otpVerificationView: View? = null

    private fun addOTPVerificationView() {
        val otpVerificationView = loadOtpVerificationLayout()
        val params = ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_CONSTRAINT,
            ConstraintLayout.LayoutParams.WRAP_CONTENT)
        otpVerificationView.layoutParams = params
        this@LoginActivity.findViewById<ConstraintLayout>(R.id.loginActivity).addView(otpVerificationView)

        val constraintSet = ConstraintSet()
        /*This will clone your existing layout constraint to prevent re-creating
        all the full layout constraint that were set using IDE*/
        constraintSet.clone(this@LoginActivity.findViewById<ConstraintLayout>(R.id.loginActivity))
        constraintSet.connect(otpVerificationView.id,
            ConstraintSet.TOP,
            this@LoginActivity.findViewById<ConstraintLayout>(R.id.loginActivity).id,
            ConstraintSet.TOP,
            0)
        constraintSet.connect(otpVerificationView.id,
            ConstraintSet.LEFT,
            this@LoginActivity.findViewById<ConstraintLayout>(R.id.loginActivity).id,
            ConstraintSet.LEFT,
            0)
        constraintSet.connect(otpVerificationView.id,
            ConstraintSet.RIGHT,
            this@LoginActivity.findViewById<ConstraintLayout>(R.id.loginActivity).id,
            ConstraintSet.RIGHT,
            0)


        constraintSet.applyTo(this@LoginActivity.findViewById<ConstraintLayout>(R.id.loginActivity))

        this.otpVerificationView = otpVerificationView

        // The page is OTP whenever this view is visible, so an empty field shows the empty-OTP
        // toast; otherwise the loader blocks input while the code is checked.
        otpVerificationView.findViewById<Button>(R.id.otp_verify_button).let{ clickView ->
            clickView.setOnClickListener(object : View.OnClickListener{
                override fun onClick(p0: View?) {
                    otpVerificationView.findViewById<EditText>(R.id.otp_edit_text).let {textView->
                        val otp = textView.text.toString()
                        if(otp.length == 0) {
                            showToastForEmptyTextField()
                        } else {
                            showLoader()
                            signInWithCode(otp)
                        }
                    }
                }
            })
        }
    }



    private fun loadOtpVerificationLayout(): View {
        val inflater = LayoutInflater.from(this)
        // With a null parent, the layout parameters of the XML root are not applied, so the caller
        // sets its own parameters before addView.
        val view = inflater.inflate(R.layout.phone_number_verification_layout, null, false)

        return view
    }

    private fun showPage() {
        // Any page other than PHONE_NUMBER shows the OTP view.
        when (loginModel.page) {
            LoginPage.PHONE_NUMBER -> showPhoneNumberLoginView()
            else -> showOTPView()
        }
    }

    private fun showPhoneNumberLoginView() {
        // The title follows the page, as in showOTPView.
        title = resources.getString(R.string.enter_phone_number_title)
        phoneNumberView?.let {
            it.visibility = View.VISIBLE
        }
        otpVerificationView?.let {
            it.visibility = View.GONE
        }
    }

    private fun showOTPView() {
        title = resources.getString(R.string.enter_otp_title)
        phoneNumberView?.let {
            it.visibility = View.GONE
        }
        otpVerificationView?.let {
            it.visibility = View.VISIBLE
        }
    }


    private fun showToastForEmptyTextField() {
        when (loginModel.page) {
            LoginPage.PHONE_NUMBER -> showToastForEmptyMobileNumber()
            else -> showToastForEmptyOTP()
        }
    }

    private fun showToastForEmptyMobileNumber() {
        Toast.makeText(this, resources.getString(R.string.empty_mobile_number),Toast.LENGTH_SHORT).show()
    }

    private fun showToastForEmptyOTP() {
        Toast.makeText(this, resources.getString(R.string.empty_otp_number),Toast.LENGTH_SHORT).show()
    }

    /**
     * Moves from PHONE_NUMBER to OTP. From any other page it stores the device id and finishes
     * without sending the login broadcast.
     */
    private fun switchPageState() {
        if(loginModel.page == LoginPage.PHONE_NUMBER) {
            loginModel.page = LoginPage.OTP
            showPage()
        } else {
            FireBaseDBUtils.storeDeviceId()
            finish()
        }
    }

    private fun signInWithCode(verificationCode: String) {

        // Acts only when a verification id has been received; otherwise no credential is built and
        // no sign-in request is made.
        verificationIdRecieved?.let {
            val credential = PhoneAuthProvider.getCredential(it, verificationCode)
            signInWithPhoneAuthCredential(credential)
        }

    }


    /**
     * Both the auto-verified path and the typed-code path end here. The SMS code, when present, is
     * copied into the OTP field so an automatically read code is visible.
     */
    private fun signInWithPhoneAuthCredential(credential: PhoneAuthCredential) {
        // Fill the received SMS code into the OTP field
        credential.smsCode?.let { smsCode ->
            otpVerificationView?.findViewById<EditText>(R.id.otp_edit_text)?.let {
                it.text = SpannableStringBuilder(smsCode)
            }
        }
        val auth = FirebaseAuth.getInstance()
        auth.signInWithCredential(credential)
            .addOnCompleteListener(this) { task ->
                if (task.isSuccessful) {
                    Toast.makeText(this, resources.getString(R.string.login_successful), Toast.LENGTH_LONG).show();
                    // Receivers registered with LocalBroadcastManager for this action are told
                    // about the sign-in; the broadcast stays inside the app's process.
                    val intent = Intent(Constants.LOGIN_SUCCESSFUL)
                    LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
                    FireBaseDBUtils.storeDeviceId()
                    finish()
                } else {
                    // The safe cast gives null for an exception that is not a FirebaseException,
                    // and the toast then receives a null message.
                    val message = (task.exception as? FirebaseException)?.message
                    Toast.makeText(this, message, Toast.LENGTH_LONG).show();
                    otpVerificationView?.let{
                        it.findViewById<TextView>(R.id.otp_verification_failed_message_textview)?.let{
                            it.setText(resources.getString(R.string.incorrect_otp))
                        }
                    }

                    // Clearing the loader here lets the user correct the code and try again.
                    hideLoader()
                }
            }
    }

    private fun loadPhoneNumberLoginLayout(): View {
        val inflater = LayoutInflater.from(this)
        val view = inflater.inflate(R.layout.phonenumber_login_layout, null, false)

        return view
    }

    private fun localization() {

    }
}
