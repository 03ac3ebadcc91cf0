/*
 * AspectJ closure whose state array must hold a DpRewardDramaView, the clicked View and the
 * JoinPoint, in that order; run casts each slot, ignores its own arguments and returns null.
 */
package com.brivalio.reward.show.ui.view;

import android.view.View;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

/**
 * Closure whose run passes its stored state on to DpRewardDramaView.handleClickAdvice.
 */
public class ClickAroundClosureA extends AroundClosure {
    public ClickAroundClosureA(Object[] args) {
        super(args);
    }

    @Override
    public Object run(Object[] args) {
        DpRewardDramaView.handleClickAdvice((DpRewardDramaView) state[0],(View) state[1],(JoinPoint) state[2]);
        return null;
    }
}
