/*
 * Receives system accessibility events and speaks the text of new notifications from two messaging
 * packages through the shared TTSController. It acts only while MyApplication's voiceBroadcast
 * flag is on, and the flag is read on every event. The enablement helpers check the secure
 * settings for this component and open the settings screen when it is off.
 */
package com.cyvitro.hudlite.service;

import android.accessibilityservice.AccessibilityService;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.accessibility.AccessibilityEvent;

import com.cyvitro.hudlite.MyApplication;
import com.cyvitro.hudlite.util.TTSController;

/**
 * Reads WeChat and QQ notifications aloud while MyApplication.voiceBroadcast is on. getInstance()
 * is a plain instance for checkAccessibilityEnabled() and goAccess(), which work on the
 * application context.
 */
public class BaseAccessibilityService extends AccessibilityService {
    /**
     * Package names are compared exactly, and notifications from any other app are dropped.
     */
    private static final String[] MESSENGERS = {"com.tencent.mm", "com.tencent.mobileqq"};
    private static BaseAccessibilityService mInstance;

    public static synchronized BaseAccessibilityService getInstance() {
        if (mInstance == null) {
            mInstance = new BaseAccessibilityService();
        }
        return mInstance;
    }

    /** Whether the user has enabled this service in the system accessibility settings. */
    public boolean checkAccessibilityEnabled() {
        Context context = MyApplication.getInstance();
        // The setting is a colon-separated list of flattened component names and is null when
        // unset.
        String enabled = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES);
        if (enabled == null) return false;
        ComponentName self = new ComponentName(context, BaseAccessibilityService.class);
        TextUtils.SimpleStringSplitter splitter = new TextUtils.SimpleStringSplitter(':');
        splitter.setString(enabled);
        // Each entry is parsed back into a ComponentName, so the match goes by package and class
        // and not by string form, which may use a short class name.
        for (String service : splitter) {
            if (self.equals(ComponentName.unflattenFromString(service))) return true;
        }
        return false;
    }

    /** Opens the system accessibility settings when this service is not enabled. */
    public void goAccess() {
        if (checkAccessibilityEnabled()) return;
        Intent intent = new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS);
        // Needed because the activity is started from the application context, not from an
        // activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        MyApplication.getInstance().startActivity(intent);
    }

    @Override
    public void onAccessibilityEvent(AccessibilityEvent event) {
        // Only notification-change events are handled; events with no package cannot be matched
        // and are ignored.
        if (!MyApplication.getInstance().voiceBroadcast
                || event.getEventType() != AccessibilityEvent.TYPE_NOTIFICATION_STATE_CHANGED
                || event.getPackageName() == null) {
            return;
        }
        String pkg = event.getPackageName().toString();
        if (!pkg.equals(MESSENGERS[0]) && !pkg.equals(MESSENGERS[1])) return;
        // The event's text pieces are joined with spaces; a notification whose text is all blank
        // is not spoken.
        String text = TextUtils.join(" ", event.getText()).trim();
        if (text.length() > 0) {
            TTSController.getInstance(this).startSpeek(text);
        }
    }

    @Override
    public void onInterrupt() {
    }
}
