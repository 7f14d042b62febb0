/*
 * Callback interface with two no-argument hooks, onStep and passValue, for implementers.
 */
package com.runner.org.util.pedometer;

/**
 * 计步器监听器接口
 */
public interface StepListener {

    public void onStep();

    public void passValue();
}
