package com.belnonor.verification;

/**
 * Receives the countdown of the running verification, in milliseconds left, ending with 0.
 */
public class Timer {
    static TimerListener listener;

    public void setTimerListener(TimerListener timerListener) {
        listener = timerListener;
    }

    public interface TimerListener {
        void getTimerTick(long millisUntilFinished);
    }
}
