/*
 * Runnable entry point that starts the app under Robolectric and prints its first screen. main
 * runs this class's single test through JUnitCore, prints any failure traces and exits with 0 on
 * success or 1 on failure. The test builds MainActivity and prints the selected tab and each tab's
 * loaded URL. It then opens the window the main screen started and prints its class and URL.
 */
package com.cyvenor.haicheng;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import androidx.viewpager.widget.ViewPager;

import com.cyvenor.haicheng.activity.PageWebActivity;
import com.cyvenor.haicheng.fragment.WebFragment;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The app's start: Robolectric hosts the launcher activity and this prints what the main screen shows. */
@RunWith(RobolectricTestRunner.class)
public class AppStart {
    public static void main(String[] args) {
        org.junit.runner.Result result = JUnitCore.runClasses(AppStart.class);
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void start() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Lets main-thread work posted during startup run, so the tabs have been given their URLs
        // before they are read.
        shadowOf(getMainLooper()).idle();
        ViewPager pager = main.findViewById(R.id.viewpager);
        System.out.println("Selected tab: " + pager.getCurrentItem());
        WebFragment[] tabs = {main.webFragment1, main.webFragment2, main.webFragment3, main.webFragment4, main.webFragment5};
        for (int i = 0; i < tabs.length; i++) {
            System.out.println("Tab " + i + " loaded: " + tabs[i].getWebview().getUrl());
        }
        // With no stored token, this is the login window, as the login-gate test shows. It is
        // built from that same intent.
        Intent next = shadowOf(main).getNextStartedActivity();
        PageWebActivity login = Robolectric.buildActivity(PageWebActivity.class, next).setup().get();
        System.out.println("Page window opened: " + login.getClass().getSimpleName() + " loading " + login.getWebview().getUrl());
    }
}
