package com.seldaro.swxf;

import org.junit.Test;

public class SmokeTest extends AppTest {
    @Test public void firstRun() throws Exception {
        com.seldaro.swxf.ui.MainActivity a = startApp(true);
        System.out.println("FIRST " + a.getSupportFragmentManager().getFragments() + "\n" + screen(a));
    }
    @Test public void laterRun() throws Exception {
        com.seldaro.swxf.ui.MainActivity a = startApp(false);
        idle(3000);
        System.out.println("LATER " + a.getSupportFragmentManager().getFragments() + "\n" + screen(a));
    }
}
