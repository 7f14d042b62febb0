package com.runner.org;

/**
 * 界面的基本步骤
 */
public interface IBaseMethod {

    /** 初始化控件 */
    void initView();

    /** 读取传入的数据 */
    void getBundle();

    /** 加载数据 */
    void getDataThread(int state);
}
