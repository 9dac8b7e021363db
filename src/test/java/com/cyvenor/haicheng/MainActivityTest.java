package com.cyvenor.haicheng;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import androidx.viewpager.widget.ViewPager;

import com.cyvenor.haicheng.http.BaseParam;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private MainActivity start() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(getMainLooper()).idle();
        return main;
    }

    @Test
    public void startShowsFiveTabsWithTheFirstSelected() {
        MainActivity main = start();
        assertEquals(0, ((ViewPager) main.findViewById(R.id.viewpager)).getCurrentItem());
        assertEquals(BaseParam.index_web_url, main.webFragment1.getWebview().getUrl());
        assertEquals(BaseParam.tv_web_url, main.webFragment2.getWebview().getUrl());
        assertEquals(BaseParam.banshi_web_url, main.webFragment3.getWebview().getUrl());
        assertEquals(BaseParam.zone_web_url, main.webFragment4.getWebview().getUrl());
        assertEquals(BaseParam.mine_web_url, main.webFragment5.getWebview().getUrl());
    }
}
