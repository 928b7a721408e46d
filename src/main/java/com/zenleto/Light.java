/*
 * Switches and dims two light channels by writing GPIO and sysfs PWM values through root shell
 * commands; init sets the 10 ms PWM period of both channels, which setDutyCycle's values are
 * measured against.
 */
package com.zenleto;

import com.t507.utils.RootCmd;

public class Light {

    public static void init() {
        com.t507.System.init();

        // set pwm period
        RootCmd.execRootCmd("echo 10000000 > /sys/class/pwm/pwmchip0/pwm1/period"); // action 10 ms
        RootCmd.execRootCmd("echo 10000000 > /sys/class/pwm/pwmchip0/pwm2/period"); // action 10 ms
    }

    public static boolean setOnOff(int i, boolean open) {

        String pin = "PI11";
        // Any index other than 0, including negative ones, selects PI12.
        if (i != 0) {
            pin = "PI12";
        }
        String cmd = String.format("echo %s %d > %s", pin, open ? 1 : 0, com.t507.System.DATA_PATH);
        RootCmd.execRootCmd(cmd);
        return true;
    }

    public static void setDutyCycle(int i, int value) {
        // The duty is inverted against the 10 ms period: value 30 gives (100 - 30) * 100000 =
        // 7000000 ns, 70% of it, and value 100 gives 0.
        int dutyCycle = (100 - value) * 100000;
        String cmd = "echo " + dutyCycle + " > /sys/class/pwm/pwmchip0/pwm" + (i + 1) + "/duty_cycle";
        RootCmd.execRootCmd(cmd);
        RootCmd.execRootCmd("echo 1 > /sys/class/pwm/pwmchip0/pwm" + (i + 1) + "/enable");
    }
}
