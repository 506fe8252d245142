/*
 * Animates a number from a start value to a target and reports each intermediate value as text to
 * one listener. It is used builder-style: initFromNum sets the start, withNumber sets the target
 * and switches to integer mode, and start launches a ValueAnimator. The animator's update callback
 * does all reporting, including end detection. mPlayingState is the only guard against overlapping
 * runs.
 */
package cn.elreza.widgets;

import android.animation.ValueAnimator;

import java.math.RoundingMode;
import java.text.DecimalFormat;

public class NumActionManager {
    /**
     * start() checks these states, so a call made while an animation runs is ignored rather than
     * starting a second animator.
     */
    private static final int STOPPED = 0;
    private static final int RUNNING = 1;

    public interface NumActionManagerListener{
        public void onAnimationUpdate(String num);
        public void onAnimationEnd();
    }

    private float number;
    public float fromNumber;
    /**
     * The constructor sets 2, so without a withNumber call start() takes the float path.
     */
    private int numberType; //1:int, otherwise float
    private NumActionManagerListener mListener;
    private int mPlayingState = STOPPED;
    private long duration;
    /**
     * One formatter is shared by every instance, and format() reapplies the pattern and rounding
     * on each call.
     */
    private static DecimalFormat dfs=null;

    public NumActionManager(){
        numberType = 2;
        duration = 1500;

        mListener = null;
        mPlayingState = STOPPED;
    }

    /**
     * Lazily creates the shared formatter, then resets FLOOR rounding and the given pattern so
     * each caller gets the format it asked for.
     */
    private DecimalFormat format(String pattern){
        if(dfs==null)
            dfs = new DecimalFormat();
        dfs.setRoundingMode(RoundingMode.FLOOR);
        dfs.applyPattern(pattern);
        return dfs;
    }

    /**
     * Float path: with "##0.00" and FLOOR rounding, an animated value of 2.999 is reported as
     * "2.99" and 3.14159 as "3.14".
     */
    private void runFloat(){
        ValueAnimator valueAnimator = ValueAnimator.ofFloat(fromNumber, number);
        valueAnimator.setDuration(duration);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                if( mListener!=null ) {
                    DecimalFormat printFormat = format("##0.00");
                    mListener.onAnimationUpdate(printFormat.format(Double.parseDouble(animation.getAnimatedValue().toString())));
                }

                // End is detected inside the update callback when the fraction reaches 1, so the
                // state returns to STOPPED on the final frame, before onAnimationEnd is delivered.
                if(animation.getAnimatedFraction()>=1){
                    mPlayingState = STOPPED;
                    if( mListener!=null ){
                        mListener.onAnimationEnd();
                    }
                }
            }
        });
        valueAnimator.start();
    }

    private void runInt(){
        ValueAnimator valueAnimator = ValueAnimator.ofInt((int)fromNumber, (int)number);
        valueAnimator.setDuration(duration);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                if( mListener!=null ) {
                    mListener.onAnimationUpdate(animation.getAnimatedValue().toString());
                }

                if(animation.getAnimatedFraction()>=1){
                    mPlayingState = STOPPED;
                    // Carries the target forward, so the next integer run starts from where this
                    // one stopped, e.g. 0→50 then 50→80.
                    fromNumber = number;
                    if( mListener!=null ){
                        mListener.onAnimationEnd();
                    }
                }
            }
        });
        valueAnimator.start();
    }

    public NumActionManager initFromNum(int fromNumber) {
        this.fromNumber = fromNumber;
        return this;
    }

    public boolean isRunning() {
        return mPlayingState == RUNNING;
    }

    public void setNumActionManagerListener(NumActionManagerListener listener){
        mListener = listener;
    }

    public void start() {
        if( !isRunning() ) {
            mPlayingState = RUNNING;
            if(numberType==1)
                runInt();
            else
                runFloat();
        }
    }

    /**
     * Stores the target and forces integer mode; it does not start anything until start() is
     * called.
     */
    public NumActionManager withNumber(int number){
        this.number = number;
        numberType = 1;
        return this;
    }
}
