/*
 * The builder's setters return this for chaining, and request() must be called last. request()
 * first checks that a listener and at least one permission were given, then picks one of three
 * paths: an immediate grant, a grant because the permissions are already held, or launching the
 * request activity. The constructor fills the close, confirm and deny-message texts from string
 * resources, and request() copies every field into the launch intent as an extra.
 */
package com.ralroza.easypermissions;

import android.content.Context;
import android.content.Intent;
import android.os.Build;

/**
 * Collects request settings and either reports a grant directly or launches
 * RalroZaPermissionActivity to ask the user.
 */
public class PermissionBuilder {
    private boolean settingButton;

    private PermissionListener listener;

    private String[] permissions;

    private CharSequence rationaleTitle;

    private CharSequence rationaleMessage;

    private CharSequence denyTitle;

    private CharSequence denyMessage;

    private CharSequence rationaleConfirmText;

    private CharSequence settingButtonText;
    private Context context;
    private CharSequence deniedDialogCloseText;

    /**
     * PermissionBuilder
     *
     * @param context the context
     */
    public PermissionBuilder(Context context) {
        // The settings button is enabled by default.
        this.settingButton = true;
        this.context = context;

        this.deniedDialogCloseText = context.getString(R.string.cancel);
        this.rationaleConfirmText = context.getString(R.string.confirm);
        this.denyMessage = context.getString(R.string.deny_message);
    }

    /**
     * Set PermissionListener
     *
     * @param listener the listener
     * @return this
     */
    public PermissionBuilder setPermissionListener(PermissionListener listener) {
        this.listener = listener;
        return this;
    }

    /**
     * Set permissions
     *
     * @param permissions the permissions to request
     * @return this
     */
    public PermissionBuilder setPermissions(String... permissions) {
        this.permissions = permissions;
        return this;
    }

    /**
     * Start Request Permission
     */
    public void request() {
        // The listener is checked before the permissions, and an empty permission array is
        // rejected just like a missing one.
        if (listener == null) {
            throw new IllegalArgumentException("You must setPermissionListener() on RalroZaPermission");
        }
        if (permissions == null || permissions.length == 0) {
            throw new IllegalArgumentException("You must setPermissions() on RalroZaPermission");
        }

        // Before Android 6.0 (API 23), permissions are granted at install time, so success is
        // reported at once with no check.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            listener.onGranted();
            return;
        }

        // When PermissionChecker reports the permissions as held, the grant is reported without
        // showing any UI.
        if (PermissionChecker.hasPermissions(context, permissions)) {
            listener.onGranted();
            return;
        }

        Intent intent = new Intent(context, RalroZaPermissionActivity.class);
        intent.putExtra("permissions", permissions);
        intent.putExtra("rationale_title", rationaleTitle);
        intent.putExtra("rationale_message", rationaleMessage);
        intent.putExtra("deny_title", denyTitle);
        intent.putExtra("deny_message", denyMessage);
        intent.putExtra("package_name", context.getPackageName());
        intent.putExtra("setting_button", settingButton);
        intent.putExtra("denied_dialog_close_text", deniedDialogCloseText);
        intent.putExtra("rationale_confirm_text", rationaleConfirmText);
        intent.putExtra("setting_button_text", settingButtonText);

        // FLAG_ACTIVITY_NEW_TASK lets the activity start from a context that is not an Activity.
        // FLAG_ACTIVITY_NO_USER_ACTION keeps the current activity from getting onUserLeaveHint for
        // this launch.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);

        RalroZaPermissionActivity.start(context, intent, listener);

        // The permissions are marked as requested whenever the activity path is taken, before the
        // user has answered.
        PermissionChecker.markPermissionsRequested(context, permissions);
    }
}
