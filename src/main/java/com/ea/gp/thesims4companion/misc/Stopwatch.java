/*
 * Measures time intervals with System.nanoTime. start and reset set the start point and stop
 * freezes the end point, while every read during a run refreshes stopTime to the current time.
 * This lets elapsed-time queries work both mid-run and after stop. Results come either as a double
 * in a chosen unit or as a string broken down into seconds, milliseconds, microseconds and
 * nanoseconds.
 */
package com.ea.gp.thesims4companion.misc;

public class Stopwatch {
    private static final String TAG = "Stopwatch";

    private long startTime;
    private long stopTime;
    private boolean running = false;

    private final long NANOSECONDS_PER_SECOND = 1000000000;
    private final long MICROSECONDS_PER_SECOND = 1000000;
    private final long NANOSECONDS_PER_MICROSECOND = 1000;
    private final long MILLISECONDS_PER_SECOND = 1000;
    private final long MICROSECONDS_PER_MILLISECOND = 1000;
    private final long SECONDS_PER_SECOND = 1;
    private final double NANOSECONDS_TO_MICROSECONDS = 0.001;
    private final double NANOSECONDS_TO_MILLISECONDS = 0.000001;
    private final double NANOSECONDS_TO_SECONDS = 0.000000001;

    private Stopwatch(){
    }

    /**
     * Passing false calls reset, which sets start and stop to the current time, so elapsed time
     * reads 0 until start is called.
     */
    public Stopwatch(boolean startNow){
        if(startNow)
            start();
        else
            reset();
    }

    public void reset(){
        startTime = stopTime = System.nanoTime();
        running = false;
    }

    /**
     * Restarting overwrites startTime, so time from earlier runs is not added up.
     */
    public void start(){
        running = true;
        startTime = System.nanoTime();
    }

    public void stop(){
        stopTime = System.nanoTime();
        running = false;
    }

    public boolean isRunning(){
        return running;
    }

    /**
     * While running, this overwrites stopTime with the current time, so only stop() freezes the
     * end point.
     */
    private long getCurrentTime(){
        if(running)
            stopTime = System.nanoTime();

        return stopTime;
    }

    public double getElapsedTime(){
        return getElapsedTime(Units.DEFAULT);
    }

    /**
     * The nanosecond difference is multiplied by a unit factor. DEFAULT, and any unit without a
     * case such as NANOMILLISECONDS, return raw nanoseconds; for example, 2,500,000 ns in
     * MILLISECONDS gives 2.5.
     */
    public double getElapsedTime(Units units){
        long currentTime = getCurrentTime();
        double elapsedTime = currentTime - startTime;


        switch(units) {
            case MICROSECONDS:
                elapsedTime *= NANOSECONDS_TO_MICROSECONDS;
                break;
            case MILLISECONDS:
                elapsedTime *= NANOSECONDS_TO_MILLISECONDS;
                break;
            case SECONDS:
                elapsedTime *= NANOSECONDS_TO_SECONDS;
                break;
            case DEFAULT:
            default:
                break;
        }

        return elapsedTime;
    }

    public String toString(){
        // Splits the nanoseconds by repeated division and remainder. For 1,234,567,890 ns this
        // gives 1 s, 234 ms, 567 µs and 890 ns, printed as "1,234,567,890 ns.".
        long elapsedTime = getCurrentTime() - startTime;

        long nanoseconds = elapsedTime;
        long microseconds = nanoseconds/NANOSECONDS_PER_MICROSECOND;
        nanoseconds -= (microseconds * NANOSECONDS_PER_MICROSECOND);
        long milliseconds = microseconds/MICROSECONDS_PER_MILLISECOND;
        microseconds -= (milliseconds * MICROSECONDS_PER_MILLISECOND);
        long seconds = milliseconds/MILLISECONDS_PER_SECOND;
        milliseconds -= (seconds * MILLISECONDS_PER_SECOND);

        return String.format("%d,%03d,%03d,%03d ns.", seconds, milliseconds, microseconds, nanoseconds);
    }

    public static enum Units { DEFAULT, NANOMILLISECONDS, MICROSECONDS, MILLISECONDS, SECONDS };
}
