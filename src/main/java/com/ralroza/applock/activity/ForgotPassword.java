/*
 * onCreate reads the saved address and disables the whole flow when it is empty. Send writes a
 * fresh code to preferences, records the mail app's package and starts the mail intent. Confirm
 * compares the typed text with the stored code and opens the create screen under request 22.
 * onActivityResult removes the code and closes this screen only when the create screen reports
 * success.
 */
package com.ralroza.applock.activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.ralroza.applock.R;
import com.ralroza.applock.helper.LockHelper;
import com.ralroza.applock.helper.PreferenceHelper;
import com.ralroza.applock.helper.ToastUtils;

import java.security.SecureRandom;
import java.util.Locale;

/**
 * Mails a random reset code to the saved "security_email" and, once that code is typed back,
 * opens the screen that creates a new PIN or pattern ("use_pin"). The code stays under
 * "reset_code" until a new credential is saved or the user unlocks normally.
 */
public class ForgotPassword extends BaseActivity {
  @BindView(R.id.tv_email)
  TextView tvEmail;
  @BindView(R.id.btn_send)
  Button btnSend;
  @BindView(R.id.et_reset_code)
  EditText etResetCode;
  @BindView(R.id.btn_confirm)
  Button btnConfirm;
  private String email;

  /**
   * The mail app's package is recorded first, as LockHelper.openUrl does, so the lock service
   * does not lock it while the user reads the code.
   */
  @OnClick(R.id.btn_send)
  void onBtnSendClicked() {
    // nextInt(1000000) gives 0 to 999999, and %06d pads that to six digits; for example, 4207
    // becomes "004207". Locale.US keeps the digits ASCII.
    String code = String.format(Locale.US, "%06d", new SecureRandom().nextInt(1000000));
    // Stored before the mail app opens. Each send replaces the earlier code, so only the latest
    // mailed code is accepted.
    PreferenceHelper.getInstance(this).putString("reset_code", code);
    Intent mailIntent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + email));
    mailIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.reset_code_mail_subject));
    mailIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.reset_code_mail_text, code));
    ResolveInfo resolveInfo = getPackageManager().resolveActivity(mailIntent,
        PackageManager.MATCH_DEFAULT_ONLY);
    // resolveActivity returns null when no app handles mailto; then no package is recorded, and
    // startActivity's failure below shows a toast.
    if (resolveInfo != null) {
      LockHelper.saveLastLoadPackageName(this, resolveInfo.activityInfo.packageName);
    }
    try {
      startActivity(mailIntent);
    } catch (ActivityNotFoundException e) {
      ToastUtils.show(this, R.string.msg_no_mail_app);
    }
  }

  /**
   * An empty field or no sent code is refused like a wrong code.
   */
  @OnClick(R.id.btn_confirm)
  void onBtnConfirmClicked() {
    // Trimmed, so spaces around a pasted code are ignored.
    String code = etResetCode.getText().toString().trim();
    String savedCode = PreferenceHelper.getInstance(this).getString("reset_code");
    if (TextUtils.isEmpty(code) || !code.equals(savedCode)) {
      etResetCode.setError(getString(R.string.msg_reset_code_wrong));
      return;
    }
    // The kind of credential follows the current "use_pin" setting; the result returns under
    // request code 22.
    startActivityForResult(new Intent(this, PreferenceHelper.getInstance(this).getBoolean("use_pin")
        ? CreatePin.class : CreatePattern.class), 22);
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // 22: back from CreatePin or CreatePattern; the used code is dropped once the new one is saved.
    if (requestCode == 22 && resultCode == RESULT_OK) {
      // Removed only on RESULT_OK, so backing out of the create screen keeps the code valid for
      // another try.
      PreferenceHelper.getInstance(this).remove("reset_code");
      ToastUtils.show(this, R.string.msg_password_changed);
      finish();
    }
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_forgot_password);
    email = PreferenceHelper.getInstance(this).getString("security_email");
    // With no address every control is disabled, so a code can be neither sent nor confirmed.
    if (TextUtils.isEmpty(email)) {
      tvEmail.setText(R.string.msg_no_security_email);
      btnSend.setEnabled(false);
      etResetCode.setEnabled(false);
      btnConfirm.setEnabled(false);
    } else {
      tvEmail.setText(getString(R.string.msg_reset_code_sent_to, email));
    }
  }
}
