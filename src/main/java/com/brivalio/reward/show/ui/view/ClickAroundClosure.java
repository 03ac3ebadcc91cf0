/*
 * Lets AspectJ around advice resume a click: run ignores its argument array and calls
 * DpRewardDramaView.handleClickAdvice with the view, the clicked View and the JoinPoint held in
 * state.
 */
package com.brivalio.reward.show.ui.view;

import android.view.View;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class ClickAroundClosure extends AroundClosure {
    public ClickAroundClosure(Object[] args) {
        super(args);
    }

    @Override
    public Object run(Object[] args) {
        DpRewardDramaView.handleClickAdvice((DpRewardDramaView) state[0],(View) state[1],(JoinPoint) state[2]);
        return null;
    }
}
