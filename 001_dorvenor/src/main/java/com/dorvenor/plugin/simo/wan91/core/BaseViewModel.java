package com.dorvenor.plugin.simo.wan91.core;

import com.dorvenor.plugin.simo.custom.framework.viewmodel.ViewModel;

/**
 * 扩展ViewModel基类
 */
public class BaseViewModel extends ViewModel {
}
