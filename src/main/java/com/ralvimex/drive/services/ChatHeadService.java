/*
 * Adds one ImageView directly to the WindowManager as an overlay window. Each drag event moves it
 * by editing the shared LayoutParams, and onDestroy removes it. The touch listener alone tells a
 * drag from a tap by how far the finger travelled between down and up.
 */
package com.ralvimex.drive.services;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.IBinder;
import android.provider.Settings;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.lorralin.rydecaptain.R;

/**
 * The floating app icon shown over the navigation app during a trip: it can be dragged, and a tap
 * brings the app's task, with its trip screen, back to the front. It needs the "display over other
 * apps" permission; without it the service stops at once.
 */
public class ChatHeadService extends Service {

    private WindowManager windowManager;
    private ImageView chatHead;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public void onCreate() {
        super.onCreate();
        // Before API 23 the overlay permission is granted at install, so only newer systems check
        // it. Stopping here leaves chatHead null, which onDestroy relies on.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.canDrawOverlays(this)) {
            stopSelf();
            return;
        }
        windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
        chatHead = new ImageView(this);
        chatHead.setImageResource(R.mipmap.ic_launcher);
        // From API 26, TYPE_PHONE is not allowed for app overlays, so TYPE_APPLICATION_OVERLAY is
        // used there. FLAG_NOT_FOCUSABLE leaves key input with the app underneath.
        final WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT,
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                        : WindowManager.LayoutParams.TYPE_PHONE,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
        params.gravity = Gravity.TOP | Gravity.START;
        // Starts 200 px below the top-left corner.
        params.y = 200;
        chatHead.setOnTouchListener(new View.OnTouchListener() {
            private int startX, startY;
            private float touchX, touchY;

            @Override
            public boolean onTouch(View view, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // Records where the window and the finger were at touch-down, because each
                        // move is measured from these and not from the previous move.
                        startX = params.x;
                        startY = params.y;
                        touchX = event.getRawX();
                        touchY = event.getRawY();
                        return true;
                    case MotionEvent.ACTION_MOVE:
                        // The window offset is the start offset plus the finger's travel: start x
                        // 0, down at raw x 300, moved to 380 gives x 80.
                        params.x = startX + (int) (event.getRawX() - touchX);
                        params.y = startY + (int) (event.getRawY() - touchY);
                        windowManager.updateViewLayout(chatHead, params);
                        return true;
                    case MotionEvent.ACTION_UP:
                        // Less than 10 px of travel on both axes counts as a tap; a longer drag
                        // ends without opening anything.
                        if (Math.abs(event.getRawX() - touchX) < 10 && Math.abs(event.getRawY() - touchY) < 10) {
                            Intent intent = getPackageManager().getLaunchIntentForPackage(getPackageName());
                            if (intent != null) {
                                // NEW_TASK is required when starting an activity from a service
                                // rather than an activity.
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                                startActivity(intent);
                            }
                        }
                        return true;
                }
                return false;
            }
        });
        windowManager.addView(chatHead, params);
    }

    @Override
    public void onDestroy() {
        if (chatHead != null) windowManager.removeView(chatHead);
        super.onDestroy();
    }
}
